/*
 * Holds shared compile-time flags, layout numbers and fonts as static members, plus a few mutable
 * statics (loaded, leftCmdY, rightCmdY, text, label) that other classes can reassign at run time.
 * MenuOverlay reads commandFont for its command labels and draws them at leftCmdY and rightCmdY
 * plus 1. The fonts are requested from the MIDP Font factory once, during class initialization, so
 * the first use of any member of Constants also runs those lookups.
 */
import javax.microedition.lcdui.Font;

class Constants {

    // ── Feature flags ──
    static final boolean debugFlagA = false;
    static final boolean debugFlagB = false;
    static final boolean debugFlagC = false;
    static final boolean debugFlagD = false;
    static final boolean debugFlagE = false;
    static final boolean debugFlagF = false;
    static final boolean debugFlagG = false;

    static final boolean enabledA = true;
    static final boolean disabledB = false;
    static final boolean enabledB = true;
    static final int spacing = 9;
    /**
     * Derived from spacing: 9 + 1 = 10.
     */
    static final int lineHeight = spacing + 1;
    /**
     * Copies enabledB as a compile-time constant, so it is true and follows enabledB whenever the
     * code is recompiled.
     */
    static final boolean enabledC = enabledB;

    static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * smallFont, plainFont and labelFont request the same face, style and size, so they describe
     * identical fonts even though they are separate fields.
     */
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Smallest system size; MenuOverlay.paintCommands selects it before it draws the soft-key
     * labels.
     */
    static final Font commandFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Not final, so other code may flip it at run time.
     */
    static boolean loaded = false;

    static final int screenOffsetX = 43;
    static final int iconOffsetY = 13;
    /**
     * Both derive from screenOffsetX: 43 - 15 = 28 and 43 - 8 = 35.
     */
    static final int iconOffsetX = screenOffsetX - 15;
    static final int iconRightOffset = screenOffsetX - 8;
    static final int barOffsetY = 12;
    /**
     * Not final: it starts at 12 - 4 = 8, and MenuOverlay draws the left command label at leftCmdY
     * + 1.
     */
    static int leftCmdY = barOffsetY - 4;          // left cmd Y = 8
    static final int cmdWidth = 68;
    static final int cmdHeight = 25;
    static final int zeroOffset = 0;
    static final int oneOffset = 1;
    static final int rightCmdX = 162;
    /**
     * Copies leftCmdY once, during static initialization. A later assignment to leftCmdY does not
     * move the right label, so both fields have to be set if the label row moves.
     */
    static int rightCmdY = leftCmdY;                 // right cmd Y = 8
    static final int cmdWidthAlt = 68;
    static final int cmdHeightAlt = 25;
    static final int modeNone = 0;
    static final int modeOne = 1;
    static final int timeoutMs = 666;
    /**
     * MenuOverlay's bar drawing writes the numbers 38, 145, 32, 14, 26 and 90 as literals rather
     * than reading these fields.
     */
    static final int barBaseOffset = 38;
    static final int barSegmentWidth = 145;
    static final int levelStep = 32;
    static final int progressHeight = 11;
    static final int barInset = 14;
    static final int levelSpan = 26;
    static final int maxProgressAngle = 90;
    static String text = "";
    static String label = "";
    /**
     * Only the array reference is final. Its elements can still be overwritten by code in the same
     * package.
     */
    static final int[] table = new int[]{532520773, 812913568, 1009238736, 733859514, 970907320, 858583741, 129921504, 580335847,
        692659426, 214651461, 102327882, 692152804, 579829225, 1057837190, 977322879, 660343536, 772667115,
        294659150, 182335571, 182842193, 295165772, 977829501, 16411256, 484573631, 1009732709, 145522007,
        253469715, 807531070, 278935905, 110485990, 747507029, 113973462, 419320998, 207059665, 512407201,
        773595956, 375162217, 486318274, 468248420, 680509753, 791665810, 579404477, 367613893, 840593232,
        1052854565, 95903608, 308164941, 476188315, 145678134, 767428121, 928180152, 884752013, 401251144,
        743173412, 782443787, 184948509, 436917940, 451933606, 1073683593, 160693800, 291181575, 405377716,
        999156750, 866861149, 236478424, 483217825, 50769159, 108214922, 267199003, 426183084, 585167165, 744151246,
        903135327, 1062119408, 147361665, 490179075, 331194994, 172210913, 13226832, 927984575, 769000494,
        610016413, 451032332, 292048251, 303136914, 462120995, 621105076, 780089157, 939073238, 1049426329,
        890442248, 731458167, 572474086, 413490005, 22711079, 181695160, 340679241, 499663322, 658647403, 817631484,
        976615565, 61857822, 220841903, 379825984, 257714756, 98730675, 1013488418, 854504337, 695520256, 536536175,
        218568013, 59583932, 99400149, 535601233, 694585314, 853569395, 1012553476, 188078116, 975946091, 816962010,
        657977929, 498993848, 340009767, 181025686, 133064170, 294322141, 891111722, 1050095803, 135338060,
        25250437, 940008180, 304071856, 255175398, 414159479, 573143560, 732127641, 453306222, 612290303, 622040018,
        463055937, 145087775, 128497372, 955499795, 729957226, 1063480847, 75323862, 990081605, 672113443,
        195161200, 831097524, 513129362, 339953220, 771219817, 265090794, 846082243, 700073507, 411099530,
        625211081, 485961956, 354145281, 783071472, 912778280, 198394757, 837915854, 273257183, 763053428,
        348119609, 688191002, 422982035, 613328576, 769914697, 897963337, 731698359, 342389652, 409794410, 49674123,
        310446164, 505406842, 56840427, 409253587, 115846078, 322787813, 529729548, 736671283, 943613018, 76812929,
        283754664, 490696399, 697638134, 8284570, 215226305, 422168040, 948666749, 399166843, 656451774, 877834608,
        97990210, 100756617, 774238380, 498250271, 376744726, 895743925, 20748928, 854246069, 418242582, 530265386,
        344729611, 927759040, 1020977781, 376121516, 679811044, 493800114, 480027395, 696279672, 288072126,
        823100911, 213209700, 138347274, 972825763, 806783123, 707402896, 608022669, 508642442, 409262215,
        309881988, 210501761, 111121534, 447558073, 546938300, 646318527, 745698754, 845078981, 944459208,
        1043839435, 69477838, 168858065, 11741307, 670368239, 44598894, 443718675, 672950488, 314175797, 391876219,
        710845140, 642876283, 922855882, 944648167, 409073256, 689052855, 104709370, 175270229, 455249828,
        281663912, 561643511, 23195759, 823046990, 589243963, 309264364, 1044457059, 810654032, 1056850017,
        311593548};

}
