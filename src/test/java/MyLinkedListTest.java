/*
 * Checks that a MyLinkedList keeps its remaining elements in order through removals and inserts at
 * both ends, and that a rejected insert leaves its size unchanged.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MyLinkedListTest {
  @Test
  public void removeAndInsertKeepTheOtherElements() {
    MyLinkedList list = new MyLinkedList();
    for (int i = 0; i < 1000; i++) list.add("x" + i);
    list.remove(0);
    assertEquals(999, list.size());
    list.remove(999);
    assertEquals(999, list.size());
    assertEquals("x999", list.get(998));
    list.add(999, "y");
    assertEquals("y", list.get(999));
    list.add(0, "x1");
    // Both copies of x1 go, so 1001 elements fall to 999.
    list.remove("x1");
    assertEquals(999, list.size());
    assertEquals("x2", list.get(0));
    try {
      list.add(1001, "z");
      fail();
    } catch (ArrayIndexOutOfBoundsException e) {
      assertEquals(999, list.size());
    }
  }
}
