/*
 * Refreshes the application's URLs, then registers its network receiver; the context must be an
 * ApplicationIWOP or the cast throws.
 */
package com.dravibex.iwop.net;

import android.content.Context;

import com.dravibex.iwop.ApplicationIWOP;

public class HttpHandler {
    public static void initInstance(Context context) {
        ApplicationIWOP app = (ApplicationIWOP) context;
        app.updateUrls();
        app.registerNetWorkReceiver();
    }
}
