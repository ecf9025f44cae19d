// Stand-in for the Boxing media picker: crop engine interface (no crop is asked for).
package com.bilibili.boxing.loader;

public interface IBoxingCrop {
}
