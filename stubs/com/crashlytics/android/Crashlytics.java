// Stand-in for Crashlytics: the crash-report kit handed to Fabric.with; reports nothing; not the vendor's code.
package com.crashlytics.android;

public class Crashlytics {
}
