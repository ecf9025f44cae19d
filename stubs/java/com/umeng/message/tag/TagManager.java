// Stand-in for the Umeng push SDK tag manager: tags live in a local list, callbacks run at once.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagManager {
    private final List<String> mTags = new ArrayList<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    /**
     * Umeng, unlike this, sends the tags to its servers and calls back later.
     */
    public void addTags(TCallBack callBack, String... tags) {
        synchronized (mTags) {
            for (String tag : tags) {
                if (!mTags.contains(tag)) mTags.add(tag);
            }
        }
        callBack.onMessage(true, new ITagManager.Result("added " + Arrays.toString(tags)));
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        synchronized (mTags) {
            mTags.removeAll(Arrays.asList(tags));
        }
        callBack.onMessage(true, new ITagManager.Result("deleted " + Arrays.toString(tags)));
    }

    public void getTags(TagListCallBack callBack) {
        List<String> copy;
        synchronized (mTags) {
            copy = new ArrayList<>(mTags);
        }
        callBack.onMessage(true, copy);
    }
}
