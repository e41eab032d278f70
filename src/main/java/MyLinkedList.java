/**
 * Keeps strings in an array that starts with 1000 slots and grows by 1000 when full, with only the
 * first inuse slots in use. The add, elementAt and get methods throw
 * ArrayIndexOutOfBoundsException outside that range, while remove(int) silently ignores a bad
 * index.
 */
public class MyLinkedList {
  private int initS = 1000;
  private int inuse = 0;
  private String[] data = new String[initS];

  public void add(String s) {
    if (inuse >= data.length) {
      String[] ss = new String[inuse + initS];
      System.arraycopy(data, 0, ss, 0, inuse);
      data = ss;
    }
    data[inuse++] = s;
  }

  public void add(int i, String s) {
    if (inuse >= data.length) {
      String[] ss = new String[inuse + initS];
      System.arraycopy(data, 0, ss, 0, inuse);
      data = ss;
    }

    if (i >= 0 && i <= inuse) {
      // Shifting from the end backward moves each entry into a slot already copied, and the growth
      // check above ensures slot inuse exists.
      for (int k = inuse - 1; k >= i; k--)
        data[k + 1] = data[k];
      data[i] = s;
      inuse++;
    }
    else
      throw new ArrayIndexOutOfBoundsException(i);
  }

  public String elementAt(int i)
      throws ArrayIndexOutOfBoundsException {
    if (i >= 0 && i < inuse) return data[i];
    else
      throw new ArrayIndexOutOfBoundsException(i);
  }

  public String get(int i) {
    return elementAt(i);
  }

  public void remove(int i) {
    if ( i >= 0 && i < inuse) {
      for (int k = i; k < inuse - 1; k++)
        data[k] = data[k + 1];
      data[inuse - 1] = null;
      inuse--;
    }
  }
  
  public void remove(String s) {
    // The call remove(i--) rechecks slot i after the shift, so every equal copy is removed.
    for (int i = 0; i < inuse; i++)
      if (s.equals(data[i])) remove(i--);
  }
  
  public int size() {
    return inuse;
  }
}
