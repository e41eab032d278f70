/*
 * Finds PCR primer candidates in pasted DNA after rewriting it, either by turning every C not
 * followed by G into T or by turning every C into T. The applet runs in a browser or inside a
 * standalone Frame. Pressing Go makes getQuery fill the static multi_inputs and infos arrays, one
 * entry per '>' record in batch mode. searching then starts a fresh DesignP thread that reads
 * those arrays and the live control values. For each input the worker scans forward and reverse
 * windows, filters oligos by Tm, CpG, 3' end, dimer and background tests, and writes a report to
 * the results area. Stop clears the volatile shouldRun flag that the scan loops poll.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

public class PrimoMSP extends java.applet.Applet implements ActionListener, ItemListener
{
	/**
	 * Cleaned sequences to search, one per record. getQuery writes them on the event thread and
	 * DesignP.run reads them on the worker thread. The field is static, so every applet instance
	 * shares it.
	 */
	private static String[] multi_inputs;
	/**
	 * Header line of each record, at the same index as multi_inputs, and empty in single mode.
	 * Tab-separated fields after the name can override the forward and reverse ranges in run.
	 */
	private static String[] infos;
	private DesignP dpClass; // does the search work; started and stopped per search
	/**
	 * Initial size of the applet. Each text area takes a third of it each way, and the Frame in
	 * main uses the same size.
	 */
	private static int appletW = 700;
	private static int appletH = 520;
	private TextArea textArea;
	private TextArea rtextArea;

	private Button bn1 = new Button("Go");
	private Button bn2 = new Button("Stop");
	private Button bn3 = new Button("Clear");

	private Label label1 = new Label("#CpG");
	private Label label3 = new Label("3' ends");
	private Label label4 = new Label("within");
	private Label label5 = new Label("within");
	private Label label6 = new Label("2nd primer");
	private Label label7 = new Label("Strand");
	private Label label8 = new Label("Type");
	private Label label10 = new Label("Tm formula");
	private Label copyRight = new Label("primerlab.example");
	/**
	 * Items of ch1. Each is either "any" or an exact CpG count; run turns "any" into 0, which
	 * findSinglePrimers reads as "at least one".
	 */
	private String[] pGC =
	{
		"any", "1", "2", "3", "4", "5", "6", "7", "8"
	};
	/**
	 * Items of ch3, the required 3' end pattern. run turns "S G/C" into the code S, and "any"
	 * switches the test off.
	 */
	private String[] threeEnd =
	{
		"any", "G", "C", "S G/C", "SS"
	};

	private Choice ch1 = new Choice();
	/**
	 * Target Tm in whole degrees; findSinglePrimers keeps oligos within 2 degrees of it on either
	 * side. Clicking ch10 also writes into this field.
	 */
	private TextField ch2 = new TextField(3);
	private Choice ch3 = new Choice();
	private Checkbox ch4 = new Checkbox("Check primer-primer dimers");
	private Checkbox ch5 = new Checkbox("5'-primer");
	private Checkbox ch6 = new Checkbox("3'-primer");
	/**
	 * Forward window, written as "min-max" or "-max" start positions on the query. Text without a
	 * dash means the whole query.
	 */
	private TextField ch7 = new TextField("0-100", 6);
	/**
	 * Reverse window. The leading-dash form "-a-b" gives positions on the reverse complement,
	 * while "a-b" gives forward-strand positions that run maps across.
	 */
	private TextField ch8 = new TextField("-100-0", 6);
	private Label ch9 = new Label("Melting Tm");
	/**
	 * Second primer, used three ways. It feeds the dimer filter, the self-dimer report when no
	 * direction is checked, and a Tm calculator on click. Its placeholder text counts as empty.
	 */
	private TextField ch10 = new TextField("sequence here", 10);
	/**
	 * ControlPane replaces both ch11 (strand) and ch12 (methylation type) with new, filled Choice
	 * objects, so these first instances are never shown. Any reads of them must come after init
	 * has built the pane.
	 */
	private Choice ch11 = new Choice();
	private Choice ch12 = new Choice();
	/**
	 * Tm formula selector read by DesignP.AT, which matches its item texts exactly.
	 */
	private Choice ch14 = new Choice();

	/**
	 * When checked, checkBg drops primers whose 3' region, or whose reverse complement's 3'
	 * region, matches an entry in data.
	 */
	private Checkbox chi = new Checkbox("Avoid background priming:", false);
	Checkbox chb = new Checkbox("Batch mode", false);
	/**
	 * Shows the index of the input that run is currently working on.
	 */
	TextField chbt = new TextField(4);

	/**
	 * Length of each background string in data; matchBg compares windows of exactly this many
	 * letters.
	 */
	private int dataStringL = 8;
	/**
	 * Pairs of background string and mismatch level. matchBg reads each even index as the string
	 * and the following odd index as its level, which must parse as an integer.
	 */
	private String[] data =
	{
		"TTTTTTTT", "0"
	};

	/**
	 * Passed to checkBg. run overwrites it with the ch12 selection before each search.
	 */
	private String bgSpecificity = "High";
	/**
	 * Selects batch parsing in getQuery when true; it starts false.
	 */
	boolean batchmode = false;

	public void init()
	{
		setSize(appletW, appletH);

		textArea = new TextArea(5, 10);
		textArea.setSize(appletW / 3, appletH / 3);
		textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");
		rtextArea = new TextArea(5, 10);
		rtextArea.setSize(appletW / 3, appletH / 3);
		// The results area gets its heading through setResult, the same path the worker later
		// uses.
		setResult("Search Results:");

		// Fills the two choices from the arrays above. Item order fixes what index 0 means when
		// defaultStates selects it.
		for (int i = 0; i < pGC.length; i++)
		{
			ch1.addItem(pGC[i]);
		}
		for (int i = 0; i < threeEnd.length; i++)
		{
			ch3.addItem(threeEnd[i]);
		}
		// Clicking the second-primer field computes its Tm with the selected formula and puts it
		// into the target Tm field, which run later reads.
		ch10.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent me)
			{
				String text = ch10.getText();
				// Skips the placeholder text and any input of one character or less.
				if (!text.equals("sequence here") && text.trim().length() > 1)
				{
					// Reuses the existing worker if there is one. init fills its matrix because
					// start, which would also fill it, is not called on this path.
					if (dpClass == null)
					{
						dpClass = new DesignP();
					}
					dpClass.init();
					// The text is upper-cased here because toInd, used by the nearest-neighbour
					// path, only knows capital letters.
					ch2.setText(new Integer(dpClass.AT(text.trim().toUpperCase())).toString());
				}
			}

			public void mouseEntered(MouseEvent me)
			{
			}

			public void mouseExited(MouseEvent me)
			{
			}

			public void mousePressed(MouseEvent me)
			{
			}

			public void mouseReleased(MouseEvent me)
			{
			}
		});

		// These item texts must match the strings tested in DesignP.AT.
		ch14.addItem("AT2 CG4");
		ch14.addItem("Nearest N");

		// getQuery must run before searching so that the new worker finds fresh multi_inputs and
		// infos.
		bn1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				getQuery();
				searching();
			}
		});
		bn2.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent ae)
			{
				stopSearching();
			}
		});
		bn3.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent ae)
			{
				clearSearching();
			}
		});
		// One shared listener on the three checkboxes keeps the second-primer field's visibility
		// in step with them.
		CheckBoxListener cbl = new CheckBoxListener();
		ch4.addItemListener(cbl);
		ch5.addItemListener(cbl);
		ch6.addItemListener(cbl);

		// The sequence box goes on top, results in the middle and controls below. ControlPane also
		// replaces ch11 and ch12, so it must be built before defaultStates and before any search.
		setLayout(new BorderLayout());
		add(textArea, BorderLayout.NORTH);
		add(rtextArea, BorderLayout.CENTER);
		add(new ControlPane(this), BorderLayout.SOUTH);
		// defaultStates runs last so its values override the defaults given in the field
		// constructors.
		defaultStates();
	}

	public void actionPerformed(ActionEvent event)
	{
	}

	public void itemStateChanged(ItemEvent ie)
	{
		if (ie.getSource() == ch1 || ie.getSource() == ch3)
		{
		}
	}

	public void searching()
	{
		// Stops any running worker first. A new DesignP is made each time because start only
		// launches a thread while runner is null.
		stopSearching();
		rtextArea.setText("Searching...\n");
		dpClass = new DesignP();
		dpClass.start();
	}

	public void stopSearching()
	{
		// Only clears the flag. The thread ends at its next check of shouldRun, and a stopped run
		// skips its final setResult.
		if (dpClass != null)
		{
			dpClass.stop();
		}
	}

	public void clearSearching()
	{
		stopSearching();
		setResult("Search Results:\nStrand\tPos\tSequence\n");
		textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");
		defaultStates();
	}

	/**
	 * Search worker, one instance per Go press, run on its own thread. It holds a symmetric copy
	 * of ScoreMatrix.matrix indexed by toInd codes, which the helpers below share for alignment,
	 * 3'-end matching, Tm and degeneracy.
	 */
	public class DesignP implements Runnable
	{
		Thread runner;

		/**
		 * Polled by run and findSinglePrimers. It is volatile so that a stop issued on the event
		 * thread is seen by the worker.
		 */
		volatile boolean shouldRun = false;
		int index;
		int queryIndex;
		final int ktLengthDefault = 16;
		/**
		 * Window length for ktuples. ktuples lowers it to the sequence length when the sequence is
		 * no longer than it, and the lowered value stays for later calls.
		 */
		int ktLength = ktLengthDefault;
		final int mmatchDefault = 2;
		/**
		 * Mismatch limit used by align(int[], int[]).
		 */
		int mmatch = mmatchDefault;
		/**
		 * Square table with one row and one column per ScoreMatrix.seq letter; start or init fills
		 * it.
		 */
		int[][] matrix = new int[ScoreMatrix.seq.length()][ScoreMatrix.seq.length()];
		/**
		 * Converted query of the current pass, which noCpG searches for oligos. findSinglePrimers
		 * takes a parameter of the same name that hides this field.
		 */
		String query = null;
		/**
		 * Holds the query before methy or unmethy, so that noCpG can count CpGs in the unconverted
		 * bases.
		 */
		StringHolder savedQuery = new StringHolder();

		/**
		 * Forward, reverse and pair results. run replaces them with new lists at the start of
		 * every pass.
		 */
		MyLinkedList list1 = new MyLinkedList();
		MyLinkedList list2 = new MyLinkedList();
		MyLinkedList list3 = new MyLinkedList();

		/**
		 * Synchronized and guarded by runner == null, so a second call while a thread reference is
		 * set does nothing. shouldRun and the matrix are set before runner.start, so the new
		 * thread sees both.
		 */
		public synchronized void start()
		{
			if (runner == null)
			{
				runner = new Thread(this);
				shouldRun = true;
				// copy the score matrix into a symmetric matrix
				for (int i = 0; i < ScoreMatrix.seq.length(); i++)
				{
					// Only the lower triangle (j <= i) of ScoreMatrix.matrix is read and mirrored;
					// its upper triangle is never used.
					for (int j = 0; j <= i; j++)
					{
						matrix[i][j] = ScoreMatrix.matrix[i][j];
						matrix[j][i] = matrix[i][j];
					}
				}
				runner.start();
			}
		}

		public void stop()
		{
			// Does not interrupt the thread. Nulling runner lets start run again on this same
			// object.
			shouldRun = false;
			runner = null;
		}

		/** copy the score matrix into a symmetric matrix */
		public void init()
		{
			// Same copy as in start, for callers that need matrix without starting the thread,
			// such as the ch10 click.
			for (int i = 0; i < ScoreMatrix.seq.length(); i++)
			{
				for (int j = 0; j <= i; j++)
				{
					matrix[i][j] = ScoreMatrix.matrix[i][j];
					matrix[j][i] = matrix[i][j];
				}
			}
		}

		/**
		 * convert a String seq to int[] ind.
		 * @param seq String.
		 * @return int[] ind.
		 */
		public int[] toInd(String seq)
		{
			// Codes follow the order A C G T U M R W S Y K V H D B N, numbered 0 to 15. Any other
			// character, lowercase included, becomes -1. align and endsWith skip -1 codes, but
			// calInit, degen and calDeltai index matrix with them and throw.
			int[] ind = new int[seq.length()];
			char c;
			int k = -1;

			for (int i = 0; i < seq.length(); i++)
			{
				c = seq.charAt(i);
				switch (c)
				{
					case 'A':
						k = 0;
						break;
					case 'C':
						k = 1;
						break;
					case 'G':
						k = 2;
						break;
					case 'T':
						k = 3;
						break;
					case 'U':
						k = 4;
						break;
					case 'M':
						k = 5;
						break;
					case 'R':
						k = 6;
						break;
					case 'W':
						k = 7;
						break;
					case 'S':
						k = 8;
						break;
					case 'Y':
						k = 9;
						break;
					case 'K':
						k = 10;
						break;
					case 'V':
						k = 11;
						break;
					case 'H':
						k = 12;
						break;
					case 'D':
						k = 13;
						break;
					case 'B':
						k = 14;
						break;
					case 'N':
						k = 15;
						break;
					default:
						k = -1;
				}
				ind[i] = k;
			}
			return ind;
		}

		/**
		 * convert a String[] seq to int[][] ind.
		 * @param seq String[].
		 * @return int[][] ind.
		 */
		public int[][] toInd(String[] seq)
		{
			// Every row is sized by seq[0], so every string must be at least as long as the first.
			// An empty array throws on seq[0].
			int[][] ind = new int[seq.length][seq[0].length()];
			for (int j = 0; j < seq.length; j++)
			{
				for (int i = 0; i < seq[0].length(); i++)
				{
					ind[j][i] = toInd(seq[j])[i];
				}
			}
			return ind;
		}

		/**
		 * given sequence seq, return ktuples of length ktLength.
		 * @param String seq.
		 * @return String[].
		 */
		public String[] ktuples(String seq)
		{
			// Example: a 20-letter seq with ktLength 16 gives 5 windows, starting at 0 to 4. A
			// 10-letter seq gives one element, the seq itself, and sets ktLength to 10.
			int length = seq.length() - ktLength + 1;
			if (seq.length() < ktLength)
			{
				length = 1;
			}
			String[] ktuples = new String[length];
			if (seq.length() <= ktLength)
			{
				ktLength = seq.length();
				ktuples[0] = seq;
			}
			else
			{
				for (int i = 0; i < seq.length() - ktLength + 1; i++)
				{
					ktuples[i] = seq.substring(i, i + ktLength);
				}
			}

			return ktuples;
		}

		/** score the two index arrays with the matrix; true if at most mmatch mismatches. */

		public boolean align(int[] ind0, int[] ind1)
		{
			// Sums matrix scores where both codes are known; a -1 code adds nothing. The loop
			// exits early once i - score exceeds mmatch - 1. The result compares the score with
			// ktLength, not ind0's length: with ktLength 16 and mmatch 2, a score of 14 or more
			// gives true. ind1 must be at least as long as ind0.
			int score = 0;

			for (int i = 0; i < ind0.length; i++)
			{
				if (ind0[i] > -1 && ind1[i] > -1)
				{
					score += matrix[ind0[i]] [ind1[i]];
				}
				if (i - score > mmatch - 1)
				{
					i = ind0.length;
				}
			}
			return (ktLength - score < (mmatch + 1));
		}

		/**
		 * check if sequence seq (which contains the primer sequence)
		 * contains alignment to primer sequence (int[] ind).
		 * @param String seq.
		 * @return boolean.
		 */
		public boolean align(String seq, int[] ind)
		{
			boolean anAlignment = false;
			boolean foundItInThisRound = false;

			// A seq shorter than the primer gives false at once, before ktuples is called.
			if (seq.length() < ind.length)
			{
				return anAlignment;
			}

			// The first window that passes align ends the loop with true.
			String[] ktuples = ktuples(seq);

			for (int i = 0; i < ktuples.length; i++)
			{
				foundItInThisRound = align(toInd(ktuples[i]), ind);

				if (foundItInThisRound)
				{
					anAlignment = foundItInThisRound;
					return anAlignment;
				}
			}
			return anAlignment;
		}

		/**
		 * give reverse complement of input sequence (String seq). Return null if input is invalid.
		 * <p>
		 * @param String seq.
		 * @return String.
		 */
		public String RC(String seq)
		{
			boolean invalid = false;

			// Complement table for the bases and the IUPAC ambiguity codes; W, S and N map to
			// themselves.
			MyHashMap rcmap =
					new MyHashMap();

			rcmap.put("A", "T");
			rcmap.put("C", "G");
			rcmap.put("G", "C");
			rcmap.put("T", "A");
			rcmap.put("U", "A");
			rcmap.put("M", "K");
			rcmap.put("R", "Y");
			rcmap.put("W", "W");
			rcmap.put("S", "S");
			rcmap.put("Y", "R");
			rcmap.put("K", "M");
			rcmap.put("V", "B");
			rcmap.put("H", "D");
			rcmap.put("D", "H");
			rcmap.put("B", "V");
			rcmap.put("N", "N");

			seq.trim();
			// Input is upper-cased here, so lowercase letters are accepted, unlike in toInd.
			seq = seq.toUpperCase();
			char[] seqChar = seq.toCharArray();

			char[] seqRCChar = new char[seq.length()];
			char[] renewChar = new char[1];

			// Each complement is written to the mirrored index, so one pass both reverses and
			// complements: "AAC" gives "GTT". Spaces stay spaces at the mirrored place.
			for (int i = 0; i < seq.length(); i++)
			{
				renewChar[0] = seqChar[i];
				if (new String(renewChar).equals(" "))
				{
					seqRCChar[seq.length() - 1 - i] = ' ';
				}
				else if (rcmap.containsKey(new String(renewChar)))
				{
					seqRCChar[seq.length() - 1 - i] = rcmap.get(new String(renewChar)).toString().toCharArray()[0];
				}
				else
				{
					// The loop carries on after a bad letter, but the whole result becomes null.
					// run uses that null as its validity test.
					invalid = true;
				}
			}
			if (invalid)
			{
				return null;
			}
			else
			{
				return new String(seqRCChar);
			}
		}

		/**
		 * Calculate Tm with the formula selected in ch14.
		 * <p>
		 * @param seq String.
		 * @return int.
		 */
		public int AT(String seq)
		{
			// Returns 0 when ch14 shows neither item text. The selection is read on every call, so
			// changing the formula during a search affects the oligos tested after the change.
			int tm = 0;

			if (ch14.getSelectedItem().equals("AT2 CG4"))
			{
				tm = AT1(seq);
			}
			if (ch14.getSelectedItem().equals("Nearest N"))
			{
				tm = calTM(seq, cationC, primerC);
			}
			return tm;
		}

		/**
		 * Calculate Tm following:
		 *
		 *  2 degree C for each A or T and 4 degree C for each G or C.
		 *  Returns 0 for invalid input.
		 * <p>
		 * @param seq String.
		 * @return int.
		 */
		public int AT1(String seq)
		{
			// A, T, U and W weigh 2, and C, G and S weigh 4. Other codes weigh about the mean of
			// the bases they stand for, for example 3 for N. Example: "ACGT" gives 2+4+4+2 = 12,
			// and "AV" gives 2+3.3 = 5.3, returned as 5.
			boolean invalid = false;

			MyHashMap tmWeights =
					new MyHashMap();

			tmWeights.put("A", new Double(2));
			tmWeights.put("C", new Double(4));
			tmWeights.put("G", new Double(4));
			tmWeights.put("T", new Double(2));
			tmWeights.put("U", new Double(2));
			tmWeights.put("M", new Double(3));
			tmWeights.put("R", new Double(3));
			tmWeights.put("W", new Double(2));
			tmWeights.put("S", new Double(4));
			tmWeights.put("Y", new Double(3));
			tmWeights.put("K", new Double(3));
			tmWeights.put("V", new Double(3.3));
			tmWeights.put("H", new Double(2.7));
			tmWeights.put("D", new Double(2.7));
			tmWeights.put("B", new Double(3.3));
			tmWeights.put("N", new Double(3));

			seq.trim();
			seq = seq.toUpperCase();
			char[] seqChar = seq.toCharArray();
			double tm = 0;

			char[] renewChar = new char[1];

			for (int i = 0; i < seq.length(); i++)
			{
				renewChar[0] = seqChar[i];
				// Spaces add nothing. Any other unknown character makes the whole result 0.
				if (new String(renewChar).equals(" "))
				{
					;
				}
				else if (tmWeights.containsKey(new String(renewChar)))
				{
					tm = tm + new Double(tmWeights.get(new String(renewChar)).toString()).doubleValue();
				}
				else
				{
					invalid = true;
				}
			}
			if (invalid)
			{
				tm = 0;
			}
			return (int) tm;
		}

		/**
		 * Calculate the nearest-neighbour enthalpy of seq, including the terminal initiation term.
		 * <p>
		 * @param seq String.
		 * @return double.
		 */
		public double calDeltaH(String seq)
		{
			return calDelta(seq, "H", calInit(seq, "H"));
		}

		/**
		 * Calculate the nearest-neighbour entropy of seq, including the terminal initiation term.
		 * <p>
		 * @param seq String.
		 * @return double.
		 */
		public double calDeltaS(String seq)
		{
			return calDelta(seq, "S", calInit(seq, "S"));
		}

		/**
		 * Calculate < init: to correct for the predisposition of DNA for terminating bases.
		 * <p>
		 * @param seq String.
		 * @param type String: H or S.
		 * @return double.
		 */
		public double calInit(String seq, String type)
		{
			// Each end contributes the mean of AH (or AS) over the bases its code covers. The
			// weights come from the code's matrix row over columns 0 to 3, the toInd codes of A,
			// C, G and T.
			int[] C = new int[4];
			int[] indices = toInd(seq);

			// Terminal values in the order A, C, G, T. An A or T end adds 2.3 to delta H and 4.1
			// to delta S; a C or G end adds 0.1 and -2.8.
			double[] AH =
			{
				2.3, 0.1, 0.1, 2.3
			};
			double[] AS =
			{
				4.1, -2.8, -2.8, 4.1
			};

			double delta = 0;

			int factor = 0;
			// The 3' end comes first, and factor is the row sum. A code whose row has ones at both
			// A and T adds (2.3 + 2.3) / 2 = 2.3 for H. An all-zero row makes factor 0 and the
			// term NaN. An empty seq or an unknown last letter gives index -1 and throws.
			for (int i = 0; i < 4; i++)
			{
				C[i] = matrix[indices[seq.length() - 1]] [i];
				factor += C[i];
			}
			for (int i = 0; i < 4; i++)
			{
				if (type.equals("H"))
				{
					delta = delta + C[i] * AH[i] / factor;
				}
				if (type.equals("S"))
				{
					delta = delta + C[i] * AS[i] / factor;
				}
			}

			// The 5' end is then added to the same total, so every sequence contributes both
			// terminal terms.
			factor = 0;
			for (int i = 0; i < 4; i++)
			{
				C[i] = matrix[indices[0]] [i];
				factor += C[i];
			}

			for (int i = 0; i < 4; i++)
			{
				if (type.equals("H"))
				{
					delta = delta + C[i] * AH[i] / factor;
				}
				if (type.equals("S"))
				{
					delta = delta + C[i] * AS[i] / factor;
				}
			}
			return delta;
		}

		/**
		 * Calculate the entropy of seq with salt correction.
		 * <p>
		 * @param seq String.
		 * @param concentration double.
		 * @return double.
		 */
		public double calDeltaS(String seq, double concentration)
		{
			// The salt correction is 0.368 times the length times ln of the cation molarity. For
			// 20 letters at the 0.05 that AT passes in, it adds 0.368 * 20 * ln(0.05), about
			// -22.05.
			return calDeltaS(seq) + 0.368 * (seq.length()) * Math.log(concentration);//salt correction
		}

		/** Calculate the nearest-neighbour Tm.
		 * <p>
		 * @param cationc double.
		 * @param primerc double.
		 * @return int Tm.
		 */
		public int calTM(String seq, double cationC, double primerC)
		{
			// Tm = 1000 * deltaH / (deltaS with salt + 1.987 * ln(primerC / degen)) - 273.15.
			// Math.round returns a long, which is cast to int.
			return (int) Math.round(
					1000 *
					calDeltaH(seq) /
					(
					calDeltaS(seq, cationC) +
					1.987 * Math.log(primerC / degen(seq))) -
					273.15);
		}

		/** count degeneracy
		 * <p>
		 * @param String seq
		 * @return double
		 */
		public double degen(String seq)
		{
			// Multiplies, position by position, each code's row sum over the A, C, G, T columns.
			// If each plain base's row sums to 1, only ambiguity codes raise the product; for
			// example, one N whose row sums to 4 in an otherwise plain primer gives 4.
			int[] indices = toInd(seq);

			double deg = 1;
			double factort = 1.0;

			for (int i = 0; i < indices.length; i++)
			{
				factort = 0;
				for (int j = 0; j < 4; j++)
				{
					factort += matrix[indices[i]] [j];
				}
				deg *= factort;
			}
			return deg;
		}

		/**
		 * Sum of the nearest-neighbour terms of seq plus initType.
		 * <p>
		 * @param seq String.
		 * @param type String: H or S.
		 * @return double.
		 */
		public double calDelta(String seq, String type, double initType)
		{
			return calDelta(calDeltai(seq, type), initType);
		}

		/**
		 * Sum of deltaI plus initType.
		 * <p>
		 * @param deltaI double[].
		 * @return double.
		 */
		public double calDelta(double[] deltaI, double initType)
		{
			double delta = initType;
			for (int i = 0; i < deltaI.length; i++)
			{
				delta += deltaI[i];
			}
			return delta;
		}

		/**
		 * Nearest-neighbour terms of each adjacent pair in seq.
		 * <p>
		 * @param seq String.
		 * @param type String: H or S.
		 * @return double[] deltai.
		 */
		public double[] calDeltai(String seq, String type)
		{
			int[] indices = toInd(seq);
			// One term per adjacent pair, so n letters give n - 1 terms. A single letter gives
			// none, and an empty seq throws NegativeArraySizeException.
			double[] deltai = new double[seq.length() - 1];
			for (int i = 0; i < seq.length() - 1; i++)
			{
				deltai[i] = calDeltai(indices[i], indices[i + 1], type);
			}

			return deltai;
		}

		/**
		 * Nearest-neighbour term of the pair (i, j), averaged over degenerate bases.
		 * <p>
		 * @param i int.
		 * @param j int.
		 * @param type String: H or S.
		 * @return double.
		 */
		public double calDeltai(int i, int j, String type)
		{
			double deltai = 0.0;
			int[] C1 = new int[4];
			int[] C2 = new int[4];
			int factor1 = 0;
			int factor2 = 0;

			// C1 and C2 mark which of A, C, G and T each code covers, taken from the matrix rows;
			// factor1 and factor2 count them.
			for (int l = 0; l < 4; l++)
			{
				C1[l] = matrix[i][l];
				factor1 += C1[l];

				C2[l] = matrix[j][l];
				factor2 += C2[l];
			}

			for (int k = 0; k < 4; k++)
			{
				for (int l = 0; l < 4; l++)
				{
					if (type.equals("H"))
					{
						deltai += C1[k] * ScoreMatrix.nnHMatrix[k][l] * C2[l];
					}
					if (type.equals("S"))
					{
						deltai += C1[k] * ScoreMatrix.nnSMatrix[k][l] * C2[l];
					}
				}
			}
			// Summing nnH or nnS over every covered base pair and dividing by both counts gives
			// the mean pair term. When both codes have one-hot rows, this is the table entry
			// itself.
			deltai = deltai / factor1 / factor2; //for dealing with degeneracy
			return deltai;
		}

		/** remove all the characters that should not be inluded in the sequence such as line breaks, spaces
		 * and tabs etc. */
		public String removeAllNonLetters(String s)
		{
			// Works the same way as the applet's removeAllNonLetters further down.
			StringBuffer html = new StringBuffer(s);
			int j = 0;

			for (j = 0; j < html.length(); j++)
			{
				if (!Character.isJavaIdentifierStart(html.charAt(j)))
				{
					break;
				}
			}

			if (j < html.length())
			{
				int k;
				for (k = j + 1; k < html.length(); k++)
				{
					if (Character.isJavaIdentifierStart(html.charAt(k)))
					{
						html.setCharAt(j, html.charAt(k));
						j++;
					}
				}
			}
			html.setLength(j);
			return html.toString();
		}

		/**
		 * Check if the two input:
		 * <li>1. forward primers.</li>
		 * <li>2. reverse primer.</li>
		 * forms primer-primer dimer or not.  =>  <self, self> is allowed!
		 * <p>
		 * @param forward String.
		 * @param reverse String.
		 * @return boolean.
		 */
		public boolean ppDimer(String forward, String reverse)
		{
			boolean foundIt = false;

			// RC upper-cases its result but forward is compared as given, so forward must already
			// be upper case for any matches to count.
			String rcseq = RC(reverse);

			// Both strings need at least 10 letters, and reverse must hold only letters that RC
			// maps; otherwise the answer is false.
			if (forward.length() >= 10 && rcseq != null && rcseq.length() >= 10)
			{
				// try every overlap of the 3' end of forward with rcseq
				for (int i = 0; i < 10; i++)
				{
					// For shift i, forward letters len-1-i to len-2 are compared with rcseq
					// letters 0 to i-1. If matches outnumber mismatches and forward's letter at
					// len-1-i equals rcseq's first letter, a dimer is reported.
					int numberOfMatches = 0;
					int numberOfMismatches = 0;

					for (int j = 0; j < i; j++)
					{
						if (forward.charAt(forward.length() + j - 1 - i) == rcseq.charAt(j))
						{
							numberOfMatches++;
						}
						else
						{
							numberOfMismatches++;
						}
					}
					if (numberOfMatches > numberOfMismatches)
					{
						if (forward.charAt(forward.length() - 1 - i) == rcseq.charAt(0))
						{
							foundIt = true;
						}
					}
					// With i = 0 the inner loop is empty, so this test alone decides. Forward's
					// last letter is compared with rcseq's first letter, which is the complement
					// of reverse's last letter; for example, forward ending in A and reverse
					// ending in T is flagged.
					if (i == 0)
					{
						if (forward.charAt(forward.length() - 1) == rcseq.charAt(0))
						{
							foundIt = true;
						}
					}
				}

			}

			// foundIt is never reset, so a hit at any single shift is enough.
			return foundIt;
		}

		/**
		 * Remove from list the sequences that form a primer-primer dimer with reverse.
		 * <p>
		 * @param list MyLinkedList.
		 * @param reverse String.
		 * @return MyLinkedList.
		 */
		public MyLinkedList ppDimer(MyLinkedList list, String reverse)
		{
			String oligo;
			boolean isDimer = false;
			// Walks from the end so that remove(i) only shifts entries that have already been
			// visited.
			for (int i = list.size() - 1; i > -1; i--)
			{
				oligo = list.get(i);
				isDimer = ppDimer(oligo, reverse);
				if (isDimer)
				{
					list.remove(i);
				}
			}
			return list;
		}

		/**
		 * Check if the input is similar to bg
		 * <p>
		 * @param seq String.
		 * @param specificity String
		 * @return boolean.
		 */
		public boolean matchBg(String seq, String specificity)
		{
			boolean foundIt = false;

			String match = null;
			int mismatch = 0;
			int specity = 0;
			// High allows data entries of level 2 or lower, Medium level 1, and Low level 0. Any
			// other text leaves the limit at 0.
			if (specificity.equals("High"))
			{
				specity = 2;

			}
			if (specificity.equals("Medium"))
			{
				specity = 1;
			}
			if (specificity.equals("Low"))
			{
				specity = 0;
			}
			// Steps through data in (string, level) pairs. An odd-length data array leaves its
			// last string unread.
			for (int i = 0; i < data.length - 1; i = i + 2)
			{
				match = data[i];
				mismatch = new Integer(data[i + 1]).intValue();
				if (mismatch <= specity)
				{
					// Tests the 8-letter windows ending at the last, second-to-last and
					// third-to-last letter. seq needs at least dataStringL + 2 letters, or
					// substring throws. Example: a seq ending in TTTTTTTTGC matches "TTTTTTTT" at
					// j = 2.
					for (int j = 0; j < 3; j++)
					{
						if (seq.substring(seq.length() - dataStringL - j, seq.length() - j).equals(match))
						{
							foundIt = true;
						}
					}
				}
			}
			return foundIt;
		}

		/**
		 * Remove the sequences in list that, or whose reverse complement, match the background.
		 * <p>
		 * @param list MyLinkedList.
		 * @return MyLinkedList.
		 */
		public MyLinkedList checkBg(MyLinkedList list, String specificity)
		{
			String oligo;
			boolean isMatch = false;
			// Walks backward so removals are safe. An oligo is dropped if it or its reverse
			// complement matches. RC returns null for letters it cannot map, and matchBg cannot
			// take null.
			for (int i = list.size() - 1; i > -1; i--)
			{
				oligo = list.get(i);
				isMatch = matchBg(oligo, specificity);

				if (isMatch)
				{
					list.remove(i);
				}
				else
				{
					isMatch = matchBg(RC(oligo), specificity);
					if (isMatch)
					{
						list.remove(i);
					}
				}
			}
			return list;
		}

		/**
		 * percentage of GC in a String
		 * <p>
		 * @param seq String.
		 * @return int percentage.
		 */
		public int percentGC(String seq)
		{
			// A and T are absent from the table and so weigh 0. Each code weighs the share of G or
			// C among the bases it covers, for example N at 0.5 and V at 0.67.
			MyHashMap gcWeights =
					new MyHashMap();

			gcWeights.put("G", new Double(1));
			gcWeights.put("C", new Double(1));
			gcWeights.put("M", new Double(0.5));
			gcWeights.put("R", new Double(0.5));
			gcWeights.put("S", new Double(1));
			gcWeights.put("Y", new Double(0.5));
			gcWeights.put("K", new Double(0.5));
			gcWeights.put("V", new Double(0.67));
			gcWeights.put("H", new Double(0.33));
			gcWeights.put("D", new Double(0.33));
			gcWeights.put("B", new Double(0.67));
			gcWeights.put("N", new Double(0.5));

			char[] seqChar = seq.toCharArray();
			double percent = 0;

			char[] renewChar = new char[1];

			for (int i = 0; i < seq.length(); i++)
			{
				renewChar[0] = seqChar[i];
				if (gcWeights.containsKey(new String(renewChar)))
				{
					percent = percent + new Double(gcWeights.get(new String(renewChar)).toString()).doubleValue();
				}
			}
			// Example: "GCAT" gives 2 * 100 / 4 = 50. An empty seq gives NaN, which the int cast
			// turns into 0.
			percent = percent * 100 / seq.length();
			return (int) percent;
		}

		/**
		 * number of CpG.
		 * <p>
		 * @param seq String.
		 * @return int.
		 */
		public int noCpG(String seq)
		{
			int cpgCount = 0;

			// Finds where the oligo sits in the converted query and copies the same span from
			// savedQuery, so CpGs are counted in the unconverted bases.
			int startpos = query.indexOf(seq, 0);
			String originalQuery = savedQuery.myString;

			if (startpos > -1)
			{
				seq = originalQuery.substring(startpos, startpos + seq.length());
			}

			// An oligo not found directly, such as one from the reverse-complement search, is
			// located by its reverse complement, and the copied span is turned back. If neither is
			// found, startpos0 is -1 and substring throws.
			if (startpos == -1)
			{
				String seqRC = RC(seq);
				int startpos0 = query.indexOf(seqRC, 0);

				seq = RC(originalQuery.substring(startpos0, startpos0 + seqRC.length()));
			}

			int pos = 0;

			// Counts each C followed by G by cutting the string just after every C: "ACGCG" gives
			// 2.
			while (pos > -1)
			{
				pos = seq.indexOf("C", 0);
				if (pos > -1)
				{
					seq = seq.substring(pos + 1);
				}
				if ((pos > -1) && (seq.length() > 0) && (seq.substring(0, 1).equals("G")))
				{
					cpgCount++;
				}
			}

			return cpgCount;
		}

		/**
		 * number of CpG in the last quarter of seq.
		 * <p>
		 * @param seq String.
		 * @return int.
		 */
		public int noCpG3(String seq)
		{
			// Example: 20 letters give a suffix starting at index 15, the last 5 letters. noCpG
			// then looks this suffix up in query at its first occurrence.
			return noCpG(seq.substring(seq.length() * 3 / 4));
		}

		public boolean endsWith(String seq, String endswith)
		{
			// "any" accepts every sequence.
			if (endswith.equals("any") || endswith == null)
			{
				return true;
			}

			// A seq shorter than the pattern cannot end with it.
			if (seq.length() < endswith.length() && endswith.length() > 0)
			{
				return false;
			}

			String seq0 = seq.substring(seq.length() - endswith.length(), seq.length());
			int[] ind = toInd(seq0);
			int[] ind1 = toInd(endswith);

			int score = 0;

			// Letters are compared through matrix scores rather than by equality. The sum must
			// equal the pattern length, and -1 codes add nothing.
			for (int i = 0; i < ind.length; i++)
			{
				if (ind[i] > -1 && ind1[i] > -1)
				{
					score += matrix[ind[i]] [ind1[i]];
				}
			}

			return (score == endswith.length());
		}

		/**
		 * Used to find single primers in query that start between lowPos and hiPos.
		 * <p>
		 * @return MyLinkedList.
		 */
		public MyLinkedList findSinglePrimers(String query, boolean isPrimerPrimerChecked, int hiPos, int lowPos, int countCpG, boolean checkCpG, int tmPrimer, boolean checkTMPrimer, String withInFirstNt, boolean ends3)
		{
			// Scans start positions lowPos to hiPos - 1 of the given string, either the query or
			// its reverse complement. Oligos must pass each filter in turn: Tm, CpG count, a CpG
			// in the last quarter, the 3' end, then the self-dimer test.
			MyLinkedList list = new MyLinkedList();
			String oligo;
			int minLength = this.minLength;
			int maxLength = this.maxLength;
			// Length bounds follow the target Tm. With 65, minLength becomes 16 and maxLength 32;
			// since each oligo is j + 1 long, lengths 17 to 32 are tried.
			if (minLength < tmPrimer / 4)
			{
				minLength = tmPrimer / 4;
			}
			if (maxLength > tmPrimer / 2)
			{
				maxLength = tmPrimer / 2;
			}
			int tPrimer = 0;

			// shouldRun is polled once per start position, so Stop takes effect after at most one
			// row of lengths.
			for (int i = lowPos; i < hiPos && shouldRun; i++)
			{
				//search from left
				for (int j = minLength; j < maxLength; j++)
				{
					// The oligo must end before hiPos, so hiPos bounds the whole primer and not
					// just its start.
					if (i + j + 1 < hiPos)
					{
						oligo = query.substring(i, i + j + 1);
						if (checkTMPrimer)
						{
							tPrimer = AT(oligo);
						}
						// Keeps Tm strictly within 2 of the target: for 65, only 64, 65 or 66
						// pass.
						if ((!checkTMPrimer) || (tPrimer > (tmPrimer - 2) && tPrimer < (tmPrimer + 2)))
						{
							if (checkCpG)
							{
								// From here on, tPrimer is reused to hold the CpG count.
								tPrimer = noCpG(oligo);
							}

							// countCpG 0 (the "any" item) means at least one CpG; any other value
							// must match exactly.
							if (!checkCpG || tPrimer == countCpG || (countCpG == 0 && tPrimer > 0))
							{
								if (noCpG3(oligo) > 0)
								{
									if (!ends3 || endsWith(oligo, withInFirstNt))
									{
										// With the dimer check on, only oligos that do not
										// dimerise with themselves are added. With it off, oligos
										// go in freely until the list holds maxNumInList, and
										// after that only self-dimer-free ones.
										if ((!isPrimerPrimerChecked && (list.size() < maxNumInList)) || (!ppDimer(oligo, oligo)))
										{
											list.add(oligo);
										}
									}
								}
							}
						}
					}
				}
			}
			return list;
		}

		public String printList(MyLinkedList list, String query, String str)
		{
			// One line per primer: direction, position, Tm from AT, and sequence.
			String output = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')";
			String temp = "";

			if (list.size() == 0)
			{
				output = "No " + str + " primers found.";
			}
			else
			{
				for (int i = 0; i < list.size(); i++)
				{
					temp = list.get(i);
					if (str.equals("Reverse"))
					{
						// A reverse primer is located by its reverse complement in the forward
						// query, and the printed position is that start plus the primer length.
						// Example: a 20-letter primer whose complement starts at 100 prints 120. A
						// primer not found prints -1 plus its length.
						output = output + "\n" + str + "\t" + (query.indexOf((RC(temp)), 0) + temp.length()) +
								"\t" + AT(temp) + "\t" + temp;
					}
					else
					{
						// A forward primer prints the index of its first occurrence, or -1 if it
						// is absent.
						output = output + "\n" + str + " " + "\t" + query.indexOf(temp, 0) +
										"\t" + AT(temp) +
										"\t" + temp;
					}
				}
			}

			return output + "\n\n";
		}

		public String printList(MyLinkedList list, String query, String str, String input)
		{
			String output = "";

			// Records with a header get a ">" line with that header before their block.
			if (input.trim().length() > 0)
			{
				output = ">" + input + "\n" + printList(list, query, str);
			}
			else
			{
				output = "\n" + printList(list, query, str);
			}
			return output;
		}

		public String printPairList(MyLinkedList list, String query)
		{
			// Each pair prints as a forward line carrying the product length, then a reverse line.
			String output = "Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')\tProduct Length";
			String temp = "";
			String temp2 = "";

			if (list.size() == 0)
			{
				output = "No paired primers found.\n";
			}
			else
			{

				for (int i = 0; i < list.size(); i++)
				{
					// The list holds pairs as forward, reverse, forward, and so on, and i advances
					// twice per round. An odd size makes the last get run past the end.
					temp = list.get(i);
					i++;
					temp2 = list.get(i);

					// Product length is the reverse end minus the forward start plus one. A
					// forward primer at 10 and a 20-letter reverse whose complement starts at 100
					// give 120 - 10 + 1 = 111.
					output = output +
							"\nForward " + "\t" + query.indexOf(temp, 0) +
							"\t" + AT(temp) + "\t" + temp +
							"\t" + (query.indexOf((RC(temp2)), 0) + temp2.length() - query.indexOf(temp, 0) + 1);

					output = output +
							"\nReverse" + "\t" + (query.indexOf((RC(temp2)), 0) + temp2.length()) +
							"\t" + AT(temp2) + "\t" + temp2 + "\t ";

					output = output + "\n";
				}
			}

			return output + "\n";
		}

		public String printPairList(MyLinkedList list, String query, String input)
		{
			String output = "";

			if (input.trim().length() > 0)
			{
				output = ">" + input + "\n" + printPairList(list, query);
			}
			else
			{
				output = "\n" + printPairList(list, query);
			}
			return output;
		}

		public int count(String input, String target)
		{
			// Counts occurrences by cutting one character past each hit, so overlaps count: "AAA"
			// holds "AA" twice. The loop adds one for the final miss, hence the - 1.
			int counter = 0;
			int pos = 0;
			int pos1 = -1;
			while (pos > -1)
			{
				pos1 = input.indexOf(target, 0);
				pos = pos1;
				counter++;
				if (pos > -1)
				{
					input = input.substring(pos1 + 1);
				}
			}
			return counter - 1;
		}

		public String methy(String input)
		{
			char c = ' ';
			// Turns every C not followed by G into T and keeps CpG Cs; for example, "ACGTCA"
			// becomes "ACGTTA". Replacements keep the length, so index i stays in step with the
			// string.
			for (int i = 0; i < input.length(); i++)
			{
				c = input.charAt(i);
				if ((c == 'C' && i < input.length() - 1 && input.charAt(i + 1) != 'G'))
				{
					if (i == 0)
					{
						input = "T" + input.substring(1);
					}
					else
					{
						input = input.substring(0, i) + "T" + input.substring(i + 1);
					}
				}
				else if ((c == 'C' && i == input.length() - 1))
				{
					input = input.substring(0, input.length() - 1) + "T";
				}
			}
			return input;
		}

		public String unmethy(String input)
		{
			char c = ' ';
			// Turns every C into T: "ACGTCA" becomes "ATGTTA".
			for (int i = 0; i < input.length(); i++)
			{
				c = input.charAt(i);
				if (c == 'C')
				{
					if (i == 0)
					{
						input = "T" + input.substring(1);
					}
					else if (i == input.length() - 1)
					{
						input = input.substring(0, input.length() - 1) + "T";
					}
					else
					{
						input = input.substring(0, i) + "T" + input.substring(i + 1);
					}
				}
			}
			return input;
		}

		/**
		 * Length bounds before findSinglePrimers narrows them by Tm. run also uses minLength 12 as
		 * the length floor for pairing.
		 */
		private final int minLength = 12;
		private final int maxLength = 60;
		/**
		 * List size up to which findSinglePrimers adds oligos without the self-dimer test when
		 * that check is off.
		 */
		private final int maxNumInList = 20;
		/**
		 * Cation molarity and primer molarity used by the nearest-neighbour Tm in AT.
		 */
		private final double cationC = 0.05;
		private final double primerC = 2e-07;

		public void run()
		{
			String returnMsg = "";
			// The while loop ends after one pass over all inputs, because the stop at its end
			// clears shouldRun.
			while (shouldRun)
			{

				returnMsg = "";

				for (int x = 0; x < multi_inputs.length && shouldRun; x++)
				{
					// Shows the current input index in the batch field.
					chbt.setText(new Integer(x).toString());

					query = multi_inputs[x].toUpperCase();
					// Empty records, such as text before the first '>', are skipped. If none is
					// left, the results so far are posted and the thread ends.
					while (query.trim().length() == 0)
					{
						x++;
						if (x >= multi_inputs.length)
						{
							setResult(returnMsg);
							stop();
							return;
						}
						query = multi_inputs[x].toUpperCase();
					}

					// A null from RC marks letters outside the code table. That only rejects the
					// input when a reverse search or the anti-sense strand needs the complement.
					if (RC(query) == null && (getCheckBoxStates()[1] || ch11.getSelectedItem().equals("Anti-sense")))
					{
						returnMsg = returnMsg + "Invalid sequence " + infos[x] + "\n\n";
						setResult(returnMsg);
						continue;
					}

					if (ch11.getSelectedItem().equals("Anti-sense"))
					{
						// Anti-sense replaces the whole input with its reverse complement before
						// conversion.
						query = RC(query);
					}

					// noCpG reads this unconverted strand through savedQuery.
					savedQuery.myString = query; //save the query!

					String methylationType = null;

					// ch12 chooses the passes: MU runs both, M only the methylated pass, and U
					// only the unmethylated one.
					if (ch12.getSelectedItem().equals("Methylated and Un-methylated"))
					{
						methylationType = "MU";
					}

					if (ch12.getSelectedItem().equals("Methylated"))
					{
						methylationType = "M";
					}

					if (ch12.getSelectedItem().equals("Un-methylated"))
					{
						methylationType = "U";
					}

					String showLine = infos[x];

					// Pass 0 uses methy and pass 1 uses unmethy. U skips pass 0 by raising mCount
					// here, and M ends the loop by raising it at the bottom.
					for (int mCount = 0; mCount < 2; mCount++)
					{
						list1 = new MyLinkedList();
						list2 = new MyLinkedList();
						list3 = new MyLinkedList();

						if (methylationType.equals("U"))
						{
							mCount++;
						}

						if (mCount == 0)
						{
							showLine = "Methylated " + showLine;
						}

						// Swaps the prefix added in pass 0; substring(10) drops the 10 letters of
						// "Methylated".
						if (mCount == 1)
						{
							if (showLine.indexOf("Methylated", 0) == 0)
							{
								showLine = "Un-methylated " + showLine.substring(10);
							}
							else
							{
								showLine = "Un-methylated " + showLine;
							}
						}

						if (mCount == 0)
						{
							query = methy(savedQuery.myString);
						}

						if (mCount == 1)
						{
							query = unmethy(savedQuery.myString);
						}
						// Reverse primers are searched on the reverse complement of the converted
						// query.
						String query0RC = RC(query);

						String forwardSearch = getTextFields()[0];
						String reverseSearch = getTextFields()[1];

						// A header with two tabs carries its own forward and reverse ranges after
						// the name. With one tab, the second field applies to whichever single
						// direction is checked.
						if (count(showLine, "\t") == 2)
						{
							StringTokenizer st = new StringTokenizer(showLine, "\t");
							st.nextToken();
							forwardSearch = st.nextToken();
							reverseSearch = st.nextToken();
						}

						if (count(showLine, "\t") == 1)
						{
							StringTokenizer st = new StringTokenizer(showLine, "\t");
							st.nextToken();

							if (getCheckBoxStates()[0] && !getCheckBoxStates()[1])
							{
								forwardSearch = st.nextToken();
							}

							if (!getCheckBoxStates()[0] && getCheckBoxStates()[1])
							{
								reverseSearch = st.nextToken();
							}
						}

						int maxF = 0;
						int minF = 0;
						int maxR = 0;
						int minR = 0;
						// Forward range: "a-b" gives a to b, "-b" gives 0 to b, and anything else
						// the whole query; for example, "0-100" on a 300-letter query gives 0 to
						// 100. Decimals are truncated, and text that is not a number throws
						// NumberFormatException, ending the thread.
						String temp = forwardSearch.trim();
						int pos = temp.indexOf("-", 0);
						if (pos == 0 && temp.length() > 1)
						{
							minF = 0;
							maxF = (int) new Double(temp.substring(pos + 1, temp.length())).doubleValue();
						}
						else if (pos > 0)
						{
							minF = (int) new Double(temp.substring(0, pos)).doubleValue();
							maxF = (int) new Double(temp.substring(pos + 1, temp.length())).doubleValue();
						}
						else
						{
							minF = 0;
							maxF = query.length();
						}

						// Reversed bounds are swapped. An upper bound below 0 or past the end
						// becomes the query length, and a lower bound past the end becomes 0.
						if (minF > maxF)
						{
							int temp0 = maxF;
							maxF = minF;
							minF = temp0;
						}

						if (maxF < 0 || maxF > query.length())
						{
							maxF = query.length();
						}

						if (minF > query.length())
						{
							minF = 0;
						}

						maxR = 0;
						minR = 0;
						temp = reverseSearch.trim();
						pos = temp.indexOf("-", 0);
						// Reverse "-a-b" is read as positions on the reverse complement. The
						// default "-100-0" gives 100 and 0, swapped below to 0 to 100. A lone "-a"
						// falls back to the last 100 letters of query0RC.
						if (pos == 0 && temp.length() > 1)
						{
							temp = temp.substring(1);
							int pos1 = temp.indexOf("-", 0);

							if (pos1 > 0)
							{
								minR = (int) new Double(temp.substring(0, pos1)).doubleValue();
								maxR = (int) new Double(temp.substring(pos1 + 1, temp.length())).doubleValue();
							}
							else
							{
								minR = Math.max(0, query.length() - 100);
								maxR = query.length();
							}
						}
						else if (pos > 0)
						{
							// Form "a-b" is measured on the forward query and mapped onto the
							// reverse complement: on 300 letters, "20-80" gives 220 to 280.
							maxR = query.length() - (int) new Double(temp.substring(0, pos)).doubleValue();
							minR = query.length() - (int) new Double(temp.substring(pos + 1, temp.length())).doubleValue();
						}
						else
						{
							// With no dash, the window is the last 100 letters of query0RC, or the
							// whole of it if shorter.
							minR = Math.max(0, query.length() - 100); //primers start from the end, cannot be too far away from the end of the query
							maxR = query.length();
						}

						if (minR > maxR)
						{
							int temp0 = maxR;
							maxR = minR;
							minR = temp0;
						}

						if (maxR < 0 || maxR > query.length())
						{
							maxR = query.length();
						}

						if (minR > query.length())
						{
							minR = 0;
						}

						// Target Tm is truncated to an int; an empty field throws
						// NumberFormatException.
						int tmPrimer = (int) new Double(getTextFields()[2]).doubleValue();

						int countCpG = 0;
						if (!getCombo()[0].equals("any"))
						{
							countCpG = (int) new Double(getCombo()[0]).doubleValue();
						}

						String withInFirstNt = getCombo()[1];
						// Index 2 is always true, so the Tm filter is always on; checkCpG is fixed
						// true as well.
						boolean isPrimerPrimerChecked = getCheckBoxStates()[3];
						boolean checkCpG = true;
						boolean checkTMPrimer = getCheckBoxStates()[2];
						boolean ends3 = true;

						if (withInFirstNt.equals("any"))
						{
							ends3 = false;
						}

						// The pattern goes to endsWith as letters to match, and "S G/C" becomes
						// the code S.
						withInFirstNt = withInFirstNt.toUpperCase();
						if (withInFirstNt.equals("S G/C"))
						{
							withInFirstNt = "S";
						}

						boolean bgOn = true;

						String bg = getTextFields()[3];
						// The second primer counts only when it holds real text and the dimer
						// check is on.
						if (bg == null || (bg.equals("sequence here")) || bg.equals(""))
						{
							bgOn = false;
						}
						else
						{
							bg = bg.toUpperCase();
						}

						if (!isPrimerPrimerChecked)
						{
							bgOn = false;
						}

						// matchBg treats this ch12 item text the same way it treats any text other
						// than High, Medium or Low.
						bgSpecificity = ch12.getSelectedItem();

						// With neither direction checked, the run only reports whether the second
						// primer forms a dimer with itself.
						if (!getCheckBoxStates()[0] && !getCheckBoxStates()[1] && getCheckBoxStates()[2])
						{
							String seq = getTextFields()[3].toUpperCase();
							returnMsg = returnMsg + seq + " forms dimer: " + ppDimer(seq, seq);
							setResult(returnMsg);
						}

						// Forward only: searches the query, drops oligos that dimerise with the
						// second primer, then drops background matches.
						if (getCheckBoxStates()[0] && !getCheckBoxStates()[1])
						{
							list1 = findSinglePrimers(query, isPrimerPrimerChecked, maxF, minF, countCpG, checkCpG, tmPrimer, checkTMPrimer, withInFirstNt, ends3);
							if (bgOn)
							{
								list1 = ppDimer(list1, bg);
							}
							if (chi.getState())
							{
								list1 = checkBg(list1, bgSpecificity);
							}
							returnMsg = returnMsg + printList(list1, query, "Forward", showLine);
						}

						// Reverse only: applies the same filters on query0RC, and positions are
						// printed against the forward query.
						if (getCheckBoxStates()[1] && !getCheckBoxStates()[0])
						{
							list2 = findSinglePrimers(query0RC, isPrimerPrimerChecked, maxR, minR, countCpG, checkCpG, tmPrimer, checkTMPrimer, withInFirstNt, ends3);
							if (bgOn)
							{
								list2 = ppDimer(list2, bg);
							}
							if (chi.getState())
							{
								list2 = checkBg(list2, bgSpecificity);
							}
							returnMsg = returnMsg + printList(list2, query, "Reverse", showLine);
						}

						// Both directions: the second-primer filter is not applied. Pairs are
						// built only when the dimer check is on; otherwise the two lists are
						// printed separately.
						if (getCheckBoxStates()[0] && getCheckBoxStates()[1])
						{
							list1 = findSinglePrimers(query, isPrimerPrimerChecked, maxF, minF, countCpG, checkCpG, tmPrimer, checkTMPrimer, withInFirstNt, ends3);
							list2 = findSinglePrimers(query0RC, isPrimerPrimerChecked, maxR, minR, countCpG, checkCpG, tmPrimer, checkTMPrimer, withInFirstNt, ends3);
							if (chi.getState())
							{
								list1 = checkBg(list1, bgSpecificity);
							}
							if (chi.getState())
							{
								list2 = checkBg(list2, bgSpecificity);
							}

							String listp = "";
							String listr = "";

							for (int i = 0; i < list1.size(); i++)
							{
								for (int j = 0; j < list2.size(); j++)
								{

									if (isPrimerPrimerChecked)
									{
										listp = list1.get(i);
										listr = list2.get(j);
										// A pair needs no cross dimer and both primers longer than
										// minLength. list3 receives the forward primer, then the
										// reverse.
										if (!ppDimer(listp, listr) && listp.length() > minLength && listr.length() > minLength)
										{
											list3.add(listp);
											list3.add(listr);
										}
										// Thinning: once list3 holds more than 5 entries, j jumps
										// by a tenth of list2's size, so with 50 reverse primers
										// only every sixth is tried. The outer loop thins list1
										// the same way.
										if (list2.size() > 10)
										{
											if (list3.size() > 5)
											{
												j = j + list2.size() / 10;
											}
										}
									}
								}
								if (list1.size() > 10)
								{
									if (list3.size() > 5)
									{
										i = i + list1.size() / 10;
									}
								}
							}

							if (isPrimerPrimerChecked)
							{
								returnMsg = returnMsg + printPairList(list3, query, showLine);
							}
							else
							{
								returnMsg = returnMsg + printList(list1, query, "Forward", showLine);
								returnMsg = returnMsg + "\n----------------------------------------------\n";
								returnMsg = returnMsg + printList(list2, query, "Reverse", showLine);
							}
						}

						// For M, this extra increment takes mCount to 2, ending the loop after
						// pass 0.
						if (methylationType.equals("M"))
						{
							mCount++;
						}
					}
					// A stopped search does not overwrite the results area.
					if (shouldRun)
					{
						setResult(returnMsg);
					}
				} //for multiple input!
				// Clears shouldRun, which ends the outer while.
				stop();
			}
		}
	}

	/**
	 * Static nested panel that lays out the applet's controls as a two-column GridBagLayout of six
	 * rows, each cell holding a small FlowLayout panel. It reaches the applet's private fields
	 * through the reference passed in.
	 */
	public static class ControlPane extends Panel
	{
		final PrimoMSP primoMSP;

		public ControlPane(PrimoMSP whichApplet)
		{
			primoMSP = whichApplet;

			setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			Panel p1 = new Panel();
			p1.setLayout(new FlowLayout(FlowLayout.LEFT));
			p1.add(whichApplet.label1);
			p1.add(whichApplet.ch1);
			p1.add(whichApplet.label3);
			p1.add(whichApplet.ch3);
			Panel p9 = new Panel();
			p9.setLayout(new FlowLayout(FlowLayout.LEFT));
			p9.add(whichApplet.ch9);
			p9.add(whichApplet.ch2);
			p9.add(whichApplet.label10);
			p9.add(whichApplet.ch14);
			Panel p3 = new Panel();
			p3.setLayout(new FlowLayout(FlowLayout.LEFT));
			p3.add(whichApplet.ch4);
			Panel p4 = new Panel();
			p4.setLayout(new FlowLayout(FlowLayout.LEFT));
			p4.add(whichApplet.label6);
			p4.add(whichApplet.ch10);
			Panel p5 = new Panel();
			p5.setLayout(new FlowLayout(FlowLayout.LEFT));
			p5.add(whichApplet.copyRight);
			Panel p6 = new Panel();

			p6.add(whichApplet.bn1);
			p6.add(whichApplet.bn2);
			p6.add(whichApplet.bn3);
			Panel p8 = new Panel();
			p8.setLayout(new FlowLayout(FlowLayout.LEFT));
			p8.add(whichApplet.ch5);
			p8.add(whichApplet.label4);
			p8.add(whichApplet.ch7);
			Panel p2 = new Panel();
			p2.setLayout(new FlowLayout(FlowLayout.LEFT));
			p2.add(whichApplet.ch6);
			p2.add(whichApplet.label5);
			p2.add(whichApplet.ch8);
			Panel p11 = new Panel();
			p11.setLayout(new FlowLayout(FlowLayout.LEFT));
			p11.add(whichApplet.label8);
			// Replaces the applet's ch12 and ch11 with new, filled choices; these new objects are
			// the ones run reads.
			whichApplet.ch12 = new Choice();
			whichApplet.ch12.add("Methylated and Un-methylated");
			whichApplet.ch12.add("Methylated");
			whichApplet.ch12.add("Un-methylated");
			p11.add(whichApplet.ch12);

			Panel p12 = new Panel();
			p12.setLayout(new FlowLayout(FlowLayout.LEFT));
			p12.add(whichApplet.label7);
			whichApplet.ch11 = new Choice();
			whichApplet.ch11.add("Sense");
			whichApplet.ch11.add("Anti-sense");
			p12.add(whichApplet.ch11);

			Panel p13 = new Panel();
			p13.setLayout(new FlowLayout(FlowLayout.LEFT));
			p13.add(whichApplet.chb);
			p13.add(whichApplet.chbt);

			// The batch-mode checkbox gets its own listener, which is given this panel.
			whichApplet.chb.addItemListener(new BatchModeListener(this));

			Panel p14 = new Panel();
			p14.setLayout(new FlowLayout(FlowLayout.LEFT));
			p14.add(whichApplet.chi);

			// Rows, top to bottom: ranges; Tm with CpG and 3' end; dimer check with second primer;
			// type with strand; batch with background; label with buttons.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			add(p8, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			add(p2, gridBagConstraints);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			add(p9, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			add(p1, gridBagConstraints);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			add(p3, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			add(p4, gridBagConstraints);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 3;
			add(p11, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 3;
			add(p12, gridBagConstraints);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 4;
			add(p13, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 4;
			add(p14, gridBagConstraints);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 5;
			add(p5, gridBagConstraints);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 5;
			add(p6, gridBagConstraints);
		}
	}

	/**
	 * Mutable holder that lets run set the unconverted query and noCpG read it.
	 */
	public class StringHolder
	{
		public String myString;
	}

	public class CheckBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			// Rules run in order, and later ones win. Both directions hide the second-primer
			// field, one direction plus the dimer check shows it, and no dimer check hides it. No
			// direction at all always shows it, for the self-dimer report.
			if ((ch5.getState() && ch6.getState()))
			{
				hidePPDimer();
			}
			if ((ch5.getState() && (!ch6.getState()) && ch4.getState()))
			{
				showPPDimer();
			}
			if ((ch6.getState() && (!ch5.getState()) && ch4.getState()))
			{
				showPPDimer();
			}

			if ((!ch4.getState()))
			{
				hidePPDimer();
			}

			if ((!ch6.getState()) && (!ch5.getState()))
			{
				showPPDimer();
			}
		}
	}

	public void getQuery()
	{
		if (batchmode)
		{
			// Batch: the prompt is removed, and each '>' record becomes one entry. Its first line
			// goes to infos, and the rest, reduced to letters and upper-cased, goes to
			// multi_inputs.
			String textstring = removeFirstLine(textArea.getText());

			String rtry = textstring;
			int pos = 0;
			int count = 0;

			// count the '>' records
			while (pos > -1)
			{
				// Counts each '>' found after index 0, plus one. Text starting with '>' gives one
				// slot per record, and text before the first '>' adds one more, matching the extra
				// token StringTokenizer then returns.
				pos = rtry.indexOf('>', 1);
				count++;
				if (pos > -1)
				{
					rtry = rtry.substring(pos);
				}
			}

			multi_inputs = new String[count];
			infos = new String[count];

			int counter = 0;
			StringTokenizer st = new StringTokenizer(textstring, ">");
			String temp = "";
			while (st.hasMoreTokens())
			{
				temp = st.nextToken();
				temp = removeFirstLine(temp);

				// Each record needs a newline after its header, or getInfoLine throws. A record
				// with nothing after its header gives an empty sequence, which run skips.
				String lastLine = getInfoLine(temp);
				infos[counter] = lastLine;
				lastLine = removeAllNonLetters(removeInfoLine(temp)).trim().toUpperCase();
				multi_inputs[counter] = lastLine;
				counter++;
			}

		}
		else
		{
			// Single mode: the whole box is one input with an empty header.
			multi_inputs = new String[1];
			infos = new String[1];
			infos[0] = "";
			String lastLine = removeAllNonLetters(removeFirstLine(textArea.getText())).trim().toUpperCase();
			multi_inputs[0] = lastLine;
		}
	}

	public void setResult(String output)
	{
		rtextArea.setText(output);
	}

	public boolean[] getCheckBoxStates()
	{
		// Index 0 is forward and 1 is reverse. Index 2 is always true, which keeps the Tm filter
		// on, and index 3 is the dimer check.
		boolean[] cs = new boolean[4];
		cs[0] = ch5.getState();
		cs[1] = ch6.getState();

		cs[2] = true;
		cs[3] = ch4.getState();

		return cs;
	}

	public String[] getTextFields()
	{
		// Index 0 is the forward range, 1 the reverse range, 2 the target Tm, and 3 the second
		// primer.
		String[] ts = new String[4];
		ts[0] = ch7.getText();
		ts[1] = ch8.getText();

		ts[2] = ch2.getText();
		ts[3] = ch10.getText();
		return ts;
	}

	public String[] getCombo()
	{
		// Index 0 is the CpG count choice and 1 the 3'-end choice.
		String[] ds = new String[2];
		ds[0] = ch1.getSelectedItem();
		ds[1] = ch3.getSelectedItem();
		return ds;
	}

	public String getResult()
	{
		return rtextArea.getText();
	}

	public void hidePPDimer()
	{
		ch10.setVisible(false);
		label6.setVisible(false);
	}

	public void showPPDimer()
	{
		ch10.setVisible(true);
		label6.setVisible(true);
	}

	public void hideTXtome()
	{
		label7.setVisible(false);
		label8.setVisible(false);
		ch11.setVisible(false);
		ch12.setVisible(false);
	}

	public void showTXtome()
	{
		label7.setVisible(true);
		label8.setVisible(true);
		ch11.setVisible(true);
		ch12.setVisible(true);
	}

	public void defaultStates()
	{
		// Resets both choices, turns all three checkboxes on, and restores the range and Tm
		// fields. The second primer, strand, type, formula and batch controls keep their values.
		ch1.select(0);
		ch3.select(0);
		ch4.setState(true);
		ch5.setState(true);
		ch6.setState(true);
		ch7.setText("0-100");
		ch8.setText("-100-0");
		ch2.setText("65");
	}

	public String removeInfoLine(String input)
	{
		// Keeps everything from the first newline on, the newline included; it throws if there is
		// none.
		return input.substring(input.indexOf("\n", 0), input.length());
	}

	public String getInfoLine(String input)
	{
		return input.substring(0, input.indexOf("\n", 0));
	}

	public String removeFirstLine(String input)
	{
		String testString = "Paste (control+v or apple+v) your target sequence here:";

		// If the prompt occurs anywhere, the first prompt-length characters are dropped. That
		// removes the prompt when it sits at the start, where init and clearSearching put it. Its
		// trailing newline is left for later cleanup.
		if (input.indexOf(testString, 0) > -1)
		{
			return input.substring(testString.length(), input.length());
		}
		else
		{
			return input;
		}
	}

	public String removeAllNonLetters(String s)
	{
		// Keeps only characters that Character.isJavaIdentifierStart accepts, such as letters, '$'
		// and '_', and drops digits, spaces and line breaks. For example, "AC G\n1T" becomes
		// "ACGT".
		StringBuffer html = new StringBuffer(s);
		int j = 0;

		// First finds the first dropped character. Kept characters after it are copied down to
		// index j, and setLength cuts off the rest. When nothing is dropped, j ends at the length
		// and the text is unchanged.
		for (j = 0; j < html.length(); j++)
		{
			if (!Character.isJavaIdentifierStart(html.charAt(j)))
			{
				break;
			}
		}

		if (j < html.length())
		{
			int k;
			for (k = j + 1; k < html.length(); k++)
			{
				if (Character.isJavaIdentifierStart(html.charAt(k)))
				{
					html.setCharAt(j, html.charAt(k));
					j++;
				}
			}
		}
		html.setLength(j);
		return html.toString();
	}

	/** runs the applet inside a Frame */
	public static void main(String[] args)
	{
		// Runs outside a browser. init is called by hand because no applet container calls it, and
		// the Frame is centred on the screen.
		PrimoMSP p = new PrimoMSP();
		Frame f = new Frame();

		f.addWindowListener(new WindowCloser(f));

		f.setTitle("Primo MSP 3.2");

		f.add(p, BorderLayout.CENTER);
		p.init();
		f.setSize(appletW, appletH);
		Toolkit theKit = Toolkit.getDefaultToolkit();
		Dimension wndSize = theKit.getScreenSize();
		f.setLocation((wndSize.width - f.getSize().width) / 2,
				(wndSize.height - f.getSize().height) / 2);

		f.setVisible(true);
		f.setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
	}
}
