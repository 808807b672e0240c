/*
 * Maps device model names to string constants and tells callers whether the running device is one
 * of a given set of models. Each constant is meant to be passed to inPlatform, which compares
 * every argument against Build.MODEL by exact, case-sensitive string equality. A constant
 * therefore matches only when its value is spelled character for character like the device model.
 */
package com.qihoo360.mobilesafe.dual.utils;

import android.os.Build;

/**
 * Device Map
 */
public class DM {

    /**
     * Values keep the model's own casing and spacing, since inPlatform uses equals rather than a
     * case-insensitive or prefix match; a model string that differs only in letter case would not
     * match.
     */
    public static final String AMOI_N828 = "AMOI N828";
    public static final String AMOI_N890 = "AMOI N890";

    public static final String ZTE_V788D = "ZTE V788D";
    public static final String ZTE_V955 = "ZTE V955";
    public static final String ZTE_V889F = "ZTE V889F";
    public static final String ZTE_V889D = "ZTE V889D";
    public static final String ZTE_U950 = "ZTE U950";
    public static final String ZTE_N880G = "ZTE N880G";
    public static final String ZTE_N880F = "ZTE N880F";
    public static final String ZTE_N855D = "ZTE N855D";
    public static final String ZTE_N818 = "ZTE N818";
    public static final String ZTE_N790 = "ZTE N790";
    public static final String ZTE_V956 = "ZTE V956";

    public static final String LENOVO_A765E = "Lenovo A765e";
    public static final String LENOVO_A750E = "Lenovo A750e";
    public static final String LENOVO_A760 = "Lenovo A760";
    public static final String LENOVO_A706 = "Lenovo A706";
    public static final String LENOVO_S686 = "Lenovo S686";
    public static final String LENOVO_P700 = "Lenovo P700";
    public static final String LENOVO_A820E = "Lenovo A820e";
    public static final String LENOVO_S820E = "Lenovo S820e";
    public static final String LENOVO_A780 = "Lenovo A780";
    /**
     * Unlike its neighbours, this value starts with an extra "LNV-" segment, and the whole string,
     * prefix included, must equal Build.MODEL for inPlatform to return true.
     */
    public static final String LENOVO_S870E = "LNV-Lenovo S870e";
    public static final String LENOVO_A580 = "Lenovo A580";
    public static final String LENOVO_S850E = "Lenovo S850e";
    public static final String LENOVO_S890 = "Lenovo S890";
    public static final String LENOVO_S680 = "Lenovo S680";
    public static final String LENOVO_A600E = "LNV-Lenovo A600e";
    public static final String LENOVO_K910 = "Lenovo K910";

    public static final String SCH_I879 = "SCH-I879";
    public static final String SCH_I959 = "SCH-I959";
    public static final String SCH_I939D = "SCH-I939D";
    public static final String SCH_I759 = "SCH-I759";
    public static final String SCH_N719 = "SCH-N719";
    public static final String SCH_I869 = "SCH-I869";
    public static final String SCH_I829 = "SCH-I829";
    /**
     * The lowercase "i" here differs from the uppercase "I" in the entries above, and the two
     * spellings never match each other under equals.
     */
    public static final String SCH_I909 = "SCH-i909";
    public static final String SCH_I809 = "SCH-i809";
    public static final String SM_G3819D = "SM-G3819D";
    public static final String SM_N9002 = "SM-N9002";
    public static final String SM_N9009 = "SM-N9009";
    public static final String SM_G9006V = "SM-G9006V";
    public static final String SM_G7109 = "SM-G7109";
    public static final String SM_G7106 = "SM-G7106";
    public static final String SM_G9009D = "SM-G9009D";

    public static final String GO_M3 = "GO M3";
    public static final String GO_M2 = "GO M2";
    public static final String GO_M2S = "GO M2S";
    public static final String GO_M1 = "GO M1";

    /**
     * "GT-I9082" and "GT-I9082i" are separate constants because equality is exact: neither matches
     * the other's model string, so a caller wanting both must pass both.
     */
    public static final String GT_I8262D = "GT-I8262D";
    public static final String GT_I9082 = "GT-I9082";
    public static final String GT_I9082I = "GT-I9082i";
    public static final String GT_I9152 = "GT-I9152";
    public static final String GT_S6102E = "GT-S6102E";
    public static final String GT_I8552 = "GT-I8552";
    public static final String GT_S7562 = "GT-S7562";
    public static final String GT_S7572 = "GT-S7572";
    public static final String GT_N7102 = "GT-N7102";
    public static final String GT_S6352 = "GT-S6352";
    public static final String GT_I9502 = "GT-I9502";
    public static final String GT_I8558 = "GT-I8558";
    public static final String GT_B9120 = "GT-B9120";
    public static final String GT_B9062 = "GT-B9062";
    public static final String GT_S6812I = "GT-S6812i";
    public static final String GT_S7562I = "GT-S7562i";

    /**
     * Entries in this group end in a lowercase letter such as "d" or "w", which is part of the
     * exact match.
     */
    public static final String HTC_809D = "HTC 809d";
    public static final String HTC_Z510D = "HTC Z510d";
    public static final String HTC_T328D = "HTC T328d";
    public static final String HTC_T328W = "HTC T328w";
    public static final String HTC_T328T = "HTC T328t";
    public static final String HTC_T329T = "HTC T329t";

    public static final String HTC_7088 = "HTC 7088";

    public static final String HTC_802D = "HTC 802d";
    public static final String HTC_802W = "HTC 802w";
    public static final String HTC_802T = "HTC 802t";

    public static final String HUAWEI_A199 = "HUAWEI A199";
    public static final String HUAWEI_U8825D = "HUAWEI U8825D";
    public static final String HUAWEI_C8825D = "HUAWEI C8825D";
    public static final String HUAWEI_B199 = "HUAWEI B199";
    public static final String HUAWEI_U8950D = "HUAWEI U8950D";
    public static final String HUAWEI_C8950D = "HUAWEI C8950D";
    public static final String HUAWEI_Y210_2010 = "HUAWEI Y210-2010";
    public static final String HUAWEI_Y210_0010 = "HUAWEI Y210-0010";
    public static final String HUAWEI_C8813DQ = "HUAWEI C8813DQ";
    public static final String HUAWEI_Y300_0000 = "HUAWEI Y300-0000";
    public static final String HUAWEI_Y300C = "HUAWEI Y300C";
    public static final String HUAWEI_Y500_T00 = "HUAWEI Y500-T00";
    public static final String HUAWEI_MT2_C00 = "HUAWEI MT2-C00";
    public static final String HUAWEI_G510_0010 = "HUAWEI G510-0010";
    public static final String HUAWEI_Y321_C00 = "HUAWEI Y321-C00";
    public static final String HUAWEI_D2_2010 = "HUAWEI D2-2010";
    public static final String HUAWEI_P6_C00 = "HUAWEI P6-C00";
    public static final String HUAWEI_G610_C00 = "HUAWEI G610-C00";
    public static final String HUAWEI_G525_U00 = "HUAWEI G525-U00";
    public static final String HUAWEI_P7_L00 = "HUAWEI P7-L00";
    /**
     * This value carries no maker word before the model number, so it is matched as the bare
     * string "S8600".
     */
    public static final String HUAWEI_S8600 = "S8600";

    public static final String COOLPAD_5216D = "Coolpad 5216D";
    public static final String COOLPAD_7269 = "Coolpad 7269";
    /**
     * Both bare numeric values are matched exactly: "7260" does not match a "7260A" device or the
     * reverse, which is why each has its own constant.
     */
    public static final String COOLPAD_7260A = "7260A";
    public static final String COOLPAD_7260 = "7260";
    public static final String COOLPAD_7236 = "Coolpad 7236";
    public static final String COOLPAD_9070 = "Coolpad 9070";
    public static final String COOLPAD_7296 = "Coolpad 7296";
    public static final String COOLPAD_9970 = "Coolpad 9970";
    public static final String COOLPAD_7270 = "Coolpad 7270";
    public static final String COOLPAD_5832 = "5832";
    public static final String COOLPAD_7019 = "Coolpad 7019";
    public static final String COOLPAD_7019A = "Coolpad 7019A";
    /**
     * No space separates the two parts of this value, so a model string written with a space would
     * not match it.
     */
    public static final String COOLPAD_8198T = "Coolpad8198T";

    public static final String HS_EG970 = "HS-EG970";
    public static final String HS_EG950 = "HS-EG950";
    public static final String HS_EG939 = "HS-EG939";
    public static final String HS_EG906 = "HS-EG906";
    public static final String HS_U9 = "HS-U9";
    public static final String HS_U8 = "HS-U8";

    public static final String HW_W919 = "HW-W919";
    public static final String HW_W820 = "HW-W820";

    /**
     * inPlatform compares only the value, so passing this constant matches a Build.MODEL equal to
     * the string on the right, whatever the constant's name says.
     */
    public static final String DOOV_V955 = "DOOV_D920";

    public static final String XM50H = "XM50h";

    /**
     * Two constants cover one model number with and without a leading segment, so a caller passing
     * both matches either spelling of Build.MODEL.
     */
    public static final String U1203 = "U1203";
    public static final String UNISCOPE_U1203 = "Uniscope_U1203";

    public static final String HM_1SC = "HM 1SC";

    /**
     * The "+" in this value is an ordinary character here, since equals does no pattern matching.
     */
    public static final String KTOUCH_W806A = "K-Touch W806+";
    public static final String KTOUCH_E619 = "K-Touch E619";
    public static final String KTOUCH_W619 = "K-Touch W619";
    public static final String KTOUCH_W95 = "K-Touch W95";
    public static final String KTOUCH_W68 = "K-Touch W68";
    public static final String KTOUCH_U86 = "K-Touch U86";

    public static final String INNOS_I6C = "innos i6C";
    public static final String INNOS_I6 = "innos i6";

    public static final String MOTO_XT800 = "XT800";
    public static final String MOTO_XT685 = "XT685";
    public static final String MOTO_XT788 = "MOT-XT788";

    public static final String EPHONE_W8 = "EPHONE W8";
    public static final String E_30 = "E30";

    public static final String NETPAL_A8G3 = "NETPAL A8G3";

    /**
     * These short values match only a Build.MODEL that is exactly this text, not a longer model
     * name that merely contains it.
     */
    public static final String LA3S = "LA3S";
    public static final String V5 = "V5";
    public static final String V360 = "V360";
    public static final String M35C = "M35c";

    public static final String COSHIP_F1 = "Coship F1";

    /**
     * Returns true as soon as one argument equals Build.MODEL and false when none does. For
     * example, with Build.MODEL "GO M2", inPlatform(GO_M3, GO_M2) returns true at the second
     * element, while inPlatform(GO_M1) returns false.
     */
    public static boolean inPlatform(String... platform) {
        boolean result = false;
        boolean inArray = false;
        // Calling with no arguments, or with an explicit null array, returns false without reading
        // Build.MODEL.
        if (platform == null || platform.length == 0) {
            return result;
        } else {
            for (String p : platform) {
                // The argument is the receiver of equals, so a null element throws
                // NullPointerException, while a null Build.MODEL simply makes every comparison
                // false.
                if (p.equals(Build.MODEL)) {
                    inArray = true;
                    break;
                }
            }
        }
        return inArray;
    }

}
