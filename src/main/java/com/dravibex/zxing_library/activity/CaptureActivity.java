package com.dravibex.zxing_library.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
