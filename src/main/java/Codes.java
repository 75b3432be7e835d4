/**
 * Declares int constants named CODE_n, each equal to n, running from 0 to 134 and then from 190 to
 * 194. The class has no state or behaviour beyond these constants and a constructor that only
 * calls super. Each field is static final with a constant initializer, so it is a compile-time
 * constant. The compiler copies its value into every class that reads it, which means changing a
 * value here only takes effect once those classes are recompiled too.
 */
class Codes {
    static final int CODE_0 = 0;
    /**
     * The hex literal has int type and the value 1, the same as a plain 1; the leading zeros do
     * not make it a long.
     */
    static final int CODE_1 = 0x0000000000000001;
    static final int CODE_2 = 2;
    static final int CODE_3 = 3;
    static final int CODE_4 = 4;
    static final int CODE_5 = 5;
    static final int CODE_6 = 6;
    static final int CODE_7 = 7;
    static final int CODE_8 = 8;
    static final int CODE_9 = 9;
    static final int CODE_10 = 10;
    static final int CODE_11 = 11;
    static final int CODE_12 = 12;
    static final int CODE_13 = 13;
    static final int CODE_14 = 14;
    static final int CODE_15 = 15;
    static final int CODE_16 = 16;
    static final int CODE_17 = 17;
    static final int CODE_18 = 18;
    static final int CODE_19 = 19;
    static final int CODE_20 = 20;
    static final int CODE_21 = 21;
    static final int CODE_22 = 22;
    static final int CODE_23 = 23;
    static final int CODE_24 = 24;
    static final int CODE_25 = 25;
    static final int CODE_26 = 26;
    static final int CODE_27 = 27;
    static final int CODE_28 = 28;
    static final int CODE_29 = 29;
    static final int CODE_30 = 30;
    static final int CODE_31 = 31;
    static final int CODE_32 = 32;
    static final int CODE_33 = 33;
    static final int CODE_34 = 34;
    static final int CODE_35 = 35;
    static final int CODE_36 = 36;
    static final int CODE_37 = 37;
    static final int CODE_38 = 38;
    static final int CODE_39 = 39;
    static final int CODE_40 = 40;
    static final int CODE_41 = 41;
    static final int CODE_42 = 42;
    static final int CODE_43 = 43;
    static final int CODE_44 = 44;
    static final int CODE_45 = 45;
    static final int CODE_46 = 46;
    static final int CODE_47 = 47;
    static final int CODE_48 = 48;
    static final int CODE_49 = 49;
    static final int CODE_50 = 50;
    static final int CODE_51 = 51;
    static final int CODE_52 = 52;
    static final int CODE_53 = 53;
    static final int CODE_54 = 54;
    static final int CODE_55 = 55;
    static final int CODE_56 = 56;
    static final int CODE_57 = 57;
    static final int CODE_58 = 58;
    static final int CODE_59 = 59;
    static final int CODE_60 = 60;
    static final int CODE_61 = 61;
    static final int CODE_62 = 62;
    static final int CODE_63 = 63;
    static final int CODE_64 = 64;
    static final int CODE_65 = 65;
    static final int CODE_66 = 66;
    static final int CODE_67 = 67;
    static final int CODE_68 = 68;
    static final int CODE_69 = 69;
    static final int CODE_70 = 70;
    static final int CODE_71 = 71;
    static final int CODE_72 = 72;
    static final int CODE_73 = 73;
    static final int CODE_74 = 74;
    static final int CODE_75 = 75;
    static final int CODE_76 = 76;
    static final int CODE_77 = 77;
    static final int CODE_78 = 78;
    static final int CODE_79 = 79;
    static final int CODE_80 = 80;
    static final int CODE_81 = 81;
    static final int CODE_82 = 82;
    static final int CODE_83 = 83;
    static final int CODE_84 = 84;
    static final int CODE_85 = 85;
    static final int CODE_86 = 86;
    static final int CODE_87 = 87;
    static final int CODE_88 = 88;
    static final int CODE_89 = 89;
    static final int CODE_90 = 90;
    static final int CODE_91 = 91;
    static final int CODE_92 = 92;
    static final int CODE_93 = 93;
    static final int CODE_94 = 94;
    static final int CODE_95 = 95;
    static final int CODE_96 = 96;
    static final int CODE_97 = 97;
    static final int CODE_98 = 98;
    static final int CODE_99 = 99;
    static final int CODE_100 = 100;
    static final int CODE_101 = 101;
    static final int CODE_102 = 102;
    static final int CODE_103 = 103;
    static final int CODE_104 = 104;
    static final int CODE_105 = 105;
    static final int CODE_106 = 106;
    static final int CODE_107 = 107;
    static final int CODE_108 = 108;
    static final int CODE_109 = 109;
    static final int CODE_110 = 110;
    static final int CODE_111 = 111;
    static final int CODE_112 = 112;
    static final int CODE_113 = 113;
    static final int CODE_114 = 114;
    static final int CODE_115 = 115;
    static final int CODE_116 = 116;
    static final int CODE_117 = 117;
    static final int CODE_118 = 118;
    static final int CODE_119 = 119;
    static final int CODE_120 = 120;
    static final int CODE_121 = 121;
    static final int CODE_122 = 122;
    static final int CODE_123 = 123;
    static final int CODE_124 = 124;
    static final int CODE_125 = 125;
    static final int CODE_126 = 126;
    static final int CODE_127 = 127;
    static final int CODE_128 = 128;
    static final int CODE_129 = 129;
    static final int CODE_130 = 130;
    static final int CODE_131 = 131;
    static final int CODE_132 = 132;
    static final int CODE_133 = 133;
    static final int CODE_134 = 134;
    /**
     * Numbering jumps from 134 to 190 here, with nothing declared in between, so a reference such
     * as CODE_150 does not compile.
     */
    static final int CODE_190 = 190;
    static final int CODE_191 = 191;
    static final int CODE_192 = 192;
    static final int CODE_193 = 193;
    static final int CODE_194 = 194;

    /**
     * Every member is static, so an instance carries no data of its own.
     */
    Codes() {
        super();
    }
}
