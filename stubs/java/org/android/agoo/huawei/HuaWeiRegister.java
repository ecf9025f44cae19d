// Stand-in for the Umeng Huawei push channel plugin: no-op.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
