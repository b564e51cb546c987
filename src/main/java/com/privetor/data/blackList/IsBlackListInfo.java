/*
 * Gson model carrying a single flag read from the is_black_list key; the flag reads false when the
 * key is absent.
 */
package com.privetor.data.blackList;

import com.google.gson.annotations.SerializedName;

public class IsBlackListInfo {
    @SerializedName("is_black_list")
    private boolean isBlackList;

    public boolean isIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(boolean isBlackList) {
        this.isBlackList = isBlackList;
    }
}
