/*
 * Mutable static settings, filled at runtime by launchApp and ServiceManager.
 */
package com.welnetia.mohsenchavoshi;

public class Statistics {
    public static String URL_GET_AUDIOS, ROOT;
    public static final String KEY_URL = "url";
}
