/*
 * Builds log entries and appends each as one JSON line to a file in app storage. log joins the
 * messages with commas into a holder at level D, I() raises the level, and save writes the line.
 * The file lock is the LogCreator class monitor, which LogManager also takes while it reads and
 * deletes the file.
 */
package com.dravibex.iwop.handler;

import android.text.TextUtils;

import com.dravibex.iwop.ApplicationIWOP;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogCreator {
    public enum TYPE {normal, app_check}

    /**
     * Package-visible so LogManager reads and deletes the same file.
     */
    static File getLogFile() {
        return new File(ApplicationIWOP.getContext().getFilesDir(), "iwop_log.txt");
    }

    public static LogHolder log(String... msgs) {
        return log(TYPE.normal, msgs);
    }

    public static LogHolder log(TYPE type, String... msgs) {
        return new LogHolder(type, TextUtils.join(",", msgs));
    }

    public static class LogHolder {
        private final TYPE mType;
        private final String mMsg;
        private String mLevel = "D";

        LogHolder(TYPE type, String msg) {
            mType = type;
            mMsg = msg;
        }

        public LogHolder I() {
            mLevel = "I";
            return this;
        }

        /**
         * Any error in building or writing is printed and dropped, so save never throws. Append
         * mode creates the file when it is absent.
         */
        public void save() {
            try {
                JSONObject jo = new JSONObject().put("time", System.currentTimeMillis())
                        .put("level", mLevel).put("type", mType.name()).put("msg", mMsg);
                synchronized (LogCreator.class) {
                    try (FileWriter writer = new FileWriter(getLogFile(), true)) {
                        writer.write(jo.toString() + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
