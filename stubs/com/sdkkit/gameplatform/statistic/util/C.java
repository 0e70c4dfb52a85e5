// Stand-in for the statistics SDK's shared state.
package com.sdkkit.gameplatform.statistic.util;

public class C {

    /** Whether the app is in the foreground, as last recorded. */
    public static boolean isActive;
}
