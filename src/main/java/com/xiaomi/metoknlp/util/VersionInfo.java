package com.xiaomi.metoknlp.util;

/** The library's version, as reports give it. */
public class VersionInfo {

    public static String getVersion() {
        return "1.0.0";
    }
}
