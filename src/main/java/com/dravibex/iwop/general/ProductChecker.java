/*
 * Reports which product variant the build is by comparing BuildConfig.PRODUCT with fixed names;
 * isCrPlatform is true for either of the two cr variants.
 */
package com.dravibex.iwop.general;

import com.dravibex.iwop.BuildConfig;

public class ProductChecker {
    public static boolean isIwop(){
        return BuildConfig.PRODUCT.equals("iwop");
    }
    public static boolean isCrssg(){
        return BuildConfig.PRODUCT.equals("iwopcrssg");
    }
    public static boolean isCrcc(){
        return BuildConfig.PRODUCT.equals("iwopcrcc");
    }

    public static boolean isCrPlatform(){
        return isCrssg() || isCrcc();
    }
}
