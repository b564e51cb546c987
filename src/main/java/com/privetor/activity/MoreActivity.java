/*
 * Runs the settings screen: account rows (change number, logout, account cancellation) appear only
 * when the app is ready, and it offers cache size and cleanup, the push-permission screen, and, in
 * the "fortest" channel, a switch between formal and test servers. The cache size is computed on
 * the thread pool and posted to handler as MSG_CACHE_SIZE. Change number opens LoginActivity for a
 * result, and a RESULT_OK reply closes this screen as well. finish always sets RESULT_OK before
 * closing.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.component.LoadingDialog;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.ThreadPoolUtils;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.permission.PermissionActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.common.crypt.Crypt;

public class MoreActivity extends NoFragmentActivity {

    private static final int MSG_CACHE_SIZE = 1;
    private Button logoutButton;
    private TextView cacheSizeView;
    private TextView serverView;

    /**
     * Runs on the main thread and only shows the cache size in megabytes; messages after finishing
     * are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_CACHE_SIZE:
                    String size = (String) msg.obj;
                    cacheSizeView.setText(size + "M");
                    break;
            }
        }

    };
    /**
     * Filled by the ButterKnife binding in onCreate, so it is null before ButterKnife.bind runs.
     */
    @BindView(R.id.ll_clear_user)
    LinearLayout llClearUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // Must follow setContentView so the bound views exist in the layout.
        ButterKnife.bind(this);
        setupTitleBar("设置", R.drawable.left_arrow, 0);
        findViewById(R.id.left_btn).setOnClickListener(this);
        LinearLayout changePhone = (LinearLayout) findViewById(R.id.ll_change_phone);
        if (!isAppReady()) {
            changePhone.setVisibility(View.GONE);
            findViewById(R.id.login_line).setVisibility(View.GONE);
        } else {
            TextView phoneText = (TextView) findViewById(R.id.tv_phone_number);
            phoneText.setText(UserInfoHelper.getUsername());
            changePhone.setVisibility(View.VISIBLE);
            changePhone.setOnClickListener(this);
            findViewById(R.id.login_line).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        cacheSizeView = (TextView) findViewById(R.id.tv_cache_szie);
        logoutButton.setOnClickListener(this);
        findViewById(R.id.ll_do_switch).setOnClickListener(this);
        serverView = (TextView) findViewById(R.id.tv_current_server);
        String channelId = CommonUtils.getChannelId(this);
        // The server switch row and the current-server label appear only for this channel id.
        if (channelId.equals("fortest")) {
            findViewById(R.id.ll_switch_server).setVisibility(View.VISIBLE);
            serverView.setText(DataLoader.isFormalServer ? "正式服务器" : "测试服务器");
        }


        ThreadPoolUtils.execute(new LoadCacheSizeTask());
        loadingDialog = new LoadingDialog(this);
    }

    @OnClick({R.id.ll_clear_user, R.id.ll_push})
    public void onBindClick(View view) {
        switch (view.getId()) {
            case R.id.ll_clear_user:
                String userInfo = UserInfoHelper.getUsername();

                String deviceInfo = CommonUtils.getDeviceInfo(this);

                // The encrypted text of device info followed by the username is passed as the sn
                // query parameter of the account-cancellation page.
                String encryptText = Crypt.getEncryptText(this, deviceInfo + userInfo);
                String url = DataLoader.getServerURL() + "/h5pages/H5pages/cancelAccountPer?sn=" + encryptText;
                Intent intent = new Intent(this, SimpleWebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.ll_push:
                startActivity(new Intent(this, PermissionActivity.class));
                break;

        }
    }

    /**
     * Visibility is recomputed each time the screen becomes visible, e.g. after returning from a
     * login or logout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isAppReady()) {
            logoutButton.setVisibility(View.GONE);
            llClearUser.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            llClearUser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_phone:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, Constant.REQUEST_LOGIN);
                break;
            case R.id.ll_clean_cache:
                ThreadPoolUtils.execute(new ClearCacheTask());
                // The label shows zero right away, without waiting for the background clear to
                // finish.
                cacheSizeView.setText("0.00M");
                break;
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_logout:
                // Logout runs synchronously on the main thread, so the dialog is shown and
                // dismissed within this same call.
                loadingDialog.show();
                LoginManager.logout(this);
                loadingDialog.dismiss();
                showToast("退出成功");
                logoutButton.setVisibility(View.GONE);
                finish();
                break;
            case R.id.ll_do_switch:
                if (DataLoader.isFormalServer) {
                    DataLoader.swichToAffairOrTestServer(true);
                    serverView.setText("测试服务器");
                } else {
                    DataLoader.swichToAffairOrTestServer(false);
                    serverView.setText("正式服务器");
                }
                // The flag is flipped after the switch call, and the device-registered flag is
                // reset to "false" so LoginActivity registers again before its next code request.
                DataLoader.isFormalServer = !DataLoader.isFormalServer;
                DataLoader.getInstance(this).save(this, "isRegisterDeviceId", "false");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Drops a cache-size result that has not been handled yet.
        handler.removeMessages(MSG_CACHE_SIZE);
        super.onDestroy();
    }

    class LoadCacheSizeTask implements Runnable {
        @Override
        public void run() {
            String size = FileUtil.getCacheSize();
            handler.obtainMessage(MSG_CACHE_SIZE, size).sendToTarget();
        }
    }

    class ClearCacheTask implements Runnable {
        @Override
        public void run() {
            // Clearing is done by calling FileUtil.init with this activity.
            FileUtil.init(MoreActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores any result other than RESULT_OK, so cancelling the change-number screen leaves
        // this one open.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // REQUEST_LOGIN is the change-phone request. When that succeeds, this screen closes too.
            case Constant.REQUEST_LOGIN:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK to whichever screen started this one.
        setResult(RESULT_OK);
        super.finish();
    }
}
