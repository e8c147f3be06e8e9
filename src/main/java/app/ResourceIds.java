/*
 * Groups constant int arrays with named positions into them, so code can read an entry through a
 * constant instead of a bare number. Each INDEX constant equals its own suffix and only makes
 * sense for the array whose name it shares. The class is plain static data, with no methods and no
 * state.
 */
package app;

/**
 * Styleable attribute arrays and the positions of their entries.
 */
public final class ResourceIds {
  /**
   * Six entries, so SIX_ATTRS_INDEX_0 through SIX_ATTRS_INDEX_5 cover every position; reordering
   * or removing an entry here shifts what those constants select.
   */
  public static final int[] SIX_ATTRS = new int[]{2130969136, 2130969137, 2130969138, 2130969139,
      2130969141, 2130969142};

  /**
   * Position constants follow array order: for example, SIX_ATTRS_INDEX_2 is 2 and picks the third
   * value listed above.
   */
  public static final int SIX_ATTRS_INDEX_0 = 0;

  public static final int SIX_ATTRS_INDEX_1 = 1;

  public static final int SIX_ATTRS_INDEX_2 = 2;

  public static final int SIX_ATTRS_INDEX_3 = 3;

  public static final int SIX_ATTRS_INDEX_4 = 4;

  public static final int SIX_ATTRS_INDEX_5 = 5;

  /**
   * Fifteen entries, addressed by FIFTEEN_ATTRS_INDEX_0 through FIFTEEN_ATTRS_INDEX_14; the last
   * one, 14, is the highest valid position.
   */
  public static final int[] FIFTEEN_ATTRS = new int[]{2130969112, 2130969116, 2130969117, 2130969126,
      2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969140,
      2130969165, 2130969166, 2130969167};

  public static final int FIFTEEN_ATTRS_INDEX_0 = 0;

  public static final int FIFTEEN_ATTRS_INDEX_1 = 1;

  public static final int FIFTEEN_ATTRS_INDEX_2 = 2;

  public static final int FIFTEEN_ATTRS_INDEX_3 = 3;

  public static final int FIFTEEN_ATTRS_INDEX_4 = 4;

  public static final int FIFTEEN_ATTRS_INDEX_5 = 5;

  public static final int FIFTEEN_ATTRS_INDEX_6 = 6;

  public static final int FIFTEEN_ATTRS_INDEX_7 = 7;

  public static final int FIFTEEN_ATTRS_INDEX_8 = 8;

  public static final int FIFTEEN_ATTRS_INDEX_9 = 9;

  public static final int FIFTEEN_ATTRS_INDEX_10 = 10;

  public static final int FIFTEEN_ATTRS_INDEX_11 = 11;

  public static final int FIFTEEN_ATTRS_INDEX_12 = 12;

  public static final int FIFTEEN_ATTRS_INDEX_13 = 13;

  public static final int FIFTEEN_ATTRS_INDEX_14 = 14;

  /**
   * Three entries, read through TEXT_ATTRS_INDEX_0 to TEXT_ATTRS_INDEX_2.
   */
  public static final int[] TEXT_ATTRS = new int[]{16842901, 16843692, 2130969128};

  public static final int TEXT_ATTRS_INDEX_0 = 0;

  public static final int TEXT_ATTRS_INDEX_1 = 1;

  public static final int TEXT_ATTRS_INDEX_2 = 2;

  /**
   * Three entries, read through THREE_ATTRS_INDEX_0 to THREE_ATTRS_INDEX_2; these positions belong
   * to this array only, even though their numbers match the TEXT_ATTRS ones.
   */
  public static final int[] THREE_ATTRS = new int[]{2130969113, 2130969114, 2130969115};

  public static final int THREE_ATTRS_INDEX_0 = 0;

  public static final int THREE_ATTRS_INDEX_1 = 1;

  public static final int THREE_ATTRS_INDEX_2 = 2;

  /**
   * Seven entries, with positions 0 to 6 given by the SEVEN_ATTRS_INDEX constants below.
   */
  public static final int[] SEVEN_ATTRS = new int[]{2130969118, 2130969119, 2130969120, 2130969125,
      2130969169, 2130969170, 2130969171};

  public static final int SEVEN_ATTRS_INDEX_0 = 0;

  public static final int SEVEN_ATTRS_INDEX_1 = 1;

  public static final int SEVEN_ATTRS_INDEX_2 = 2;

  public static final int SEVEN_ATTRS_INDEX_3 = 3;

  public static final int SEVEN_ATTRS_INDEX_4 = 4;

  public static final int SEVEN_ATTRS_INDEX_5 = 5;

  public static final int SEVEN_ATTRS_INDEX_6 = 6;

  /**
   * Six entries, the same length as SIX_ATTRS but a separate array, so SIX_SPREAD_ATTRS_INDEX
   * constants must only index this one.
   */
  public static final int[] SIX_SPREAD_ATTRS = new int[]{2130969121, 2130969122, 2130969123,
      2130969124, 2130969127, 2130969168};

  public static final int SIX_SPREAD_ATTRS_INDEX_0 = 0;

  public static final int SIX_SPREAD_ATTRS_INDEX_1 = 1;

  public static final int SIX_SPREAD_ATTRS_INDEX_2 = 2;

  public static final int SIX_SPREAD_ATTRS_INDEX_3 = 3;

  public static final int SIX_SPREAD_ATTRS_INDEX_4 = 4;

  public static final int SIX_SPREAD_ATTRS_INDEX_5 = 5;

  /**
   * Nineteen entries; NINETEEN_ATTRS_INDEX_18 is the last valid position.
   */
  public static final int[] NINETEEN_ATTRS = new int[]{2130969143, 2130969144, 2130969145,
      2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
      2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161};

  public static final int NINETEEN_ATTRS_INDEX_0 = 0;

  public static final int NINETEEN_ATTRS_INDEX_1 = 1;

  public static final int NINETEEN_ATTRS_INDEX_2 = 2;

  public static final int NINETEEN_ATTRS_INDEX_3 = 3;

  public static final int NINETEEN_ATTRS_INDEX_4 = 4;

  public static final int NINETEEN_ATTRS_INDEX_5 = 5;

  public static final int NINETEEN_ATTRS_INDEX_6 = 6;

  public static final int NINETEEN_ATTRS_INDEX_7 = 7;

  public static final int NINETEEN_ATTRS_INDEX_8 = 8;

  public static final int NINETEEN_ATTRS_INDEX_9 = 9;

  public static final int NINETEEN_ATTRS_INDEX_10 = 10;

  public static final int NINETEEN_ATTRS_INDEX_11 = 11;

  public static final int NINETEEN_ATTRS_INDEX_12 = 12;

  public static final int NINETEEN_ATTRS_INDEX_13 = 13;

  public static final int NINETEEN_ATTRS_INDEX_14 = 14;

  public static final int NINETEEN_ATTRS_INDEX_15 = 15;

  public static final int NINETEEN_ATTRS_INDEX_16 = 16;

  public static final int NINETEEN_ATTRS_INDEX_17 = 17;

  public static final int NINETEEN_ATTRS_INDEX_18 = 18;

  /**
   * Fifteen entries; positions 0 to 7 and 9 to 14 have named constants below.
   */
  public static final int[] INPUT_ATTRS = new int[]{16842904, 16843041, 16843087, 16843088, 16843091,
      16843104, 16843296, 16843364, 2130968743, 2130969066, 2130969185, 2130969197, 2130969199,
      2130969206, 2130969632};

  public static final int INPUT_ATTRS_INDEX_0 = 0;

  public static final int INPUT_ATTRS_INDEX_1 = 1;

  public static final int INPUT_ATTRS_INDEX_2 = 2;

  public static final int INPUT_ATTRS_INDEX_3 = 3;

  public static final int INPUT_ATTRS_INDEX_4 = 4;

  public static final int INPUT_ATTRS_INDEX_5 = 5;

  public static final int INPUT_ATTRS_INDEX_6 = 6;

  public static final int INPUT_ATTRS_INDEX_7 = 7;

  /**
   * Position 8 of INPUT_ATTRS has no named constant here, so the list goes from 7 straight to 9.
   */
  public static final int INPUT_ATTRS_INDEX_9 = 9;

  public static final int INPUT_ATTRS_INDEX_10 = 10;

  public static final int INPUT_ATTRS_INDEX_11 = 11;

  public static final int INPUT_ATTRS_INDEX_12 = 12;

  public static final int INPUT_ATTRS_INDEX_13 = 13;

  public static final int INPUT_ATTRS_INDEX_14 = 14;
}
