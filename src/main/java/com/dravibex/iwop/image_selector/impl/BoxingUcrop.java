package com.dravibex.iwop.image_selector.impl;

import com.bilibili.boxing.loader.IBoxingCrop;

// The crop engine that the application hands to Boxing; no screen asks for a crop.
public class BoxingUcrop implements IBoxingCrop {
}
