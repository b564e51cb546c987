// Stand-in for Umeng push's TagManager: the device's push tags, kept in memory.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean success, List<String> tags);
    }

    public void addTags(TCallBack callBack, String... add) {
        synchronized (tags) {
            tags.addAll(Arrays.asList(add));
        }
        // Every call succeeds here; Umeng's server can reject one and report failure.
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result());
    }

    public void deleteTags(TCallBack callBack, String... delete) {
        synchronized (tags) {
            tags.removeAll(Arrays.asList(delete));
        }
        if (callBack != null) callBack.onMessage(true, new ITagManager.Result());
    }

    public void getTags(TagListCallBack callBack) {
        List<String> copy;
        synchronized (tags) {
            copy = new ArrayList<>(tags);
        }
        if (callBack != null) callBack.onMessage(true, copy);
    }
}
