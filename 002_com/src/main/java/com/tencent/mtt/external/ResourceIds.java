/*
 * Holds fixed integer values grouped by kind into six static nested classes, for ids, layouts,
 * colors, drawables, strings and dimensions. Nothing here computes or calls anything; code
 * elsewhere reaches a value through its qualified name, such as ResourceIds.StringRes.stringA.
 * Every field is public, static and non-final, so the values are shared, writable state read at
 * run time rather than constants folded into callers. Within each group all values share the same
 * upper sixteen bits, and no two groups share them, so a number from one group never equals a
 * number from another.
 */
package com.tencent.mtt.external;

/**
 * Acts only as a namespace: it declares no fields or methods of its own, and final stops it from
 * being subclassed, so every value lives in one of the nested classes below.
 */
public final class ResourceIds {
    /**
     * All 117 values here begin with 0x7f0c. As a static nested class it is initialized separately
     * from its siblings, on the first read of any of its fields, so touching an id never runs the
     * other groups' initializers.
     */
    public static final class IdRes {
        /**
         * As a worked number, 0x7f0c004e is 2131492942 in decimal, which is what a log or debugger
         * printing the int will show; every value in every group is below 0x80000000, so all of
         * them are positive ints.
         */
        public static int idFA = 0x7f0c004e;
        public static int idFB = 0x7f0c0232;
        public static int idFC = 0x7f0c028d;
        public static int idFD = 0x7f0c0801;
        /**
         * Name order does not follow value order: idFE is 0x7f0c00bd, idFF is 0x7f0c00bf and idFG
         * is 0x7f0c00be, so adding one to idFE gives idFG's number, not idFF's; each value has to
         * be read through its own field.
         */
        public static int idFE = 0x7f0c00bd;
        public static int idFF = 0x7f0c00bf;
        public static int idFG = 0x7f0c00be;
        public static int idFH = 0x7f0c00b4;
        public static int idFI = 0x7f0c00b7;
        public static int idFJ = 0x7f0c00b1;
        public static int idFK = 0x7f0c00b0;
        public static int idFL = 0x7f0c00c1;
        public static int idFM = 0x7f0c00b8;
        public static int idFN = 0x7f0c00ba;
        public static int idFO = 0x7f0c00b9;
        public static int idFP = 0x7f0c00bb;
        public static int idFQ = 0x7f0c00bc;
        /**
         * From here to idFX the values stay inside 0x7f0c00ac to 0x7f0c00b9 but in no sorted
         * order, so nearness in the list says nothing about nearness in number.
         */
        public static int idFR = 0x7f0c00ac;
        public static int idFS = 0x7f0c00ae;
        public static int idFT = 0x7f0c00b5;
        public static int idFU = 0x7f0c00b6;
        public static int idFV = 0x7f0c00af;
        public static int idFW = 0x7f0c00b3;
        public static int idFX = 0x7f0c00b2;
        /**
         * idFY and idFZ run backwards: idFY is 0x7f0c0271 and idFZ is 0x7f0c0270, one lower.
         */
        public static int idFY = 0x7f0c0271;
        public static int idFZ = 0x7f0c0270;
        /**
         * Every field from here through idFBi, 87 in all, has a value between 0x7f0c044b and
         * 0x7f0c04a1, mixed in order; idFAUpperW holds the low end and idFAf the high end of that
         * span.
         */
        public static int idFUpperA = 0x7f0c046c;
        public static int idFUpperB = 0x7f0c0471;
        public static int idFUpperC = 0x7f0c0472;
        public static int idFUpperD = 0x7f0c0473;
        public static int idFUpperE = 0x7f0c046e;
        public static int idFUpperF = 0x7f0c0470;
        public static int idFUpperG = 0x7f0c046b;
        public static int idFUpperH = 0x7f0c046f;
        public static int idFUpperI = 0x7f0c046d;
        public static int idFUpperJ = 0x7f0c0477;
        public static int idFUpperK = 0x7f0c044d;
        public static int idFUpperL = 0x7f0c044c;
        /**
         * idFUpperM and idFUpperN are one of the few adjacent pairs here whose values also step up
         * by one, 0x7f0c049a then 0x7f0c049b.
         */
        public static int idFUpperM = 0x7f0c049a;
        public static int idFUpperN = 0x7f0c049b;
        public static int idFUpperO = 0x7f0c0497;
        public static int idFUpperP = 0x7f0c048f;
        public static int idFUpperQ = 0x7f0c0462;
        public static int idFUpperR = 0x7f0c0458;
        public static int idFUpperS = 0x7f0c045c;
        public static int idFUpperT = 0x7f0c0463;
        public static int idFUpperU = 0x7f0c049d;
        public static int idFUpperV = 0x7f0c048d;
        public static int idFUpperW = 0x7f0c0459;
        public static int idFUpperX = 0x7f0c045f;
        public static int idFUpperY = 0x7f0c048e;
        public static int idFUpperZ = 0x7f0c0490;
        public static int idFAa = 0x7f0c0461;
        public static int idFAb = 0x7f0c0492;
        public static int idFAc = 0x7f0c0484;
        public static int idFAd = 0x7f0c0465;
        public static int idFAe = 0x7f0c0460;
        public static int idFAf = 0x7f0c04a1;
        public static int idFAg = 0x7f0c045a;
        public static int idFAh = 0x7f0c0466;
        public static int idFAi = 0x7f0c0467;
        public static int idFAj = 0x7f0c0468;
        public static int idFAk = 0x7f0c0491;
        public static int idFAl = 0x7f0c0464;
        public static int idFAm = 0x7f0c0475;
        public static int idFAn = 0x7f0c048a;
        public static int idFAo = 0x7f0c049c;
        public static int idFAp = 0x7f0c0487;
        public static int idFAq = 0x7f0c049e;
        public static int idFAr = 0x7f0c04a0;
        public static int idFAs = 0x7f0c049f;
        public static int idFAt = 0x7f0c0480;
        public static int idFAu = 0x7f0c0481;
        public static int idFAv = 0x7f0c0474;
        public static int idFAw = 0x7f0c047f;
        public static int idFAx = 0x7f0c048b;
        public static int idFAy = 0x7f0c0452;
        public static int idFAz = 0x7f0c0498;
        public static int idFAUpperA = 0x7f0c0499;
        public static int idFAUpperB = 0x7f0c048c;
        public static int idFAUpperC = 0x7f0c047d;
        public static int idFAUpperD = 0x7f0c047e;
        public static int idFAUpperE = 0x7f0c047c;
        public static int idFAUpperF = 0x7f0c0489;
        public static int idFAUpperG = 0x7f0c047b;
        public static int idFAUpperH = 0x7f0c0479;
        public static int idFAUpperI = 0x7f0c0488;
        public static int idFAUpperJ = 0x7f0c047a;
        public static int idFAUpperK = 0x7f0c0478;
        public static int idFAUpperL = 0x7f0c0495;
        public static int idFAUpperM = 0x7f0c0494;
        public static int idFAUpperN = 0x7f0c0496;
        public static int idFAUpperO = 0x7f0c0483;
        public static int idFAUpperP = 0x7f0c0456;
        public static int idFAUpperQ = 0x7f0c0457;
        public static int idFAUpperR = 0x7f0c0450;
        public static int idFAUpperS = 0x7f0c0476;
        public static int idFAUpperT = 0x7f0c044f;
        public static int idFAUpperU = 0x7f0c0486;
        public static int idFAUpperV = 0x7f0c045d;
        public static int idFAUpperW = 0x7f0c044b;
        public static int idFAUpperX = 0x7f0c0482;
        public static int idFAUpperY = 0x7f0c044e;
        public static int idFAUpperZ = 0x7f0c0469;
        public static int idFBa = 0x7f0c046a;
        public static int idFBb = 0x7f0c0485;
        public static int idFBc = 0x7f0c0453;
        public static int idFBd = 0x7f0c0454;
        public static int idFBe = 0x7f0c0493;
        public static int idFBf = 0x7f0c0455;
        public static int idFBg = 0x7f0c045e;
        public static int idFBh = 0x7f0c045b;
        public static int idFBi = 0x7f0c0451;
        /**
         * idFBj leaves the block above with 0x7f0c07a7, and the last three fields drop to low
         * values, 0x7f0c0018, 0x7f0c0022 and 0x7f0c0025, so the last entries are neither the
         * largest numbers nor in one run.
         */
        public static int idFBj = 0x7f0c07a7;
        public static int idFBk = 0x7f0c0018;
        public static int idFBl = 0x7f0c0022;
        public static int idFBm = 0x7f0c0025;

    }

    /**
     * Six values sharing the prefix 0x7f03. This is the one group whose name order and number
     * order match end to end.
     */
    public static final class LayoutRes {
        /**
         * Runs from 0x7f030022 for layoutA up to 0x7f030027 for layoutF, each field exactly one
         * above the field before it.
         */
        public static int layoutA = 0x7f030022;
        public static int layoutB = 0x7f030023;
        public static int layoutC = 0x7f030024;
        public static int layoutD = 0x7f030025;
        public static int layoutE = 0x7f030026;
        public static int layoutF = 0x7f030027;

    }

    /**
     * Ten values, all with the prefix 0x7f0e, read through ColorRes fields and initialized on
     * first use of this class alone.
     */
    public static final class ColorRes {
        /**
         * colorA at 0x7f0e004f is below the run that follows, so the sequence does not start at
         * its smallest member; colorJ at 0x7f0e003c is lower still.
         */
        public static int colorA = 0x7f0e004f;
        /**
         * colorB through colorH climb by one each, from 0x7f0e0082 to 0x7f0e0088; colorI then
         * falls back to 0x7f0e0080, under the start of that run.
         */
        public static int colorB = 0x7f0e0082;
        public static int colorC = 0x7f0e0083;
        public static int colorD = 0x7f0e0084;
        public static int colorE = 0x7f0e0085;
        public static int colorF = 0x7f0e0086;
        public static int colorG = 0x7f0e0087;
        public static int colorH = 0x7f0e0088;
        public static int colorI = 0x7f0e0080;
        public static int colorJ = 0x7f0e003c;

    }

    /**
     * All 108 values begin with 0x7f02 and spread from 0x7f020010, held by drawableB, up to
     * 0x7f020415, held by drawableAj, with the names in no numeric order.
     */
    public static final class DrawableRes {
        public static int drawableA = 0x7f0201d4;
        /**
         * drawableB to drawableG form a run of six, 0x7f020010 through 0x7f020015; drawableH
         * breaks it with 0x7f0201d5, and drawableI picks the run up again at 0x7f020016, so a
         * missing step in the names is not a missing number.
         */
        public static int drawableB = 0x7f020010;
        public static int drawableC = 0x7f020011;
        public static int drawableD = 0x7f020012;
        public static int drawableE = 0x7f020013;
        public static int drawableF = 0x7f020014;
        public static int drawableG = 0x7f020015;
        public static int drawableH = 0x7f0201d5;
        public static int drawableI = 0x7f020016;
        public static int drawableJ = 0x7f020017;
        public static int drawableK = 0x7f020018;
        /**
         * drawableL, at 0x7f020328, and drawableM, at 0x7f02004b, show how far apart adjacent
         * names can sit.
         */
        public static int drawableL = 0x7f020328;
        public static int drawableM = 0x7f02004b;
        /**
         * From drawableN to drawableUpperS most values fall between 0x7f020229 and 0x7f020248 in
         * mixed order; drawableUpperA is 0x7f020248 and drawableUpperB is 0x7f020247, one lower.
         */
        public static int drawableN = 0x7f020246;
        public static int drawableO = 0x7f02022c;
        public static int drawableP = 0x7f02023f;
        public static int drawableQ = 0x7f020240;
        public static int drawableR = 0x7f02022d;
        public static int drawableS = 0x7f020241;
        public static int drawableT = 0x7f020244;
        public static int drawableU = 0x7f020245;
        public static int drawableV = 0x7f02022e;
        public static int drawableW = 0x7f02022f;
        public static int drawableX = 0x7f020230;
        public static int drawableY = 0x7f020229;
        public static int drawableZ = 0x7f020231;
        public static int drawableUpperA = 0x7f020248;
        public static int drawableUpperB = 0x7f020247;
        public static int drawableUpperC = 0x7f020232;
        public static int drawableUpperD = 0x7f020233;
        public static int drawableUpperE = 0x7f020234;
        public static int drawableUpperF = 0x7f020235;
        public static int drawableUpperG = 0x7f020236;
        public static int drawableUpperH = 0x7f020237;
        public static int drawableUpperI = 0x7f02023d;
        public static int drawableUpperJ = 0x7f02023e;
        public static int drawableUpperK = 0x7f020238;
        public static int drawableUpperL = 0x7f020239;
        public static int drawableUpperM = 0x7f02023a;
        public static int drawableUpperN = 0x7f02022a;
        public static int drawableUpperO = 0x7f02023b;
        public static int drawableUpperP = 0x7f02023c;
        public static int drawableUpperQ = 0x7f02022b;
        public static int drawableUpperR = 0x7f020242;
        public static int drawableUpperS = 0x7f020243;
        public static int drawableUpperT = 0x7f02026f;
        public static int drawableUpperU = 0x7f02034c;
        public static int drawableUpperV = 0x7f0203c5;
        public static int drawableUpperW = 0x7f020298;
        public static int drawableUpperX = 0x7f020299;
        public static int drawableUpperY = 0x7f0202e7;
        /**
         * drawableUpperZ and drawableAa hold 0x7f0200a4 and 0x7f0200a5, and the small values
         * 0x7f0200a6 to 0x7f0200ad keep turning up among much larger ones further down, for
         * example at drawableAc, drawableAh and drawableAUpperG.
         */
        public static int drawableUpperZ = 0x7f0200a4;
        public static int drawableAa = 0x7f0200a5;
        public static int drawableAb = 0x7f0202eb;
        public static int drawableAc = 0x7f0200a6;
        public static int drawableAd = 0x7f020304;
        public static int drawableAe = 0x7f02028a;
        public static int drawableAf = 0x7f020305;
        public static int drawableAg = 0x7f02028b;
        public static int drawableAh = 0x7f0200a7;
        public static int drawableAi = 0x7f0200a8;
        public static int drawableAj = 0x7f020415;
        public static int drawableAk = 0x7f020300;
        public static int drawableAl = 0x7f020301;
        public static int drawableAm = 0x7f020302;
        public static int drawableAn = 0x7f020303;
        public static int drawableAo = 0x7f0202e8;
        public static int drawableAp = 0x7f0202fc;
        public static int drawableAq = 0x7f0202fd;
        public static int drawableAr = 0x7f02034b;
        public static int drawableAs = 0x7f0202fb;
        public static int drawableAt = 0x7f0202fa;
        public static int drawableAu = 0x7f02034a;
        public static int drawableAv = 0x7f0202fe;
        public static int drawableAw = 0x7f0202ff;
        public static int drawableAx = 0x7f020414;
        public static int drawableAy = 0x7f020306;
        public static int drawableAz = 0x7f02039e;
        public static int drawableAUpperA = 0x7f0203a9;
        public static int drawableAUpperB = 0x7f0203aa;
        public static int drawableAUpperC = 0x7f020394;
        public static int drawableAUpperD = 0x7f0203ad;
        public static int drawableAUpperE = 0x7f02038c;
        public static int drawableAUpperF = 0x7f02038d;
        public static int drawableAUpperG = 0x7f0200a9;
        /**
         * drawableAUpperH through drawableAUpperJ step 0x7f0201cc, 0x7f0201cd, 0x7f0201ce, then
         * drawableAUpperK jumps to 0x7f0201d3 before drawableAUpperL returns to 0x7f0201cf.
         */
        public static int drawableAUpperH = 0x7f0201cc;
        public static int drawableAUpperI = 0x7f0201cd;
        public static int drawableAUpperJ = 0x7f0201ce;
        public static int drawableAUpperK = 0x7f0201d3;
        public static int drawableAUpperL = 0x7f0201cf;
        public static int drawableAUpperM = 0x7f020311;
        public static int drawableAUpperN = 0x7f0200aa;
        public static int drawableAUpperO = 0x7f0200ab;
        public static int drawableAUpperP = 0x7f020312;
        public static int drawableAUpperQ = 0x7f020313;
        public static int drawableAUpperR = 0x7f020314;
        public static int drawableAUpperS = 0x7f020315;
        public static int drawableAUpperT = 0x7f020316;
        public static int drawableAUpperU = 0x7f0200ac;
        public static int drawableAUpperV = 0x7f0200ad;
        public static int drawableAUpperW = 0x7f020317;
        public static int drawableAUpperX = 0x7f020318;
        public static int drawableAUpperY = 0x7f020319;
        public static int drawableAUpperZ = 0x7f02031a;
        public static int drawableBa = 0x7f0200b4;
        public static int drawableBb = 0x7f0200b5;
        public static int drawableBc = 0x7f020323;
        public static int drawableBd = 0x7f0200c8;

    }

    /**
     * The largest group, 238 values all beginning with 0x7f0d, from 0x7f0d00cb in stringA up to
     * 0x7f0d0826 in stringDk.
     */
    public static final class StringRes {
        /**
         * Because these fields are not final they are not constant expressions, so Java does not
         * copy their values into code that reads them; a reader always loads the current field
         * value, which also means none of them can serve as a case label in a switch statement.
         */
        public static int stringA = 0x7f0d00cb;
        /**
         * stringB through stringF are five consecutive values, 0x7f0d06d7 to 0x7f0d06db, the
         * highest run near the top of this group.
         */
        public static int stringB = 0x7f0d06d7;
        public static int stringC = 0x7f0d06d8;
        public static int stringD = 0x7f0d06d9;
        public static int stringE = 0x7f0d06da;
        public static int stringF = 0x7f0d06db;
        /**
         * The fields from stringG to stringAw are mixed values between 0x7f0d0594 and 0x7f0d05dc;
         * stringG and stringH step by one, 0x7f0d0595 and 0x7f0d0596, then stringI leaps to
         * 0x7f0d059f.
         */
        public static int stringG = 0x7f0d0595;
        public static int stringH = 0x7f0d0596;
        public static int stringI = 0x7f0d059f;
        public static int stringJ = 0x7f0d05d1;
        public static int stringK = 0x7f0d05a0;
        public static int stringL = 0x7f0d05d2;
        public static int stringM = 0x7f0d05a1;
        public static int stringN = 0x7f0d05d4;
        public static int stringO = 0x7f0d05d3;
        public static int stringP = 0x7f0d05a2;
        public static int stringQ = 0x7f0d05d5;
        public static int stringR = 0x7f0d05a3;
        public static int stringS = 0x7f0d05a4;
        public static int stringT = 0x7f0d05d6;
        public static int stringU = 0x7f0d05d7;
        public static int stringV = 0x7f0d05a5;
        public static int stringW = 0x7f0d05a6;
        public static int stringX = 0x7f0d05a7;
        public static int stringY = 0x7f0d05d8;
        public static int stringZ = 0x7f0d0597;
        public static int stringUpperA = 0x7f0d05a8;
        public static int stringUpperB = 0x7f0d05aa;
        public static int stringUpperC = 0x7f0d05d9;
        public static int stringUpperD = 0x7f0d05ac;
        public static int stringUpperE = 0x7f0d05ad;
        public static int stringUpperF = 0x7f0d05ae;
        public static int stringUpperG = 0x7f0d05af;
        public static int stringUpperH = 0x7f0d05b0;
        public static int stringUpperI = 0x7f0d05b1;
        public static int stringUpperJ = 0x7f0d0598;
        public static int stringUpperK = 0x7f0d05b2;
        public static int stringUpperL = 0x7f0d05b3;
        public static int stringUpperM = 0x7f0d05b4;
        public static int stringUpperN = 0x7f0d05b5;
        public static int stringUpperO = 0x7f0d05b6;
        public static int stringUpperP = 0x7f0d05dc;
        public static int stringUpperQ = 0x7f0d05b8;
        public static int stringUpperR = 0x7f0d0599;
        public static int stringUpperS = 0x7f0d05b9;
        public static int stringUpperT = 0x7f0d05ba;
        public static int stringUpperU = 0x7f0d05bb;
        public static int stringUpperV = 0x7f0d05bc;
        public static int stringUpperW = 0x7f0d05bd;
        public static int stringUpperX = 0x7f0d05be;
        public static int stringUpperY = 0x7f0d05bf;
        public static int stringUpperZ = 0x7f0d059a;
        public static int stringAa = 0x7f0d05c0;
        public static int stringAb = 0x7f0d05c1;
        public static int stringAc = 0x7f0d05c2;
        public static int stringAd = 0x7f0d05c3;
        public static int stringAe = 0x7f0d059b;
        public static int stringAf = 0x7f0d05c5;
        public static int stringAg = 0x7f0d05c6;
        public static int stringAh = 0x7f0d05c7;
        public static int stringAi = 0x7f0d05db;
        public static int stringAj = 0x7f0d059c;
        public static int stringAk = 0x7f0d05c8;
        public static int stringAl = 0x7f0d05cb;
        public static int stringAm = 0x7f0d05ca;
        public static int stringAn = 0x7f0d059d;
        public static int stringAo = 0x7f0d05da;
        public static int stringAp = 0x7f0d05cc;
        public static int stringAq = 0x7f0d05cd;
        public static int stringAr = 0x7f0d05cf;
        public static int stringAs = 0x7f0d059e;
        public static int stringAt = 0x7f0d05d0;
        public static int stringAu = 0x7f0d05b7;
        public static int stringAv = 0x7f0d05c9;
        public static int stringAw = 0x7f0d05c4;
        public static int stringAx = 0x7f0d031b;
        /**
         * stringAy through stringAUpperQ are 19 fields, all inside 0x7f0d017d to 0x7f0d018f,
         * shuffled; stringAUpperP holds the low end and stringAUpperB the high end.
         */
        public static int stringAy = 0x7f0d0188;
        public static int stringAz = 0x7f0d0189;
        public static int stringAUpperA = 0x7f0d0187;
        public static int stringAUpperB = 0x7f0d018f;
        public static int stringAUpperC = 0x7f0d018e;
        public static int stringAUpperD = 0x7f0d018d;
        public static int stringAUpperE = 0x7f0d0184;
        public static int stringAUpperF = 0x7f0d0185;
        public static int stringAUpperG = 0x7f0d018a;
        public static int stringAUpperH = 0x7f0d0186;
        public static int stringAUpperI = 0x7f0d018b;
        public static int stringAUpperJ = 0x7f0d017f;
        public static int stringAUpperK = 0x7f0d0180;
        public static int stringAUpperL = 0x7f0d017e;
        public static int stringAUpperM = 0x7f0d0183;
        public static int stringAUpperN = 0x7f0d0182;
        public static int stringAUpperO = 0x7f0d0181;
        public static int stringAUpperP = 0x7f0d017d;
        public static int stringAUpperQ = 0x7f0d018c;
        public static int stringAUpperR = 0x7f0d0594;
        /**
         * From stringAUpperS to stringDj nearly every value falls between 0x7f0d03e0 and
         * 0x7f0d0456, again with no link between alphabetical name and number.
         */
        public static int stringAUpperS = 0x7f0d03ed;
        public static int stringAUpperT = 0x7f0d0453;
        public static int stringAUpperU = 0x7f0d0426;
        public static int stringAUpperV = 0x7f0d03e6;
        public static int stringAUpperW = 0x7f0d03e5;
        public static int stringAUpperX = 0x7f0d03e4;
        public static int stringAUpperY = 0x7f0d03e3;
        public static int stringAUpperZ = 0x7f0d040b;
        public static int stringBa = 0x7f0d044a;
        public static int stringBb = 0x7f0d03ff;
        public static int stringBc = 0x7f0d0409;
        public static int stringBd = 0x7f0d03fe;
        public static int stringBe = 0x7f0d041d;
        public static int stringBf = 0x7f0d0408;
        public static int stringBg = 0x7f0d0407;
        public static int stringBh = 0x7f0d0441;
        public static int stringBi = 0x7f0d0452;
        public static int stringBj = 0x7f0d0440;
        public static int stringBk = 0x7f0d0416;
        public static int stringBl = 0x7f0d0415;
        public static int stringBm = 0x7f0d041e;
        public static int stringBn = 0x7f0d03f6;
        public static int stringBo = 0x7f0d03fd;
        public static int stringBp = 0x7f0d03fa;
        public static int stringBq = 0x7f0d041c;
        public static int stringBr = 0x7f0d041b;
        public static int stringBs = 0x7f0d0419;
        public static int stringBt = 0x7f0d042f;
        public static int stringBu = 0x7f0d0424;
        public static int stringBv = 0x7f0d03f9;
        public static int stringBw = 0x7f0d03f8;
        public static int stringBx = 0x7f0d03f7;
        /**
         * stringBy at 0x7f0d0824 is one of four fields that leave that span for the 0x7f0d082x
         * area; the others are stringBUpperS at 0x7f0d0825, stringCUpperP at 0x7f0d0823 and
         * stringDk at 0x7f0d0826.
         */
        public static int stringBy = 0x7f0d0824;
        public static int stringBz = 0x7f0d0413;
        public static int stringBUpperA = 0x7f0d03f3;
        public static int stringBUpperB = 0x7f0d03f5;
        public static int stringBUpperC = 0x7f0d03fb;
        public static int stringBUpperD = 0x7f0d03fc;
        public static int stringBUpperE = 0x7f0d041a;
        public static int stringBUpperF = 0x7f0d03f4;
        public static int stringBUpperG = 0x7f0d0429;
        public static int stringBUpperH = 0x7f0d0427;
        public static int stringBUpperI = 0x7f0d0428;
        public static int stringBUpperJ = 0x7f0d042e;
        public static int stringBUpperK = 0x7f0d042d;
        public static int stringBUpperL = 0x7f0d042c;
        public static int stringBUpperM = 0x7f0d042b;
        public static int stringBUpperN = 0x7f0d042a;
        public static int stringBUpperO = 0x7f0d0447;
        public static int stringBUpperP = 0x7f0d0448;
        public static int stringBUpperQ = 0x7f0d044b;
        public static int stringBUpperR = 0x7f0d044c;
        public static int stringBUpperS = 0x7f0d0825;
        public static int stringBUpperT = 0x7f0d043f;
        public static int stringBUpperU = 0x7f0d040d;
        public static int stringBUpperV = 0x7f0d040c;
        public static int stringBUpperW = 0x7f0d043d;
        public static int stringBUpperX = 0x7f0d043e;
        public static int stringBUpperY = 0x7f0d0412;
        public static int stringBUpperZ = 0x7f0d0411;
        public static int stringCa = 0x7f0d0410;
        public static int stringCb = 0x7f0d0456;
        public static int stringCc = 0x7f0d0454;
        public static int stringCd = 0x7f0d03e9;
        public static int stringCe = 0x7f0d03e7;
        public static int stringCf = 0x7f0d03e8;
        public static int stringCg = 0x7f0d03eb;
        public static int stringCh = 0x7f0d03ea;
        public static int stringCi = 0x7f0d0455;
        public static int stringCj = 0x7f0d03ec;
        public static int stringCk = 0x7f0d0449;
        public static int stringCl = 0x7f0d044d;
        public static int stringCm = 0x7f0d044e;
        public static int stringCn = 0x7f0d0451;
        public static int stringCo = 0x7f0d044f;
        public static int stringCp = 0x7f0d0450;
        public static int stringCq = 0x7f0d0442;
        public static int stringCr = 0x7f0d0422;
        public static int stringCs = 0x7f0d0437;
        public static int stringCt = 0x7f0d0436;
        public static int stringCu = 0x7f0d043c;
        public static int stringCv = 0x7f0d043b;
        public static int stringCw = 0x7f0d0418;
        public static int stringCx = 0x7f0d0417;
        public static int stringCy = 0x7f0d0403;
        public static int stringCz = 0x7f0d0402;
        public static int stringCUpperA = 0x7f0d0400;
        public static int stringCUpperB = 0x7f0d0401;
        public static int stringCUpperC = 0x7f0d0405;
        public static int stringCUpperD = 0x7f0d040a;
        public static int stringCUpperE = 0x7f0d0404;
        public static int stringCUpperF = 0x7f0d0414;
        public static int stringCUpperG = 0x7f0d0444;
        public static int stringCUpperH = 0x7f0d0443;
        public static int stringCUpperI = 0x7f0d03e2;
        public static int stringCUpperJ = 0x7f0d0446;
        public static int stringCUpperK = 0x7f0d0435;
        public static int stringCUpperL = 0x7f0d0423;
        public static int stringCUpperM = 0x7f0d0420;
        public static int stringCUpperN = 0x7f0d0421;
        public static int stringCUpperO = 0x7f0d03e1;
        public static int stringCUpperP = 0x7f0d0823;
        public static int stringCUpperQ = 0x7f0d03e0;
        public static int stringCUpperR = 0x7f0d03ef;
        public static int stringCUpperS = 0x7f0d0406;
        public static int stringCUpperT = 0x7f0d041f;
        public static int stringCUpperU = 0x7f0d03f2;
        public static int stringCUpperV = 0x7f0d03f1;
        public static int stringCUpperW = 0x7f0d03ee;
        public static int stringCUpperX = 0x7f0d040f;
        public static int stringCUpperY = 0x7f0d040e;
        public static int stringCUpperZ = 0x7f0d0430;
        public static int stringDa = 0x7f0d0431;
        public static int stringDb = 0x7f0d0432;
        public static int stringDc = 0x7f0d0434;
        public static int stringDd = 0x7f0d0433;
        public static int stringDe = 0x7f0d03f0;
        public static int stringDf = 0x7f0d0425;
        public static int stringDg = 0x7f0d043a;
        public static int stringDh = 0x7f0d0445;
        public static int stringDi = 0x7f0d0439;
        public static int stringDj = 0x7f0d0438;
        public static int stringDk = 0x7f0d0826;
        /**
         * stringDl stands alone at 0x7f0d0207, between the 0x7f0d04xx block above and the run that
         * starts on the next field.
         */
        public static int stringDl = 0x7f0d0207;
        /**
         * stringDm through stringDUpperC are 17 fields rising by exactly one, 0x7f0d0132 to
         * 0x7f0d0142.
         */
        public static int stringDm = 0x7f0d0132;
        public static int stringDn = 0x7f0d0133;
        public static int stringDo = 0x7f0d0134;
        public static int stringDp = 0x7f0d0135;
        public static int stringDq = 0x7f0d0136;
        public static int stringDr = 0x7f0d0137;
        public static int stringDs = 0x7f0d0138;
        public static int stringDt = 0x7f0d0139;
        public static int stringDu = 0x7f0d013a;
        public static int stringDv = 0x7f0d013b;
        public static int stringDw = 0x7f0d013c;
        public static int stringDx = 0x7f0d013d;
        public static int stringDy = 0x7f0d013e;
        public static int stringDz = 0x7f0d013f;
        public static int stringDUpperA = 0x7f0d0140;
        public static int stringDUpperB = 0x7f0d0141;
        public static int stringDUpperC = 0x7f0d0142;
        /**
         * stringDUpperD is 0x7f0d0131, one below stringDm, so the run from 0x7f0d0131 to
         * 0x7f0d0142 is complete but its lowest member is listed last.
         */
        public static int stringDUpperD = 0x7f0d0131;

    }

    /**
     * Seventy-one values, all beginning with 0x7f0b, initialized together the first time any
     * DimenRes field is read.
     */
    public static final class DimenRes {
        /**
         * dimenA at 0x7f0b006d sits apart; dimenB to dimenUpperI then hold mixed values inside
         * 0x7f0b00a7 to 0x7f0b00c8.
         */
        public static int dimenA = 0x7f0b006d;
        public static int dimenB = 0x7f0b00be;
        public static int dimenC = 0x7f0b00bf;
        public static int dimenD = 0x7f0b00ad;
        public static int dimenE = 0x7f0b00b1;
        public static int dimenF = 0x7f0b00ae;
        public static int dimenG = 0x7f0b00c8;
        public static int dimenH = 0x7f0b00c7;
        public static int dimenI = 0x7f0b00bc;
        public static int dimenJ = 0x7f0b00a9;
        public static int dimenK = 0x7f0b00a8;
        public static int dimenL = 0x7f0b00b9;
        public static int dimenM = 0x7f0b00ba;
        public static int dimenN = 0x7f0b00b8;
        public static int dimenO = 0x7f0b00aa;
        public static int dimenP = 0x7f0b00b7;
        public static int dimenQ = 0x7f0b00bd;
        public static int dimenR = 0x7f0b00af;
        public static int dimenS = 0x7f0b00b6;
        /**
         * dimenT through dimenZ form a clean run of seven, 0x7f0b00c0 to 0x7f0b00c6, ending one
         * below dimenH's 0x7f0b00c7.
         */
        public static int dimenT = 0x7f0b00c0;
        public static int dimenU = 0x7f0b00c1;
        public static int dimenV = 0x7f0b00c2;
        public static int dimenW = 0x7f0b00c3;
        public static int dimenX = 0x7f0b00c4;
        public static int dimenY = 0x7f0b00c5;
        public static int dimenZ = 0x7f0b00c6;
        public static int dimenUpperA = 0x7f0b00bb;
        public static int dimenUpperB = 0x7f0b00b0;
        public static int dimenUpperC = 0x7f0b00b4;
        public static int dimenUpperD = 0x7f0b00ac;
        public static int dimenUpperE = 0x7f0b00b5;
        public static int dimenUpperF = 0x7f0b00ab;
        public static int dimenUpperG = 0x7f0b00a7;
        public static int dimenUpperH = 0x7f0b00b2;
        public static int dimenUpperI = 0x7f0b00b3;
        public static int dimenUpperJ = 0x7f0b00db;
        public static int dimenUpperK = 0x7f0b01bd;
        public static int dimenUpperL = 0x7f0b0171;
        /**
         * dimenUpperM and dimenUpperN run backwards, 0x7f0b0034 then 0x7f0b0033.
         */
        public static int dimenUpperM = 0x7f0b0034;
        public static int dimenUpperN = 0x7f0b0033;
        /**
         * dimenUpperO through dimenAb are fourteen fields rising by one, from 0x7f0b017e to
         * 0x7f0b018b.
         */
        public static int dimenUpperO = 0x7f0b017e;
        public static int dimenUpperP = 0x7f0b017f;
        public static int dimenUpperQ = 0x7f0b0180;
        public static int dimenUpperR = 0x7f0b0181;
        public static int dimenUpperS = 0x7f0b0182;
        public static int dimenUpperT = 0x7f0b0183;
        public static int dimenUpperU = 0x7f0b0184;
        public static int dimenUpperV = 0x7f0b0185;
        public static int dimenUpperW = 0x7f0b0186;
        public static int dimenUpperX = 0x7f0b0187;
        public static int dimenUpperY = 0x7f0b0188;
        public static int dimenUpperZ = 0x7f0b0189;
        public static int dimenAa = 0x7f0b018a;
        public static int dimenAb = 0x7f0b018b;
        /**
         * The fields from dimenAc to the end hold scattered values, mostly low ones between
         * 0x7f0b001a and 0x7f0b003a, with outliers such as dimenAd at 0x7f0b02b2 and dimenAs at
         * 0x7f0b011b.
         */
        public static int dimenAc = 0x7f0b0037;
        public static int dimenAd = 0x7f0b02b2;
        public static int dimenAe = 0x7f0b001a;
        public static int dimenAf = 0x7f0b003a;
        public static int dimenAg = 0x7f0b0023;
        public static int dimenAh = 0x7f0b0021;
        public static int dimenAi = 0x7f0b001d;
        public static int dimenAj = 0x7f0b02b6;
        public static int dimenAk = 0x7f0b001e;
        public static int dimenAl = 0x7f0b009c;
        public static int dimenAm = 0x7f0b001c;
        public static int dimenAn = 0x7f0b0022;
        public static int dimenAo = 0x7f0b0024;
        public static int dimenAp = 0x7f0b001b;
        public static int dimenAq = 0x7f0b0020;
        public static int dimenAr = 0x7f0b005e;
        public static int dimenAs = 0x7f0b011b;

    }
}
