//  String-keyed map of the complements and the Tm and GC weights in PrimoMSP.DesignP
public class MyHashMap extends java.util.Hashtable {
}
