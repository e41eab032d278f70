import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//*************************************************************************************
//  This Listener is for the change of the batchmode imput
//*************************************************************************************  
class BatchModeListener implements ItemListener {
  /**
   * The control pane whose PrimoMSP fields this listener reads and sets; the same pane is kept for
   * every event.
   */
  private final PrimoMSP.ControlPane pane;

  BatchModeListener(PrimoMSP.ControlPane pane) {
    this.pane = pane;
  }

  public void itemStateChanged(ItemEvent ev) {
    // The batchmode flag is read from the checkbox state on every change, so the flag and the box
    // always agree.
    pane.primoMSP.batchmode = pane.primoMSP.chb.getState(); // get batchmode from checkbox
    // The field chbt is shown only while the box is ticked, and hides again when it is unticked.
    if (pane.primoMSP.chb.getState()) {
      pane.primoMSP.chbt.setVisible(true);
    } else {
      pane.primoMSP.chbt.setVisible(false);
    }
  }
}
