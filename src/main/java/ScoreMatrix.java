//*************************************************************************************
//  Score matrix and nearest-neighbour tables read by PrimoMSP.DesignP
//*************************************************************************************
public class ScoreMatrix {
  // the codes in the order of DesignP.toInd
  public static final String seq = "ACGTUMRWSYKVHDBN";

  // lower triangle: 1 where the two codes can stand for a common base (U as T), else 0
  public static final int[][] matrix = {
    {1},
    {0, 1},
    {0, 0, 1},
    {0, 0, 0, 1},
    {0, 0, 0, 1, 1},
    {1, 1, 0, 0, 0, 1},
    {1, 0, 1, 0, 0, 1, 1},
    {1, 0, 0, 1, 1, 1, 1, 1},
    {0, 1, 1, 0, 0, 1, 1, 0, 1},
    {0, 1, 0, 1, 1, 1, 0, 1, 1, 1},
    {0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1},
    {1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1},
    {1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    {1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
    {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
  };

  // unified nearest-neighbour dH (kcal/mol), SantaLucia 1998; row 5' base, column 3' base, A C G T
  public static final double[][] nnHMatrix = {
    {-7.9, -8.4, -7.8, -7.2},
    {-8.5, -8.0, -10.6, -7.8},
    {-8.2, -9.8, -8.0, -8.4},
    {-7.2, -8.2, -8.5, -7.9}
  };

  // unified nearest-neighbour dS (cal/(K mol)), same order
  public static final double[][] nnSMatrix = {
    {-22.2, -22.4, -21.0, -20.4},
    {-22.7, -19.9, -27.2, -21.0},
    {-22.2, -24.4, -19.9, -22.4},
    {-21.3, -22.2, -22.7, -22.2}
  };
}
