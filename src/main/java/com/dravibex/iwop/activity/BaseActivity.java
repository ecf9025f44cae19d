/*
 * Base for the app's screens. onCreate runs a fixed template, initVar, initView, initListener and
 * then loadData, which each subclass fills in. A main-looper Handler forwards every message to the
 * abstract handleMessage. Subclasses that return true from isDispatchForInput also get the soft
 * keyboard hidden when a touch starts outside the focused EditText.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Returning true tells Handler the message is handled, so Handler's own handleMessage is not
     * called afterwards.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the template steps, so every init method can already use mContext.
        mContext = this;
        initVar();
        initView();
        initListener();
        loadData();
    }

    protected abstract void initVar();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void loadData();

    public abstract void handleMessage(Message msg);

    public void showProgressDialog(String... hint) {
    }

    public void closeProgressDialog() {
    }

    /**
     * Keyboard hiding is opt-in; the default false leaves touch dispatch unchanged.
     */
    protected boolean isDispatchForInput() {
        return false;
    }

    public void toastGo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        if (isDispatchForInput() && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            // Both rectangles are in screen coordinates. For example, a field spanning
            // (0,100)-(720,200) and a touch at (300,500) fall outside each other, so the keyboard
            // is hidden.
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        // The event is always passed on, so the touch still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }
}
