/*
 * Application entry point that keeps itself in a static field and, in onCreate, starts the app's
 * shared services in order: preferences, HTTP, push, page lifecycle tracking, analytics, the X5
 * web core, the image picker, the SLS log client and the video SDKs. Other code reaches them
 * through getInstance, getContext and the getters here, so they can be used only after onCreate
 * has run. Offline state, the push handler and the log client are instance fields. URL settings
 * are passed through to AppSettingManager. A flag makes network receiver registration happen once.
 */
package com.dravibex.iwop;

import android.content.Context;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.generallibrary.base.ApplicationBase;
import com.generallibrary.base.DifDefine;
import com.generallibrary.utils.Logger;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.hikvision.sdk.VMSNetSDK;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.ProductChecker;
import com.dravibex.iwop.handler.MobInitHandler;
import com.dravibex.iwop.handler.PageTaskHandler;
import com.dravibex.iwop.handler.UmengPushHandler;
import com.dravibex.iwop.image_selector.impl.BoxingGlideLoader;
import com.dravibex.iwop.image_selector.impl.BoxingUcrop;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.net.HttpHandler;
import com.dravibex.iwop.net.NetworkReceiver;
import com.dravibex.iwop.utils.SharedPreferencesUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.IUmengRegisterCallback;

import java.util.HashMap;

public class ApplicationIWOP extends ApplicationBase {
    /**
     * Set in onCreate. getContext dereferences it, so calling getContext before onCreate throws
     * NullPointerException.
     */
    public static ApplicationIWOP mInstance;
    /**
     * mIsOffLine is reset to true on each launch until setIsOffLine changes it. mIsRegisted
     * records whether the network receiver has been registered.
     */
    private boolean mIsOffLine, mIsRegisted;
    private LOGClient mLOGClient;
    /**
     * 设备推送 服务句柄
     */
    private UmengPushHandler mUmengPushHandler;

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public static ApplicationIWOP getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.line("程序启动", "0000");
        mIsOffLine = true;
        // This must come before SharedPreferencesUtils.init, because that line reaches the context
        // through getContext(), which reads mInstance.
        mInstance = this;
        setLibDebug(BuildConfig.IS_DEBUG);
        SharedPreferencesUtils.init(getContext());
        HttpHandler.initInstance(this);
        // 注册友盟推送
        mUmengPushHandler = new UmengPushHandler(this);
        // Registers the PageTaskHandler singleton, which then gets lifecycle callbacks for every
        // activity created after this point.
        registerActivityLifecycleCallbacks(PageTaskHandler.getInstance());
        // 注册极光分析
        JAnalyticsInterface.init(getApplicationContext());
        //关闭统计SDK调试模式
        JAnalyticsInterface.setDebugMode(false);
        // 设置crash时自动上报
        JAnalyticsInterface.initCrashHandler(getApplicationContext());
        initX5WebView();
        initBoxing();
        setupSLSClient();
        //初始化设备服务
        if (!ProductChecker.isCrPlatform()) {
            MobInitHandler.initMob(this);//mob初始化
            MobInitHandler.initPlatforms(this);//初始化平台
        }
        // The video SDKs are set up last. MCRSDK printing is switched on with level 1 right after
        // its init.
        MCRSDK.init();
        RtspClient.initLib();
        // 开启日志输出
        MCRSDK.setPrint(1, null);
        // 初始化，传入应用上下文
        VMSNetSDK.init(this);
        HikVideoPlayerFactory.initLib(null, true);

    }

    /**
     * 注册一次广播，避免多次注册
     */
    public void registerNetWorkReceiver() {
        // The flag is set only after registerReceiver returns, so if registration throws, a later
        // call tries again.
        if (mIsRegisted) {
            return;
        }
        NetworkReceiver.registerReceiver(mInstance);
        mIsRegisted = true;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters with this instance, the same object that registerNetWorkReceiver passed as
        // mInstance.
        NetworkReceiver.unregisterReceiver(this);
    }

    /**
     * 设置 是否开启 lib相关信息输出
     *
     * @param isDebug boolean debug
     */
    public void setLibDebug(boolean isDebug) {
        // Writes a static flag in the general library, so the setting applies to library output
        // across the whole process. onCreate passes BuildConfig.IS_DEBUG.
        DifDefine.mIsDebug = isDebug;
    }

    /**
     * 初始化和更新Url
     */
    public void updateUrls() {
        // Passes through to the AppSettingManager singleton. getUrlBean reads the result back from
        // the same object.
        AppSettingManager.getInstance().updateUrls();
    }

    /**
     * 返回 url信息文件
     *
     * @return UrlBean 返回urlbean对象
     */
    public UrlBean getUrlBean() {
        return AppSettingManager.getInstance().getUrlInfo();
    }

    /**
     * x5内核优化加载，初始化操作。
     */
    private void initX5WebView() {
        //x5内核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        // The settings map is given to QbSdk before the environment is initialised below, so the
        // speedy class loader option is already set for that call.
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //初始化X5
                Logger.i(1, "x5: onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 初始化 相册选择器
     */
    private void initBoxing() {
        IBoxingMediaLoader loader = new BoxingGlideLoader();
        // The Glide-backed loader supplies media to the picker and BoxingUcrop handles cropping.
        // Both register on library singletons, once at startup.
        BoxingMediaLoader.getInstance().init(loader);
        BoxingCrop.getInstance().init(new BoxingUcrop());
    }

    /**
     * 设置离线状态
     *
     * @param isOffLine boolean isOffLine
     */
    public void setIsOffLine(boolean isOffLine) {
        mIsOffLine = isOffLine;
    }

    /**
     * Reflects the last setIsOffLine call. It is true from startup until something changes it.
     */
    public boolean isOffLine() {
        return mIsOffLine;
    }

    /**
     * 获取阿里云日志服务对象
     *
     * @return LOGClient SLS操作对象
     */
    public LOGClient getSLSClient() {
        return mLOGClient;
    }

    /**
     * 初始化 阿里云日志服务SLS对象
     */
    private void setupSLSClient() {
        // The access key, secret key and endpoint come from string resources and are wrapped in a
        // plain-text credential provider.
        String AK = getString(R.string.sls_ak);
        String SK = getString(R.string.sls_sk);
        String endpoint = getString(R.string.sls_endpoint);
        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(AK, SK);
        // The SDK's own logging is turned off before the client is built.
        SLSLog.disableLog();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // Responses may be cached, and uploads may use either mobile data or Wi-Fi.
        conf.setCachable(true);
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
        // Kept for getSLSClient. Callers get null if they ask before onCreate has run
        // setupSLSClient.
        mLOGClient = new LOGClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * 推送服务注册
     *
     * @param callback 注册 回调接口
     */
    public void registerPushService(IUmengRegisterCallback callback) {
        // Uses the handler without a null check, so this must only run after onCreate.
        mUmengPushHandler.registerPushService(callback);
        mUmengPushHandler.getDeviceId();
    }

    /**
     * 返回 推送服务 设备ID
     *
     * @return String 返回 推送设备Id
     */
    public String getUmengDeviceId() {
        // The handler is null before onCreate creates it. After that, the handler's device id is
        // returned.
        if (mUmengPushHandler == null) {
            return null;
        }
        return mUmengPushHandler.getDeviceId();
    }

    /**
     * 更新租户标签
     *
     * @param tags 租户ID信息
     */
    public void updateTenantTag(String[] tags) {
        // Like registerPushService, this assumes onCreate has already created the push handler.
        mUmengPushHandler.updateTenantTags(tags);
    }

}
