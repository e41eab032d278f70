//  Stands in for the host program that loads plug-ins: it loads the plug-in class named
//  on its command line, through PlugInI, and calls execute().
public class PlugInHost {
  public static void main(String[] args) throws Exception {
    PlugInI plugIn = (PlugInI) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    plugIn.execute();
  }
}
