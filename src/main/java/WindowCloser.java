/*
 * Disposes the given frame when its window is asked to close, which releases the window but does
 * not itself exit the program.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//*******************************************************
//       WindowListener for closing the window
//*******************************************************
class WindowCloser extends WindowAdapter {
  private final Frame frame;

  WindowCloser(Frame frame) {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent ev) {
    frame.dispose();
  }

}
