/*
 * Reads boolean switches from JVM system properties; a missing value, or any text other than true
 * in any letter case, gives false.
 */
package com.calrero.fwk.utils;

/**
 * Debug and test switches, all off by default. A switch is on when the system property
 * "flag.&lt;key&gt;" is "true".
 */
public class Flags {

    public static boolean getFlag(String key) {
        return Boolean.parseBoolean(System.getProperty("flag." + key));
    }
}
