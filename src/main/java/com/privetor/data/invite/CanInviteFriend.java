/*
 * Gson model for invitable contacts: a list of initials and a map from each key to the contacts
 * filed under it.
 */
package com.privetor.data.invite;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CanInviteFriend {
    @SerializedName("initial")
    private List<String> initial;
    /**
     * Keys are read from JSON as given and are not checked against the initial list, so a lookup
     * may return null.
     */
    @SerializedName("list")
    private Map<String, List<InviteContact>> list;

    public Map<String, List<InviteContact>> getList() {
        return list;
    }

    public void setList(Map<String, List<InviteContact>> list) {
        this.list = list;
    }

    public List<String> getInitial() {
        return initial;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }
}
