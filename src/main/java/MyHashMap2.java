//  String-keyed map of the complements in PrimoMSP.DesignP.RC
public class MyHashMap2 extends java.util.Hashtable {
}
