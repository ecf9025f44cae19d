/*
 * Home tab that shows the current tenant, a notice banner and a list of app tiles, all fed by
 * MainHomePresenter through the inner ViewCallback. onCreateView builds the views, creates the
 * presenter and requests the app list and the notice. The callback fills rows through addApps and
 * marks download progress on rows found by their app-id tag. It also sends a tapped app either to
 * PageActivity or to an external app through an intent. Tenant changes go from TenantDialogHelper
 * to the presenter, and updateTenant refreshes the label and can reload the list. mOldTenantId is
 * set whenever the tenant name is looked up, which lets onResume notice a tenant switch made
 * elsewhere.
 */
package com.dravibex.iwop.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.generallibrary.okhttp.OkHttpUtils;
import com.generallibrary.utils.Logger;
import com.generallibrary.utils.ToastUtils;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.NoticeDetailsActivity;
import com.dravibex.iwop.activity.PageActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.presenter.MainHomePresenter;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.widget.ProgressDialog;
import com.dravibex.iwop.widget.TenantDialogHelper;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MainHomeFragment extends Fragment implements IMainFragment {

    private TenantDialogHelper mTenantDialogHelper;
    /**
     * Packs the tenant name into the arguments under the key "tenant", the same key
     * onTenantChanged rewrites.
     */
    public static Fragment newInstance(String tenant) {
        Fragment fragment = new MainHomeFragment();
        Bundle args = new Bundle();
        args.putString("tenant", tenant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mOldTenantId is 0 until getCurrentTenantName has run. A different tenant id on return
        // means the tenant changed while away, so the name and list are reloaded. The reload
        // records the new id, so this fires once per change.
        if (mOldTenantId > 0&&mOldTenantId != UserManager.getInstance().getUser().mTenantId) {
            updateTenant(getCurrentTenantName(), true);
        }
    }

    private long mOldTenantId;

    private View mView;
    private TextView mTvTenant;
    private View mFLayoutTenantBox;
    private SwipeRefreshLayout mRefresh;
    private String mCurrentTenant;
    private View mNoticeBox;
    private TextView mTvNotice;
    private ConstraintLayout mApp1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(1, "onCreateView");
        mView = inflater.inflate(R.layout.fragment_sections_main_home, container, false);

        // The presenter has to exist before the listeners and the initial requests below use it.
        mPresenter = new MainHomePresenter(new ViewCallback());
        mTvTenant = mView.findViewById(R.id.main_home_tenant);
        mFLayoutTenantBox = mView.findViewById(R.id.f_layout_tenant_box);
        mFLayoutTenantBox.setOnClickListener(view -> {
            if (mTenantDialogHelper == null) {
                mTenantDialogHelper = new TenantDialogHelper();
            }
            // The chosen tenant is handled 400 ms later on the root view's queue. A null bean
            // skips the change and only dismisses the dialog.
            mTenantDialogHelper.createDialog(getActivity(), mCurrentTenant, tenantBean -> mView.postDelayed(() -> {
                if (tenantBean != null) {
                    mPresenter.changeTenant(tenantBean);
                }
                mTenantDialogHelper.dismiss();
            }, 400));
        });


        mRefresh = mView.findViewById(R.id.refresh_layout);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses getMethodListShake, the same call updateTenant makes when
                // reloading. The spinner is stopped by the result callbacks.
                mPresenter.getMethodListShake();
                mPresenter.getNotice();
            }
        });
        mNoticeBox = mView.findViewById(R.id.f_layout_notice);
        mNoticeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice body is carried in the TextView's tag, which onNoticeGet sets. Until
                // then the tag is null and taps do nothing.
                String content = (String) mTvNotice.getTag();
                if (content != null) {
                    NoticeDetailsActivity.actionStart(getActivity(), mTvNotice.getText().toString(), content);
                }
            }
        });
        // mTvNotice is assigned after the click listener that reads it, which is fine because that
        // listener only fires later.
        mTvNotice = mView.findViewById(R.id.tv_notice);

        mPresenter.getMethodList();
        mPresenter.getNotice();

        mTvTenant.setSaveEnabled(true);
        // No reload here, since getMethodList was already requested above. The lookup also records
        // mOldTenantId, which arms the onResume check.
        updateTenant(getCurrentTenantName());




        return mView;
    }

    /**
     * Rebuilds the app box from scratch: old rows are removed first, even when the method then
     * returns early for a missing activity. A null list, as passed by onOffline, falls back to
     * AppSettingManager's stored list, and if that is null too the box stays empty. Each row is
     * tagged with the app id so setVersionState and updateAppVersion can find it later.
     */
    public void addApps(List<AppsBean> list) {
        ViewGroup boxApp = mView.findViewById(R.id.l_layout_app_box);
        boxApp.removeAllViews();

        if (getActivity()==null) return;

        if (list == null) {
            list = AppSettingManager.getInstance().getAppList();
            if (list == null) return;
        }

        for (int i = 0; i < list.size(); i++) {

            AppsBean appsBean = list.get(i);

            View vApp = getActivity().getLayoutInflater().inflate(R.layout.item_main_home_app, boxApp, false);
            vApp.setTag(appsBean.mId);
            boxApp.addView(vApp);


            ImageView ivIcon = vApp.findViewById(R.id.iv_icon);
            // The icon URL is the base URL plus the app's icon path. The cookies the OkHttp client
            // holds for that URL are copied into a Cookie header, so Glide's request carries the
            // same cookies as the app's own calls.
            String url = ApplicationIWOP.getInstance().getUrlBean().baseURL + appsBean.icon;
            Logger.i(1, "url:"+url);
            HttpUrl httpUrl = HttpUrl.parse(url);
            List<Cookie> cookies = OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl);

            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Cookie", cookieHeader(cookies))
                    .build());

            Glide.with(ApplicationIWOP.getInstance())
                    .load(glideUrl)
                    .crossFade()
                    .into(ivIcon);
            TextView tvTitle = vApp.findViewById(R.id.tv_app_title);
            tvTitle.setText(appsBean.name);
            // Version text is shown only for local or "module" apps with a non-empty version. When
            // checkVersionName returns -1 the label shows the stored version and then the bean's
            // version in brackets: stored "1.0" and bean "1.2" give "ver: 1.0 (1.2)", and a null
            // stored value gives "ver:  (1.2)". Otherwise only the bean's version is shown.
            if ((appsBean.mLocal || appsBean.mRunMode.equals("module")) && !TextUtils.isEmpty(list.get(i).mVersion)) {
                String version ;
                if (CommonUtils.checkVersionName(appsBean.mId, appsBean.mVersion) == -1) {
                    String lastVersion = CommonUtils.getVersionName(appsBean.mId);
                    if (lastVersion == null) lastVersion = "";
                    version = String.format("ver: %s (%s)", lastVersion, appsBean.mVersion);
                } else {
                    version = "ver: " + appsBean.mVersion;
                }

                TextView tvVersion = vApp.findViewById(R.id.tv_version);
                tvVersion.setText(version);
                mPresenter.checkAppVersion(appsBean);

            }
            vApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog opens before checkApp. The query's result callbacks
                    // (failure, standalone, normal and normal-fail) each dismiss it.
                    showPrg();
                    mPresenter.checkApp(ApplicationIWOP.getContext(), appsBean);
                }
            });
        }
    }



    /**
     * Turns fieldMap into query parameters on the URL. It first tries the custom action and
     * switches to ACTION_VIEW when no activity resolves. If nothing matches either way, it offers
     * the download URL when one is given, and otherwise shows a toast.
     */
    public void openStandaloneApp(String url, String downloadUrl, Map<String, String> fieldMap) {

        Intent app = new Intent();
        app.setAction("i.dravibex.vip");

        Uri uri = Uri.parse(url);
        if (fieldMap != null && !fieldMap.isEmpty()) {
            Uri.Builder uriBuilder = uri.buildUpon();

            for (Map.Entry<String, String> kvSet : fieldMap.entrySet()) {
                uriBuilder.appendQueryParameter(kvSet.getKey(), kvSet.getValue());
            }
            uri = uriBuilder.build();
        }
        app.setData(uri);
        if (!isIntentMatch(app)) {
            app.setAction(Intent.ACTION_VIEW);
        }
        if (isIntentMatch(app)) {
            Logger.i(1, "uri:"+uri.toString());
            startActivity(app);
        } else {

            if (!TextUtils.isEmpty(downloadUrl)) {//后台有下载所需地址

                AlertDialog dialog = new AlertDialog.Builder(mView.getContext())
                        .setTitle("应用未安装")
                        .setMessage("应用还没有安装,是否去安装?")
                        .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The intent already carries ACTION_VIEW at this point, because
                                // the first match failed, so only its data is swapped for the
                                // download URL.
                                app.setData(Uri.parse(downloadUrl));
                                startActivity(app);
                            }
                        }).setNegativeButton("取消", null)
                        .create();
                dialog.show();
            } else {
                ToastUtils.showToast(mView.getContext(), "应用未安装,请安装应用后重试!");
            }

        }
    }


    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are the
     * ones startActivity can pick for an implicit intent.
     */
    public boolean isIntentMatch(Intent app) {
        List<ResolveInfo> resolveInfoList = mView.getContext()
                .getPackageManager()
                .queryIntentActivities(app, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private MainHomePresenter mPresenter;
    /**
     * Joins cookies as name=value pairs separated by "; ". For example, cookies a=1 and b=2 give
     * "a=1; b=2", and an empty list gives "".
     */
    private String cookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    /**
     * As a side effect it stores the current tenant id in mOldTenantId. Returns the name of the
     * first TenantBean whose id matches, or null when the list is null or nothing matches. Entries
     * that are not TenantBean are skipped.
     */
    private String getCurrentTenantName() {
        long tenantId = UserManager.getInstance().getUser().mTenantId;
        Logger.i(1, "tenantId:" + tenantId);
        mOldTenantId = tenantId;
        List<?> list = AppSettingManager.getInstance().getTenantList(mView.getContext());
        if (list == null) return null;
        for (Object obj : list) {
            if (obj instanceof TenantBean) {
                Logger.i(1, "id:" + ((TenantBean) obj).id);
                if (tenantId == ((TenantBean) obj).id) {
                    Logger.i(1, "name:" + ((TenantBean) obj).name);
                    return ((TenantBean) obj).name;
                }
            }
        }
        return null;
    }

    @Override
    public void onReLogin(String tenantName, boolean isOffLineNow) {

    }


    private class ViewCallback implements MainHomePresenter.MainHomeViewCallback {

        @Override
        public void onDataGet(List<AppsBean> list) {
            Logger.i(1, "dataGet:" + list.toString());
            AppSettingManager.getInstance().getTenantList(ApplicationIWOP
                    .getInstance());

            mRefresh.setRefreshing(false);

            addApps(list);
        }

        @Override
        public void onDataFaile(String msg) {
            mRefresh.setRefreshing(false);
        }

        @Override
        public void onNetConnected() {

        }

        @Override
        public void onOffline() {
            // Offline, addApps(null) shows the stored app list instead of fresh data.
            mRefresh.setRefreshing(false);
            addApps(null);
        }

        @Override
        public void onSessionCheckFailed() {
            mRefresh.setRefreshing(false);
        }

        @Override
        public void onReLogin(String tenantName) {
            mRefresh.setRefreshing(false);
            updateTenant(tenantName);
        }

        @Override
        public void onAppDownloadStart(String appId) {
            Logger.i(1, "downloadStart:" + appId);
            // The state codes follow setVersionState: 1 is downloading, 2 is error and 0 is done.
            setVersionState(appId, 1);

        }

        @Override
        public void onAppDownloadError(String appId, String msg) {
            Logger.i(1, "downloadErr:" + appId);
            setVersionState(appId, 2);
        }

        @Override
        public void onAppDownloaded(String appId, String version) {
            // The label is set to the bare version string, without the "ver: " prefix that addApps
            // writes, and then the progress and error views are cleared.
            updateAppVersion(appId, version);
            setVersionState(appId, 0);
        }



        @Override
        public void onAppQueryFailed(String msg) {
            dissPrg();
            ToastUtils.showToast(mView.getContext(), msg);
        }

        @Override
        public void onStandAloneAppGo(AppsBean appsBean, Map<String, String> fieldMap) {
            dissPrg();
            openStandaloneApp(appsBean.url, appsBean.mPackageUrl, fieldMap);
        }

        @Override
        public void onNormalAppGo(AppsBean appsBean, String url) {
            dissPrg();
            Logger.i(441);
            PageActivity.Companion.actionStart(mView.getContext(), appsBean, url,
                    appsBean.mId, appsBean.mSsoUrl,-1);
        }

        @Override
        public void onNormalAppGoFail(AppsBean appsBean, String msg) {
            dissPrg();
            if (msg != null) {
                ToastUtils.showToast(mView.getContext(),
                        msg);
            }

        }

        @Override
        public void onNoticeGet(String title, String content) {
            // A null title hides the banner. Otherwise the content is kept in the tag for the
            // detail screen.
            if (title == null) {
                mNoticeBox.setVisibility(View.GONE);
            } else {
                mNoticeBox.setVisibility(View.VISIBLE);
                mTvNotice.setTag(content);
                mTvNotice.setText(title);
            }
        }

        @Override
        public void onTenantChanged(String name) {
            dissPrg();
            Bundle bundle = new Bundle();
            bundle.putString("tenant", name);
            // Stores the new name under the same "tenant" key that newInstance uses, then reloads
            // the label, list and notice.
            setArguments(bundle);

            ToastUtils.showToast(ApplicationIWOP.getContext(), "切换租户成功");
            updateTenant(name, true);
        }

        @Override
        public void onTenantChangeFailed(int code, String status) {
            dissPrg();
            ToastUtils.showToast(ApplicationIWOP.getContext(), "切换租户失败,请稍后重试");
        }
    }

    private ProgressDialog mDialog;

    private void showPrg() {
        if (getContext() == null) return;
        if (mDialog == null) {
            mDialog = new ProgressDialog(getContext(), "加载中");
            mDialog.setMsg("认证应用中...");
        }
        mDialog.show();
    }

    /**
     * The message is applied only when the dialog is first created. Both showPrg versions share
     * mDialog, so whichever runs first fixes the text for later calls.
     */
    private void showPrg(String msg) {
        if (getContext() == null) return;
        if (mDialog == null) {
            mDialog = new ProgressDialog(getContext(), "加载中");
            mDialog.setMsg(msg);
        }
        mDialog.show();
    }

    /**
     * Dismisses only while the dialog is showing, so repeated calls from several callbacks do
     * nothing.
     */
    private void dissPrg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Only rows tagged with appId change. State 1 shows the progress view, state 2 the error
     * view, and state 0 hides both. Other values leave the row as it is.
     */
    public void setVersionState(String appId,  int state) {
        ViewGroup boxApp = mView.findViewById(R.id.l_layout_app_box);
            for (int j = 0; j < boxApp.getChildCount(); j++) {
                View vApp = boxApp.getChildAt(j);

                Object tag = vApp.getTag();
                // Every row whose tag equals appId is updated, so duplicate ids change together.
                if (tag instanceof String && appId.equals(tag)) {//对应消息

                    switch (state) {
                        case 1:
                            vApp.findViewById(R.id.iv_err).setVisibility(View.GONE);
                            vApp.findViewById(R.id.prg).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            vApp.findViewById(R.id.iv_err).setVisibility(View.VISIBLE);
                            vApp.findViewById(R.id.prg).setVisibility(View.GONE);
                            break;
                        case 0:
                            vApp.findViewById(R.id.iv_err).setVisibility(View.GONE);
                            vApp.findViewById(R.id.prg).setVisibility(View.GONE);
                            break;
                    }

                }

            }

    }

    /**
     * Uses the same row lookup as setVersionState and replaces the version label on each matching
     * row.
     */
    public void updateAppVersion(String appId, String version) {
        ViewGroup boxApp = mView.findViewById(R.id.l_layout_app_box);
            for (int j = 0; j < boxApp.getChildCount(); j++) {
                View vApp = boxApp.getChildAt(j);

                Object tag = vApp.getTag();
                if (tag instanceof String && appId.equals(tag)) {//对应消息


                    TextView tvVersion = vApp.findViewById(R.id.tv_version);
                    tvVersion.setText(version);
                }
            }

    }

    /**
     * Updates the label without reloading. Used on first view creation and by onReLogin.
     */
    public void updateTenant(String name) {
        updateTenant(name, false);
    }
    /**
     * Before onCreateView, mRefresh and mTvTenant are null, so this only records the name.
     * isReload additionally shows the refresh spinner and reloads the app list and notice.
     */
    public void updateTenant(String name, boolean isReload) {
        Logger.i(1, "updateT:" + name);
        mCurrentTenant = name;
        if (isReload && mRefresh != null) {
            mRefresh.setRefreshing(true);
            mPresenter.getMethodListShake();
            mPresenter.getNotice();
        }
        // A null name shows a prompt inviting the user to pick a tenant.
        if (mTvTenant != null) {
            if (name != null) {
                mTvTenant.setText(name);
            } else {
                mTvTenant.setText("当前没有租户,点击选取");
            }
        }
    }

    public void setIsOffLine(boolean b) {
    }
}
