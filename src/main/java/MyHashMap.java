//  String-keyed map of the Tm and GC weights in PrimoMSP.DesignP
public class MyHashMap extends java.util.Hashtable {
}
