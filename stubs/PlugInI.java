//  Stands in for the plug-in host's interface, which the host program hands to its plug-ins;
//  only the member that PlugInMSP implements.
public interface PlugInI {
  void execute();
}
