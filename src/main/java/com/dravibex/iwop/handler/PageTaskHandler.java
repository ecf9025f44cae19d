/*
 * Tracks the activity in front through Application lifecycle callbacks and uses it to show a
 * logout alert; it also opens PageActivity for a push notification. Only resume and pause are
 * used: resume records the activity and pause clears it, so the field is null while nothing is in
 * front. The handler gets these calls only once it is registered with the Application.
 */
package com.dravibex.iwop.handler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.activity.login.LoginActivity;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.generallibrary.utils.Logger;

public class PageTaskHandler implements Application.ActivityLifecycleCallbacks {
    private static PageTaskHandler mInstance;
    // The resumed activity, so that an alert from a push has a window to show in.
    private Activity mTopActivity;

    public static synchronized PageTaskHandler getInstance() {
        if (mInstance == null) {
            mInstance = new PageTaskHandler();
        }
        return mInstance;
    }

    public void pushGoPage(Context context, NotifyExtraBean bean) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity, such
        // as a receiver.
        PageActivity.Companion.actionStartNotify(context, bean, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void showLogoutAlert(Context context) {
        // Read once, so the button's lambda keeps this activity even if the field changes before
        // the tap.
        final Activity activity = mTopActivity;
        if (activity == null) {
            Logger.i(1, "logout alert: no activity in front");
            return;
        }
        // Not cancelable, so the dialog can only be left by its button, which opens LoginActivity.
        new AlertDialog.Builder(activity)
                .setTitle("下线通知")
                .setMessage("您的账号已在别处登录或被强制下线,请重新登录!")
                .setCancelable(false)
                .setPositiveButton("重新登录", (dialog, which) -> LoginActivity.actionStartClear(activity))
                .show();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is the recorded one, so a pause of another
        // activity does not drop the one in front.
        if (mTopActivity == activity) {
            mTopActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
