/*
 * WebView subclass for the app's hybrid pages. It sets up the web settings and exposes a
 * JavaScript object named "command", whose postMessage parses JSON and hands it to a Plugins
 * dispatcher. Its trigger methods run window.iwop callbacks to return successes, failures,
 * progress and events to the page. A message is dispatched only when the host of the page now
 * loading, set in onPageStarted, equals the host of the URL last passed to loadUrl(url, headers).
 * After a page finishes, the client checks for window.iwop and injects the bundled iwop.js asset
 * if it is missing. Only the two-argument constructor installs the client, settings and bridge.
 */
package com.dravibex.iwop.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.handler.TextHoldHandler;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.iwop.plugins.Plugins;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class X5WebView extends WebView {

    /**
     * Null until setPlugin is called; while null, postMessage drops every message.
     */
    private Plugins mPlugins;

    // The bridge serves only pages on the host of the address that the app itself loads.
    private volatile String mAppHost, mPageHost;

    /**
     * Sets only the background colour: no client, settings or bridge, so neither host tracking nor
     * the "command" object exist on views built this way.
     */
    public X5WebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    //这里编码中我们得处理绑定js-android----
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public X5WebView(Context context, AttributeSet attrs) {
        // The x5Client must be set so onPageStarted records mPageHost; without it mPageHost stays
        // null and postMessage never dispatches.
        super(context, attrs);
        setWebViewClient(new x5Client());
        initWebViewSettings();
        // Clears the cache, including disk files, plus form data and history, so each view built
        // this way starts without data left by earlier pages.
        clearCache(true);
        clearFormData();
        clearHistory();
        getView().setClickable(true);
        // Exposed to page scripts as window.command; only methods marked @JavascriptInterface can
        // be called from JavaScript.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String jsonStr) {
                try {
                    // Malformed JSON throws here, is logged with the raw text and is never
                    // dispatched.
                    JSONObject jObj = new JSONObject(jsonStr);
                    // Example: loading a URL on host A sets mAppHost to A; if the view then starts
                    // a page on host B, mPageHost becomes B and messages are ignored until a page
                    // on A starts again.
                    if (mPlugins != null && mAppHost != null && mAppHost.equals(mPageHost)) {
                        mPlugins.exec(jObj);
                    }
                } catch (JSONException e) {
                    Logger.e(1, "X5WebView: postMessage:" + jsonStr);
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public String toString() {
                return "[object Command]";
            }

            @JavascriptInterface
            public void inject() {
                Logger.i(1, "inject");
                final String js = new TextHoldHandler(getContext()).getStringFromAssets("www/IWOP/iwop.js");
                X5WebView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript("console.log(\"3119\")", null);

                        // Unlike injectJS, this path does not call window.iwopOnReady after the
                        // script has run.
                        evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Logger.i(1, "onrec:" + value);
                            }
                        });
                    }
                });
            }
        }, "command");
        Logger.i(1, "init end");
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // The host is recorded before the load starts, so it is already set when onPageStarted
        // fills in the page host. A URL with no host gives null, which disables dispatch.
        mAppHost = Uri.parse(url).getHost();
        super.loadUrl(url, headers);
    }

    public void setPlugin(Plugins plugins) {
        this.mPlugins = plugins;
    }

    /**
     * JavaScript must be enabled for both the bridge and the script injection; the later settings
     * control storage, zoom, windows and caching.
     */
    private void initWebViewSettings() {
        getX5WebViewExtension();
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);


        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets no practical upper limit on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // HTTPS pages are not allowed to load HTTP subresources.
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private OnTitleGetListener mTitleListener;

    /**
     * Stores the listener in the outer field that PageChromeClient reads, and installs a new
     * chrome client on every call.
     */
    public void setPageChromeClient(OnTitleGetListener listener) {
        mTitleListener = listener;
        PageChromeClient chromeClient = new PageChromeClient();
        setWebChromeClient(chromeClient);
    }


    /**
     * Runs iwop.js, then calls window.iwopOnReady, if the page defines it, from the result
     * callback so the hook runs after the script. The console log below is queued at once and does
     * not wait for the script.
     */
    private void injectJS(final WebView webView, String url) {
        String js = new TextHoldHandler(webView.getContext()).getStringFromAssets("www/IWOP/iwop.js");
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String preAction = "window.iwopOnReady && window.iwopOnReady.call(window)";
                webView.evaluateJavascript(preAction, null);
            }
        });
        webView.evaluateJavascript("console.log(\"JS injected by Android,viva la vida\")", null);
    }


    public interface OnTitleGetListener {
        void onTitleGet(String title);
    }

    /**
     * Shared no-op callback for the trigger methods; results of those scripts are ignored.
     */
    ValueCallback<String> mValueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
        }
    };


    /**
     * The format string comes from R.string.js_progress and gets reqId, progress, total and
     * total*progress. For example, progress 0.5 and total 2000 give "2000" and "1000.0", since a
     * float times a long is a float.
     */
    public void triggerProgress(String reqId, float progress, long total) {
        String progressStatement = String.format(getContext().getString(R.string.js_progress),
                reqId, progress, String.valueOf(total), String.valueOf(total * progress));
        evaluateJavascript(progressStatement, mValueCallback);
    }

    public void triggerEvent(String eventName, String data) {
        // data is inserted unquoted as a JavaScript expression, so it must already be valid JS
        // such as JSON text; eventName goes inside single quotes.
        String eventStatement = String.format("window.iwop&&window.iwop.triggerEvent('%s', %s)", eventName, data);
        Logger.i(1, "trigger event:" + eventName + "-->" + eventStatement);
        evaluateJavascript(eventStatement, mValueCallback);
    }


    /**
     * A null resStr gives the one-argument call; otherwise resStr is inserted unquoted, as JSON
     * text such as {"a":1}.
     */
    public void triggerSuccess(String callbackId, String resStr) {
        String successStatement;
        if (resStr == null) {
            successStatement = String.format("window.iwop&&window.iwop.triggerSuccess('%s')", callbackId);
        } else {
            successStatement = String.format("window.iwop&&window.iwop.triggerSuccess('%s', %s)", callbackId, resStr);
        }
        Logger.i(1, "trigger success:" + callbackId + "-->" + successStatement);
        this.evaluateJavascript(successStatement, mValueCallback);
    }

    /**
     * A null object maps to the one-argument triggerSuccess form.
     */
    public void triggerSuccess(String callbackId, JSONObject resObj) {
        triggerSuccess(callbackId, resObj == null ? null : resObj.toString());
    }

    /**
     * A null bean is replaced by a default WebCallbackBean, whose getters then supply the error
     * fields.
     */
    public void triggerFail(String callbackId, WebCallbackBean callbackBean) {
        if (callbackBean == null) {
            callbackBean = new WebCallbackBean();
        }
        String failStr = formatFailJSStr(callbackId, callbackBean.getErrorCode(),
                callbackBean.getErrorDetails(), callbackBean.getRes());
        Logger.i(1, "trigger fail:" + callbackId + "-->" + failStr);
        this.evaluateJavascript(failStr, mValueCallback);
    }

    public void triggerFail(String callbackId, String errorKey, String errorDetails) {
        String failStr = formatFailJSStr(callbackId, errorKey, errorDetails, null);
        Logger.i(1, "trigger fail:" + callbackId + "-->" + failStr);
        this.evaluateJavascript(failStr, mValueCallback);
    }


    /**
     * A null errorKey gives (id). A null errorDetails gives (id, key) when resJson is null or
     * "{}", and otherwise (id, key, [], resJson as a quoted string). Details that do not start
     * with "[" are wrapped: "timeout" becomes ["timeout"]. resJson is always passed as a JS string
     * literal, not as an object.
     */
    private String formatFailJSStr(String callbackId, String errorKey, String errorDetails, String resJson) {
        if (errorKey == null) {
            return String.format("window.iwop&&window.iwop.triggerFail('%s')", callbackId);
        } else {
            if (errorDetails == null) {
                if (resJson == null || resJson.equals("{}")) {
                    return String.format("window.iwop&&window.iwop.triggerFail('%s', '%s')", callbackId, errorKey);
                } else {
                    return String.format("window.iwop&&window.iwop.triggerFail('%s', '%s', %s, %s)", callbackId, errorKey, "[]", JSONObject.quote(resJson));
                }
            } else {
                if (!errorDetails.startsWith("[")) {
                    JSONArray array = new JSONArray();
                    array.put(errorDetails);
                    errorDetails = array.toString();
                }
                if (resJson == null || resJson.equals("{}")) {
                    return String.format("window.iwop&&window.iwop.triggerFail('%s', '%s', %s)", callbackId, errorKey, errorDetails);
                } else {
                    return String.format("window.iwop&&window.iwop.triggerFail('%s', '%s', %s, %s)", callbackId, errorKey, errorDetails, JSONObject.quote(resJson));
                }
            }
        }
    }


    /**
     * Forwards each received page title to the listener from setPageChromeClient, if one is set.
     */
    public class PageChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            if (mTitleListener != null) {
                mTitleListener.onTitleGet(s);
            }
        }

    }

    /**
     * mIsIwopChecking keeps one check in flight: a page-finished event that arrives while the
     * previous check awaits its result is skipped, even for another URL.
     */
    private class x5Client extends WebViewClient {
        private boolean mIsIwopChecking = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Logger.i(1, "shouldOverrideUrlLoading:" + s);
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            Logger.i(1, "receivedError:", i, s, s1);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            Logger.i(1, "onReceivedError", webResourceError.getDescription());
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Logger.i(1, "error:");
            // Refuse pages whose certificate could not be verified
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated on every page start, including navigations within the view, so the bridge
            // check follows whatever page is loading now.
            Logger.i(1, "onPageStarted:" + url);
            mPageHost = Uri.parse(url).getHost();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView webView, final String url) {
            super.onPageFinished(webView, url);
            Logger.i(1, "pageFinished:" + url);
            if (mIsIwopChecking){
                return;
            }
            mIsIwopChecking = true;
            Logger.i(33,"check iwop");
            // "!(window.iwop)" gives the string "true" when iwop is missing, and only that exact
            // result triggers injection.
            webView.evaluateJavascript("!(window.iwop)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    mIsIwopChecking = false;
                    if (s.equals("true")){
                        Logger.i(1, "no iwop on finished,so inject JS:"+url);
                        injectJS(webView,url);
                    }else{
                        Logger.i(33,"check iwop on finished,not null");
                    }
                }
            });

        }
    }
}
