/*
 * Keeps the logged-in UserBean and a UserSetting in memory, backed by serialized storage in the
 * "login_user" store, plus plain preferences for the last account name and a bind id. The
 * constructor loads any stored user, and getUser retries that load while the cache is empty,
 * returning a fresh empty bean rather than null. User fields are edited through Updater: update()
 * hands out a builder over the current user object, its setters change it, and apply() serializes
 * it and caches it on success. clearUser drops both the cache and the stored copy.
 */
package com.dravibex.iwop.general;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.utils.SPUtils;
import com.dravibex.iwop.utils.SerializationSpUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * <p>
 * 维护用户信息的单例类
 */

public class UserManager {

    private static final String KEY_IS_LOGIN = "key_is_login";
    private static final String KEY_URL = "url";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_TENANT_LIST = "tenant_list";

    private static final String KEY_APP_LIST = "app_list";
    private static final String KEY_CURRENT_TENANT = "current_tenant";
    private static final String KEY_CURRENT_TENANT_name = "current_tenant_name";
    private static final String KEY_EM_ACCOUNT = "key_em_account";
    private static final String KEY_BIND_ID = "bind_id";
    /**
     * Not volatile; getInstance is synchronized as a whole, which covers both creating and reading
     * it.
     */
    private static UserManager mInstance;
    /**
     * 保存信息的逻辑同{@link AppSettingManager}
     */
    private static final String SP_ACCOUNT_INFO = "account_info";
    //key:
    private static final String KEY_LAST_ACCOUNT = "last_account";
    private static final String SER_USER = "login_user";

    /**
     * Plain preference file for account data that is not serialized as an object: the last account
     * and the bind id.
     */
    private SPUtils mSPUtils = new SPUtils(ApplicationIWOP.getInstance(), SP_ACCOUNT_INFO);
    private UserBean mUserBean;
    private UserSetting mSetting;
    private Updater mUpdater;

    private UrlBean mUrlBean;


    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Reads the stored user at creation, so the first getInstance() touches storage.
     */
    private UserManager() {
        loadUser();
    }

    /**
     * Replaces the cache even when serialization fails; an already cached user only causes a
     * warning in the log and does not block the save.
     */
    public void saveUser(UserBean user) {
        if (mUserBean != null) {
            Logger.w("---feng", "用户信息已经存在,虽然我帮你存上了,但你最好查查哪里除了问题.因为原则上来说我这里并不允许反复保存");
        }
        mUserBean = user;
        if (SerializationSpUtils.serializationWithSP(user, SER_USER)) {
            Logger.i(1, "存储成功!");
        } else {
            Logger.i(1, "存储失败");
        }
    }

    /**
     * With nothing stored, each call returns a different new UserBean that is not cached, so
     * changes made to it are kept only if saved.
     */
    public UserBean getUser() {
        loadUser();
        if (mUserBean == null) return new UserBean();
        return mUserBean;
    }

    /**
     * Reads only while the cache is null, so after clearUser the next access tries storage again.
     */
    private void loadUser() {
        if (mUserBean == null) {
            mUserBean = (UserBean) SerializationSpUtils.deserializationWithSP(ApplicationIWOP
                    .getInstance(), SER_USER);
        }
    }

    public void clearUser() {
        mUserBean = null;
        SerializationSpUtils.clear(SER_USER);
    }


    /**
     * A default UserSetting created here is cached but not stored until updateSetting is called.
     */
    public UserSetting getSetting() {
        if (mSetting == null) {
            mSetting = (UserSetting) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getInstance(), SER_USER, KEY_SETTING);
        }
        if (mSetting == null) {
            mSetting = new UserSetting();
        }
        return mSetting;
    }

    /**
     * The cache is replaced only after a successful write, keeping memory and storage in step; a
     * null argument returns false and changes nothing.
     */
    public boolean updateSetting(UserSetting setting) {
        if (setting == null) {
            return false;
        }
        if (SerializationSpUtils.serializationWithSP(setting, SER_USER, KEY_SETTING)) {
            mSetting = setting;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Private path used by Updater.apply; like updateSetting, it caches the bean only once the
     * write succeeds.
     */
    private boolean updateInfo(UserBean userInfo) {
        if (SerializationSpUtils.serializationWithSP(userInfo, SER_USER)) {
            mUserBean = userInfo;
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no cached user, this only logs an error and still returns an Updater, which then works
     * on getUser's result.
     */
    public Updater update() {
        if (mUserBean == null) {
            Logger.e("---feng", "用户信息为空,不允许update");
        }
        return new Updater();
    }

    public static class Updater {
        /**
         * When a user is loaded, getUser returns the cached object itself, so every setter changes
         * the in-memory user at once and apply only persists it.
         */
        UserBean userBean = UserManager.getInstance().getUser();

        private Updater() {
            if (userBean == null) {
                userBean = new UserBean();
            }
        }

        public Updater phone(String phone) {
            userBean.mPhone = phone;
            return this;
        }

        public Updater tenantId(long tenantId) {
            userBean.mTenantId = tenantId;
            return this;
        }

        public Updater bindInfoList(List<UserBean.BindInfo> list) {
            userBean.mBindInfoList = list;
            return this;
        }

        public Updater bindInfoList(JSONArray array) {
            userBean.setBindInfo(array);
            return this;
        }

        public Updater removeBindInfo(String toRemove) {
            userBean.removeBindInfo(toRemove);
            return this;
        }

        public Updater headUrl(String headUrl) {
            userBean.mHeadImgUrl = headUrl;
            return this;
        }

        /**
         * Writes the edited bean through updateInfo; on success it becomes the cached user.
         */
        public void apply() {
            UserManager.getInstance().updateInfo(userBean);
        }
    }

    /**
     * null when no account name has been saved.
     */
    public String getLastUsername() {
        return mSPUtils.getString(KEY_LAST_ACCOUNT, null);
    }

    public void saveLastUsername(String account) {
        mSPUtils.put(KEY_LAST_ACCOUNT, account);
    }

    public void saveBindId(String bindId) {
        mSPUtils.put(KEY_BIND_ID, bindId);
    }

    /**
     * Removes the key, so getBindId returns null until saveBindId is called again.
     */
    public void removeBindId() {
        mSPUtils.remove(KEY_BIND_ID);
    }

    public String getBindId() {
        return mSPUtils.getString(KEY_BIND_ID, null);
    }
}
