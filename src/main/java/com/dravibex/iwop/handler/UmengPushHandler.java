/*
 * Sets up the push SDK, sends incoming push messages and notification clicks to app code, and
 * manages the device's tags and alias. The constructor runs initUmeng and then registerUmeng, so
 * mPushAgent is assigned before the click and message handlers are attached to it. Every other
 * method also works through mPushAgent. Click and custom-message payloads arrive as JSON in the
 * message's custom field and are handed to PageTaskHandler, LogManager or LogCreator. The tag
 * methods wrap the SDK's asynchronous tag callbacks, and updateTenantTags chains them with RxJava
 * so that old tenant tags are deleted before the new ones are added.
 */
package com.dravibex.iwop.handler;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送功能辅助类
 * 使用umeng sdk, 自动注册小米、华为推送
 *
 */
public class UmengPushHandler {

    private boolean mIsRemovingTag;
    /**
     * Holds the last non-null token passed to registerPushService's success callback; getDeviceId
     * does not read it.
     */
    private String mDeviceId;

    /**
     * Each call builds a new instance, so each call also repeats SDK initialisation and
     * registration; nothing is cached.
     */
    public static UmengPushHandler init(Context context) {
        return new UmengPushHandler(context);
    }

    public UmengPushHandler(Context context) {
        initUmeng(context);
        registerUmeng();
    }

    /**
     * Configures the SDK with the secret string resource, limits shown notifications to 3 and
     * registers the Xiaomi and Huawei channels. It then requests a device token whose outcome is
     * only logged.
     */
    private void initUmeng(Context context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE,
                context.getString(R.string.umeng_push_secret));
        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(3);
        UMConfigure.setLogEnabled ( false );
        MiPushRegistar.register(context, context.getString(R.string.push_xiaomi_id),
                context.getString(R.string.push_xiaomi_key));
        Logger.i(1, "注册MiPush");
        // The cast requires the given context to be the Application object itself; passing an
        // Activity context throws ClassCastException.
        HuaWeiRegister.register((Application) context);
        // The application ID here is "com.dravibex.iwop.hk_go", but R lives in "com.dravibex.iwop", so
        // the push SDK has to be pointed at the package that owns the resources.
        mPushAgent.setResourcePackageName("com.dravibex.iwop");

        // This callback only logs and stores nothing; callers that need the token use
        // registerPushService or getDeviceId.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.i(1, "umeng,token:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.i(1, "umeng,umeng failure:", s, s1);
            }
        });

    }

    /**
     * Asks the agent for its registration id on every call rather than returning mDeviceId.
     */
    public String getDeviceId() {
        return mPushAgent.getRegistrationId();
    }

    /**
     * Must run after initUmeng, because both handlers are attached to mPushAgent, which initUmeng
     * assigns.
     */
    private void registerUmeng() {
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The custom field is parsed as JSON into a NotifyExtraBean and passed to
                // PageTaskHandler to open a page. Malformed JSON only prints a stack trace, so the
                // click then does nothing.
                Logger.i(1, "msgCustom:" + msg.custom);
                try {
                    JSONObject jsonObject = new JSONObject(msg.custom);
                    NotifyExtraBean extraBean = new NotifyExtraBean(jsonObject);
                    PageTaskHandler.getInstance().pushGoPage(context, extraBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                Logger.i(1, "dealWithNotificationMessage:" + uMessage.toString());
                // Calling super first keeps the SDK's normal notification display. Afterwards the
                // red-dot flag is set and an EventMsgSimple is posted so that EventBus subscribers
                // can react.
                super.dealWithNotificationMessage(context, uMessage);
                //打开小红点
                AppSettingManager.getInstance().setNotifyDotShow(true);
                EventBus.getDefault().post(new EventMsgSimple(13));
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Logger.i(1, "messageHandler");
                // Posting to the main looper makes the logout alert and the tracking below run on
                // the main thread, whatever thread delivered the message.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(1, "runnnnnn");
                        // b is never reassigned, so the branch below always tracks a click, even
                        // when JSON parsing fails.
                        boolean b = true;
                        try {
                            JSONObject jsonObject = new JSONObject(uMessage.custom);
                            // optInt yields 0 when "type" is missing or not numeric, so such
                            // messages are only logged. Example: {"type":1} shows the logout alert
                            // and {"type":2} uploads logs; both are then logged.
                            int type = jsonObject.optInt("type");
                            if (type == 1) {
                                PageTaskHandler.getInstance().showLogoutAlert(context);
                            }
                            if (type == 2) {
                                //直接上传日志
                                LogManager.getInstance().upLogToSLS();
                            }
                            LogCreator.log("receive umeng custom message:" + jsonObject.toString()).I().save();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (b) {
                            UTrack.getInstance(context).trackMsgClick(uMessage);
                        } else {
                            UTrack.getInstance(context).trackMsgDismissed(uMessage);
                        }
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

    }

    private PushAgent mPushAgent;

    /**
     * Registers MiPush again using the application context and routes MiPush's own log output into
     * Logger. It then registers with the push agent and forwards the result to callback, which may
     * be null.
     */
    public void registerPushService(final IUmengRegisterCallback callback) {
        MiPushRegistar.register(ApplicationIWOP.getContext(),
                ApplicationIWOP.getContext().getString(R.string.push_xiaomi_id),
                ApplicationIWOP.getContext().getString(R.string.push_xiaomi_key));
        Logger.i(1, "注册MiPush");
        //小米debug
        com.xiaomi.mipush.sdk.Logger.setLogger(ApplicationIWOP.getContext(), new
                LoggerInterface() {
                    @Override
                    public void setTag(String s) {
                        Logger.i(1, "xiaomi logger tag:" + s);
                    }

                    @Override
                    public void log(String s) {
                        Logger.i(1, "mipush logger log:" + s);
                    }

                    @Override
                    public void log(String s, Throwable throwable) {
                        Logger.i(1, "mipush logger error:" + s, throwable.toString());
                    }
                });
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    // A null token leaves any earlier mDeviceId in place.
                    mDeviceId = s;
                }
                if (callback != null) {
                    callback.onSuccess(s);
                }
                Logger.i(1, "umeng注册成功:" + s);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.i(1, "注册友盟失败:", s, s1);
                if (callback != null) {
                    callback.onFailure(s, s1);
                }
            }
        });
    }

    /**
     * 用于设置租户标签
     */
    public void addTags(TagManager.TCallBack callBack, String... tags) {
        // The varargs are handed straight to the tag manager, and the outcome arrives later on
        // callBack.
        mPushAgent.getTagManager().addTags(callBack, tags);
    }

    /**
     * Fetches the current tags, keeps only those starting with "tenant" and deletes them. Example:
     * [tenant_a, vip, tenant_b] leads to deleting tenant_a and tenant_b. A failed fetch deletes
     * nothing.
     */
    public void removeTenantTags() {

        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean b, List<String> list) {
                if (!b) {
                    return;
                }
                // The loop walks backwards so that remove(i) does not shift elements not yet
                // visited. Null entries are skipped by the check and therefore stay in the list.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) != null) {
                        if (!list.get(i).startsWith("tenant")) {
                            list.remove(i);
                        }
                    }
                }
                // If no tenant tags remain, deleteTags is still called with an empty array.
                String[] arr = list.toArray(new String[0]);

                mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                        if (!b) {
                            return;
                        }
                        Logger.i(1, "deleteTag:" + result.toString());
                    }
                }, arr);
            }
        });
    }

    /**
     * Replaces the tenant tags in four chained steps: fetch all tags, keep the tenant ones, delete
     * them, then add the given tags. Nothing runs until the subscribe call at the end of this
     * method.
     */
    public void updateTenantTags(final String[] tags) {
        Observable<Boolean> tagObservable = Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
                mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
                    @Override
                    public void onMessage(boolean b, List<String> list) {
                        if (b) {
                            emitter.onNext(list);
                        } else {
                            // An error skips every later step and reaches only the logging
                            // observer below.
                            emitter.onError(new Error("tag"));
                        }
                    }
                });
            }
        }).map(new Function<List<String>, List<String>>() {
            @Override
            public List<String> apply(List<String> list) {
                Logger.i(1, "map");
                List<String> tenantTags = new ArrayList<>();
                // Because the loop runs backwards, tenantTags is in reverse fetch order; the order
                // does not matter for deletion.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) != null) {
                        if (list.get(i).startsWith("tenant")) {
                            tenantTags.add(list.get(i));
                        }
                    }
                }
                return tenantTags;
            }
        }).flatMap(new Function<List<String>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final List<String> strings) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                        Logger.i(1, "delete");
                        String[] arr = strings.toArray(new String[0]);
                        // With nothing to delete, the step emits true and completes at once, so
                        // the add step still runs. Example: fetched [vip] gives arr of length 0,
                        // and the given tags are then added.
                        if (arr.length == 0) {
                            emitter.onNext(true);
                            emitter.onComplete();
                            return;
                        }
                        mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean b, ITagManager.Result result) {
                                Logger.i(1, "deleteTag:" + result.toString());
                                if (!b) {
                                    emitter.onError(new Error("tenant"));
                                    return;
                                }
                                // Each true emitted here triggers one run of the following
                                // flatMap, which adds the tags.
                                emitter.onNext(true);
                            }
                        }, arr);
                    }
                });
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                        Logger.i(1, "add");
                        // tags is the array passed to updateTenantTags.
                        mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                            @Override
                            public void onMessage(boolean b, ITagManager.Result result) {
                                if (!b) {
                                    emitter.onError(new Error("tenant"));
                                    return;
                                }
                                emitter.onNext(true);
                            }
                        }, tags);
                    }
                });
            }
        });
        // Subscribing starts the whole chain. The observer only logs, so success or failure is
        // never reported back to the caller.
        tagObservable.subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                Logger.i(1, "next:" + aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                Logger.i(1, "onError:" + e.toString() + "," + e.getMessage());
            }

            @Override
            public void onComplete() {
                Logger.i(1, "onComplete");
            }
        });
    }

    /**
     * Returns an Observable that fetches the tag list each time it is subscribed to and emits it,
     * or emits an error if the fetch fails; it removes no tags itself.
     */
    public Observable<List<String>> deleteTags() {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
                mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
                    @Override
                    public void onMessage(boolean b, List<String> list) {
                        if (b) {
                            emitter.onNext(list);
                        } else {
                            emitter.onError(new Error("tag"));
                        }
                    }
                });
            }
        });
    }

    public void setAlias(String alias) {
        // Binds the alias under the alias type "a"; the result is only logged.
        mPushAgent.setAlias(alias, "a", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Logger.i(1, "umeng,setAlias", b, s);
            }
        });
    }

}
