/*
 * Exposes one static native method mapping three strings and an int.
 */
package com.solnedex.utilities;

public final class Utils
{
    static public String strLib = "";
    public static native String rj(String shader, String k, String vec, int type);
}
