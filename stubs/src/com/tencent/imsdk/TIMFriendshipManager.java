// Stand-in for Tencent IM's friendship manager, kept in memory: profiles (identifier only, no names known
// here) and the blacklist.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Set<String> blackList = new LinkedHashSet<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self.isEmpty()) {
            callBack.onError(6014, "not logged in");
        } else {
            callBack.onSuccess(new TIMUserProfile(self, "", ""));
        }
    }

    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (String id : identifiers) profiles.add(new TIMUserProfile(id, "", ""));
        callBack.onSuccess(profiles);
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        synchronized (blackList) {
            blackList.addAll(identifiers);
        }
        callBack.onSuccess(results(identifiers));
    }

    public void deleteBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        synchronized (blackList) {
            blackList.removeAll(identifiers);
        }
        callBack.onSuccess(results(identifiers));
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> callBack) {
        List<TIMFriend> friends = new ArrayList<>();
        synchronized (blackList) {
            for (String id : blackList) friends.add(new TIMFriend(id));
        }
        callBack.onSuccess(friends);
    }

    private static List<TIMFriendResult> results(List<String> identifiers) {
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : identifiers) results.add(new TIMFriendResult(id, 0));
        return results;
    }
}
