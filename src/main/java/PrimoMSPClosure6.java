import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//*******************************************************
//       WindowListener for closing the window
//*******************************************************
class PrimoMSPClosure6 extends WindowAdapter {
  private final Frame frame;

  PrimoMSPClosure6(Frame frame) {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent ev) {
    frame.dispose();
  }

}
