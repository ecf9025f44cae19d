/*
 * Screen for choosing between the default server and a private-cloud server, with an address field
 * and an HTTPS switch. onResume fills the two switches and the field from the global preference.
 * onPause writes them back and asks AppSettingManager to rebuild its URLs, so edits take effect
 * when the screen is left. The private-cloud switch shows or hides the address block. The address
 * text also drives an overlay view: when the text starts with a set prefix and HTTPS is on, five
 * quick taps on the overlay send the typed text to a remote JSON check, and a match turns on the
 * debug flag.
 */
package com.dravibex.iwop.activity.login;

import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.generallibrary.listener_simpler.TextWatcherSimpler;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.AppBaseActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.net.ResponseCallback;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.api.CommonApi;
import com.dravibex.iwop.utils.CommonUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 *修改服务器地址的界面
 */
public class ModServerActivity extends AppBaseActivity {

    private SwitchCompat swcUsePrivateCloud;
    private LinearLayout mLLayoutServer;
    private EditText edtAddress;
    private SwitchCompat swcUseHttps;
    /**
     * Overlay that holds a click listener only while the address passes the prefix check. It is
     * assigned after the listeners that use it, and those listeners only run after initView, once
     * switch or text changes arrive.
     */
    private View mViewShadow;

    @Override
    protected void initVar() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_sections_login_private_cloud);
        initTitleSecondary("设置私有云");
        swcUsePrivateCloud = findViewById(R.id.switch_is_mod_server);
        mLLayoutServer = findViewById(R.id.private_cloud_server);

        TextInputLayout input = findViewById(R.id.input_server);
        edtAddress = input.getEditText();

        swcUseHttps = findViewById(R.id.switch_is_https);

        // Turning private cloud off also hides the overlay and removes its handler. Otherwise the
        // text watcher would leave it armed until the address next changed.
        swcUsePrivateCloud.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            refreshPrivateCloudServerVisibility();
            if (!isChecked) {
                mViewShadow.setOnClickListener(null);
                mViewShadow.setVisibility(View.GONE);
            }
        });

        edtAddress.addTextChangedListener(new TextWatcherSimpler() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s==null)return;
                // The overlay is armed only while the text begins with the prefix and HTTPS is
                // checked. Any other text hides it and drops its listener.
                if (s.length() > 5 && s.toString().startsWith("dxj-dc") && swcUseHttps.isChecked()) {
                    mViewShadow.setVisibility(View.VISIBLE);
                    mViewShadow.setOnClickListener(mClickCheck);
                } else {
                    mViewShadow.setVisibility(View.GONE);
                    mViewShadow.setOnClickListener(null);

                }
            }
        });

        mViewShadow = findViewById(R.id.view_shadow);

        // five quick taps within 800 ms check the typed text against the remote value
        mClickCheck = new View.OnClickListener() {
            // The counter and start time are fields of this one anonymous listener, so they
            // persist across clicks for as long as mClickCheck holds it.
            int count = 0;
            long time = 0;
            @Override
            public void onClick(View v) {
                count++;
                // The first tap only records the start time, and taps two to four only increment
                // the count. On the fifth tap the elapsed time is tested, and the count and time
                // reset either way. For example, five taps spread over 1000 ms change nothing and
                // a new count begins.
                if (count <= 1) {
                    time = System.currentTimeMillis();
                    return;
                }
                if (count >= 5) {
                    if ((System.currentTimeMillis()-time) < 800) {
                        String dx = edtAddress.getText().toString();
                        // Clearing the field runs the text watcher, which hides the overlay again
                        // right after the gesture.
                        edtAddress.setText(null);
                        checkReType(dx);
                    }
                    count = 0;
                    time = 0;
                }
            }
        };
    }

    private View.OnClickListener mClickCheck;

    /**
     * GETs a JSON document and compares its "dx" string with the captured text. Network and data
     * errors are ignored. On a match it sets the global debug flag, passes that flag to the
     * application, and unchecks HTTPS, which disarms the overlay on the next text change.
     */
    private void checkReType(String dx) {
        RetrofitManager.getInstance().createReq(CommonApi.class).get("https://storage.example/app/iwop/re_type.json", new HashMap<>()).enqueue(new ResponseCallback() {
            @Override
            public void onDataError(Call<ResponseBody> call, int code, String s) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                if (dx.equals(jo.optString("dx"))) {
                    CommonDefine.INSTANCE.setIS_DEBUG(true);
                    ApplicationIWOP.getInstance().setLibDebug(CommonDefine.INSTANCE.getIS_DEBUG());
                    swcUseHttps.setChecked(false);
                }

            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onResume() {
        // Preferences load before super.onResume. Setting the text here also runs the text
        // watcher.
        loadPreference();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saving in onPause persists the settings and refreshes URLs on every exit from the
        // screen, including when it only goes to the background.
        savePreference();
        super.onPause();
    }

    private void loadPreference() {
        swcUsePrivateCloud.setChecked(CommonUtils.getGlobalPreference().isPrivateCloud);
        edtAddress.setText(CommonUtils.getGlobalPreference().privateCloudAddress);
        swcUseHttps.setChecked(CommonUtils.getGlobalPreference().isHttps);

        refreshPrivateCloudServerVisibility();
    }

    private void savePreference() {
        String address = edtAddress.getText().toString();
        // With private cloud off, an empty address is replaced by a default before it is stored.
        if (TextUtils.isEmpty(address) && !swcUsePrivateCloud.isChecked()) {
            address = "test-server.example";
        }
        // An address can still be empty here only while private cloud is on. In that case only the
        // in-memory flag is cleared: saveGlobalPreference is skipped, so the address and HTTPS
        // values are not stored, but updateUrls still runs.
        if (TextUtils.isEmpty(address)) {
            CommonUtils.getGlobalPreference().isPrivateCloud = false;
            AppSettingManager.getInstance().updateUrls();
            return;
        }
        CommonUtils.getGlobalPreference().isPrivateCloud = swcUsePrivateCloud.isChecked();
        CommonUtils.getGlobalPreference().privateCloudAddress = address;
        CommonUtils.getGlobalPreference().isHttps = swcUseHttps.isChecked();
        CommonUtils.saveGlobalPreference();
        AppSettingManager.getInstance().updateUrls();
    }

    /**
     * INVISIBLE keeps the address block's space in the layout, unlike GONE.
     */
    private void refreshPrivateCloudServerVisibility() {
        if (swcUsePrivateCloud.isChecked()) {
            mLLayoutServer.setVisibility(View.VISIBLE);
        } else {
            mLLayoutServer.setVisibility(View.INVISIBLE);
        }
    }
}
