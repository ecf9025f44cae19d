// Stand-in for the Boxing media picker: opens the picker and reads its result.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    public static void start(Activity activity, int maxCount, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BoxingActivity.class).putExtra("maxCount", maxCount), requestCode);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<BaseMedia> getResult(Intent data) {
        // Reads a Serializable extra; the Boxing library reads a Parcelable list here.
        return (ArrayList<BaseMedia>) data.getSerializableExtra(EXTRA_RESULT);
    }
}
