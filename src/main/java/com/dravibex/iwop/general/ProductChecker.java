package com.dravibex.iwop.general;

public class ProductChecker {
    public static boolean isIwop(){
        return "iwopcrcc".equals("iwop");
    }
    public static boolean isCrssg(){
        return "iwopcrcc".equals("iwopcrssg");
    }
    public static boolean isCrcc(){
        return "iwopcrcc".equals("iwopcrcc");
    }

    public static boolean isCrPlatform(){
        return isCrssg() || isCrcc();
    }
}
