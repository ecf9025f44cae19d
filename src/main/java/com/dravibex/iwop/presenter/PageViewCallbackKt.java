/*
 * Declares callbacks keyed by a callback id that report success as a JSON object or string,
 * failure as an error key and detail or a bean, compressed media results, and named events.
 */
package com.dravibex.iwop.presenter;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.dravibex.iwop.models.WebCallbackBean;

import org.json.JSONObject;

import java.util.List;

public interface PageViewCallbackKt {
    void triggerSuccess(String callbackId, JSONObject res);

    void triggerSuccess(String callbackId, String resStr);

    void triggerFail(String callbackId, String errorKey, String errorDetail);

    void triggerFail(String callbackId, WebCallbackBean callbackBean);

    void onBoxingResultCompressed(String callbackId, List<BaseMedia> medias);

    void triggerEvent(String cmdName, String msg);
}
