// Stand-in for the Downjoy channel SDK's helpers.
package com.downjoy.util;

public class Util {

    private static long lastClick;

    /** True when called again within half a second of the last call. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
