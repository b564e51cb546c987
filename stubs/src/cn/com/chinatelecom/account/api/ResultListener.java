// Stand-in for China Telecom one-key login's result listener (a JSON string).
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
