/*
 * Holds only compile-time data: int position constants and int arrays of ids, with no methods, no
 * instance state and nothing that runs beyond field initialization. An id is read by pairing an
 * array with a position, as array[position], which only succeeds while the position lies between
 * zero and the array's length minus one. Every field is public, static and final and assigned in
 * its declaration, so all values are set once class initialization finishes and no code in the
 * class changes them afterwards. Many arrays share ids or hold exactly the ids another array
 * skips, as the field comments below trace.
 */
package app.resources;

/**
 * Attribute id/value holders (R.styleable).
 * Each attrSetXxx[] is the array of attribute resource ids making up a styleable;
 * each slotXxx is the declared index of that attribute within its styleable's array.
 */
public final class AttrIds {

  /**
   * Each position is a compile-time constant, so the Java compiler copies its value into every
   * class that reads it, and a changed number here reaches those classes only after they are
   * recompiled as well. Values repeat across names: slotA0 and slotT0 are both 19, and nine
   * constants equal 0. Equal numbers therefore say nothing about which array a constant goes with.
   */
  public static final int slotA0 = 19;
  public static final int slotA1 = 3;
  /**
   * The run starting here (41, 42, 43 and 44 at slotA2, slotB2, slotC2 and slotD2) holds the
   * largest positions in the class. Reading index 44 needs an array of at least 45 elements, and
   * only attrSetO, attrSetH0 and attrSetO1 are that long.
   */
  public static final int slotA2 = 41;
  public static final int slotB0 = 20;
  public static final int slotB1 = 4;
  public static final int slotB2 = 42;
  public static final int slotC1 = 5;
  public static final int slotC2 = 43;
  public static final int slotD0 = 0;
  public static final int slotD1 = 6;
  public static final int slotD2 = 44;
  public static final int slotE0 = 1;
  public static final int slotE1 = 7;
  public static final int slotF1 = 8;
  public static final int slotF2 = 0;
  public static final int slotG1 = 9;
  public static final int slotH1 = 10;
  public static final int slotH2 = 0;
  public static final int slotI0 = 0;
  public static final int slotI1 = 11;
  public static final int slotJ0 = 2;
  public static final int slotJ1 = 12;
  /**
   * The 0-suffixed constants from slotK0 to slotZ0 step by one from 10 to 25, sixteen neighbouring
   * positions in a row, and slotLowerA1 to slotLowerC1 carry the count on to 28.
   */
  public static final int slotK0 = 10;
  public static final int slotK1 = 13;
  public static final int slotL0 = 11;
  public static final int slotL1 = 14;
  public static final int slotM0 = 12;
  public static final int slotM1 = 15;
  public static final int slotM2 = 1;
  public static final int slotN0 = 13;
  public static final int slotN1 = 21;
  public static final int slotN2 = 2;
  public static final int slotO0 = 14;
  public static final int slotO2 = 3;
  public static final int slotP0 = 15;
  /**
   * slotP1 restarts the 1-suffixed names at 0, after slotA1 to slotM1 ran from 3 to 15 and slotN1
   * jumped to 21. slotP1 to slotZ1 then run from 0 to 10.
   */
  public static final int slotP1 = 0;
  public static final int slotP2 = 4;
  public static final int slotQ0 = 16;
  public static final int slotQ1 = 1;
  public static final int slotQ2 = 5;
  public static final int slotR0 = 17;
  public static final int slotR1 = 2;
  public static final int slotR2 = 6;
  public static final int slotS0 = 18;
  public static final int slotS1 = 3;
  public static final int slotS2 = 7;
  public static final int slotT0 = 19;
  public static final int slotT1 = 4;
  public static final int slotT2 = 8;
  public static final int slotU0 = 20;
  public static final int slotU1 = 5;
  public static final int slotU2 = 10;
  public static final int slotV0 = 21;
  public static final int slotV1 = 6;
  public static final int slotV2 = 11;
  public static final int slotW0 = 22;
  public static final int slotW1 = 7;
  public static final int slotW2 = 12;
  public static final int slotX0 = 23;
  public static final int slotX1 = 8;
  public static final int slotX2 = 13;
  public static final int slotY0 = 24;
  public static final int slotY1 = 9;
  public static final int slotY2 = 14;
  public static final int slotZ0 = 25;
  public static final int slotZ1 = 10;
  public static final int slotZ2 = 15;
  public static final int slotLowerA1 = 26;
  public static final int slotLowerA2 = 11;
  public static final int slotLowerA3 = 16;
  public static final int slotLowerB1 = 27;
  public static final int slotLowerB2 = 12;
  public static final int slotLowerB3 = 17;
  public static final int slotLowerC1 = 28;
  public static final int slotLowerC2 = 13;
  public static final int slotLowerC3 = 18;
  public static final int slotLowerD1 = 30;
  public static final int slotLowerD2 = 14;
  public static final int slotLowerD3 = 19;
  public static final int slotLowerE1 = 31;
  public static final int slotLowerE2 = 15;
  public static final int slotLowerE3 = 20;
  public static final int slotLowerF2 = 16;
  public static final int slotLowerF3 = 21;
  public static final int slotLowerG2 = 17;
  public static final int slotLowerG3 = 22;
  /**
   * slotLowerH0 to slotLowerZ0 run from 0 to 18 with no gap, nineteen consecutive values in name
   * order.
   */
  public static final int slotLowerH0 = 0;
  public static final int slotLowerH2 = 18;
  public static final int slotLowerH3 = 23;
  public static final int slotLowerI0 = 1;
  public static final int slotLowerI2 = 19;
  public static final int slotLowerI3 = 24;
  public static final int slotLowerJ0 = 2;
  public static final int slotLowerJ2 = 20;
  public static final int slotLowerJ3 = 25;
  public static final int slotLowerK0 = 3;
  public static final int slotLowerK1 = 0;
  public static final int slotLowerK2 = 21;
  public static final int slotLowerK3 = 26;
  public static final int slotLowerL0 = 4;
  public static final int slotLowerL1 = 1;
  public static final int slotLowerL2 = 22;
  public static final int slotLowerL3 = 27;
  public static final int slotLowerM0 = 5;
  public static final int slotLowerM1 = 2;
  public static final int slotLowerM2 = 24;
  public static final int slotLowerN0 = 6;
  public static final int slotLowerN1 = 3;
  public static final int slotLowerN2 = 26;
  public static final int slotLowerO0 = 7;
  public static final int slotLowerO1 = 4;
  public static final int slotLowerO2 = 27;
  public static final int slotLowerP0 = 8;
  public static final int slotLowerP1 = 5;
  public static final int slotLowerP2 = 28;
  /**
   * slotQ to slotX are the only constants whose names carry no digit, and they run from 0 to 7.
   */
  public static final int slotQ = 0;
  public static final int slotLowerQ0 = 9;
  public static final int slotLowerQ1 = 6;
  public static final int slotLowerQ2 = 29;
  public static final int slotR = 1;
  public static final int slotLowerR0 = 10;
  public static final int slotLowerR1 = 7;
  public static final int slotLowerR2 = 30;
  public static final int slotS = 2;
  public static final int slotLowerS0 = 11;
  public static final int slotLowerS1 = 8;
  public static final int slotLowerS2 = 31;
  public static final int slotT = 3;
  public static final int slotLowerT0 = 12;
  public static final int slotLowerT1 = 9;
  public static final int slotLowerT2 = 32;
  public static final int slotU = 4;
  public static final int slotLowerU0 = 13;
  public static final int slotLowerU2 = 33;
  public static final int slotV = 5;
  public static final int slotLowerV0 = 14;
  public static final int slotLowerV2 = 34;
  public static final int slotW = 6;
  public static final int slotLowerW0 = 15;
  public static final int slotLowerW2 = 37;
  public static final int slotX = 7;
  public static final int slotLowerX0 = 16;
  /**
   * The lowercase 1-suffixed names form three runs: slotLowerA1 to slotLowerE1 hold 26 to 31 with
   * 29 skipped, slotLowerK1 to slotLowerT1 hold 0 to 9, and slotLowerX1 to slotLowerZ1 restart at
   * 0 and end at 2.
   */
  public static final int slotLowerX1 = 0;
  public static final int slotLowerX2 = 38;
  public static final int slotLowerY0 = 17;
  public static final int slotLowerY1 = 1;
  public static final int slotLowerY2 = 39;
  public static final int slotLowerZ0 = 18;
  public static final int slotLowerZ1 = 2;
  public static final int slotLowerZ2 = 40;
  /**
   * Every array in the class lists its ids in strictly ascending order, with no id repeated inside
   * one array. A position is just an offset, so inserting an id shifts every later element up by
   * one, and each constant used with that array at or past the insertion point must rise by one
   * too. final fixes only the field's reference: each literal builds one array during class
   * initialization, and a write such as attrSetA[0] = x from any caller changes that element for
   * every reader. attrSetA holds 29 ids, at positions 0 to 28.
   */
  public static final int[] attrSetA = new int[] { 2130968662, 2130968669, 2130968670, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968969, 2130969032, 2130969033, 2130969138, 2130969293, 2130969300, 2130969306, 2130969307, 2130969311, 2130969331, 2130969358, 2130969530, 2130969708, 2130969778, 2130969798, 2130969799, 2130970114, 2130970118, 2130970268, 2130970281 };
  /**
   * One element, so index 0 is its only valid position. Its id also opens attrSetUpperG and
   * attrSetUpperT.
   */
  public static final int[] attrSetB = new int[] { 16842931 };
  /**
   * A single id that also opens attrSetUpperA.
   */
  public static final int[] attrSetC = new int[] { 16843071 };
  /**
   * Empty, with length zero: a loop over it runs no times, and any index, even 0, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrSetD = new int[] {  };
  /**
   * Six ids, all of which also appear in attrSetA except 2130968845.
   */
  public static final int[] attrSetE = new int[] { 2130968662, 2130968669, 2130968845, 2130969293, 2130970118, 2130970281 };
  public static final int[] attrSetF = new int[] { 2130969194, 2130969337 };
  public static final int[] attrSetG = new int[] { 16842994, 2130968741, 2130968742, 2130969502, 2130969503, 2130969704, 2130969992, 2130969996 };
  /**
   * Holds the same six ids in the same order as attrSetH1, yet it is a separate array object.
   * attrSetH == attrSetH1 is false while java.util.Arrays.equals on them is true, and a write to
   * one leaves the other unchanged.
   */
  public static final int[] attrSetH = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  /**
   * Its second id, 16843161, also opens attrSetJ and is the only element of attrSetI1.
   */
  public static final int[] attrSetI = new int[] { 16842960, 16843161 };
  public static final int[] attrSetJ = new int[] { 16843161, 16843849, 16843850, 16843851 };
  public static final int[] attrSetK = new int[] { 16843033, 2130970067, 2130970266, 2130970267 };
  public static final int[] attrSetL = new int[] { 16843074, 2130970262, 2130970263, 2130970264 };
  /**
   * Starts with 16842804, which also starts attrSetN and attrSetV1 and is the only element of
   * attrSetE2.
   */
  public static final int[] attrSetM = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
  public static final int[] attrSetN = new int[] { 16842804, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130969109, 2130969110, 2130969113, 2130969116, 2130969119, 2130969120, 2130969122, 2130969124, 2130969142, 2130969235, 2130969271, 2130969280, 2130969397, 2130969495, 2130970174, 2130970229 };
  /**
   * The longest array, with 127 ids at positions 0 to 126. No position constant in the class is
   * above 44, so none of them names positions 45 to 126.
   */
  public static final int[] attrSetO = new int[] { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968618, 2130968619, 2130968620, 2130968621, 2130968655, 2130968709, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968744, 2130968745, 2130968792, 2130968802, 2130968858, 2130968859, 2130968860, 2130968862, 2130968863, 2130968864, 2130968865, 2130968882, 2130968884, 2130968895, 2130968923, 2130969023, 2130969028, 2130969029, 2130969038, 2130969043, 2130969129, 2130969130, 2130969134, 2130969135, 2130969137, 2130969306, 2130969325, 2130969498, 2130969499, 2130969500, 2130969501, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969746, 2130969747, 2130969748, 2130969777, 2130969779, 2130969831, 2130969834, 2130969835, 2130969836, 2130969919, 2130969924, 2130969926, 2130969927, 2130970034, 2130970035, 2130970138, 2130970197, 2130970199, 2130970200, 2130970201, 2130970203, 2130970204, 2130970205, 2130970206, 2130970217, 2130970218, 2130970283, 2130970284, 2130970286, 2130970287, 2130970354, 2130970369, 2130970370, 2130970371, 2130970372, 2130970373, 2130970374, 2130970375, 2130970376, 2130970377, 2130970378 };
  /**
   * Its last two ids make up the whole of attrSetUpperV.
   */
  public static final int[] attrSetP = new int[] { 16843122, 16843124, 16843126, 16843362, 16843363, 16843395, 16843436, 16843437 };
  /**
   * Opens with 16842997, which is also the second id of attrSetUpperJ and the third of
   * attrSetUpperT.
   */
  public static final int[] attrSetY = new int[] { 16842997, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733 };
  public static final int[] attrSetZ = new int[] { 2130968627 };
  public static final int[] attrSetUpperA = new int[] { 16843071, 16843072, 2130968748, 2130968749, 2130968750, 2130968752, 2130968753, 2130968754, 2130968914, 2130968915, 2130968917, 2130968918, 2130968920 };
  public static final int[] attrSetUpperB = new int[] { 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773 };
  /**
   * Ends with 2130969821, 2130969822 and 2130969824. The same three ids end attrSetUpperU and sit
   * inside attrSetLowerC0.
   */
  public static final int[] attrSetUpperC = new int[] { 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130969821, 2130969822, 2130969824 };
  public static final int[] attrSetUpperD = new int[] { 16843173, 16843551, 16844359, 2130968628, 2130969382 };
  public static final int[] attrSetUpperE = new int[] { 16843015, 2130968739, 2130968746, 2130968747 };
  public static final int[] attrSetUpperF = new int[] { 2130969381, 2130970081 };
  public static final int[] attrSetUpperG = new int[] { 16842931, 2130969404, 2130969405, 2130969407, 2130969456, 2130969470, 2130969471 };
  /**
   * Skips 2130969081 to 2130969086 and 2130969095, which are exactly the seven ids of
   * attrSetUpperI. Together the two arrays cover every id from 2130969075 to 2130969099 without a
   * gap.
   */
  public static final int[] attrSetUpperH = new int[] { 16842965, 16842966, 16842967, 16842968, 16842969, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969096, 2130969097, 2130969098, 2130969099, 2130969101, 2130969102 };
  public static final int[] attrSetUpperI = new int[] { 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969095 };
  /**
   * Leaves out 2130968992, 2130968999, 2130969000, 2130969005, 2130969006 and 2130969020, the six
   * ids of attrSetG0. Merged, the two arrays cover every id from 2130968985 to 2130969022.
   */
  public static final int[] attrSetUpperJ = new int[] { 16842996, 16842997, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969001, 2130969002, 2130969003, 2130969004, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969021, 2130969022 };
  public static final int[] attrSetUpperK = new int[] { 2130968650, 2130968651, 2130968679, 2130968857, 2130969117, 2130969286, 2130970033, 2130970241 };
  /**
   * Holds 29 consecutive ids from 2130969164 to 2130969192, so the id at position p is 2130969164
   * + p. Position 5, for example, holds 2130969169.
   */
  public static final int[] attrSetUpperL = new int[] { 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192 };
  public static final int[] attrSetUpperM = new int[] { 16842766, 2130968671, 2130968672, 2130968708, 2130969138, 2130969154, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969299, 2130969310, 2130969596, 2130969795, 2130969877, 2130969931, 2130969934, 2130969988, 2130970347 };
  public static final int[] attrSetUpperN = new int[] { 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278 };
  public static final int[] attrSetUpperO = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969270, 2130969279, 2130969280, 2130969281, 2130970343 };
  public static final int[] attrSetUpperP = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
  public static final int[] attrSetUpperQ = new int[] { 16843173, 16844052 };
  /**
   * Holds 17 consecutive ids, 2130969513 through 2130969529, so position p holds 2130969513 + p
   * and position 16 is the last.
   */
  public static final int[] attrSetUpperR = new int[] { 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529 };
  public static final int[] attrSetUpperS = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969033, 2130969041, 2130969632, 2130969987 };
  public static final int[] attrSetUpperT = new int[] { 16842931, 16842996, 16842997, 16843137 };
  public static final int[] attrSetUpperU = new int[] { 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969821, 2130969822, 2130969824 };
  public static final int[] attrSetUpperV = new int[] { 16843436, 16843437 };
  /**
   * Five of its six ids also appear in attrSetUpperX; 16843232 is the one that does not.
   */
  public static final int[] attrSetUpperW = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  public static final int[] attrSetUpperX = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968629, 2130968907, 2130969318, 2130969319, 2130969718, 2130969982, 2130970289 };
  public static final int[] attrSetUpperY = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969794, 2130970108 };
  public static final int[] attrSetUpperZ = new int[] { 2130969711, 2130969712 };
  public static final int[] attrSetLowerA0 = new int[] { 16843126, 16843465, 2130969736 };
  public static final int[] attrSetLowerB0 = new int[] { 2130970075 };
  /**
   * Holds six consecutive ids, 2130969819 to 2130969824: the three it shares with attrSetUpperC
   * and attrSetUpperU, plus 2130969819, 2130969820 and 2130969823.
   */
  public static final int[] attrSetLowerC0 = new int[] { 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824 };
  public static final int[] attrSetLowerD0 = new int[] { 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843 };
  public static final int[] attrSetLowerE0 = new int[] { 2130969738, 2130969744 };
  public static final int[] attrSetLowerF0 = new int[] { 16842948, 16842987, 16842993, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969402, 2130969876, 2130970032, 2130970068 };
  /**
   * Skips 2130969852 and 2130969863, the two ids of attrSetC0, so together the two arrays run
   * unbroken from 2130969844 to 2130969866.
   */
  public static final int[] attrSetLowerG0 = new int[] { 2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969864, 2130969865, 2130969866 };
  public static final int[] attrSetC0 = new int[] { 2130969852, 2130969863 };
  public static final int[] attrSetF0 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968838, 2130968898, 2130968978, 2130969288, 2130969320, 2130969399, 2130969828, 2130969829, 2130969917, 2130969918, 2130970113, 2130970122, 2130970360 };
  public static final int[] attrSetG0 = new int[] { 2130968992, 2130968999, 2130969000, 2130969005, 2130969006, 2130969020 };
  /**
   * Holds 45 ids at positions 0 to 44, making it one of only three arrays long enough for the
   * highest position constant, 44.
   */
  public static final int[] attrSetH0 = new int[] { 16842766, 16842788, 16842927, 16843078, 16843486, 16843487, 2130969290, 2130969291, 2130969383, 2130969384, 2130970001, 2130970002, 2130970003, 2130970004, 2130970005, 2130970006, 2130970007, 2130970008, 2130970009, 2130970015, 2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022, 2130970023, 2130970024, 2130970025, 2130970026, 2130970027, 2130970242, 2130970244, 2130970246, 2130970247, 2130970248, 2130970259, 2130970260, 2130970261, 2130970265, 2130970326, 2130970327, 2130970328, 2130970330 };
  /**
   * Holds 29 consecutive ids from 2130969883 to 2130969911, so position p holds 2130969883 + p.
   * Like attrSetUpperL, it has exactly 29 elements.
   */
  public static final int[] attrSetF1 = new int[] { 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911 };
  public static final int[] attrSetG1 = new int[] { 16842927, 16842930, 16843071, 16843072, 16843126, 16843131, 16843362, 2130969778, 2130970041, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057, 2130970058, 2130970059, 2130970060, 2130970061 };
  /**
   * Same contents as attrSetH but a distinct object, so identity checks between the two fail while
   * element-wise comparison succeeds.
   */
  public static final int[] attrSetH1 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  public static final int[] attrSetI1 = new int[] { 16843161 };
  public static final int[] attrSetJ1 = new int[] { 16842927, 16843014, 2130970126, 2130970127, 2130970128, 2130970129, 2130970130, 2130970131, 2130970132, 2130970133 };
  public static final int[] attrSetU1 = new int[] { 16843044, 16843045, 16843074, 2130969991, 2130970040, 2130970134, 2130970135, 2130970139, 2130970249, 2130970250, 2130970251, 2130970325, 2130970332, 2130970333 };
  public static final int[] attrSetV1 = new int[] { 16842804, 2130970317, 2130970318, 2130970319, 2130970320, 2130970321, 2130970322, 2130970323, 2130970324 };
  /**
   * 17 of its 22 ids also appear in attrSetO1, including the opening seven, 16842901 through
   * 16842907. Four of the rest, 2130969271, 2130969280, 2130970174 and 2130970229, also appear in
   * attrSetN, which leaves 16844165 as the only id unique to this array.
   */
  public static final int[] attrSetW1 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165, 2130969271, 2130969280, 2130970174, 2130970229, 2130970344 };
  /**
   * Holds 45 ids at positions 0 to 44. Its last id, 2130970344, is also the last of attrSetW1.
   */
  public static final int[] attrSetO1 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16842927, 16843039, 16843040, 16843071, 16843072, 16843089, 16843090, 16843091, 16843092, 16843093, 16843094, 16843095, 16843096, 16843097, 16843098, 16843099, 16843101, 16843103, 16843104, 16843105, 16843106, 16843107, 16843108, 16843117, 16843118, 16843119, 16843120, 16843121, 16843287, 16843288, 16843660, 16843666, 16843667, 16843692, 16843869, 16843958, 16843959, 2130970344 };
  public static final int[] attrSetE2 = new int[] { 16842804 };
  public static final int[] attrSetG2 = new int[] { 2130970350 };
  /**
   * Leaves out 2130970296, 2130970300, 2130970303, 2130970307, 2130970314 and 2130970315, exactly
   * the ids of attrSetJ2. The 16 here plus those 6 give every id from 2130970295 to 2130970316.
   */
  public static final int[] attrSetI2 = new int[] { 2130970295, 2130970297, 2130970298, 2130970299, 2130970301, 2130970302, 2130970304, 2130970305, 2130970306, 2130970308, 2130970309, 2130970310, 2130970311, 2130970312, 2130970313, 2130970316 };
  public static final int[] attrSetJ2 = new int[] { 2130970296, 2130970300, 2130970303, 2130970307, 2130970314, 2130970315 };
  /**
   * Shares the six consecutive ids 2130968908 to 2130968913 with attrSetA, in the same relative
   * order.
   */
  public static final int[] attrSetK2 = new int[] { 16842927, 16843072, 2130968740, 2130968846, 2130968847, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130969530, 2130969532, 2130969593, 2130969633, 2130969705, 2130969706, 2130969778, 2130970114, 2130970116, 2130970117, 2130970268, 2130970272, 2130970273, 2130970274, 2130970275, 2130970276, 2130970277, 2130970279, 2130970280 };
  /**
   * Shares 16843071 and 16843072 with attrSetUpperA, attrSetG1 and attrSetO1.
   */
  public static final int[] attrSetL2 = new int[] { 16842752, 16842851, 16842879, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285, 16843432, 16843433, 16843434, 16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840, 16843883, 16843884, 2130969740, 2130969743, 2130970239 };
  public static final int[] attrSetM3 = new int[] { 16842964, 2130968671, 2130968672 };
  public static final int[] attrSetN3 = new int[] { 16842960, 16842994, 16842995 };
  /**
   * Eleven of its 13 ids also appear in attrSetUpperH; 2130969100 and 2130969103 are the two that
   * do not.
   */
  public static final int[] attrSetO3 = new int[] { 2130969075, 2130969080, 2130969087, 2130969091, 2130969092, 2130969093, 2130969096, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103 };
}
