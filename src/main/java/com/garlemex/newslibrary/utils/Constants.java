/*
 * Holds one shared string constant whose value is "News".
 */
package com.garlemex.newslibrary.utils;

public class Constants {
    public static final String ANALYTICS_CATEGORY = "News";
}
