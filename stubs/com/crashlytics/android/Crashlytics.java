package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporting kit, which no registry here serves; Fabric.with
 * starts it.
 */
public class Crashlytics {
}
