/*
 * Hosts an X5WebView web app and bridges native features to its script calls, each answered by
 * callback id. initVar builds the presenters around one shared ViewCallback and reads the intent
 * extras. initView sets up the title bar, WebView plugins and progress view, and loadData starts
 * the checks. Those checks run in order: tenant comparison, PageCheckPresenter.checkUrl,
 * onUrlValidate, checkWeb, onWebCheckSuccess, handshake and loadWeb. Script requests enter through
 * PluginCallback and mostly go to PagePresenter or BlePresenter. Replies return to the page
 * through triggerWebSuccess/triggerWebFail, either directly, via ViewCallback, via
 * onActivityResult and PageActivityResultHandler, or via EventBus events received between onStart
 * and onStop.
 */
package com.dravibex.iwop.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.bilibili.boxing.model.entity.BaseMedia
import com.generallibrary.utils.DifSystemUtils
import com.generallibrary.utils.DifWindowUtils
import com.generallibrary.utils.Logger
import com.dravibex.iwop.CommonDefine
import com.dravibex.iwop.Camera.CameraActivity
import com.dravibex.iwop.Camera.audio.AudioRecordPressFragment
import com.dravibex.iwop.R
import com.dravibex.iwop.fragment.AudioRecordFragmentListener
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.general.EventMsgSimple
import com.dravibex.iwop.general.EventMsgWebGo
import com.dravibex.iwop.general.EventProgress
import com.dravibex.iwop.general.EventWebCall
import com.dravibex.iwop.general.LogAble
import com.dravibex.iwop.general.UploadHandler
import com.dravibex.iwop.general.UserManager
import com.dravibex.iwop.general.X5WebView
import com.dravibex.iwop.handler.LogCreator
import com.dravibex.iwop.handler.PageActivityResultHandler
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.models.NotifyBean
import com.dravibex.iwop.models.NotifyExtraBean
import com.dravibex.iwop.models.NotifyGroupBean
import com.dravibex.iwop.models.WebCallbackBean
import com.dravibex.iwop.plugins.Plugins
import com.dravibex.iwop.presenter.BlePresenter
import com.dravibex.iwop.presenter.HandShakeHandler
import com.dravibex.iwop.presenter.NotifyPresenter
import com.dravibex.iwop.presenter.PageCheckPresenter
import com.dravibex.iwop.presenter.PagePresenter
import com.dravibex.iwop.presenter.PageViewCallbackKt
import com.dravibex.iwop.widget.ImgSelectorWindow
import com.dravibex.iwop.widget.PageProgressManager
import com.dravibex.iwop.widget.TitlePage
import com.dravibex.iwop.widget.TitlePageConfig
import com.dravibex.zxing_library.activity.CaptureActivity

import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PageActivity : AppBaseActivity(), AudioRecordFragmentListener, LogAble {

    /**
     * Routes activity results by request code to a PageResultCallback; it also keeps the callback
     * id of a pending scan, set in scanCode.
     */
    private lateinit var mActivityResultHandler: PageActivityResultHandler
    /**
     * Written in onStop and read in onResume, so a return from app-level background triggers a new
     * handshake.
     */
    private var mIsInBackground: Boolean = false

    private lateinit var mBlePresenter: BlePresenter

    private lateinit var mPageCheckPresenter: PageCheckPresenter

    private lateinit var mNotifyPresenter: NotifyPresenter

    /**
     * Tenant requested by the intent; -1 when the extra is absent, and only positive values are
     * compared with the user's tenant in loadData.
     */
    private var mTenantIdToChange = 0L

    /**
     * Built once by showDialogTenant and shown again on later retries instead of creating a second
     * dialog.
     */
    private var mDialogTenant: AlertDialog? = null

    private lateinit var mPm: PageProgressManager
    private lateinit var mImgSelectorWindow: ImgSelectorWindow

    internal lateinit var mPresenter: PagePresenter
    internal lateinit var mTitleBar: TitlePage
    private var mWebBox: View? = null
    internal lateinit var mWebView: X5WebView
    /**
     * Written by onUrlValidate only when a non-null SSO URL arrives, so an earlier value survives
     * a null one.
     */
    private var mSSOUrl: String? = null
    /**
     * Starts as the intent URL and is replaced by the URL that validation returns and by loadWeb,
     * so later retries use the latest value.
     */
    internal var mUrl: String? = null

    /**
     * Reads the declared layout height of the title bar, not its measured height, so it reflects
     * the layout file value at initView time.
     */
    private val titleHeight: Int
        get() {
            val lpTitle = mTitleBar.layoutParams
            return lpTitle.height
        }

    /**
     * Timers and WebView state resume here to pair with the pause in onPause; the notification
     * badge is refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        mWebView.resumeTimers()
        mWebView.onResume()
        Logger.i(1, "mIsInBackground", mIsInBackground)
        // mIsInBackground is true only if the whole app was not in the foreground at the last
        // onStop, so covering this page with another screen of the app does not cause a handshake.
        if (mIsInBackground) {
            //come from background
            HandShakeHandler.getInstance().handShakeWithLogin(null)
        }
        mNotifyPresenter.refreshNotifyGroup()
    }

    override fun onStart() {
        super.onStart()
        // Subscribing only while started means the non-sticky handlers miss events posted while
        // stopped; a sticky EventWebCall posted then is delivered on the next register.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        mWebView.pauseTimers()
        mWebView.onPause()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Decided after unregistering, from whether any part of the app is still in the
        // foreground.
        mIsInBackground = !DifSystemUtils.isRunningForeground()
        Logger.i(1, "onActivityStop,background:" + mIsInBackground)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i(1, "onDestroy")

        // Clears the current app id that initVar and onUrlValidate set, so it does not leak to the
        // next screen.
        AppSettingManager.getInstance().currentApp = null


        // The WebView is emptied and detached from its parent before destroy is called.
        mWebView.removeAllViews()
        val group = mWebView.parent as ViewGroup
        group.removeView(mWebView)
        mWebView.destroy()

        // The receiver was registered by openBluetoothAdapter; closing with a null id sends no
        // reply to the page.
        mBlePresenter.unregisterBroadcastReceiver(mContext)

        mBlePresenter.closeBluetoothAdapter(null)


    }

    @Subscribe
    fun onMsgEvent(event: EventMsgWebGo) {
        Logger.i(1, "params get:" + event)

    }

    /**
     * Status 13 refreshes the unread badge and 12 asks for login; any other status is ignored.
     */
    @Subscribe
    fun onEvent(event: EventMsgSimple) {
        when (event.status) {
            13 -> mNotifyPresenter.refreshNotifyGroup()
            12 -> showNeedLoginDialog()
        }
    }

    @Subscribe(sticky = true)
    fun onMsgEventWebCallSticky(event: EventWebCall) {
        // A normal post reaches onMsgEventWebCall too, so only the stored sticky event is handled here.
        if (!EventBus.getDefault().removeStickyEvent(event)) return
        if (event.isSuccess) {
            triggerWebSuccess(event.callbackId, event.msg)
        } else {
            triggerWebFail(event.callbackId, event.msg, null)
        }
    }

    @Subscribe
    fun onMsgEventWebCall(event: EventWebCall) {
        if (event.isSuccess) {
            triggerWebSuccess(event.callbackId, event.msg)
        } else {
            triggerWebFail(event.callbackId, event.msg, null)
        }
    }

    /**
     * Forwards upload or download progress to the page callback with the same id.
     */
    @Subscribe
    fun onMsgEventWebProgress(event: EventProgress) {
        mWebView.triggerProgress(event.callbackId, event.progress, event.total)
    }


    override fun isDispatchForInput(): Boolean {
        return true
    }

    /**
     * Back navigates the web history first; the activity handles back only once the page has no
     * history left. onSlideBack applies the same rule to the swipe gesture.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        }else{
            super.onBackPressed()
        }

    }

    override fun onSlideBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onSlideBack()
        }
    }

    /**
     * One ViewCallback instance is shared by PagePresenter, PageCheckPresenter and BlePresenter,
     * so all their results reach the same trigger methods.
     */
    override fun initVar() {
        val viewCallback = ViewCallback()
        mPresenter = PagePresenter.create(viewCallback)
        mPageCheckPresenter = PageCheckPresenter.create(viewCallback)
        mBlePresenter = BlePresenter.create(viewCallback)
        // Stored even when null; onUrlValidate later replaces a null current app with "default".
        val appId = intent.getStringExtra("appId")
        AppSettingManager.getInstance().currentApp = appId
        // A missing extra gives -1, which converts to -1L and turns off the tenant comparison in
        // loadData.
        val tenantId = intent.getIntExtra("tenantId", -1)
        mTenantIdToChange = tenantId.toLong()
        mNotifyPresenter = NotifyPresenter.create(mContext, NotifyViewCallback())
        mActivityResultHandler = PageActivityResultHandler.create()

        statusHandler.initNormalStatusBar(window)

    }

    /**
     * Needs mPresenter from initVar, because syncCookie2 is called here before any page loads.
     */
    override fun initView() {
        Logger.i(1, "onCreate!")
        setContentView(R.layout.activity_general_page)

        mTitleBar = findViewById(R.id.titleBar)
        mTitleBar.setTitle("")
        mTitleBar.setFit(true)
        mTitleBar.setOnNavigationBtnClickListener(object : TitlePage.OnNavigationBtnClickListener{
            override fun onBackClick(v: View) {
                this@PageActivity.onBackPressed()
            }

            override fun onNotifyClick(v: View) {
                NotifyGroupActivity.actionStart(this@PageActivity.mContext)
            }

            override fun onCloseClick(v: View) {
                finish()
            }
        })
        // The title bar reports its area height and the shadow spacer in the web box takes that
        // height, keeping web content below the title.
        mTitleBar.setOnStatusChangeListener(object :TitlePage.OnNavigationStatusChangeListener{
            override fun onAreaHeightChange(v: View, height: Int) {
                resizeWebBox(v,height)
            }
        })
        mUrl = intent.getStringExtra("url")
        // With no "url" extra, the page falls back to a fixed offline index.html under external
        // storage.
        if (mUrl == null) {
            mUrl = "file://" + Environment.getExternalStorageDirectory().path + "/demo/test.app.example/app-itask-offline/index.html"

            Logger.i(1, "url:" + mUrl!!)
        }
        mWebBox = findViewById(R.id.web_box)
        // Runs after mTitleBar and mWebBox are found, because it reads the title height and
        // resizes the spacer inside the web box.
        fitWebViewTop()
        mWebView = findViewById(R.id.forum_context)
        // Script bridge calls from the page arrive in PluginCallback through this Plugins
        // instance.
        val pl = Plugins(mContext,PluginCallback())
        mWebView.setPlugin(pl)
        mPresenter.syncCookie2(mContext, mUrl)
        Logger.i(1, "url:" + mUrl!!)
        val title = intent.getStringExtra("title")

        // A title from the intent wins; otherwise the page's own title is copied to the bar
        // whenever the chrome client reports one.
        if (!title.isNullOrEmpty()) {
            mTitleBar.setTitle(title)
        } else {
            mWebView.setPageChromeClient(object : X5WebView.OnTitleGetListener {

                override fun onTitleGet(pageTitle: String) {
                    run {
                        mTitleBar.setTitle(pageTitle)
                    }
                }
            })
        }
        val view = mWebView.view
        view.overScrollMode = View.OVER_SCROLL_ALWAYS


        val rootBox = findViewById<FrameLayout>(R.id.f_layout_progress_box)
        // Clicking the error state reruns loadData, so a retry repeats the tenant check as well as
        // the URL checks.
        mPm = PageProgressManager.create(mContext, rootBox).setUp("评论")
        mPm.setErrorClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                loadData()
            }
        })
        mImgSelectorWindow = ImgSelectorWindow(mContext)
    }

    override fun initListener() {

    }

    /**
     * For example, with intent tenant 5 and user tenant 3 the tenant dialog is shown and nothing
     * loads; with tenant 3, or any value of 0 or below, checkUrl starts at once.
     */
    override fun loadData() {
        LogGo("onLoadData,Tenant",mTenantIdToChange.toString()).save()
        if (mTenantIdToChange > 0 && mTenantIdToChange != UserManager.getInstance().user.mTenantId) {
            //租户信息不一致
            LogGo("need checkout tenant").save()
            showDialogTenant()
            return
        }
        mPageCheckPresenter.checkUrl(mContext,mUrl,mTenantIdToChange)

    }

    /**
     * The dialog cannot be cancelled, so the user must choose: confirm runs checkoutTenant, which
     * answers in ViewCallback.onTenantChecked; cancel finishes the activity.
     */
    private fun showDialogTenant() {
        if (mDialogTenant != null) {
            mDialogTenant?.show()
            return
        }

        mDialogTenant = AlertDialog.Builder(mContext)
                .setTitle("需要切换租户")
                .setMessage("需要切换租户")
                .setCancelable(false)
                .setPositiveButton("好的", { _, _ ->
                    mPageCheckPresenter.checkoutTenant(mTenantIdToChange)
                })
                .setNegativeButton("取消", { _, _ -> finish() })
                .create()
        mDialogTenant?.show()

    }

    /**
     * Sets the initial spacer height from the declared title height; resizeWebBox later replaces
     * it with the height the title bar reports.
     */
    private fun fitWebViewTop() {
        val boxShadow = mWebBox!!.findViewById<View>(R.id.title_shadow)
        val height = titleHeight
        val lp = boxShadow.layoutParams
        lp.height = height
        boxShadow.setLayoutParams(lp)
    }

    private fun resizeWebBox(v: View,areaTop:Int) {
        val boxShadow = mWebBox!!.findViewById<View>(R.id.title_shadow)
        val lp = boxShadow.layoutParams
        lp.height = areaTop
        boxShadow.setLayoutParams(lp)
    }

    /**
     * Cookies are synced for the final URL before loading, and the three headers are passed with
     * this load request.
     */
    internal fun loadWeb(url: String) {
        mUrl = url
        mPresenter.syncCookie2(mContext, mUrl)
        val map = HashMap<String, String>()
        map.put("content-type", "application/json")
        map.put("accept", "application/json")
        map.put("x-client-mobile", "true")
        mWebView.loadUrl(mUrl, map)
    }

    override fun handleMessage(msg: Message) {

    }

    /**
     * Only the audio path goes to the page, converted to JSON by pathToJSON; the thumbnail path is
     * only logged.
     */
    override fun onAudioPathGet(callbackId: String, path: String, thumbnailPath: String) {
        Logger.i(1, "path", path, "thumbnail", thumbnailPath)
        triggerWebSuccess(callbackId, mPresenter.pathToJSON(path))
    }

    override fun onAudioCancel(callbackId: String, msg: String) {
        this.triggerWebFail(callbackId, msg, null)
    }

    /**
     * Creates an app_check log entry from the given strings; callers chain save() to keep it.
     */
    override fun LogGo(vararg args: String): LogCreator.LogHolder {
        return LogCreator.log(LogCreator.TYPE.app_check,*args).I()
    }

    /**
     * 拍照、图片选择器
     */
    private fun showAttachmentsWindow(callbackId: String, limitArr: List<String>?, params: String) {
        // The selector window is one shared instance, so each call replaces its allowed types and
        // all listeners, binding them to this callbackId.
        Logger.i(1, "params:" + params)
        mImgSelectorWindow.setTypes(limitArr)
        mImgSelectorWindow.setOnChannelListener(object : ImgSelectorWindow.OnChannelSelectedListener {


            override fun onRecord() {
                // The "fg" tag keeps a single recorder fragment; if one already exists, nothing is
                // added and this callbackId is not handed to it.
                var fragment: Fragment? = supportFragmentManager.findFragmentByTag("fg")
                if (fragment == null) {
                    fragment = AudioRecordPressFragment.newInstance(callbackId)
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fg_box, fragment, "fg")
                            .addToBackStack(null)
                            .show(fragment)
                            .commit()
                }
            }

            override fun onTakePhotoGo() {
                //打开照相服务
                CameraActivity.actionStart(this@PageActivity, callbackId, params)
            }

            override fun onGalleryGo() {
                // The gallery result returns through onActivityResult, goes to
                // compressBoxingResult and reaches the page via onBoxingResultCompressed.
                mPresenter.goBoxing(mContext, callbackId, params)
            }
        })
        mImgSelectorWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {


            override fun onDismiss() {//无法选择
                // When the window closes without any channel chosen, the page gets a failure with
                // null keys; the reset makes the next show start clean.
                if (!mImgSelectorWindow.IsGoNext()) {
                    triggerWebFail(callbackId, null, null)
                    Logger.i(1, "trigger failed!")
                }

                mImgSelectorWindow.resetNextState()
            }
        })
        mImgSelectorWindow.show()
    }

    /**
     * 相册、拍照选择器
     * @param callbackId
     */
    private fun showWindow(callbackId: String, params: String) {
        // Same flow as showAttachmentsWindow, but the allowed types are fixed to album and camera.
        Logger.i(1, "params:" + params)
        val limitList = ArrayList<String>()
        limitList.add("album")
        limitList.add("camera")
        mImgSelectorWindow.setTypes(limitList)
        mImgSelectorWindow.setOnChannelListener(object : ImgSelectorWindow.OnChannelSelectedListener {


            override fun onRecord() {
                var fragment: Fragment? = supportFragmentManager.findFragmentByTag("fg")
                if (fragment == null) {
                    fragment = AudioRecordPressFragment.newInstance(callbackId)
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fg_box, fragment, "fg")
                            .addToBackStack(null)
                            .show(fragment)
                            .commit()
                }
            }

            override fun onTakePhotoGo() {
                //打开照相服务
                CameraActivity.actionStart(this@PageActivity, callbackId, params)
            }

            override fun onGalleryGo() {
                mPresenter.goBoxing(mContext, callbackId, params)
            }
        })
        mImgSelectorWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {


            override fun onDismiss() {//无法选择
                if (!mImgSelectorWindow.IsGoNext()) {
                    triggerWebFail(callbackId, null, null)
                    Logger.i(1, "trigger failed!")
                }

                mImgSelectorWindow.resetNextState()
            }
        })
        mImgSelectorWindow.show()
    }

    /**
     * Each trigger method posts to the UI thread, so presenters, EventBus handlers and result
     * callbacks can call it from any thread.
     */
    fun triggerWebSuccess(callbackId: String, res: JSONObject) {
        runOnUiThread { mWebView.triggerSuccess(callbackId, res) }
    }

    /**
     * Callers with no result pass null as String?, which picks this overload instead of the
     * JSONObject one.
     */
    fun triggerWebSuccess(callbackId: String, resStr: String?) {
        runOnUiThread { mWebView.triggerSuccess(callbackId, resStr) }
    }

    fun triggerWebFail(callbackId: String, errorKey: String?, errorDetail: String?) {
        runOnUiThread { mWebView.triggerFail(callbackId, errorKey, errorDetail) }

    }

    fun triggerWebFail(callbackId: String, callbackBean: WebCallbackBean?) {
        runOnUiThread { mWebView.triggerFail(callbackId, callbackBean) }
    }

    /********************************************onActivityResult  */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each route replies to the page directly, except media selection, which replies only
        // after compressBoxingResult finishes.
        super.onActivityResult(requestCode, resultCode, data)
        mActivityResultHandler.result(requestCode, resultCode, data, object : PageActivityResultHandler.PageResultCallback {


            override fun onCancel(id: String) {
                triggerWebFail(id, null, null)
            }

            override fun onPreviewEnd(id: String) {
                triggerWebSuccess(id, null as String?)
            }

            override fun onCameraTaken(id: String, medias: List<BaseMedia>) {
                val mediaJson = mPresenter.mediasToJSON(medias)
                triggerWebSuccess(id, mediaJson)
            }

            override fun onMediaSelected(id: String, medias: ArrayList<BaseMedia>, isCompress: Boolean) {
                mPresenter.compressBoxingResult(mContext, id, medias, isCompress)
            }

            override fun onScanCodeResult(id: String, result: String) {
                triggerWebSuccess(id, result)
            }

            override fun onSignUpResult(id: String, result: String) {
                triggerWebSuccess(id, result)
            }
        })
    }

    /**
     * Stateless apart from the outer activity, so the new instances made for uploads and downloads
     * act the same as the shared one.
     */
    inner class ViewCallback : PageCheckPresenter.PageCheckViewCallback,PageViewCallbackKt,UploadHandler.OnUploadListener,PagePresenter.DownloadListener {
        /**
         * Only when both the switch and the app fetch succeed does the URL check run again;
         * otherwise a toast is shown and the page stays unloaded.
         */
        override fun onTenantChecked(isSuccess: Boolean, isGetApps: Boolean) {
            LogGo("checkout tenant callback","isSuccess:" + isSuccess,"isGetApps:" + isGetApps)
            if (!isSuccess) {
                toastGo("切换租户失败,请稍后重试")
                return
            }

            if (!isGetApps) {
                toastGo("获取应用信息失败,请稍后重试")
                return
            }
            mPageCheckPresenter.checkUrl(mContext,mUrl,mTenantIdToChange)
        }

        override fun onWebCheckSuccess() {
            LogGo("onWebCheckSuccess").save()
            Logger.i(1, "webCheck success")
            mPm.setPageState(14)
            // Only onSuccess loads the page; a failed handshake leaves the progress state as set
            // here.
            HandShakeHandler.getInstance().handShakeWithLogin(object :HandShakeHandler.shakeResultCallback(){
                override fun onCheckFailed(isOffLine: Boolean, isNeedLogin: Boolean) {

                }

                override fun onSuccess() {
                    // mUrl was set by onUrlValidate before checkWeb ran, so it holds the validated
                    // URL here.
                    loadWeb(mUrl!!)
                }

            })
        }

        override fun onWebCheckFailed() {
            LogGo("onWebCheckFailed").save()
            toastGo("打开应用失败,网络错误")
            mPm.setPageState(25)
        }

        /**
         * The validated URL replaces mUrl, and ssoUrl is passed on to checkWeb.
         */
        override fun onUrlValidate(url: String, appId: String?,ssoUrl:String?) {
                Logger.i(1, "urlValidate",url,appId,ssoUrl)
            LogGo("onUrlValidate,url:$url,appId:$appId,ssoUrl:$ssoUrl").save()
            mUrl = url
            if (appId != null) {
                AppSettingManager.getInstance().currentApp = appId

            }
            // For example, an intent without appId and a null appId from validation leave
            // currentApp null, so it becomes "default".
            if (AppSettingManager.getInstance().currentApp == null) {
                AppSettingManager.getInstance().currentApp = "default"
            }

            if (ssoUrl != null) {
                mSSOUrl = ssoUrl
            }

            mPm.setPageState(10)
            mPageCheckPresenter.checkWeb(ssoUrl)
        }

        override fun onUrlCheckFailure(url: String, msg: String) {
            LogGo("onUrlInValidate,url:$url,msg:$msg").save()
            // The URL returned with the failure is kept, so a retry from the error view checks it
            // again.
            mUrl = url
            mPm.setPageState(27)
            toastGo("URL验证失败," + msg)
        }

        //region CallBack
        override fun triggerSuccess(callbackId: String, res: JSONObject) {
            triggerWebSuccess(callbackId, res)
        }

        override fun triggerSuccess(callbackId: String, resStr: String?) {
            triggerWebSuccess(callbackId, resStr)
        }

        override fun triggerFail(callbackId: String, errorKey: String?, errorDetail: String?) {
            triggerWebFail(callbackId, errorKey, errorDetail)
        }

        override fun triggerFail(callbackId: String, callbackBean: WebCallbackBean?) {
            triggerWebFail(callbackId, callbackBean)
        }

        override fun onBoxingResultCompressed(callbackId: String, medias: List<BaseMedia>) {
            triggerWebSuccess(callbackId, mPresenter.mediasToJSON(medias))
        }



        /**
         * Sends an event to the page by command name rather than answering a callback id.
         */
        override fun triggerEvent(cmdName:String,msg:String) {
            runOnUiThread { mWebView.triggerEvent(cmdName,msg) }
        }

        override fun onUploadSuccess(callbackId: String, savedKeyJSON: String) {
            triggerWebSuccess(callbackId, savedKeyJSON)
        }


        override fun onDownloadSuccess(id: String, res: String) {
            triggerWebSuccess(id,res)
        }

        override fun onDownLoadFailed(id: String, errorCode: String, errorDetails: String) {
            triggerWebFail(id,errorCode,errorDetails)
        }

        override fun inDownloadProgress(id: String, progress: Float, total: Long) {
            mWebView.triggerProgress(id, progress, total)
        }

        override fun inProgress(id: String, progress: Float, total: Long) {
            mWebView.triggerProgress(id, progress, total)
        }

        override fun onUploadFailed(callbackId: String, errorCode: String, errorTail: String) {
            triggerWebFail(callbackId, errorCode, errorTail)
        }
        //endregion

    }

    /**
     * One method per bridge command, each with the callback id to answer; most hand the work to a
     * presenter, which replies through ViewCallback.
     */
    inner class PluginCallback : Plugins.PluginCallback{
        override fun callbackFail(id: String, e: String) {
            // Every plugin failure reported here is returned under the BLE system error key, with
            // the message as detail.
            triggerWebFail(id,"ERR_MSG_BLE_SYSTEM_ERROR",e)
        }

        override fun testGo(id: String, params: String) {
            // Unbundles a fixed archive path into the "app" bundle; params is not used.
            mPresenter.bundleManager.unBundleFile(id,"iwop://temp/itask.zip","app")
        }


        override fun getSystemInfo(id: String) {
            // Passes the WebView's current width and height with the request.
            mPresenter.getSystemInfo(mContext, id, mWebView.getWidth(), mWebView.getHeight())
        }

        override fun chooseImage(id: String, sourceType: List<String>, params: String) {
            showAttachmentsWindow(id, sourceType, params)
        }

        override fun chooseAttachments(id: String, sourceType: List<String>, params: String) {
            showAttachmentsWindow(id, sourceType, params)
        }

        override fun recordAudio(callbackId: String, type: String) {
            var fragment: Fragment? = supportFragmentManager.findFragmentByTag("fg")
            if (fragment == null) {
                fragment = AudioRecordPressFragment.newInstance(callbackId)
                supportFragmentManager.beginTransaction()
                        .add(R.id.fg_box, fragment, "fg")
                        .addToBackStack(null)
                        .show(fragment)
                        .commit()
            }
        }

        override fun getImageInfo(id: String, src: String, width: Int, height: Int) {
            // The image info lookup is started on the UI thread.
            runOnUiThread { mPresenter.getImageInfo(mContext, id, src, width, height) }

        }

        override fun previewImage(id: String, urls: List<String>, thumbs: List<String>, current: String) {
            mPresenter.getPreview(mContext, id, urls, thumbs, current)
        }

        override fun showHikVision(id: String, address: String, port: Int, username: String, password: String) {
            mPresenter.showHikVision(mContext, id, address, port, username, password)
        }

        override fun showHikVisionV2(id: String, orgId: Long) {
            HikPlayV2Activity.actionStart(mContext,orgId)
        }

        override fun scanCode(id: String) {
            val bundle = Bundle()
            bundle.putString("callback", id)
            // The Bundle goes in as the options argument, and the id is stored on the result
            // handler so onScanCodeResult can reply to this callback.
            this@PageActivity.startActivityForResult(
                    Intent(mContext, CaptureActivity::class.java)
                    , PageActivityResultHandler.REQUEST_SCAN, bundle)
            mActivityResultHandler.callbackIdScan = id
        }

        override fun uploadFile(id: String, params: JSONObject) {
            // Each upload gets a new ViewCallback as its listener.
            mPresenter.upLoad(id,params, ViewCallback())
        }

        override fun saveFile(id: String, path: String) {
            mPresenter.saveFile(id, path)
        }

        override fun downloadFile(id: String, url: String) {
            mPresenter.download(mContext,id,url, ViewCallback())
        }

        override fun getSavedFileList(id: String) {
            mPresenter.getSavedFiles(id)
        }

        override fun removeSavedFile(id: String, url: String) {
            mPresenter.removeSavedFile(id, url)
        }

        override fun unBundleFile(id: String, filePath: String, bundleName: String) {
            mPresenter.unBundleFile(id, filePath, bundleName)
        }

        override fun getBundleList(id: String) {
            mPresenter.getBundleList(id)
        }

        override fun removeBundle(id: String, bundlePath: String) {
            mPresenter.removeBundle(id, bundlePath)
        }

        override fun getFileInfo(id: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
            mPresenter.getFileInfo(id, filePath, digestAlgorithm, isReturnContent)
        }

        override fun getFileInfoInBundle(id: String, bundlePath: String, filePath: String, digestAlgorithm: String, isReturnContent: Boolean) {
            mPresenter.getFileInfoInBundle(id, bundlePath, filePath, digestAlgorithm, isReturnContent)
        }

        override fun openDocument(id: String, filePath: String) {
            val file = PagePresenter.toFile(filePath)
            // For example, "Report.PDF" becomes "pdf" and maps to a MIME type; a missing path, a
            // non-file path or an unknown extension fails with the path as detail.
            if (file == null || !file.isFile) return triggerWebFail(id, CommonDefine.ERR_MSG_OPENDOCUMENT_LINK, filePath)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                    ?: return triggerWebFail(id, CommonDefine.ERR_MSG_OPENDOCUMENT_FILEEXTEISON, filePath)
            // The file is shared through the app's FileProvider authority with read permission
            // granted to the viewer.
            val uri = FileProvider.getUriForFile(mContext, "$packageName.fileprovider", file)
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            // Success is sent as soon as the viewer is started, without waiting for it.
            triggerWebSuccess(id, null as String?)
        }

        override fun saveImageToPhotosAlbum(id: String, params: JSONObject) {
            val src = params.optString("filePath")
            val bmp = try {
                if (src.startsWith("http")) BitmapFactory.decodeStream(URL(src).openStream()) else BitmapFactory.decodeFile(src.removePrefix("file://"))
            } catch (e: Exception) {
                null
            }
            when {
                bmp == null -> triggerWebFail(id, CommonDefine.ERR_MSG_GETIMAGE, src)
                // insertImage returns null when saving fails; the stored title is "IMG_" followed
                // by the current millisecond time.
                MediaStore.Images.Media.insertImage(contentResolver, bmp, "IMG_" + System.currentTimeMillis(), null) == null ->
                    triggerWebFail(id, CommonDefine.ERR_MSG_SAVE_ALBUM, src)
                else -> triggerWebSuccess(id, null as String?)
            }
        }

        override fun request(id: String, url: String, method: String, header: JSONObject, data: String) {
            mPresenter.buildRequest(id,url,method,header,data)
        }

        override fun addUploadTask(id: String, url: String, data: String, attachments: JSONArray) {
            mPresenter.addUploadTask(id,url,data,attachments)
        }

        override fun getUploadTaskList(id: String, taskIds: IntArray) {
            mPresenter.getUploadTaskList(id, taskIds)

        }

        override fun removeUploadTask(id: String, taskId: Int) {
            mPresenter.removeUploadTask(id, taskId)
        }

        override fun stopUploadTask(id: String, taskId: Int) {
            mPresenter.stopUploadTask(id, taskId)
        }

        override fun clearUploadTaskList(id: String) {
            mPresenter.clearUploadTask(id)
        }

        override fun setStorage(id: String, key: String, data: String) {
            mPresenter.setStorage(id, key, data)
        }

        override fun getStorage(id: String, key: String) {
            // Storage reads and deletes go through the DB storage object for this callback id.
            mPresenter.getDBStorage(id).getDataByKey(id, key)
        }

        override fun getStorageInfo(id: String) {
            mPresenter.getDBStorage(id).getStorageInfo(id)
        }

        override fun removeStorage(id: String, key: String) {
            mPresenter.getDBStorage(id).deleteByKey(id, key)
        }

        override fun clearStorage(id: String) {
            mPresenter.getDBStorage(id).deleteAllInCurrentApp(id)

        }

        override fun checkSession(id: String) {
            mPresenter.checkSession(id)
        }

        override fun getUserInfo(id: String) {
            mPresenter.getUserInfo(id)
        }

        override fun setTitle(id: String, title: String) {
            // The title change is queued to the UI thread while success is sent at once.
            runOnUiThread { mTitleBar.setTitle(title) }
            triggerWebSuccess(id,null as String?)
        }

        override fun signUp(id: String) {
            SignUpActivity.actionStart(mContext,id)
        }

        override fun getLocation(id: String, type: String) {
            mPresenter.getLocation(mContext, id, type)
        }

        /**
         * The whole block runs on the UI thread. statusBarHeight is converted to
         * density-independent units and rounded: 72 px at density 3.0 gives 72/3 + 0.5 = 24.5,
         * sent as 24. navigationBarHeight is a fixed 55 and pixelRatio is the density.
         */
        override fun updateTitleConfig(id: String, config: TitlePageConfig) = runOnUiThread {
            Logger.i(1, "updateTitleConfig:" + config)
            mTitleBar.updateConfig(config)

            val statusHeight = DifWindowUtils.getStatusBarHeight(mContext)
            val titleBarHeight = mTitleBar.height
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay?.getRealMetrics(outMetrics)
            val ratio = outMetrics.density

            val resJs = JSONObject()
            try {
                resJs.put("config", mTitleBar.config!!.toJSONObject())
                        .put("size", JSONObject().put("statusBarHeight", (statusHeight / ratio + 0.5f).toInt())
                                .put("navigationBarHeight", 55)
                                .put("pixelRatio", ratio))

            } catch (e: JSONException) {
                // On a JSON error the partly built object is still sent to the page.
                e.printStackTrace()
            }


            triggerWebSuccess(id, resJs.toString())
        }



        override fun getTitleConfig(id: String) {
            // A null config gives a null result string.
            triggerWebSuccess(id,mTitleBar.config?.toJSON())
        }

        override fun closeBLEConnection(id: String, deviceId: String?) {
            mBlePresenter.closeBLEConnection(id, deviceId)

        }

        override fun createBLEConnection(id: String, deviceId: String?, timeout: Int) {
            mBlePresenter.createBLEConnection(id, deviceId, timeout)
        }

        override fun getBLEDeviceCharacteristics(id: String, deviceId: String?, serviceId: String?) {
            mBlePresenter.getBLEDeviceCharacteristics(id, deviceId, serviceId)
        }

        override fun getBLEDeviceServices(id: String, deviceId: String?) {
            mBlePresenter.getBLEDeviceServices(id, deviceId)
        }

        override fun writeBLECharacteristicValue(id: String, deviceId: String?, serviceId: String?, characteristicId: String?, value: ByteArray?) {
            mBlePresenter.writeBLECharacteristicValue(id, deviceId, serviceId, characteristicId, value)
        }

        override fun readBLECharacteristicValue(id: String, deviceId: String?, serviceId: String?, characteristicId: String?) {
            mBlePresenter.readBLECharacteristicValue(id, deviceId, serviceId, characteristicId)
        }

        override fun notifyBLECharacteristicValueChange(id: String, deviceId: String?, serviceId: String?, characteristicId: String?) {
            mBlePresenter.notifyBLECharacteristicValueChange(id, deviceId, serviceId, characteristicId)
        }

        override fun closeBluetoothAdapter(id: String) {
            // The broadcast receiver is dropped before the adapter closes, matching
            // openBluetoothAdapter, which registers it after opening.
            mBlePresenter.unregisterBroadcastReceiver(mContext)
            mBlePresenter.closeBluetoothAdapter(id)
        }

        override fun getBluetoothAdapterState(id: String) {
            mBlePresenter.getBluetoothAdapterState(id)
        }

        override fun getBluetoothDevices(id: String) {
            mBlePresenter.getBluetoothDevices(id)
        }

        override fun getConnectedBluetoothDevices(id: String, services: List<String>) {
            mBlePresenter.getConnectedBluetoothDevices(id, services)
        }

        override fun openBluetoothAdapter(id: String) {
            mBlePresenter.openBluetoothAdapter(id)
            mBlePresenter.registerBroadcastReceiver(mContext)
        }

        override fun startBluetoothDevicesDiscovery(id: String, services: List<String>) {
            mBlePresenter.startBluetoothDevicesDiscovery(id, services)
        }

        override fun stopBluetoothDevicesDiscovery(id: String) {
            mBlePresenter.stopBluetoothDevicesDiscovery(id)
        }
    }

    /**********************************Notify  */
    private inner class NotifyViewCallback : NotifyPresenter.ViewCallback {

        /**
         * Only the group list is used: the unread counts are summed for the badge, so groups with
         * 2, 0 and 5 unread give 7, and null data gives 0.
         */
        override fun onGroupGet(data: List<NotifyGroupBean>?) {
            var count = 0
            if (data != null) {
                for (datum in data) {
                    count += datum.mUnreadCount
                }
            }
            mTitleBar.setBadge(count)
        }

        override fun onCachedNotifyListGet(data: List<NotifyBean>) {

        }

        override fun onCachedNotifyListUpdate(data: List<NotifyBean>) {

        }

        override fun onNotifyListGet(data: List<NotifyBean>) {

        }

        override fun onLoadMoreNotifyList(data: List<NotifyBean>, isSuccess: Boolean) {

        }

        override fun onFinishRefresh() {

        }

        override fun onFinishLoadMore() {

        }

        override fun onSetLoadMoreFinish(isFinish: Boolean) {

        }

        override fun onCachedGroupGet(data: List<NotifyGroupBean>) {

        }
    }

    companion object {

        /**************************************************需要验证的Page  */
        fun actionStart(context: Context, appsBean: AppsBean?, url: String, appId: String, ssoUrl: String?,tenantId:Int = -1) {
            // The optional extras are added only when useful, ssoUrl when non-empty and tenantId
            // when positive, so a missing tenant becomes -1 in initVar.
            val intent = Intent(context, PageActivity::class.java)
            if (!ssoUrl.isNullOrEmpty()) {
                intent.putExtra("ssoUrl",ssoUrl)
            }
            if (tenantId > 0) {
                intent.putExtra("tenantId",tenantId)
            }

            if (appsBean?.name != null) {
                intent.putExtra("title", appsBean.name)
            }
            intent.putExtra("url", url)
            intent.putExtra("appId", appId)
            context.startActivity(intent)
        }

        /**************************************************需要验证的Page  */
        @JvmOverloads
        fun actionStartNotify(context: Context, notifyExtraBean: NotifyExtraBean, flag:Int = 0) {
            // A flag of 0 adds no flags. No appId is passed, so currentApp is null until
            // onUrlValidate sets it, or sets "default".
            val intent = Intent(context, PageActivity::class.java)
            if (flag != 0) {
                intent.addFlags(flag)
            }
            if (notifyExtraBean.mTenantId > 0) {
                intent.putExtra("tenantId",notifyExtraBean.mTenantId)
            }
            intent.putExtra("url", notifyExtraBean.mUrl)
            context.startActivity(intent)
        }
    }

}
