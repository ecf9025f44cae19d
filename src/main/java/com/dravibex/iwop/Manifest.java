package com.dravibex.iwop;

public final class Manifest {
    /**
     * Every permission name carries the application id com.dravibex.iwopcrcc, which matches
     * BuildConfig.APPLICATION_ID.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravibex.iwopcrcc.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dravibex.iwopcrcc.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.dravibex.iwopcrcc.push.permission.MESSAGE";
    }
}
