/*
 * Exposes fixed build metadata as public static string constants, read directly through the class.
 */
package org.cyberix.util;

/**
 * Cyberix version: Contains version informations
 */
@SuppressWarnings("unused")
public final class Version {

    /**
     * Written in ISO 8601 form with a UTC "Z" suffix.
     */
    public static final String build_time = "2022-05-19T19:05:55Z";
    public static final String appVersion = "10.2.1";
    public static final String buildNumber = "4bddd1f84b1244fa370a6e7c2a4b9ec548429e1b";
}
