/*
 * Each test starts the application through PrimoMSP.main, takes the PrimoMSP panel from the newest
 * displayable frame titled Primo MSP 3.2, and disposes every frame afterwards. Helpers reach a
 * control by searching the component tree for a label, button or checkbox text and, with an
 * offset, the component placed after it. A search runs on its own thread, so go polls every live
 * thread's stack for DesignP.run and reads the result text once none is left. The tab-separated
 * result lines are split into rows whose columns the assertions check against the options set.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

//  Drives the Primo MSP window as a user does: types into its fields, ticks its boxes, presses its buttons.
public class PrimoMSPTest {
  static final String SEQ = "GCTAAAGACAATTACATAACATACACGTCAGCCCTTCCTTCGTTGGCCCAGTGTGAATCGCTTAGACCGGGGCTCTAAGTGGAAGGGGCG"
      + "TGGTGGATGCCATACGCGCTTTACTTCGCTCGGTGGTCCACCCGCATCCGGACTCGCCGCGCCGGGATGCTTTTATGTACACTCAGCAAACCCAGCAACCTCGG"
      + "GCGTAATTTTGACAGGGGTGCCACCGCGCACGGAGGCGCGCCCCGGCCCCTGCCCTGGAAGTGCGCGTGGGACACTCGCTCCATGGGAGATGCTCTGGAGTTTGAG";

  PrimoMSP app;

  @BeforeClass
  public static void loadMouseEvent() throws Exception {
    // a MouseEvent first made while a window is open can deadlock with the X toolkit thread
    Class.forName("java.awt.event.MouseEvent");
  }

  @Before
  public void start() {
    PrimoMSP.main(new String[0]);
    // window() gives null when no displayable frame has that title, so a failed start shows up
    // here as a NullPointerException.
    app = (PrimoMSP) window().getComponent(0);
  }

  @After
  public void close() {
    // Disposing every frame, including one opened by the plug-in test, leaves window() in the next
    // test only the frame that main opens then.
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      frames[i].dispose();
    }
  }

  static Frame window() {
    Frame[] frames = Frame.getFrames();
    // The search runs from the last frame so the newest window wins, and isDisplayable skips
    // frames already disposed.
    for (int i = frames.length - 1; i >= 0; i--) {
      if (frames[i].isDisplayable() && "Primo MSP 3.2".equals(frames[i].getTitle())) {
        return frames[i];
      }
    }
    return null;
  }

  // the component labelled name, or (offset 1) the one placed right after it
  static Component find(Container c, String name, int offset) {
    // The search is depth-first in component order and returns the first match; an offset that
    // runs past the end of the matching container throws ArrayIndexOutOfBoundsException.
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      String label = null;
      if (cs[i] instanceof Label) label = ((Label) cs[i]).getText();
      if (cs[i] instanceof Button) label = ((Button) cs[i]).getLabel();
      if (cs[i] instanceof Checkbox) label = ((Checkbox) cs[i]).getLabel();
      if (name.equals(label)) return cs[i + offset];
      if (cs[i] instanceof Container) {
        Component found = find((Container) cs[i], name, offset);
        if (found != null) return found;
      }
    }
    return null;
  }

  Component beside(String name) {
    return find(app, name, 1);
  }

  void press(String button) {
    Component b = find(app, button, 0);
    // dispatchEvent hands the event to the button's listeners at once, on the test thread, instead
    // of posting it to the event queue.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
  }

  void tick(String box, boolean state) {
    Checkbox c = (Checkbox) find(app, box, 0);
    c.setState(state);
    // Checkbox.setState fires no ItemEvent, so the event is dispatched by hand for the
    // application's item listener to see the change.
    c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  void type(String field, String text) {
    ((TextComponent) beside(field)).setText(text);
  }

  String text(String field) {
    return ((TextComponent) beside(field)).getText();
  }

  void choose(String choice, String item) {
    ((Choice) beside(choice)).select(item);
  }

  // pastes the sequence under the prompt, presses Go and waits for the search thread to end
  String go(String sequence) throws InterruptedException {
    ((TextArea) app.getComponent(0)).append(sequence);
    press("Go");
    // The wait is capped at 400 × 50 ms = 20 s; after that the result is read even if the search
    // is still running.
    for (int i = 0; i < 400 && searching(); i++) {
      Thread.sleep(50);
    }
    return app.getResult();
  }

  static boolean searching() {
    // Ten spare slots allow for threads started between activeCount and enumerate, which drops any
    // thread that does not fit.
    Thread[] threads = new Thread[Thread.activeCount() + 10];
    int n = Thread.enumerate(threads);
    for (int i = 0; i < n; i++) {
      StackTraceElement[] stack = threads[i].getStackTrace();
      for (int j = 0; j < stack.length; j++) {
        // A thread counts as searching when any frame on its stack is DesignP.run, so calls nested
        // inside run match too.
        if (stack[j].getClassName().equals("PrimoMSP$DesignP") && stack[j].getMethodName().equals("run")) return true;
      }
    }
    return false;
  }

  // the result rows of one direction: {direction, 5'-Pos, Tm, sequence(, product length)}
  static String[][] rows(String result, String direction) {
    String[] lines = result.split("\n");
    int n = 0;
    String[][] rows = new String[lines.length][];
    for (int i = 0; i < lines.length; i++) {
      // The header line starts with Direction and the section lines with >, so only primer lines
      // are kept; "Forward\t20\t64\tSEQ\t150" becomes five columns, with the product length at
      // index 4.
      if (lines[i].startsWith(direction)) rows[n++] = lines[i].split("\t");
    }
    String[][] found = new String[n][];
    System.arraycopy(rows, 0, found, 0, n);
    return found;
  }

  static void assertTmAndLength(String[][] forward, String[][] reverse) {
    // Rows are paired by index, so both directions must list the same nonzero number of primers.
    assertTrue(forward.length > 0 && forward.length == reverse.length);
    for (int i = 0; i < forward.length; i++) {
      String f = forward[i][3];
      int tm = 0;
      // Two degrees per A or T and four per G or C: a 22-mer with 10 G/C and 12 A/T gives 40 + 24
      // = 64.
      for (int k = 0; k < f.length(); k++) tm += "GC".indexOf(f.charAt(k)) > -1 ? 4 : 2;
      assertEquals(tm, Integer.parseInt(forward[i][2]));
      assertTrue(tm >= 64 && tm <= 66);
      // A forward primer at 20 and a reverse primer at 169 give 169 − 20 + 1 = 150.
      int product = Integer.parseInt(reverse[i][1]) - Integer.parseInt(forward[i][1]) + 1;
      assertEquals(product, Integer.parseInt(forward[i][4]));
    }
  }

  @Test
  public void goDesignsPrimerPairsForTheMethylatedAndUnmethylatedSequence() throws Exception {
    String r = go(SEQ);
    int u = r.indexOf(">Un-methylated");
    // The methylated section comes first, so the text is cut at the un-methylated header into the
    // two sections.
    assertTrue(r.startsWith(">Methylated") && u > 0);
    assertTrue(r.indexOf("Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')\tProduct Length") > 0);
    String methylated = r.substring(0, u);
    String unmethylated = r.substring(u);
    assertTmAndLength(rows(methylated, "Forward"), rows(methylated, "Reverse"));
    assertTmAndLength(rows(unmethylated, "Forward"), rows(unmethylated, "Reverse"));
    // bisulfite conversion: methylated keeps only the C of CpG, un-methylated keeps no C
    String[][] forward = rows(methylated, "Forward");
    for (int i = 0; i < forward.length; i++) {
      // Once every CG is removed no C may remain, so each C in a methylated primer stands before a
      // G.
      assertEquals(-1, forward[i][3].replaceAll("CG", "").indexOf('C'));
    }
    forward = rows(unmethylated, "Forward");
    for (int i = 0; i < forward.length; i++) {
      assertEquals(-1, forward[i][3].indexOf('C'));
    }
  }

  @Test
  public void fivePrimeOrThreePrimeOnlyListsSinglePrimers() throws Exception {
    tick("3'-primer", false);
    String r = go(SEQ);
    // With the 3' end off, neither reverse rows nor the product length column appear.
    assertTrue(rows(r, "Forward").length > 0 && r.indexOf("Reverse") < 0 && r.indexOf("Product Length") < 0);
    tick("3'-primer", true);
    tick("5'-primer", false);
    r = go(SEQ);
    assertTrue(rows(r, "Reverse").length > 0 && r.indexOf("Forward") < 0);
  }

  @Test
  public void typeAndStrandChooseTheSequenceSearched() throws Exception {
    choose("Type", "Methylated");
    String sense = go(SEQ);
    assertTrue(sense.startsWith(">Methylated") && sense.indexOf("Un-methylated") < 0);
    press("Clear");
    choose("Strand", "Anti-sense");
    // Searching the reverse complement on the anti-sense strand must give the same text as the
    // sense search.
    assertEquals(sense, go(app.new DesignP().RC(SEQ)));
    press("Clear");
    choose("Strand", "Sense");
    choose("Type", "Un-methylated");
    assertTrue(go(SEQ).startsWith(">Un-methylated"));
  }

  @Test
  public void meltingTmAndFormulaSetThePrimersTm() throws Exception {
    type("Melting Tm", "58");
    choose("Tm formula", "Nearest N");
    String[][] forward = rows(go(SEQ), "Forward");
    assertTrue(forward.length > 0);
    for (int i = 0; i < forward.length; i++) {
      int tm = Integer.parseInt(forward[i][2]);
      // The nearest-neighbour formula must place each primer within one degree of the 58 typed
      // above.
      assertTrue(tm >= 57 && tm <= 59);
    }
  }

  @Test
  public void cpgCountAndThreePrimeEndFilterThePrimers() throws Exception {
    tick("3'-primer", false);
    choose("Type", "Methylated");
    choose("#CpG", "2");
    choose("3' ends", "S G/C");
    String r = go(SEQ);
    String[][] forward = rows(r, "Forward");
    assertTrue(forward.length > 0);
    for (int i = 0; i < forward.length; i++) {
      String f = forward[i][3];
      // Subtraction binds tighter than the shift, so the count is (length − length without CG) /
      // 2: a 24-mer holding two CG leaves 20 and 4 >> 1 = 2.
      assertEquals(2, f.length() - f.replaceAll("CG", "").length() >> 1);
      assertTrue(f.endsWith("G") || f.endsWith("C"));
    }
  }

  @Test
  public void rangesBoundWherePrimersLie() throws Exception {
    ((TextComponent) find(app, "5'-primer", 2)).setText("20-60");
    ((TextComponent) find(app, "3'-primer", 2)).setText("-80-30");
    String r = go(SEQ);
    String[][] forward = rows(r, "Forward");
    String[][] reverse = rows(r, "Reverse");
    assertTrue(forward.length > 0 && reverse.length > 0);
    for (int i = 0; i < forward.length; i++) {
      int pos = Integer.parseInt(forward[i][1]);
      // Offset 2 reaches the range field placed two components after each end's checkbox; the
      // forward primer must start at 20 or later and end before 60.
      assertTrue(pos >= 20 && pos + forward[i][3].length() < 60);
      pos = Integer.parseInt(reverse[i][1]);
      // The reverse range is read from the sequence end: with SEQ of length L, the 5' position is
      // at most L − 30, and that position minus the primer length lies above L − 80.
      assertTrue(pos <= SEQ.length() - 30 && pos - reverse[i][3].length() > SEQ.length() - 80);
    }
  }

  @Test
  public void secondPrimerDropsThePrimersThatFormADimerWithIt() throws Exception {
    tick("3'-primer", false);
    String[][] before = rows(go(SEQ), "Forward");
    String primer = before[0][3];
    // The second primer is the reverse complement of the first forward primer's last ten bases, so
    // it pairs with that primer's 3' end.
    type("2nd primer", app.new DesignP().RC(primer.substring(primer.length() - 10)));
    // An empty string appends nothing, so the search reruns on the text the input area already
    // holds.
    String after = go("");
    assertTrue(after.indexOf(primer) < 0 && rows(after, "Forward").length > 0);
    ((TextComponent) find(app, "5'-primer", 2)).setText("");
    String repeated = go(SEQ);
    assertTrue(repeated.indexOf(primer) < 0 && rows(repeated, "Forward").length > 0);
  }

  @Test
  public void batchModeSearchesEachRecordWithItsOwnRanges() throws Exception {
    tick("Batch mode", true);
    assertTrue(beside("Batch mode").isVisible());
    // Each record starts with > and its name, optionally followed by tab-separated 5' and 3'
    // ranges; record two has none and only the last part of SEQ.
    String r = go("\n>one\t20-60\t-80-30\n" + SEQ + "\n>two\n" + SEQ.substring(100) + "\n");
    assertTrue(r.indexOf(">Methylated one\t20-60\t-80-30\n") > -1 && r.indexOf(">Un-methylated  one") > -1);
    String[][] one = rows(r.substring(0, r.indexOf(">Methylated two")), "Forward");
    for (int i = 0; i < one.length; i++) {
      assertTrue(Integer.parseInt(one[i][1]) >= 20);
    }
    // The field beside the Batch mode box reports how many records were read, here two.
    assertEquals("2", text("Batch mode"));
    tick("Batch mode", false);
    assertFalse(beside("Batch mode").isVisible());
  }

  @Test
  public void clickOnSecondPrimerPutsItsTmIntoMeltingTm() throws Exception {
    go(SEQ);
    Component field = beside("2nd primer");
    // Clicked before any typing, the field sets Melting Tm back to 65.
    field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    assertEquals("65", text("Melting Tm"));
    type("2nd primer", "ACGTACGTACGTACGTACGT");
    field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    // ACGTACGTACGTACGTACGT has 10 G/C and 10 A/T, so 10 × 4 + 10 × 2 = 60 degrees.
    assertEquals("60", text("Melting Tm"));
    choose("Tm formula", "Nearest N");
    field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    // The nearest-neighbour formula gives 56 for the same primer.
    assertEquals("56", text("Melting Tm"));
  }

  @Test
  public void withNeitherEndGoReportsWhetherTheSecondPrimerFormsADimer() throws Exception {
    tick("5'-primer", false);
    tick("3'-primer", false);
    // With both ends off, Go only tests the second primer for a dimer, and the untouched field
    // reports its default text.
    assertTrue(go(SEQ).startsWith("SEQUENCE HERE forms dimer: false"));
    type("2nd primer", "TTTTTTTTTTACGT");
    // ACGT is its own reverse complement; this primer is reported to form a dimer.
    assertTrue(go("").startsWith("TTTTTTTTTTACGT forms dimer: true"));
    type("2nd primer", "GGATGCCATACGCGCTTTAC");
    assertTrue(go("").startsWith("GGATGCCATACGCGCTTTAC forms dimer: false"));
  }

  @Test
  public void clearResetsTextAndOptions() throws Exception {
    type("Melting Tm", "58");
    go(SEQ);
    press("Clear");
    assertEquals("Search Results:\nStrand\tPos\tSequence\n", app.getResult());
    assertEquals("Paste (control+v or apple+v) your target sequence here:\n", ((TextArea) app.getComponent(0)).getText());
    // Clear restores the prompt, the result header and the Melting Tm of 65 after 58 was typed.
    assertEquals("65", text("Melting Tm"));
  }

  @Test
  public void dimerCheckAndEndsShowOrHideTheSecondPrimer() {
    Component field = beside("2nd primer");
    tick("3'-primer", false);
    assertTrue(field.isVisible());
    tick("Check primer-primer dimers", false);
    assertFalse(field.isVisible());
    tick("Check primer-primer dimers", true);
    tick("3'-primer", true);
    assertFalse(field.isVisible());
    tick("5'-primer", false);
    tick("3'-primer", false);
    // The cases checked: the field shows with only the 5' end, or with neither end, when the dimer
    // check is on; it hides when the dimer check is off or both ends are on.
    assertTrue(field.isVisible());
  }

  @Test
  public void closingTheWindowDisposesIt() {
    Frame frame = window();
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    // The closing event reaches the window listener at once, so the frame is already disposed when
    // dispatchEvent returns.
    assertFalse(frame.isDisplayable());
  }

  @Test
  public void plugInOpensTheWindow() {
    // Closing first leaves window() only the frame that the plug-in opens.
    close();
    PlugInI plugIn = new PlugInMSP();
    plugIn.execute();
    assertTrue(window().isShowing());
  }

  @Test
  public void goOnAnEmptyOrInvalidSequenceEndsTheSearch() throws Exception {
    String r = go("");
    // An empty input must still end the search rather than leave the Searching... text behind.
    assertEquals(-1, r.indexOf("Searching..."));
    // A > header line outside batch mode makes the input invalid.
    assertTrue(go(">one\n" + SEQ).startsWith("Invalid sequence"));
  }

  @Test
  public void goDuringASearchEndsTheRunningSearch() throws Exception {
    ((TextComponent) find(app, "5'-primer", 2)).setText("");
    String alone = go(SEQ);
    TextArea input = (TextArea) app.getComponent(0);
    // Ten copies of SEQ make the first search run long enough that the second Go, pressed after
    // 200 ms on a single copy, arrives while it is still going.
    for (int i = 0; i < 9; i++) input.append(SEQ);
    press("Go");
    Thread.sleep(200);
    input.setText(SEQ);
    // The second Go must end the first search, so the result matches the single-copy run.
    assertEquals(alone, go(""));
  }

  @Test
  public void avoidBackgroundPrimingDropsPrimersEndingInTheBackground() throws Exception {
    tick("3'-primer", false);
    choose("Type", "Un-methylated");
    String kept = go(SEQ);
    // (?s) lets the dot match newlines; the pattern finds a primer line ending in eight T followed
    // by at most two more characters.
    assertTrue(kept.matches("(?s).*TTTTTTTT.{0,2}\n.*"));
    ((Checkbox) find(app, "Avoid background priming:", 0)).setState(true);
    // The box is set without an ItemEvent, and the next search must still drop those primers while
    // keeping others.
    String dropped = go("");
    assertFalse(dropped.matches("(?s).*TTTTTTTT.{0,2}\n.*"));
    assertTrue(rows(dropped, "Forward").length > 0);
  }

  @Test
  public void degenerateCodesComplementAndCount() {
    PrimoMSP.DesignP d = app.new DesignP();
    d.init();
    // Each code is complemented and the order reversed: Y↔R, M↔K, D↔H, V↔B, while W, S and N map
    // to themselves and U maps to A.
    assertEquals("NVDBHMKSWYRAACGT", d.RC("ACGTUYRWSMKDVHBN"));
    // A character outside the known codes makes RC return null.
    assertEquals(null, d.RC("ACGTX"));
    // N, R, A and S stand for 4, 2, 1 and 2 bases, so 4 × 2 × 1 × 2 = 16 sequences.
    assertEquals(16.0, d.degen("NRAS"), 0);
  }
}
