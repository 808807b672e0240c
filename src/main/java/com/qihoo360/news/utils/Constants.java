package com.qihoo360.news.utils;

/** App-wide constants: the SD-card folder and the location cipher table. */
public class Constants {
    public static String SD_APP_DIR = BaseUtil.getAppSdRootPath();

    /** nihilist[o][t]: the two-letter code of the digit pair o,t. */
    public static final String[][] nihilist = new String[10][10];

    static {
        String rows = "KQZMXBWRJT";
        String cols = "fhpcyvnudg";
        for (int o = 0; o < 10; o++) {
            for (int t = 0; t < 10; t++) {
                nihilist[o][t] = "" + rows.charAt(o) + cols.charAt(t);
            }
        }
    }
}
