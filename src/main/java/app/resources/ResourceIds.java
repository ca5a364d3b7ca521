/*
 * Holds fixed tables of int ids together with int constants that point at single entries in them,
 * and has no methods and no state besides these static finals. Each STYLEABLE_n_INDEX_i constant
 * only makes sense as a subscript into the STYLEABLE_n array with the same n. For example,
 * STYLEABLE_24[STYLEABLE_24_INDEX_17] reads the eighteenth entry, 2130969458. The position
 * constants are compile-time constants, so javac copies their values into every class that uses
 * them, which means changing one requires recompiling its users. The arrays, by contrast, are
 * built once when the class is initialized. Because the two kinds are linked only by position, the
 * order of entries inside each array is part of the contract.
 */
package app.resources;

/**
 * Attribute resource id arrays, and the positions of single attributes inside them.
 * A constant named STYLEABLE_n_INDEX_i is position i in STYLEABLE_n.
 */
public abstract class ResourceIds {
    /**
     * STYLEABLE_24 has 24 entries, positions 0 to 23, and position 17 holds 2130969458. The rows
     * group constants from several arrays at a time (24, 74, 85, 130 and 132 here) rather than
     * sorting them by array. Declaration order has no effect, because compile-time int constants
     * do not depend on one another or on class initialization.
     */
    public static final int STYLEABLE_24_INDEX_17 = 17;
    public static final int STYLEABLE_74_INDEX_16 = 16;
    /**
     * Hex and decimal literals here are plain int positions and can be mixed freely; 0x00000001 is
     * simply 1. STYLEABLE_85 has three entries, and position 1 reads 16844159.
     * STYLEABLE_86_INDEX_1 reads that same id from STYLEABLE_86, while position 0 differs between
     * the two arrays (16843958 versus 16842804).
     */
    public static final int STYLEABLE_85_INDEX_1 = 0x00000001;
    /**
     * STYLEABLE_130 has 16 entries, positions 0 to 15, and position 3 reads 16842904. The largest
     * STYLEABLE_130 constant declared is 14 (0x0000000e), which reads 2130969671, so every
     * STYLEABLE_130 constant stays below the array length.
     */
    public static final int STYLEABLE_130_INDEX_3 = 0x00000003;
    /**
     * STYLEABLE_132 is the 72-entry array near the end of the class, and position 39 reads
     * 2130969038. Its constants run up to 71, the last valid subscript. Any constant above 71 used
     * against it would throw ArrayIndexOutOfBoundsException unless the array grew first.
     */
    public static final int STYLEABLE_132_INDEX_39 = 39;
    public static final int STYLEABLE_24_INDEX_18 = 18;
    public static final int STYLEABLE_74_INDEX_19 = 19;
    public static final int STYLEABLE_85_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_130_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_132_INDEX_40 = 40;
    public static final int STYLEABLE_24_INDEX_19 = 19;
    /**
     * STYLEABLE_50 holds a single id, 2130968704, so 0 is its only valid position.
     * STYLEABLE_48_INDEX_0 also reads 2130968704 from its own two-entry array; that equal result
     * comes from the arrays' contents, not from the constants being shared.
     */
    public static final int STYLEABLE_50_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_74_INDEX_20 = 20;
    public static final int STYLEABLE_130_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_132_INDEX_41 = 41;
    public static final int STYLEABLE_24_INDEX_20 = 20;
    /**
     * STYLEABLE_32 has two entries, 2130968810 and 2130968813, so the constants for positions 0
     * and 1 together cover the whole array.
     */
    public static final int STYLEABLE_32_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_74_INDEX_21 = 21;
    public static final int STYLEABLE_86_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_132_INDEX_42 = 42;
    public static final int STYLEABLE_24_INDEX_21 = 21;
    public static final int STYLEABLE_32_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_86_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_132_INDEX_43 = 43;
    /**
     * Position 23 is the last one in STYLEABLE_24 and reads 2130969557. A subscript of 24 or more
     * would throw ArrayIndexOutOfBoundsException, because Java checks every array access against
     * the array's length.
     */
    public static final int STYLEABLE_24_INDEX_23 = 23;
    public static final int STYLEABLE_75_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_86_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_112 contains one id, 2130968711, so index 0 is both its first and its last
     * position.
     */
    public static final int STYLEABLE_112_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_132_INDEX_44 = 44;
    /**
     * STYLEABLE_20 has 22 entries, and its constants count up from 0 to 21 across the rows below.
     * Position 14 reads 2130968699 and position 15 (0x0000000f) reads 2130969146, which is where
     * the ids jump to a higher block; that makes it a handy check when matching a constant to its
     * entry.
     */
    public static final int STYLEABLE_20_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_33_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_75_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_132_INDEX_45 = 45;
    public static final int STYLEABLE_20_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_33_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_54_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_75_INDEX_2 = 0x00000002;
    /**
     * 0x0000000a is decimal 10, so STYLEABLE_130[STYLEABLE_130_INDEX_10] reads 16843692.
     */
    public static final int STYLEABLE_130_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_132_INDEX_46 = 46;
    public static final int STYLEABLE_20_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_33_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_54_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_75_INDEX_3 = 0x00000003;
    /**
     * STYLEABLE_88 has five entries, and positions 0 to 4 each have a constant here; position 4
     * reads 2130969748, the last entry.
     */
    public static final int STYLEABLE_88_INDEX_0 = 0x00000000;
    /**
     * 0x0000000c is 12, and STYLEABLE_130[12] is 2130969108. That is the first entry in the array
     * from the larger of the two number ranges, since positions 0 to 11 all hold ids below
     * 17,000,000.
     */
    public static final int STYLEABLE_130_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_132_INDEX_47 = 47;
    public static final int STYLEABLE_20_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_54_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_88_INDEX_1 = 0x00000001;
    /**
     * STYLEABLE_115 has ten entries, all between 2130968922 and 2130968932. Constants 0 through 9
     * cover each position, and position 9 reads 2130968932.
     */
    public static final int STYLEABLE_115_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_132_INDEX_48 = 48;
    public static final int STYLEABLE_20_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_34_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_76 position 1 reads 2130968951, while position 0 holds 16843277. The same
     * subscript value 1 used against STYLEABLE_85 would instead read 16844159, which is why each
     * constant carries its array's number.
     */
    public static final int STYLEABLE_76_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_88_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_115_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_49 = 49;
    public static final int STYLEABLE_20_INDEX_5 = 0x00000005;
    /**
     * STYLEABLE_29 has 42 entries, and the first seven come from the range below 17,000,000. Its
     * constants start at 0 here and reach 41, the final position, which reads 2130969721.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_34_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_76_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_88_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_115_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_131 is a one-element array holding 2130969715, and 0 is the only subscript that
     * reads it without an exception.
     */
    public static final int STYLEABLE_131_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_50 = 50;
    public static final int STYLEABLE_20_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_29_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_34_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_76_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_88_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_115_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_132_INDEX_51 = 51;
    public static final int STYLEABLE_20_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_29_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_34_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_76_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_115_INDEX_4 = 0x00000004;
    /**
     * Position 0 of STYLEABLE_132 reads 16842766, the smallest id in that array. The ids in
     * STYLEABLE_132 ascend, so in that array a larger index always reads a larger id.
     */
    public static final int STYLEABLE_132_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_52 = 52;
    public static final int STYLEABLE_20_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_29_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_34_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_76_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_115_INDEX_5 = 0x00000005;
    /**
     * Position 1 of STYLEABLE_132 reads 16842906. Positions 0 to 6 are the seven ids below
     * 17,000,000, and from position 7 on the entries start at 2130968724.
     */
    public static final int STYLEABLE_132_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_53 = 53;
    public static final int STYLEABLE_20_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_29_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_34_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_76_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_115_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_132_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_132_INDEX_54 = 54;
    public static final int STYLEABLE_20_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_29_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_34_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_76_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_115_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_132_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_132_INDEX_55 = 55;
    public static final int STYLEABLE_20_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_29_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_34_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_76_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_115_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_132_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_132_INDEX_56 = 56;
    public static final int STYLEABLE_20_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_29_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_34_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_115_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_132_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_132_INDEX_57 = 57;
    public static final int STYLEABLE_20_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_29_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_34_INDEX_9 = 0x00000009;
    /**
     * STYLEABLE_77 has ten entries: four ids from the smaller range followed by six larger ones.
     * Constants 0 to 9 name every position, and position 9 reads 2130969208.
     */
    public static final int STYLEABLE_77_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_132_INDEX_58 = 58;
    public static final int STYLEABLE_20_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_29_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_34_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_77_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_132_INDEX_59 = 59;
    public static final int STYLEABLE_20_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_29_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_34_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_77_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_117 has eight entries. Position 2 reads 16843840, and position 6, the highest with
     * a constant, reads 2130969544.
     */
    public static final int STYLEABLE_117_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_132_INDEX_8 = 0x00000008;
    /**
     * Position 62 of STYLEABLE_132 reads 2130969591, the first id after the 2130969544 and
     * 2130969552 pair at positions 60 and 61.
     */
    public static final int STYLEABLE_132_INDEX_62 = 62;
    public static final int STYLEABLE_20_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_29_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_34_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_77_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_117_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_132_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_132_INDEX_63 = 63;
    public static final int STYLEABLE_20_INDEX_17 = 0x00000011;
    public static final int STYLEABLE_29_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_34_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_77_INDEX_4 = 0x00000004;
    /**
     * STYLEABLE_98 has five entries. Position 0 reads 16843093 and position 4 reads 2130969544,
     * the same id that STYLEABLE_117_INDEX_6 reads from STYLEABLE_117. One id can therefore sit at
     * different positions in different arrays.
     */
    public static final int STYLEABLE_98_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_117_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_132_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_132_INDEX_64 = 64;
    public static final int STYLEABLE_20_INDEX_18 = 0x00000012;
    public static final int STYLEABLE_29_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_34_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_77_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_98_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_117_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_132_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_132_INDEX_65 = 65;
    public static final int STYLEABLE_20_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_29_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_34_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_77_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_98_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_117_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_132_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_132_INDEX_66 = 66;
    /**
     * The positions for STYLEABLE_20, 29 and 34 switch to decimal from this row on. 20 and
     * 0x00000014 are the same int, so STYLEABLE_20[20] reads 2130969811 either way.
     */
    public static final int STYLEABLE_20_INDEX_20 = 20;
    public static final int STYLEABLE_29_INDEX_15 = 15;
    public static final int STYLEABLE_34_INDEX_16 = 16;
    public static final int STYLEABLE_77_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_98_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_132_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_67 = 67;
    /**
     * Position 21 is the last in STYLEABLE_20 and reads 2130969812; a subscript of 22 would
     * already be out of range.
     */
    public static final int STYLEABLE_20_INDEX_21 = 21;
    public static final int STYLEABLE_29_INDEX_16 = 16;
    public static final int STYLEABLE_34_INDEX_17 = 17;
    public static final int STYLEABLE_77_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_98_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_132_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_68 = 68;
    /**
     * STYLEABLE_34 is 24 entries long. Its constants continue to 23, which reads 2130969763, the
     * last entry.
     */
    public static final int STYLEABLE_29_INDEX_17 = 17;
    public static final int STYLEABLE_34_INDEX_18 = 18;
    public static final int STYLEABLE_77_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_132_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_69 = 69;
    public static final int STYLEABLE_29_INDEX_18 = 18;
    public static final int STYLEABLE_34_INDEX_19 = 19;
    /**
     * STYLEABLE_73 has six entries. Positions 0 and 1 read 16843296 and 16843916, and position 5
     * reads 2130969573.
     */
    public static final int STYLEABLE_73_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_99 has 14 entries, all from the larger range. Constants 0 to 13 cover each one,
     * and position 0 reads 2130968683.
     */
    public static final int STYLEABLE_99_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_120 has ten entries and constants 0 through 9. Position 0 reads 16843039, the only
     * id from the smaller range in that array.
     */
    public static final int STYLEABLE_120_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_70 = 70;
    public static final int STYLEABLE_29_INDEX_19 = 19;
    public static final int STYLEABLE_34_INDEX_20 = 20;
    public static final int STYLEABLE_73_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_99_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_120_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_71 = 71;
    /**
     * STYLEABLE_23 holds three ids: 16843072, 2130968896 and 2130969185. Positions 0 to 2 cover it
     * fully.
     */
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_20 = 20;
    public static final int STYLEABLE_34_INDEX_21 = 21;
    public static final int STYLEABLE_73_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_79 has eleven entries. Position 0 reads 16843015, and position 10, the last, reads
     * 2130969807, the same id that STYLEABLE_127 holds alone.
     */
    public static final int STYLEABLE_79_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_99_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_120_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_132_INDEX_18 = 18;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_21 = 21;
    public static final int STYLEABLE_34_INDEX_22 = 22;
    public static final int STYLEABLE_73_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_79_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_99_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_120_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_132_INDEX_19 = 19;
    /**
     * STYLEABLE_133 and STYLEABLE_86 both start with 16842804, but their other entries differ. So
     * STYLEABLE_133_INDEX_1 reads 2130969024 while STYLEABLE_86_INDEX_1 reads 16844159.
     */
    public static final int STYLEABLE_133_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_22 = 22;
    public static final int STYLEABLE_34_INDEX_23 = 23;
    public static final int STYLEABLE_73_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_79_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_99_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_120_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_132_INDEX_20 = 20;
    public static final int STYLEABLE_133_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_23 = 23;
    public static final int STYLEABLE_73_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_79_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_99_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_120_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_132_INDEX_21 = 21;
    public static final int STYLEABLE_133_INDEX_2 = 2;
    /**
     * The constants for STYLEABLE_24 resume here at position 0, which reads 16843039. The rows
     * above hold its higher positions, from 17 up.
     */
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_24 = 24;
    /**
     * STYLEABLE_35 has two ids, 2130969231 and 2130969232, and the constants for 0 and 1 name
     * both.
     */
    public static final int STYLEABLE_35_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_79_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_99_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_120_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_132_INDEX_22 = 22;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_25 = 25;
    public static final int STYLEABLE_35_INDEX_1 = 0x00000001;
    /**
     * STYLEABLE_74 has 22 entries, and position 0 reads 16842964. Position 9 reads 2130969008, an
     * id that also appears at position 12 of STYLEABLE_1, position 3 of STYLEABLE_11 and position
     * 0 of STYLEABLE_46.
     */
    public static final int STYLEABLE_74_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_79_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_99_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_120_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_132_INDEX_23 = 23;
    /**
     * STYLEABLE_11 has nine entries, and positions 0 to 8 each have a constant here; position 8
     * reads 2130969608.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_26 = 26;
    public static final int STYLEABLE_74_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_79_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_99_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_120_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_132_INDEX_24 = 24;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_27 = 27;
    public static final int STYLEABLE_74_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_79_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_99_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_120_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_132_INDEX_25 = 25;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_28 = 28;
    public static final int STYLEABLE_74_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_79_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_99_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_132_INDEX_26 = 26;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_24_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_29 = 29;
    public static final int STYLEABLE_74_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_79_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_99_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_132_INDEX_27 = 27;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_24_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_30 = 30;
    public static final int STYLEABLE_74_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_99_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_132_INDEX_28 = 28;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_31 = 31;
    public static final int STYLEABLE_74_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_99_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_132_INDEX_29 = 29;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_32 = 32;
    public static final int STYLEABLE_74_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_132_INDEX_30 = 30;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int STYLEABLE_24_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_33 = 33;
    public static final int STYLEABLE_74_INDEX_8 = 0x00000008;
    /**
     * STYLEABLE_82 holds 2130968751 and 2130969807, and positions 0 and 1 read them in that order.
     * STYLEABLE_79 contains the same two ids at positions 5 and 10.
     */
    public static final int STYLEABLE_82_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_31 = 31;
    public static final int STYLEABLE_11_INDEX_8 = 8;
    public static final int STYLEABLE_24_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_34 = 34;
    public static final int STYLEABLE_74_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_82_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_32 = 32;
    public static final int STYLEABLE_24_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_35 = 35;
    public static final int STYLEABLE_74_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_132_INDEX_33 = 33;
    public static final int STYLEABLE_24_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_36 = 36;
    public static final int STYLEABLE_74_INDEX_11 = 0x0000000b;
    /**
     * STYLEABLE_83 holds 2130969544 and 2130969552. The same pair sits side by side in longer
     * arrays such as STYLEABLE_29 (positions 37 and 38) and STYLEABLE_74 (positions 17 and 18).
     */
    public static final int STYLEABLE_83_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_34 = 34;
    /**
     * STYLEABLE_13 has three entries, 2130969287 to 2130969289, and its constants 0, 1 and 2 cover
     * them.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_37 = 37;
    public static final int STYLEABLE_74_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_83_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_35 = 35;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_14 = 14;
    public static final int STYLEABLE_29_INDEX_39 = 39;
    public static final int STYLEABLE_74_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_130_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_132_INDEX_36 = 36;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_40 = 40;
    /**
     * STYLEABLE_48 has two entries: position 0 reads 2130968704 and position 1 reads 2130968705.
     */
    public static final int STYLEABLE_48_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_74_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_130_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_132_INDEX_37 = 37;
    public static final int STYLEABLE_24_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_41 = 41;
    public static final int STYLEABLE_48_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_74_INDEX_15 = 0x0000000f;
    /**
     * Position 0 of STYLEABLE_85 reads 16843958. Together with positions 1 and 2 declared near the
     * top, this names the whole three-entry array.
     */
    public static final int STYLEABLE_85_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_107 holds only 2130969352, which is also position 1 of STYLEABLE_33. The same id
     * is therefore reached by STYLEABLE_107_INDEX_0 or by STYLEABLE_33_INDEX_1, each used against
     * its own array.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_2 = 0x00000002;
    /**
     * Position 38 of STYLEABLE_132 reads 2130969037, directly before position 39 at 2130969038.
     */
    public static final int STYLEABLE_132_INDEX_38 = 38;
    /**
     * Each array is created once in the class's static initializer. final fixes the field to that
     * array object but not its elements, so an element written through any reference is seen by
     * every reader and changes what the position constants read. STYLEABLE_1 has 29 entries.
     */
    public static final int[] STYLEABLE_1 = { 2130968674, 2130968681, 2130968682, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968948, 2130968974, 2130968975, 2130969008, 2130969130, 2130969138, 2130969144, 2130969145, 2130969149, 2130969163, 2130969191, 2130969314, 2130969437, 2130969488, 2130969505, 2130969506, 2130969618, 2130969622, 2130969747, 2130969761 };
    /**
     * STYLEABLE_2 holds one id, 16842931, which is also position 0 of STYLEABLE_43, STYLEABLE_68
     * and STYLEABLE_101.
     */
    public static final int[] STYLEABLE_2 = { 16842931 };
    public static final int[] STYLEABLE_3 = { 16843071 };
    /**
     * STYLEABLE_4 has length 0, so no subscript is valid and a loop over it runs zero times.
     * STYLEABLE_14 is empty in the same way but is a separate array object.
     */
    public static final int[] STYLEABLE_4 = {};
    public static final int[] STYLEABLE_5 = { 2130968674, 2130968681, 2130968821, 2130969130, 2130969622, 2130969761 };
    public static final int[] STYLEABLE_6 = { 2130969039, 2130969170 };
    public static final int[] STYLEABLE_7 = { 16842994, 2130968744, 2130968747, 2130969301, 2130969302, 2130969432, 2130969566, 2130969574 };
    /**
     * STYLEABLE_8 and STYLEABLE_123 list the same six ids in the same order. Each initializer
     * creates its own array, though, so STYLEABLE_8 == STYLEABLE_123 is false while Arrays.equals
     * on them returns true.
     */
    public static final int[] STYLEABLE_8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] STYLEABLE_9 = { 16842960, 16843161 };
    public static final int[] STYLEABLE_10 = { 16843161, 16843849, 16843850, 16843851 };
    /**
     * In STYLEABLE_11 the three ids below 17,000,000 come first, followed by six ids from the
     * range starting at 2130969008. That split is why STYLEABLE_11_INDEX_3 lands on 2130969008.
     */
    public static final int[] STYLEABLE_11 = { 16842964, 16843919, 16844096, 2130969008, 2130969040, 2130969290, 2130969291, 2130969292, 2130969608 };
    public static final int[] STYLEABLE_12 = { 2130969599, 2130969600, 2130969604, 2130969605 };
    public static final int[] STYLEABLE_13 = { 2130969287, 2130969288, 2130969289 };
    public static final int[] STYLEABLE_14 = {};
    public static final int[] STYLEABLE_15 = { 16843033, 2130969588, 2130969744, 2130969745 };
    public static final int[] STYLEABLE_16 = { 16843074, 2130969738, 2130969739, 2130969740 };
    public static final int[] STYLEABLE_17 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    public static final int[] STYLEABLE_18 = { 16842804, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968987, 2130968988, 2130968989, 2130968990, 2130968992, 2130968993, 2130968994, 2130968995, 2130969012, 2130969072, 2130969108, 2130969117, 2130969218, 2130969294, 2130969671, 2130969720 };
    /**
     * STYLEABLE_19 starts with 16842839 and 16842926, then runs upward from 2130968576 in
     * ascending order to 2130969832.
     */
    public static final int[] STYLEABLE_19 = { 16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968618, 2130968619, 2130968620, 2130968621, 2130968666, 2130968717, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968749, 2130968750, 2130968774, 2130968785, 2130968834, 2130968835, 2130968836, 2130968838, 2130968839, 2130968840, 2130968841, 2130968866, 2130968868, 2130968890, 2130968919, 2130968965, 2130968970, 2130968971, 2130968977, 2130968982, 2130968999, 2130969000, 2130969004, 2130969005, 2130969007, 2130969144, 2130969161, 2130969297, 2130969298, 2130969299, 2130969300, 2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969465, 2130969466, 2130969467, 2130969487, 2130969489, 2130969510, 2130969512, 2130969513, 2130969514, 2130969534, 2130969538, 2130969540, 2130969541, 2130969585, 2130969586, 2130969634, 2130969694, 2130969696, 2130969697, 2130969698, 2130969700, 2130969701, 2130969702, 2130969703, 2130969709, 2130969710, 2130969764, 2130969765, 2130969767, 2130969768, 2130969813, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832 };
    public static final int[] STYLEABLE_20 = { 2130968675, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130969146, 2130969147, 2130969372, 2130969444, 2130969446, 2130969811, 2130969812 };
    public static final int[] STYLEABLE_21 = { 16843065, 2130969135, 2130969164, 2130969384, 2130969558, 2130969560, 2130969776, 2130969779, 2130969784 };
    public static final int[] STYLEABLE_22 = { 2130968616, 2130968683, 2130969008, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969139, 2130969380, 2130969436, 2130969458, 2130969460, 2130969461, 2130969520 };
    public static final int[] STYLEABLE_23 = { 16843072, 2130968896, 2130969185 };
    /**
     * STYLEABLE_24 is the array read by the STYLEABLE_24_INDEX constants. Its position 3 is
     * 2130968683, which STYLEABLE_74 holds at position 6, so the same subscript cannot be reused
     * across the two.
     */
    public static final int[] STYLEABLE_24 = { 16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969125, 2130969321, 2130969322, 2130969323, 2130969458, 2130969460, 2130969461, 2130969464, 2130969544, 2130969552, 2130969557 };
    public static final int[] STYLEABLE_25 = { 2130968625 };
    public static final int[] STYLEABLE_26 = { 2130969509, 2130969555 };
    public static final int[] STYLEABLE_27 = { 16843071, 16843072, 2130968760, 2130968761, 2130968762, 2130968764, 2130968765, 2130968766, 2130968910, 2130968911, 2130968913, 2130968914, 2130968916 };
    public static final int[] STYLEABLE_28 = { 16843016, 2130968771, 2130968772, 2130968773 };
    /**
     * STYLEABLE_29 shares its opening id 16842804 with STYLEABLE_18, STYLEABLE_113 and
     * STYLEABLE_114, but position 1 already differs among them (16842901, 2130968668, 16843087 and
     * 16842970).
     */
    public static final int[] STYLEABLE_29 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968777, 2130968778, 2130968782, 2130968783, 2130968786, 2130968787, 2130968788, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968801, 2130968802, 2130968803, 2130968805, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969026, 2130969136, 2130969150, 2130969155, 2130969523, 2130969544, 2130969552, 2130969562, 2130969711, 2130969721 };
    public static final int[] STYLEABLE_30 = { 2130968776, 2130968797, 2130968798, 2130968799, 2130969542, 2130969575, 2130969577 };
    public static final int[] STYLEABLE_31 = { 2130969165, 2130969167, 2130969169 };
    public static final int[] STYLEABLE_32 = { 2130968810, 2130968813 };
    public static final int[] STYLEABLE_33 = { 2130968811, 2130969352, 2130969543 };
    /**
     * STYLEABLE_34 contains no id below 17,000,000; all 24 entries lie between 2130968825 and
     * 2130969763.
     */
    public static final int[] STYLEABLE_34 = { 2130968825, 2130968826, 2130968827, 2130968917, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969057, 2130969119, 2130969375, 2130969528, 2130969530, 2130969609, 2130969747, 2130969749, 2130969750, 2130969757, 2130969760, 2130969763 };
    public static final int[] STYLEABLE_35 = { 2130969231, 2130969232 };
    public static final int[] STYLEABLE_36 = { 16843173, 16843551, 16844359, 2130968626, 2130969214 };
    public static final int[] STYLEABLE_37 = { 16843015, 2130968741, 2130968751, 2130968752 };
    /**
     * STYLEABLE_38, 39 and 41 share a long run of ids, 2130969233 up to 2130969283 with 2130969275
     * absent. The run starts at different positions in each array: 2130969233 is position 52 in
     * STYLEABLE_38 but 55 in STYLEABLE_41, because of the extra ids before it.
     */
    public static final int[] STYLEABLE_38 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968701, 2130968702, 2130968703, 2130968769, 2130968900, 2130968986, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969426, 2130969427, 2130969473, 2130969481, 2130969788, 2130969790, 2130969814 };
    public static final int[] STYLEABLE_39 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968701, 2130968702, 2130968703, 2130968769, 2130968897, 2130968900, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969225, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286 };
    public static final int[] STYLEABLE_40 = { 2130968902, 2130969485 };
    public static final int[] STYLEABLE_41 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968701, 2130968702, 2130968703, 2130968769, 2130968900, 2130968964, 2130968986, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969426, 2130969427, 2130969473, 2130969481, 2130969788, 2130969790 };
    public static final int[] STYLEABLE_42 = { 2130969213, 2130969607 };
    public static final int[] STYLEABLE_43 = { 16842931, 2130969228, 2130969229, 2130969230, 2130969275, 2130969284, 2130969285 };
    public static final int[] STYLEABLE_44 = { 2130968665, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968949, 2130968950 };
    public static final int[] STYLEABLE_45 = { 2130968637, 2130968638, 2130968700, 2130968833, 2130968991, 2130969124, 2130969584, 2130969723 };
    /**
     * STYLEABLE_46 holds just 2130969008, the id that several longer arrays also contain at
     * various positions.
     */
    public static final int[] STYLEABLE_46 = { 2130969008 };
    public static final int[] STYLEABLE_47 = { 2130968824, 2130969008, 2130969050, 2130969051, 2130969136, 2130969562, 2130969567 };
    public static final int[] STYLEABLE_48 = { 2130968704, 2130968705 };
    public static final int[] STYLEABLE_49 = { 16842766, 2130968683, 2130968684, 2130968716, 2130969008, 2130969026, 2130969065, 2130969066, 2130969136, 2130969148, 2130969374, 2130969504, 2130969523, 2130969544, 2130969552, 2130969562, 2130969805 };
    public static final int[] STYLEABLE_50 = { 2130968704 };
    public static final int[] STYLEABLE_51 = { 2130969202, 2130969295 };
    public static final int[] STYLEABLE_52 = { 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115 };
    public static final int[] STYLEABLE_53 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969107, 2130969116, 2130969117, 2130969118, 2130969795 };
    public static final int[] STYLEABLE_54 = { 16843017, 16843264, 2130969121 };
    public static final int[] STYLEABLE_55 = { 16842755, 16842960, 16842961 };
    public static final int[] STYLEABLE_56 = { 16842755, 16842961 };
    public static final int[] STYLEABLE_57 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] STYLEABLE_58 = { 16843173, 16844052 };
    public static final int[] STYLEABLE_59 = { 2130968628, 2130968735, 2130968918, 2130968939, 2130969456, 2130969524, 2130969525, 2130969526, 2130969816 };
    public static final int[] STYLEABLE_60 = { 2130969321, 2130969322, 2130969323, 2130969458, 2130969460, 2130969461, 2130969464 };
    public static final int[] STYLEABLE_61 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968941, 2130969123, 2130969426, 2130969428, 2130969788, 2130969790 };
    /**
     * STYLEABLE_62 and STYLEABLE_64 agree on their first 16 entries, 16843551 through 2130969790,
     * and then differ. STYLEABLE_62 continues with 2130969818 to 2130969821, and STYLEABLE_64 with
     * 2130969817 to 2130969820.
     */
    public static final int[] STYLEABLE_62 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968941, 2130969123, 2130969426, 2130969428, 2130969788, 2130969790, 2130969818, 2130969819, 2130969820, 2130969821 };
    public static final int[] STYLEABLE_63 = { 2130968941, 2130968986, 2130969123, 2130969211, 2130969428, 2130969473, 2130969475, 2130969476, 2130969477, 2130969478, 2130969578, 2130969788 };
    public static final int[] STYLEABLE_64 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968941, 2130969123, 2130969426, 2130969428, 2130969788, 2130969790, 2130969817, 2130969818, 2130969819, 2130969820 };
    public static final int[] STYLEABLE_65 = { 2130969123, 2130969428, 2130969429, 2130969430, 2130969447, 2130969449, 2130969450, 2130969792, 2130969793, 2130969794 };
    public static final int[] STYLEABLE_66 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968701, 2130968702, 2130968703, 2130968769, 2130968900, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969373, 2130969377, 2130969383, 2130969387 };
    public static final int[] STYLEABLE_67 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968975, 2130968980, 2130969378, 2130969561 };
    public static final int[] STYLEABLE_68 = { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] STYLEABLE_69 = { 2130969162, 2130969166 };
    public static final int[] STYLEABLE_70 = { 16843436, 16843437 };
    public static final int[] STYLEABLE_71 = { 2130968676, 2130968677, 2130968678, 2130968679 };
    public static final int[] STYLEABLE_72 = { 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329 };
    public static final int[] STYLEABLE_73 = { 16843296, 16843916, 2130969570, 2130969571, 2130969572, 2130969573 };
    /**
     * STYLEABLE_74 is the 22-entry array read by the STYLEABLE_74_INDEX constants; its last
     * position, 21, reads 2130969762.
     */
    public static final int[] STYLEABLE_74 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968683, 2130968684, 2130968927, 2130969008, 2130969149, 2130969151, 2130969152, 2130969153, 2130969156, 2130969157, 2130969523, 2130969544, 2130969552, 2130969610, 2130969611, 2130969762 };
    public static final int[] STYLEABLE_75 = { 16842766, 2130968775, 2130969542, 2130969577 };
    public static final int[] STYLEABLE_76 = { 16843277, 2130968951, 2130968952, 2130968953, 2130968954, 2130969443, 2130969511, 2130969833, 2130969834, 2130969835 };
    public static final int[] STYLEABLE_77 = { 16843191, 16843192, 16843193, 16843194, 2130969183, 2130969195, 2130969196, 2130969203, 2130969204, 2130969208 };
    public static final int[] STYLEABLE_78 = { 16843237, 2130968763, 2130968777, 2130968779, 2130968780, 2130968781, 2130968782, 2130969523, 2130969544, 2130969552, 2130969601, 2130969610, 2130969611 };
    public static final int[] STYLEABLE_79 = { 16843015, 2130968741, 2130968743, 2130968745, 2130968746, 2130968751, 2130968768, 2130968784, 2130969029, 2130969036, 2130969807 };
    public static final int[] STYLEABLE_80 = { 2130969602, 2130969603 };
    public static final int[] STYLEABLE_81 = { 2130968976, 2130968978, 2130968979, 2130968981, 2130969219 };
    public static final int[] STYLEABLE_82 = { 2130968751, 2130969807 };
    public static final int[] STYLEABLE_83 = { 2130969544, 2130969552 };
    public static final int[] STYLEABLE_84 = { 2130969726, 2130969727, 2130969728, 2130969780, 2130969781, 2130969782 };
    /**
     * STYLEABLE_85 and STYLEABLE_86 differ only at position 0, so index 1 or 2 reads the same ids
     * from either array.
     */
    public static final int[] STYLEABLE_85 = { 16843958, 16844159, 2130969294 };
    public static final int[] STYLEABLE_86 = { 16842804, 16844159, 2130969294 };
    public static final int[] STYLEABLE_87 = { 2130968812, 2130969212 };
    public static final int[] STYLEABLE_88 = { 2130969315, 2130969317, 2130969436, 2130969619, 2130969748 };
    /**
     * STYLEABLE_89[0] equals STYLEABLE_90[1], because STYLEABLE_90 has 16842754 in front, so equal
     * subscripts land on different ids in the two arrays.
     */
    public static final int[] STYLEABLE_89 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static final int[] STYLEABLE_90 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968627, 2130968903, 2130969156, 2130969157, 2130969445, 2130969559, 2130969770 };
    public static final int[] STYLEABLE_91 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969503, 2130969612 };
    public static final int[] STYLEABLE_92 = { 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393 };
    public static final int[] STYLEABLE_93 = { 2130968632, 2130968986, 2130969425, 2130969427, 2130969473, 2130969788 };
    public static final int[] STYLEABLE_94 = { 2130969448, 2130969451 };
    public static final int[] STYLEABLE_95 = { 2130968635, 2130968940, 2130969225, 2130969394, 2130969426, 2130969563 };
    public static final int[] STYLEABLE_96 = { 2130968955, 2130969226 };
    public static final int[] STYLEABLE_97 = { 2130969668, 2130969669, 2130969670 };
    public static final int[] STYLEABLE_98 = { 16843093, 16843097, 16843173, 2130969320, 2130969544 };
    public static final int[] STYLEABLE_99 = { 2130968683, 2130969008, 2130969181, 2130969182, 2130969187, 2130969188, 2130969192, 2130969193, 2130969194, 2130969206, 2130969207, 2130969208, 2130969217, 2130969379 };
    public static final int[] STYLEABLE_100 = { 2130969129, 2130969190, 2130969381, 2130969458, 2130969464 };
    public static final int[] STYLEABLE_101 = { 16842931, 16842964, 16842973, 16843039, 2130968719, 2130968978, 2130968979, 2130968997, 2130969008, 2130969129, 2130969182, 2130969184, 2130969186, 2130969187, 2130969188, 2130969189, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969205, 2130969208, 2130969209, 2130969379, 2130969544, 2130969552, 2130969613, 2130969614, 2130969615, 2130969616, 2130969771 };
    public static final int[] STYLEABLE_102 = { 2130968809, 2130969667 };
    public static final int[] STYLEABLE_103 = { 2130968983, 2130968984, 2130968985, 2130969293, 2130969369, 2130969376, 2130969431, 2130969441, 2130969452, 2130969772, 2130969773, 2130969774 };
    public static final int[] STYLEABLE_104 = { 16843126, 16843465, 2130969455 };
    /**
     * STYLEABLE_105 has one entry, and any subscript other than 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_105 = { 2130969598 };
    public static final int[] STYLEABLE_106 = { 16842972, 16843551, 2130969264, 2130969426, 2130969814 };
    public static final int[] STYLEABLE_107 = { 2130969352 };
    public static final int[] STYLEABLE_108 = { 2130969385, 2130969810 };
    public static final int[] STYLEABLE_109 = { 2130969457, 2130969463 };
    public static final int[] STYLEABLE_110 = { 16842948, 16842987, 16842993, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969227, 2130969521, 2130969583, 2130969589 };
    public static final int[] STYLEABLE_111 = { 2130969172 };
    public static final int[] STYLEABLE_112 = { 2130968711 };
    public static final int[] STYLEABLE_113 = { 16842804, 16843087, 16843088, 2130968956, 2130968958, 2130969008, 2130969120, 2130969137, 2130969436, 2130969610, 2130969611, 2130969746 };
    public static final int[] STYLEABLE_114 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968667, 2130968814, 2130968895, 2130968957, 2130969126, 2130969129, 2130969137, 2130969158, 2130969224, 2130969507, 2130969508, 2130969531, 2130969532, 2130969533, 2130969617, 2130969626, 2130969806, 2130969815 };
    /**
     * STYLEABLE_115 is the ten-entry array read by its constants 0 to 9. Its ids run from
     * 2130968922 to 2130968932 without 2130968927, so position 5 reads 2130968928.
     */
    public static final int[] STYLEABLE_115 = { 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932 };
    public static final int[] STYLEABLE_116 = { 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130969544, 2130969552, 2130969610, 2130969611 };
    public static final int[] STYLEABLE_117 = { 16843039, 16843040, 16843840, 2130968683, 2130968706, 2130968921, 2130969544, 2130969552 };
    public static final int[] STYLEABLE_118 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969127, 2130969128, 2130969215, 2130969216, 2130969386, 2130969724, 2130969725, 2130969729, 2130969730, 2130969731, 2130969735, 2130969736, 2130969737, 2130969741, 2130969742, 2130969743, 2130969776, 2130969777, 2130969778, 2130969783 };
    public static final int[] STYLEABLE_119 = { 2130969580, 2130969581, 2130969582 };
    public static final int[] STYLEABLE_120 = { 16843039, 2130968610, 2130968633, 2130968680, 2130968683, 2130968684, 2130969008, 2130969370, 2130969544, 2130969552 };
    public static final int[] STYLEABLE_121 = { 16842930, 16843126, 16843131, 16843362, 16843505, 2130969488 };
    public static final int[] STYLEABLE_122 = { 16842960, 2130968901 };
    /**
     * STYLEABLE_123 matches STYLEABLE_8 entry for entry. Because they are separate objects,
     * writing to an element of one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_123 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] STYLEABLE_124 = { 16843161 };
    public static final int[] STYLEABLE_125 = { 2130968959 };
    public static final int[] STYLEABLE_126 = { 16843044, 16843045, 16843074, 2130969565, 2130969587, 2130969630, 2130969631, 2130969635, 2130969732, 2130969733, 2130969734, 2130969775, 2130969785, 2130969786 };
    public static final int[] STYLEABLE_127 = { 2130969807 };
    public static final int[] STYLEABLE_128 = { 16842754, 16842994, 16843087 };
    public static final int[] STYLEABLE_129 = { 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969661, 2130969662, 2130969664, 2130969665, 2130969666 };
    /**
     * STYLEABLE_130 holds 12 ids below 17,000,000 followed by four larger ones: 2130969108,
     * 2130969117, 2130969671 and 2130969720. All four also occur in STYLEABLE_18, in the same
     * relative order.
     */
    public static final int[] STYLEABLE_130 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969108, 2130969117, 2130969671, 2130969720 };
    public static final int[] STYLEABLE_131 = { 2130969715 };
    /**
     * STYLEABLE_132 has 72 entries in ascending order, 7 below 17,000,000 and 65 above. Every
     * subscript from 0 to 71 therefore lands on a distinct id.
     */
    public static final int[] STYLEABLE_132 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969037, 2130969038, 2130969041, 2130969131, 2130969132, 2130969133, 2130969134, 2130969140, 2130969141, 2130969142, 2130969143, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969482, 2130969483, 2130969484, 2130969500, 2130969501, 2130969502, 2130969544, 2130969552, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969623, 2130969624, 2130969625 };
    public static final int[] STYLEABLE_133 = { 16842804, 2130969024, 2130969025 };
    /**
     * STYLEABLE_134 contains the run 2130968904 to 2130968909 at positions 5 to 10, while
     * STYLEABLE_1 holds the same run at positions 3 to 8.
     */
    public static final int[] STYLEABLE_134 = { 16842927, 16843072, 2130968742, 2130968822, 2130968823, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130969314, 2130969316, 2130969371, 2130969379, 2130969434, 2130969435, 2130969488, 2130969618, 2130969620, 2130969621, 2130969747, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969758, 2130969759 };
    public static final int[] STYLEABLE_135 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968683 };
    public static final int[] STYLEABLE_136 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840 };
    public static final int[] STYLEABLE_137 = { 16842960, 2130968673, 2130968898, 2130968899, 2130969002, 2130969226, 2130969423, 2130969473, 2130969590, 2130969787, 2130969789 };
    public static final int[] STYLEABLE_138 = { 2130968901, 2130969516, 2130969517, 2130969518, 2130969519 };
    public static final int[] STYLEABLE_139 = { 16842752, 16842970, 2130969459, 2130969462, 2130969722 };
    /**
     * STYLEABLE_140 holds three ids that STYLEABLE_74 keeps at positions 0, 6 and 7. A smaller
     * array can therefore keep the same ids without keeping their positions.
     */
    public static final int[] STYLEABLE_140 = { 16842964, 2130968683, 2130968684 };
    public static final int[] STYLEABLE_141 = { 16842948 };
    /**
     * STYLEABLE_142 starts with 16842960, like STYLEABLE_122 and STYLEABLE_137. Its three entries
     * allow only subscripts 0 to 2.
     */
    public static final int[] STYLEABLE_142 = { 16842960, 16842994, 16842995 };
}
