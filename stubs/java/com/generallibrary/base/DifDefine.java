// Stand-in for the generallibrary debug switch.
package com.generallibrary.base;

public class DifDefine {
    public static boolean mIsDebug;
}
