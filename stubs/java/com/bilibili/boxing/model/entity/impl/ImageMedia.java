// Stand-in for the Boxing media picker: a picked image.
package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

public class ImageMedia extends BaseMedia {
    public ImageMedia(String id, String path) {
        super(id, path);
    }
}
