/*
 * Loads notification groups and paged notification lists from NotifyApi, caches each page in the
 * private SQLite file "notify.db", and marks notifications read both locally and on the server.
 * Each database use opens the file, runs its statements and closes it again. Table notify is keyed
 * by msgId, tagged with the group, and keeps the raw item JSON so that cached rows rebuild the
 * same NotifyBean. A fresh first page replaces the group's cached rows, later pages are added to
 * them, and loadNotifyListFromDb serves the cache with the newest msgId first. Read-state requests
 * share one callback that only logs.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravibex.iwop.models.NotifyBean;
import com.dravibex.iwop.models.NotifyGroupBean;
import com.dravibex.iwop.net.ResHelper;
import com.dravibex.iwop.net.ResponseCallback;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.NotifyApi;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.generallibrary.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class NotifyPresenter {
    /**
     * Opens notify.db for instance methods; the static helpers take a Context argument instead.
     */
    private Context mContext;
    private ViewCallback mViewCallback;
    /**
     * Shared by setRead and setAllRead. Results are only logged, so a server failure leaves the
     * local row marked read.
     */
    private final StatusCallback mReadCallback = new StatusCallback() {
        @Override
        public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
            Logger.i(1, "notify read ok");
        }

        @Override
        public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
            Logger.i(1, "notify read error:" + status);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.i(1, "notify read failed:" + t);
        }
    };

    /**
     * Private; instances come from create.
     */
    private NotifyPresenter(Context context, ViewCallback callback) {
        mContext = context;
        mViewCallback = callback;
    }

    public static NotifyPresenter create(Context context, ViewCallback callback) {
        return new NotifyPresenter(context, callback);
    }

    private static NotifyApi api() {
        return RetrofitManager.getInstance().createReq(NotifyApi.class);
    }

    private static SQLiteDatabase openDb(Context context) {
        // The table is created on each open if it is missing, so no separate setup call is needed.
        // Marking read sets state to 0.
        SQLiteDatabase db = context.openOrCreateDatabase("notify.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS notify (msgId INTEGER PRIMARY KEY, grp INTEGER, state INTEGER, json TEXT)");
        return db;
    }

    /**
     * Opens the database, runs one statement and closes it, so separate calls are not grouped in a
     * transaction.
     */
    private void exec(String sql, Object... args) {
        try (SQLiteDatabase db = openDb(mContext)) {
            db.execSQL(sql, args);
        }
    }

    private static List<NotifyBean> query(Context context, String column, String value) {
        List<NotifyBean> list = new ArrayList<>();
        // column is joined into the SQL text, so callers pass only the fixed names "msgId" and
        // "grp"; value is bound as a parameter. Rows come out with the highest msgId first.
        try (SQLiteDatabase db = openDb(context); Cursor c = db.rawQuery("SELECT json, state FROM notify WHERE "
                + column + "=? ORDER BY msgId DESC", new String[]{value})) {
            while (c.moveToNext()) {
                NotifyBean bean = new NotifyBean(new JSONObject(c.getString(0)));
                // The state column overrides the state held in the saved JSON, because marking
                // read updates only the column.
                bean.mState = c.getInt(1);
                list.add(bean);
            }
        } catch (JSONException e) {
            Logger.i(1, "notify cache:" + e);
        }
        return list;
    }

    public static List<NotifyBean> getCachedNotify(Context context, String msgId) {
        return query(context, "msgId", msgId);
    }

    /**
     * Stores the items of jo's "list" array under group. On the first page the group's old rows
     * are deleted first, so items gone from the server also leave the cache. A missing "list"
     * gives an empty result, and on the first page also an emptied cache for that group.
     */
    private List<NotifyBean> savePage(int group, JSONObject jo, boolean isFirstPage) {
        List<NotifyBean> list = new ArrayList<>();
        JSONArray array = jo.optJSONArray("list");
        try (SQLiteDatabase db = openDb(mContext)) {
            if (isFirstPage) {
                db.execSQL("DELETE FROM notify WHERE grp=?", new Object[]{group});
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                NotifyBean bean = new NotifyBean(array.optJSONObject(i));
                // INSERT OR REPLACE overwrites an item already cached with the same msgId,
                // including its state, even if it sat under another group.
                db.execSQL("INSERT OR REPLACE INTO notify VALUES (?,?,?,?)",
                        new Object[]{bean.mMsgId, group, bean.mState, array.optJSONObject(i).toString()});
                list.add(bean);
            }
        }
        return list;
    }

    public void setNotifyAllRead(String group, String upToMsgId) {
        // Marks every cached item of the group with msgId up to upToMsgId as read, then tells the
        // server.
        exec("UPDATE notify SET state=0 WHERE grp=? AND msgId<=?", group, upToMsgId);
        api().setAllRead(ResHelper.create().put("group", group).put("msgId", upToMsgId).requestBody()).enqueue(mReadCallback);
    }

    /**
     * Changes only the given beans in memory: each bean whose NotifyBean.idOf value is at or below
     * that of msgId gets state 0. Nothing is written to the database or sent.
     */
    public void checkNotifyState(List<NotifyBean> list, String group, String msgId) {
        for (NotifyBean bean : list) {
            if (NotifyBean.idOf(bean.mMsgId) <= NotifyBean.idOf(msgId)) {
                bean.mState = 0;
            }
        }
    }

    public void setNotifyRead(String group, String msgId) {
        // Matches by msgId alone; the group is only sent to the server.
        exec("UPDATE notify SET state=0 WHERE msgId=?", msgId);
        api().setRead(ResHelper.create().put("group", group).put("msgId", msgId).requestBody()).enqueue(mReadCallback);
    }

    /**
     * lastMsgId is passed to getList where getNotifyList passes null. The page is added to the
     * cache without clearing it. Both error paths report null with isSuccess false.
     */
    public void loadMoreNotifyList(final int group, String groupType, String lastMsgId) {
        api().getList(group, lastMsgId).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                mViewCallback.onLoadMoreNotifyList(savePage(group, jo, false), true);
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                mViewCallback.onLoadMoreNotifyList(null, false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onLoadMoreNotifyList(null, false);
            }
        });
    }

    public void loadNotifyListFromDb(int group, String groupType) {
        // Reads the cache synchronously on the calling thread.
        mViewCallback.onCachedNotifyListGet(query(mContext, "grp", String.valueOf(group)));
    }

    public void getNotifyList(final int group, String groupType) {
        // A null lastMsgId asks for the first page, whose items replace the group's cached rows.
        api().getList(group, null).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                mViewCallback.onNotifyListGet(savePage(group, jo, true));
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                // Errors only end the refresh; the cached rows are left as they were.
                Logger.i(1, "notify list error:" + code, errorMsg);
                mViewCallback.onFinishRefresh();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "notify list failed:" + t);
                mViewCallback.onFinishRefresh();
            }
        });
    }

    public void refreshNotifyGroup() {
        api().getGroups().enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                // Each element of the "groups" array becomes a NotifyGroupBean; both error paths
                // report null.
                mViewCallback.onGroupGet(new JsonArrayParser<NotifyGroupBean>()
                        .parasToObjects(jo.optJSONArray("groups"), NotifyGroupBean::new));
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                mViewCallback.onGroupGet(null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onGroupGet(null);
            }
        });
    }

    public interface ViewCallback {
        void onGroupGet(List<NotifyGroupBean> data);

        void onCachedGroupGet(List<NotifyGroupBean> data);

        void onCachedNotifyListGet(List<NotifyBean> data);

        void onCachedNotifyListUpdate(List<NotifyBean> data);

        void onNotifyListGet(List<NotifyBean> data);

        void onLoadMoreNotifyList(List<NotifyBean> data, boolean isSuccess);

        void onFinishRefresh();

        void onFinishLoadMore();

        void onSetLoadMoreFinish(boolean isFinish);
    }
}
