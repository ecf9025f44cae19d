/*
 * Runs the app's login flows (password, verification code, stored bind id, SSO ticket, Crssg code
 * and Wechat) and reports each outcome to a LoginViewCallback. The password, code, SSO and Wechat
 * entry points first register the push service, then have LoginEntryScheduler build a request body
 * with a matching key and iv, and pass it to commonLoginGo, which picks the LoginApi endpoint by a
 * flag. A successful response goes to solveNormalLoginResult, which saves the user, decrypts the
 * secures field with that holder's key and iv, and stores the bind id. Given a ticket, it then
 * chains getCookie, getTenantList and changeTenant to finish the session. Session state (user,
 * bind id, tenant id, tenant list, offline flag) is kept in the UserManager, AppSettingManager and
 * ApplicationIWOP singletons.
 */
package com.dravibex.iwop.presenter;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.generallibrary.utils.Logger;
import com.google.gson.Gson;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.DataEntryHandler;
import com.dravibex.iwop.handler.PlatformAuthHandler;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.net.ResHelper;
import com.dravibex.iwop.net.ResponseCallback;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.StringResCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.Base64Helper;
import com.dravibex.iwop.utils.CommonUtils;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.umeng.message.IUmengRegisterCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPresenter {

    @SuppressWarnings({"FieldCanBeLocal", "SpellCheckingInspection"})
    private static final int LOGIN_FLAG_NORMAL = 102;
    private static final int LOGIN_FLAG_AUTO = 101;
    private static final int LOGIN_FLAG_WX_AUTH = 103;
    private static final int LOGIN_FLAG_WX_CODE = 104;
    private static final int LOGIN_FLAG_SSO = 105;
    private static final int LOGIN_FLAG_CRSSG_AUTH = 106;

    /**
     * Receives every result of this presenter, both success and failure, usually from network
     * callback threads chosen by the Retrofit callbacks.
     */
    private LoginViewCallback mViewCallback;
    /**
     * Used only in solveNormalLoginResult to AES-decrypt the secures field.
     */
    private DataEntryHandler mDataHandler;
    /**
     * Builds each request body together with the key and iv that must later decrypt that same
     * request's response, so a holder is never reused across requests.
     */
    private final LoginEntryScheduler mLoginEntryScheduler;

    public static LoginPresenter create(LoginViewCallback viewCallback){
        return new LoginPresenter(viewCallback);
    }

    private LoginPresenter(LoginViewCallback viewCallback) {
        mViewCallback = viewCallback;
        mDataHandler = new DataEntryHandler();
        mLoginEntryScheduler = new LoginEntryScheduler();
    }

    public void checkAutoLoginState() {
    }
    /**
     * Needs no user input: it sends only the saved bind id. Push registration starts after the
     * request is queued and passes a null callback, so the login does not wait for a device token.
     */
    public void autoLogin(){
        String bindId = UserManager.getInstance().getBindId();
        Logger.i(1, "get bind id:"+(bindId!=null));
        if(bindId==null){//字段并不能判断登录过期
            mViewCallback.onShouldLogin();
            return;
        }
        mViewCallback.onAutoLogin();
        String loginData = null;
        try {
            JSONObject loginJson = new JSONObject()
                    .put("bindId", bindId);
            loginData = loginJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the JSON failed, loginData stays null and is still handed to the scheduler.
        final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.getLoginDataEntry(loginData);
        commonLoginGo(data, LOGIN_FLAG_AUTO);

        ApplicationIWOP.getInstance().registerPushService(null);

    }

    /**
     * Both fields are checked before anything else, and each failure is reported with status 0.
     * The request is only sent from the push callback's onSuccess, because the device token goes
     * into the body.
     */
    public void login(final String username, final String pwd){
        if(TextUtils.isEmpty(username)){
            mViewCallback.onLoginFailed(0,"用户名为空");
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            mViewCallback.onLoginFailed(0,"密码不能为空");
            return;
        }
        ApplicationIWOP.getInstance().registerPushService(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

                // The third argument, here 1, is a type value that initLoginDataJson receives; the
                // other flows pass 2, 5, 6 or 3 in the same slot.
                final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJson(
                        username, pwd, 1, deviceToken);
                commonLoginGo(data,LOGIN_FLAG_NORMAL);
            }

            @Override
            public void onFailure(String s, String s1) {
                mViewCallback.onLoginFailed(-2,"推送注册失败-"+s);
            }
        });

    }

    /**
     * Same sequence as login, but the verification code takes the password's place and type value
     * 2 is used; it also goes through LOGIN_FLAG_NORMAL and the login2 endpoint.
     */
    public void loginWithVerification(final String username, final String code) {
        if(TextUtils.isEmpty(username)){
            mViewCallback.onLoginFailed(0,"用户名为空");
            return;
        }
        if(TextUtils.isEmpty(code)){
            mViewCallback.onLoginFailed(0,"验证码不能为空");
            return;
        }
        ApplicationIWOP.getInstance().registerPushService(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

                final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJson(
                        username, code, 2, deviceToken);
                commonLoginGo(data,LOGIN_FLAG_NORMAL);
            }

            @Override
            public void onFailure(String s, String s1) {
                mViewCallback.onLoginFailed(-2,"推送注册失败-"+s);
            }
        });

    }

    /**
     * The ticket and origin are passed unchecked. LOGIN_FLAG_SSO makes a transport failure switch
     * the app to offline mode instead of reporting a network error.
     */
    public void loginWithSSO(String ticket,String from){
        ApplicationIWOP.getInstance().registerPushService(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {

                final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJson(
                        ticket, from, 5, deviceToken);
                commonLoginGo(data,LOGIN_FLAG_SSO);
            }

            @Override
            public void onFailure(String s, String s1) {
                mViewCallback.onLoginFailed(-2,"推送注册失败-"+s);
            }
        });
    }

    public void getCrssgAuthUrl(){
        
        RetrofitManager.getInstance().createReq(LoginApi.class).getAuthUrl().enqueue(new StringResCallback() {

            @Override
            public void onResponseString(Call<ResponseBody> call, String response) {

                if(response==null){
                    mViewCallback.onAuthUrlGetFailed("url为空");
                    return;
                }
                if(!response.startsWith("http")){
                    mViewCallback.onAuthUrlGetFailed("url格式错误");
                    return;
                }
                mViewCallback.onAuthUrlGet(response);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int error, String errorMsg) {
                mViewCallback.onAuthUrlGetFailed(errorMsg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onAuthUrlGetFailed(t.toString());
            }
        });
    }
    /**
     * Unlike the other entry points, this one skips push registration and passes an empty device
     * token. A 438 error from the server is reported through onAuthCrssgNeedBind.
     */
    public void loginCrssgAuth(String code,String from){
        final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJson(
                code, from, 6, "");
        commonLoginGo(data,LOGIN_FLAG_CRSSG_AUTH);
    }

    /**
     * Handles the state and code returned by the Wechat redirect flow (type value 3). Like SSO and
     * auto login, a transport failure here leads to offline mode.
     */
    public void loginWithWxCode(String state,String code){
        ApplicationIWOP.getInstance().registerPushService(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJson(
                        state, code, 3, deviceToken);
                commonLoginGo(data,LOGIN_FLAG_WX_CODE);
            }

            @Override
            public void onFailure(String s, String s1) {
                mViewCallback.onLoginFailed(-2,"推送注册失败-"+s);
            }
        });

    }
    /**
     * wxData is the Gson JSON of the Wechat platform account built in getWechatAuth. It is also
     * passed as extData so that a 438 error can hand it back through onAuthWxNeedBind.
     */
    public void loginAuthWx(final String wxData){
        ApplicationIWOP.getInstance().registerPushService(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                final LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initLoginDataJsonWxAuth(
                        wxData, deviceToken);
                commonLoginGo(data,LOGIN_FLAG_WX_AUTH,wxData);
            }

            @Override
            public void onFailure(String s, String s1) {
                mViewCallback.onLoginFailed(-2,"推送注册失败-"+s);
            }
        });

    }

    /**
     * Shared sender for every login variant. Any flag not matched falls back to login2. extData is
     * read only on the WX_AUTH 438 branch, and only loginAuthWx supplies it, so extData[0] exists
     * there.
     */
    private void commonLoginGo(final LoginEntryScheduler.LoginDataEntryHolder data, final int loginFlag, final String... extData) {

        okhttp3.RequestBody body =
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), data.loginEntryData);
        Call<ResponseBody> call;
        switch (loginFlag){

            case LOGIN_FLAG_AUTO:
            case LOGIN_FLAG_NORMAL:
                call = RetrofitManager.getInstance().createReq(LoginApi.class).login2(body);
                break;
            case LOGIN_FLAG_WX_AUTH:
                call = RetrofitManager.getInstance().createReq(LoginApi.class).loginAuthWX(body);
                break;
            case LOGIN_FLAG_WX_CODE:
                call = RetrofitManager.getInstance().createReq(LoginApi.class).loginWX(body);
                break;
            case LOGIN_FLAG_SSO:
                call = RetrofitManager.getInstance().createReq(LoginApi.class).loginSSO(body);
                break;
            case LOGIN_FLAG_CRSSG_AUTH:
                call = RetrofitManager.getInstance().createReq(LoginApi.class).loginCrssg(body);
                break;
            default:
                call = RetrofitManager.getInstance().createReq(LoginApi.class)
                        .login2(body);
                break;
        }

        call.enqueue(new ResponseCallback() {

            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject response) {
                // key and iv come from the same holder that built this request's body, which is
                // what allows the response to be decrypted.
                solveNormalLoginResult(response, data.key,data.iv);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int error, String errorMsg) {
                Logger.i(1, "login dataFail:"+error+","+errorMsg);
                // Errors from interactive logins are shown to the user. An auto-login error
                // instead decides between asking for a fresh login and a generic failure.
                if(loginFlag!=LOGIN_FLAG_AUTO){
                    if(loginFlag==LOGIN_FLAG_WX_AUTH){
                        if(error==438){
                            mViewCallback.onAuthWxNeedBind(extData[0]);
                        }else{
                            mViewCallback.onLoginFailed(error, ResponseHandler.getErrorDescription(errorMsg));
                        }
                    }
                    else if(loginFlag==LOGIN_FLAG_CRSSG_AUTH){
                        Logger.i(1, "login result:",error,errorMsg);
                        if(error==438){
                            mViewCallback.onAuthCrssgNeedBind();
                        }else{
                            mViewCallback.onLoginFailed(error, ResponseHandler.getErrorDescription(errorMsg));
                        }
                    }
                    else{
                        mViewCallback.onLoginFailed(error, ResponseHandler.getErrorDescription(errorMsg));
                    }
                }else{//每次打开，启动登陆
                    String errorCode = ResponseHandler.getErrorCode(errorMsg);
                    //当前bind id 失效,需重新登录
                    if("no_binding_info".equals(errorCode)||"password_changed".equals(errorCode)){
                        UserManager.getInstance().removeBindId();
                        mViewCallback.onShouldLogin();
                        return;
                    }
                    // Any other auto-login error is reported with status -1 and no message.
                    mViewCallback.onLoginFailed(-1,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call,Throwable t) {
                Logger.i(1, "error:"+t.toString());
                // A transport failure (no HTTP response at all) in auto, Wechat-code or SSO login
                // puts the app in offline mode. getCookie's success later sets that flag back to
                // false.
                if(loginFlag==LOGIN_FLAG_AUTO||loginFlag==LOGIN_FLAG_WX_CODE
                        ||loginFlag==LOGIN_FLAG_SSO){
                    //认为无网络，离线登陆
                    mViewCallback.onOffLine("");
                    ApplicationIWOP.getInstance().setIsOffLine(true);
                }else{
                    callbackLoginFailedNetError();
                }
            }
        });

    }

    /**
     * Reads the current user's tenant id before saveUser overwrites the record. Example: last
     * tenant 7, server user with tenant 0, so 7 is written back. With no earlier tenant (0), the
     * server value stays.
     */
    private void solveNormalLoginResult(JSONObject response, String key, String iv) {
        Logger.i(1, "response:"+response.toString());
        JSONObject userJo = response.optJSONObject("user");
        long lastTenantId = UserManager.getInstance().getUser().mTenantId;
        final UserBean userBean = new UserBean(userJo);

        // The view gets both the stored user and the new user before the new one is saved, so it
        // can compare them.
        mViewCallback.onUserInfoGet(UserManager.getInstance().getUser(),userBean);
        //在服务器登陆的时候，没有返回租户id，如果上次登陆过，要进行覆盖写入
        if(lastTenantId>0){
            userBean.mTenantId = lastTenantId;
        }
        UserManager.getInstance().saveUser(userBean);

        //先解密再保存bindId
        String secures = response.optString("secures")
                .replace("\\/", "/");

        // The user is already saved at this point. Only the decryption, JSON parse and follow-up
        // calls are covered here; any exception in them ends in onLoginFailed(-2, null).
        try {
            String result = mDataHandler.AESDecrypt(
                    Base64Helper.decode(secures),
                    key, iv).String();
            JSONObject jsonObject = new JSONObject(result);
            String bindId = jsonObject.optString("bindId");
            Logger.i(1, "bindId got:"+!TextUtils.isEmpty(bindId));
            // An empty bindId leaves the previously stored one in place instead of clearing it.
            if(!TextUtils.isEmpty(bindId)){
                UserManager.getInstance().saveBindId(bindId);
            }

            String ticket = jsonObject.optString("ticket");
            Logger.i(1, "result decrypted");
            Logger.i(1, "ticket got:"+!TextUtils.isEmpty(ticket));
            // The session only continues to the cookie and tenant steps when a ticket is present.
            if(!TextUtils.isEmpty(ticket)){
                getCookie(ticket);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewCallback.onLoginFailed(-2,null);
    }

    /**
     * Exchanges the ticket for session cookies and copies the response's cookie headers into the
     * HTTP utility layer before requesting tenants, so the tenant calls carry the new session.
     */
    private void getCookie(String ticket) {
        RetrofitManager.getInstance().createReq(LoginApi.class)
                .getCookie(ticket)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        RetrofitManager.getInstance().syncCookieToHttpUtils(call.request().url(), response.headers());
                        //登陆成功后，获取租户列表
                        getTenantList();
                        ApplicationIWOP.getInstance().setIsOffLine(false);
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                        Logger.i(1, "111登录失败:"+response);
                        String msg = ResponseHandler.getErrorDescription(response);
                        // If no error description can be read from the response, the HTTP reason
                        // phrase is used instead.
                        if(msg==null){
                            msg = response.message();
                        }
                        mViewCallback.onLoginFailed(-1,msg);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "登录失败2");
                        callbackLoginFailedNetError();
                    }
                });
    }

    /**
     * Validates the phone number locally with CommonUtils.isPhoneNumber before asking the server
     * to send an SMS code. A transport failure is reported through onLoginFailed(-5), not through
     * onVerificationGotFailed.
     */
    public void getVerification(String phoneNum) {

        if(TextUtils.isEmpty(phoneNum)){
            mViewCallback.onVerificationCheckFail("电话号码不可为空");
            return;
        }
        if(!CommonUtils.isPhoneNumber(phoneNum)){
            mViewCallback.onVerificationCheckFail("电话号码不符合规范");
            return;
        }

        LoginEntryScheduler.LoginDataEntryHolder data = mLoginEntryScheduler.initSMSDataJson(phoneNum);

        okhttp3.RequestBody body =
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), data.loginEntryData);

        RetrofitManager.getInstance().createReq(LoginApi.class).getVerification(body)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "200");
                        mViewCallback.onVerificationGot();
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                        Logger.i(1, "url:"+call.request().url());
                        // This default message stays when reading the error body throws an
                        // IOException.
                        String des = "未知错误";
                        try {
                            des = ResponseHandler.getErrorDescription(response.errorBody().string());
                            Logger.i(1, "error:"+des);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mViewCallback.onVerificationGotFailed(des);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(1, "ttt:"+t.toString());
                        callbackLoginFailedNetError();
                    }
                });
    }

    /**
     * Saves the full tenant list, picks one tenant to activate, and sets push tags for every
     * tenant in the list.
     */
    public void getTenantList(){
        RetrofitManager.getInstance().createReq(LoginApi.class).getTenants()
                .enqueue(
                        new ResponseCallback(){

                            @Override
                            public void onResponseToJSON(Call<ResponseBody> call, JSONObject response) {
                                Logger.i(1, "onRes:"+response.toString());
                                List<TenantBean> list = new JsonArrayParser<TenantBean>().parasToObjects(
                                        response.optJSONArray("data"), new JsonArrayParser.JsonObjectParseIt<TenantBean>() {
                                            @Override
                                            public TenantBean parasJsonObject(JSONObject jb) {
                                                return new TenantBean(jb);
                                            }
                                        });
                                AppSettingManager.getInstance().saveTenantList(list);
                                //业务默认选择第一个租户,如果有上次租户，则以上次租户为准
                                if(!list.isEmpty()){
                                    long currentTenant = UserManager.getInstance().getUser().mTenantId;
                                    Logger.i(1, "currentTenant:"+currentTenant);
                                    int indexToSelect = 0;
                                    // The loop does not break, so the last tenant whose id matches
                                    // wins. Example: ids [3, 8, 5] with current 8 selects index 1;
                                    // current 9 matches none and index 0 (id 3) is used.
                                    for(int i=0;i<list.size();i++){
                                        if(list.get(i).id==currentTenant){
                                            indexToSelect = i;
                                        }
                                    }
                                    changeTenant(list.get(indexToSelect));
                                }else{
                                    // With no tenants, the view is told with (null, null) and no
                                    // changeTenant request is sent. The tag array below is then
                                    // empty.
                                    mViewCallback.onTenantChanged(null,null);
                                }
                                //添加自定义标签，不同标签推送不同消息
                                List<String> tenantTags = new ArrayList<>();
                                for(TenantBean tenantBean:list){
                                    // Each tenant becomes a push tag such as "tenant-3", so pushes
                                    // can target users by tenant.
                                    tenantTags.add("tenant-"+tenantBean.id);
                                }
                                String[] arr = tenantTags.toArray(new String[0]);
                                ApplicationIWOP.getInstance().updateTenantTag(arr);
                            }

                            @Override
                            public void onDataError(Call<ResponseBody> call, int error, String errorMsg) {
                                String msg = ResponseHandler.getErrorDescription(errorMsg);
                                mViewCallback.onLoginFailed(error,msg);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                callbackLoginFailedNetError();
                                Logger.i(1, "onFailure");
                            }
                        }
                );
    }

    /**
     * Sends {"tenantId": id}. The stored user's tenant id changes only after the server answers
     * 200, so a failed switch leaves the old tenant in UserManager.
     */
    public void changeTenant(final TenantBean tenantBean){
        Logger.i(1, "tenant:"+tenantBean.toString());
        okhttp3.RequestBody body = ResHelper.create().put("tenantId", tenantBean.id).requestBody();
        RetrofitManager.getInstance().createReq(LoginApi.class)
                .changeTenants2(body)
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Logger.i(1, "更改成功:"+tenantBean.name);
                            //租户发生改变
                            UserManager.getInstance().update().tenantId(tenantBean.id).apply();
                            mViewCallback.onTenantChanged(tenantBean.name,tenantBean);
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                        Logger.i(1, "tenant error:"+status+"-->"+response.body());
                        String msg = ResponseHandler.getErrorDescription(response);
                        if(msg==null){
                            msg = response.message();
                        }
                        mViewCallback.onLoginFailed(status,msg);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callbackLoginFailedNetError();
                    }
                });
    }

    /**
     * Gets the Wechat platform account through ShareSDK. On success the whole account map is
     * serialized to JSON and sent straight to loginAuthWx.
     */
    public void getWechatAuth() {
        PlatformAuthHandler.getAccount(Wechat.NAME, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i0, HashMap<String, Object> hashMap) {
                //现在开始登陆
                final String wxData = new Gson().toJson(hashMap);
                Logger.i(1, "wx auth data got");
                loginAuthWx(wxData);
            }

            @Override
            public void onError(Platform platform, int i0, Throwable throwable) {
                Logger.i(throwable.toString());
                String msg = "获取微信授权失败:" + throwable.toString();
                // When the Wechat client is not valid on the device, that message replaces the raw
                // exception text.
                if (!platform.isClientValid()) {
                    msg = "微信登录失败:未检测到微信";
                }
                mViewCallback.onGetAuthFailed(msg);
            }

            @Override
            public void onCancel(Platform platform, int i0) {
                mViewCallback.onGetAuthFailed("已取消");
            }
        });
    }

    /**
     * Shared failure for transport errors: status -5 with a fixed message.
     */
    private void callbackLoginFailedNetError() {
        mViewCallback.onLoginFailed(-5,"网络错误");
    }

    /**
     * Every outcome of this presenter ends in one of these methods. The ones with default bodies
     * can be left unimplemented by views that do not use the Crssg flow.
     */
    public interface LoginViewCallback{
        void onVerificationCheckFail(String message);
        void onGetAuthFailed(String msg);
        void onVerificationGot();
        void onVerificationGotFailed(String message);
        void onAuthWxNeedBind(String wx);
        default void onAuthCrssgNeedBind(){}
        void onLoginFailed(int status, String message);
        void onTenantChanged(String tenantName,TenantBean tenant);
        void onUserInfoGet(UserBean oldUser,UserBean user);
        void onAutoLogin();
        void onShouldLogin();
        void onOffLine(String message);
        /**
         * 获取统一身份认证url
         * @param url url
         */
        default void onAuthUrlGet(String url){}
        default void onAuthUrlGetFailed(String msg){}
    }
}
