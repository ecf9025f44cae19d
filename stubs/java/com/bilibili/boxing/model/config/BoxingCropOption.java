// Stand-in for the Boxing media picker: crop options.
package com.bilibili.boxing.model.config;

import android.net.Uri;

public class BoxingCropOption {
    private final Uri mDestUri;

    public BoxingCropOption(Uri destUri) {
        mDestUri = destUri;
    }

    public Uri getDestination() {
        return mDestUri;
    }
}
