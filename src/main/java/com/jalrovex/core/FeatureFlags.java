/*
 * Two global switches: logging on and debug mode off by default.
 */
package com.jalrovex.core;

/** 功能开关
 */
public final class FeatureFlags {

    public static boolean logEnabled = true;

    public static boolean debugMode = false;

}
