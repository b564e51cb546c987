// Stand-in for Tencent IM's friendship manager: others' nicknames asked of the servers' stand-in (its
// im/profiles, at the app's "privetor.server" setting; no names without it), the own profile and the
// blacklist kept in memory.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Set<String> blackList = new LinkedHashSet<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * Nickname and face URL are always empty here, unlike the SDK, which returns the stored
     * profile.
     */
    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self.isEmpty()) {
            callBack.onError(6014, "not logged in");
        } else {
            callBack.onSuccess(new TIMUserProfile(self, "", ""));
        }
    }

    /**
     * forceUpdate is ignored, and a failed lookup still reports success with empty nicknames where
     * the SDK would call onError.
     */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> nicks = nickNames(identifiers);
            List<TIMUserProfile> profiles = new ArrayList<>();
            for (String id : identifiers) profiles.add(new TIMUserProfile(id, nicks.containsKey(id) ? nicks.get(id) : "", ""));
            main.post(() -> callBack.onSuccess(profiles));
        }).start();
    }

    private static Map<String, String> nickNames(List<String> identifiers) {
        Map<String, String> nicks = new HashMap<>();
        String server = System.getProperty("privetor.server");
        if (server == null || identifiers.isEmpty()) return nicks;
        try (InputStream in = new URL(server + "/im/profiles?ids="
                + URLEncoder.encode(String.join(",", identifiers), "UTF-8")).openStream()) {
            JSONObject names = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (String id : identifiers) {
                if (names.has(id)) nicks.put(id, names.getString(id));
            }
        } catch (java.io.IOException | org.json.JSONException e) {
            // The service unreachable: profiles without names, as when it knows none.
        }
        return nicks;
    }

    /**
     * The blacklist lives only in this process's memory and is lost when it ends; the SDK keeps it
     * on the IM server.
     */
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
