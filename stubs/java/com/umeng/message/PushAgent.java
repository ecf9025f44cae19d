// Stand-in for the Umeng push SDK agent: a local device token, local tags and alias, kept handlers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private final TagManager mTagManager = new TagManager();
    private String mRegistrationId, mAlias;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private UmengMessageHandler mMessageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) sInstance = new PushAgent();
        return sInstance;
    }

    public void onAppStart() {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setResourcePackageName(String packageName) {
    }

    /**
     * Makes a random local token and calls onSuccess at once, where Umeng registers with its
     * servers and answers later.
     */
    public void register(IUmengRegisterCallback callback) {
        if (mRegistrationId == null) mRegistrationId = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(mRegistrationId);
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    /**
     * Kept only locally, with success reported at once.
     */
    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        mAlias = alias;
        callBack.onMessage(true, "alias set: " + mAlias + " (" + type + ")");
    }

    public String getAlias() {
        return mAlias;
    }
}
