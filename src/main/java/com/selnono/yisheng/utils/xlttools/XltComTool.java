/*
 * Turns the readings in a tjncal_mebs into one additive integer score, and separately maps a
 * weight in kg to three per-phase values. CrusadeCalcuate adds the bands from gethxxbrjb,
 * getjgqcl, getxl and getmmhg to fixed points for sex 0 and the three boolean flags. Each helper
 * walks nested ternaries from the lowest threshold up and returns the first band that matches.
 */
package com.selnono.yisheng.utils.xlttools;

/**
 * 需要用到的计算方法
 */
public class XltComTool {

    /**
     * 各项评分相加得到总分
     * @param mebs
     * @return 总分
     */
    public static int CrusadeCalcuate(tjncal_mebs mebs) {
        // Highest possible total is 9 + 39 + 11 + 8 + 7 + 6 + 6 + 10 = 96; any sex other than 0
        // adds nothing.
        return gethxxbrjb(mebs.xxbrj) + getjgqcl(mebs) + getxl(mebs.xl) + (mebs.sex == 0 ? 8 : 0) +
                (mebs.isheartfail ? 7 : 0) + (mebs.ispvd ? 6 : 0) + (mebs.isdiabetes ? 6 : 0)
                + getmmhg(mebs.hg);
    }

    /**
     * 按体重取术前、术中、术后的值
     * @param tz kg
     * @return 超出 43~152 时各项为 0
     */
    public static mg_mebs getMgDetail(float tz) {
        mg_mebs mb = new mg_mebs();
        // Out-of-range weights get the new object with every field still 0; NaN passes this check
        // but matches no band, so it also yields zeros.
        if (tz < 43 || tz > 152) return mb;
        // Slots 0 to 2 are the before, during and after values; bands are 5 kg wide with inclusive
        // upper bounds, e.g. 60 kg falls in the 57 to 62 band and gets 9, 21, 24.
        int[] opsize = new int[3];

        if (tz <= 47) {
            opsize[0] = 7;
            opsize[1] = 16;
            opsize[2] = 18;

        } else if (tz <= 52) {
            opsize[0] = 8;
            opsize[1] = 18;
            opsize[2] = 20;

        } else if (tz <= 57) {
            opsize[0] = 8;
            opsize[1] = 19;
            opsize[2] = 22;

        } else if (tz <= 62) {
            opsize[0] = 9;
            opsize[1] = 21;
            opsize[2] = 24;

        } else if (tz <= 67) {
            opsize[0] = 10;
            opsize[1] = 23;
            opsize[2] = 26;

        } else if (tz <= 72) {
            opsize[0] = 11;
            opsize[1] = 25;
            opsize[2] = 28;

        } else if (tz <= 77) {
            opsize[0] = 11;
            opsize[1] = 26;
            opsize[2] = 30;

        } else if (tz <= 82) {
            opsize[0] = 12;
            opsize[1] = 28;
            opsize[2] = 32;

        } else if (tz <= 87) {
            opsize[0] = 13;
            opsize[1] = 30;
            opsize[2] = 34;

        } else if (tz <= 92) {
            opsize[0] = 14;
            opsize[1] = 32;
            opsize[2] = 36;

        } else if (tz <= 97) {
            opsize[0] = 14;
            opsize[1] = 33;
            opsize[2] = 38;

        } else if (tz <= 102) {
            opsize[0] = 15;
            opsize[1] = 35;
            opsize[2] = 40;

        } else if (tz <= 107) {
            opsize[0] = 16;
            opsize[1] = 37;
            opsize[2] = 42;

        } else if (tz <= 112) {
            opsize[0] = 17;
            opsize[1] = 39;
            opsize[2] = 44;

        } else if (tz <= 117) {
            opsize[0] = 17;
            opsize[1] = 40;
            opsize[2] = 46;

        } else if (tz <= 122) {
            opsize[0] = 18;
            opsize[1] = 42;
            opsize[2] = 48;

        } else if (tz <= 127) {
            opsize[0] = 19;
            opsize[1] = 44;
            opsize[2] = 50;

        } else if (tz <= 132) {
            opsize[0] = 20;
            opsize[1] = 46;
            opsize[2] = 52;

        } else if (tz <= 137) {
            opsize[0] = 20;
            opsize[1] = 47;
            opsize[2] = 54;

        } else if (tz <= 142) {
            opsize[0] = 21;
            opsize[1] = 49;
            opsize[2] = 56;

        } else if (tz <= 147) {
            opsize[0] = 22;
            opsize[1] = 51;
            opsize[2] = 58;

        } else if (tz <= 152) {
            opsize[0] = 23;
            opsize[1] = 53;
            opsize[2] = 60;

        }

        mb.before_surgery = opsize[0];
        mb.middle_surgery = opsize[1];
        mb.later_surgery = opsize[2];

        return mb;
    }

    static int gethxxbrjb(float xxbrj) {
        return xxbrj < 31 ? 9 : (xxbrj <= 33.9 ? 7 : (xxbrj <= 36.9 ? 3 : (xxbrj <= 39.9 ? 2 : 0)));
    }

    static int getjgqcl(tjncal_mebs m) {
        // Example: age 60, weight 70, mgdl 1 gives 80 * 70 / 72 = 77.8, or 66.1 after the sex 0
        // factor, both scoring 17. mgdl of 0 gives infinity or NaN, which fail every test and
        // score 0.
        float mdgl = ((140 - m.age) * m.weight) / (72 * m.mgdl);
        mdgl = m.sex == 0 ? mdgl * 0.85f : mdgl;
        return mdgl <= 15 ? 39 : (mdgl <= 30 ? 35 : (mdgl <= 60 ? 28 : (mdgl <= 90 ? 17 : (mdgl <= 120 ? 7 : 0))));
    }

    static int getxl(float xl) {
        return xl <= 70 ? 0 : (xl <= 80 ? 1 : (xl <= 90 ? 3 : (xl <= 100 ? 6 : (xl <= 110 ? 8 : (xl <= 120 ? 10 : 11)))));
    }

    static int getmmhg(float hg) {
        // Not monotonic: 150 scores 1, while 210 scores 5, the same as 110.
        return hg <= 90 ? 10 : (hg <= 100 ? 8 : (hg <= 120 ? 5 : (hg <= 180 ? 1 : (hg <= 200 ? 3 : 5))));
    }

}
