/*
 * Checks whether the login session is still valid by sending a GET to "session" under the
 * configured base URL, then reports the outcome through a callback. The one shared instance holds
 * no state of its own. A 200 reply or a transport failure sets the application-wide offline flag.
 * A 401 or 403 reply first posts an EventMsgSimple with code 12 on the default EventBus and then
 * tells the caller. shakeResultCallback receives the raw pair of flags, while shakeResultCallback2
 * turns them into separate offline and session-failed hooks.
 */
package com.dravibex.iwop.presenter;

import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.CommonApi;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class HandShakeHandler {
    /**
     * Created lazily by getInstance; the method is synchronized so that concurrent first callers
     * all get the same object.
     */
    private static HandShakeHandler mInstance;

    public static synchronized HandShakeHandler getInstance() {
        if (mInstance == null) {
            mInstance = new HandShakeHandler();
        }
        return mInstance;
    }

    /**
     * callback may be null; then only the offline flag and the EventBus post take effect. The
     * request is enqueued, so this method returns before any callback runs.
     */
    public void handShakeWithLogin(final shakeResultCallback callback) {
        String url = AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR + "session";
        RetrofitManager.getInstance().createReq(CommonApi.class).get(url, new HashMap<>()).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                ApplicationIWOP.getInstance().setIsOffLine(false);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                // Only these two statuses mean a new login is needed. Any other non-200 status,
                // for example 500, reports isNeedLogin false and leaves the offline flag as it
                // was.
                boolean isNeedLogin = status == 401 || status == 403;
                if (isNeedLogin) {
                    EventBus.getDefault().post(new EventMsgSimple(12));
                }
                if (callback != null) {
                    callback.onCheckFailed(false, isNeedLogin);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure with no HTTP reply at all is the only path that marks the app offline.
                ApplicationIWOP.getInstance().setIsOffLine(true);
                if (callback != null) {
                    callback.onCheckFailed(true, false);
                }
            }
        });
    }

    /**
     * onSuccess follows a 200. Otherwise onCheckFailed runs, with isOffLine true only on a
     * transport failure and isNeedLogin true only for 401 or 403.
     */
    public abstract static class shakeResultCallback {
        protected abstract void onSuccess();

        protected abstract void onCheckFailed(boolean isOffLine, boolean isNeedLogin);
    }

    public abstract static class shakeResultCallback2 extends shakeResultCallback {
        protected abstract void onOffLine();

        protected abstract void onSessionFailed();

        @Override
        protected void onCheckFailed(boolean isOffLine, boolean isNeedLogin) {
            if (isOffLine) {
                onOffLine();
            } else {
                onSessionFailed();
            }
        }
    }
}
