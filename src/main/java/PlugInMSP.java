public class PlugInMSP implements PlugInI {

  public void execute() {
    // run the plug-in
    String[] args = {"Primo MSP"};
    // Passes a fixed one-element argument array to the PrimoMSP entry point.
    PrimoMSP.main(args);
  }
}
