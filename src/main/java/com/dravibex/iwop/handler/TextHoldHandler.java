/*
 * Reads a whole file from the app's assets into a UTF-8 string.
 */
package com.dravibex.iwop.handler;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextHoldHandler {
    private final Context mContext;

    public TextHoldHandler(Context context) {
        mContext = context;
    }

    /**
     * Copies in 4 KB chunks until read returns -1. A missing asset or a read error gives "", the
     * same result as an empty file.
     */
    public String getStringFromAssets(String path) {
        try (InputStream in = mContext.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
