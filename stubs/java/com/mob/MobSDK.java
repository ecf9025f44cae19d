// Stand-in for the MobSDK (ShareSDK base) init: no-op.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
