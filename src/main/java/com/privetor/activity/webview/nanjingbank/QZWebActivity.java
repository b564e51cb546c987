/*
 * Hosts a web page in a CloudWebView that exchanges signing requests with a native SDK, and serves
 * the page's file-upload requests from the camera, a picker or video capture. onCreate binds the
 * views, then asks for phone-state and storage permissions, and initViews loads the bridge URL
 * only from that grant callback. JS prompt messages go to DzqzApi; maps the SDK hands to
 * doListener are turned into JSON and passed to the page's signCallback. A file request stores its
 * callback in filePathCallbackArray. onActivityResult fills that callback and clears it, and the
 * static helpers turn document, content and file uris into filesystem paths.
 */
package com.privetor.activity.webview.nanjingbank;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.branerio.permission.DenyListener;
import com.branerio.permission.PermissionCallback;
import com.branerio.permission.PermissionRequest;

import dzqz.api.DzqzApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import szxx.sdk.api.OnDoListener;
import szxx.sdk.api.SDK;
import szxx.sdk.api.inner.JsonApi;

/**
 * Serves as the web view's listener and as an OnDoListener; doListener is the only path by which
 * SDK results reach the page.
 */
public class QZWebActivity extends BaseActivity implements CloudWebView.WebViewListener, OnDoListener {

    /**
     * Bound in onCreate and set to null in onDestroy.
     */
    @BindView(R.id.cw_web)
    CloudWebView mWebView;
    @BindView(R.id.back)
    ImageButton back;
    Unbinder unbinder;

    /**
     * One pending slot: it is filled in onShowFileChooser and emptied once onActivityResult or a
     * refused permission has delivered a value, so a second request before then replaces the
     * first.
     */
    private ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * The single-uri callback; onActivityResult serves it only when filePathCallbackArray is null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * The FileProvider uri of the file each camera app is told to write to; image results fall
     * back to it when the result is OK but no picked uri came back.
     */
    private Uri cameraImageUri;
    private static final String TAG = "QZWebActivity";
    /**
     * Request codes that onActivityResult uses to tell the image chooser from video capture.
     */
    private static final int REQUEST_IMAGE_CODE = 1;
    private static final int REQUEST_VIDEO_CODE = 2;
    /**
     * Set from the first accept type of the most recent chooser request.
     */
    private boolean acceptVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nj_web);
        // Views are bound before the permission request, so initViews can use them as soon as it
        // runs.
        unbinder = ButterKnife.bind(this);
        // initViews is passed only as the grant callback, and nothing else in this class loads the
        // page.
        requestPermissions();
    }

    protected void requestPermissions() {
        PermissionRequest.with(this, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request((PermissionCallback) this::initViews);
    }

    protected void initViews() {
        back.setImageResource(R.drawable.left_arrow);
        back.setOnClickListener(this::onBackClicked);
        mWebView.setWebViewListener(this);
        // Remote debugging of web contents is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            CloudWebView.setWebContentsDebuggingEnabled(true);
        }
        // The stored username is appended to the tel query parameter without encoding; when none
        // is stored, the URL ends in "tel=".
        String accountIndex = dataLoader.load(this, "username", "");
        mWebView.loadUrl(DataLoader.getServerURL()+"/h5pages/H5pages/njyhBridgePer?tel=" + accountIndex);
    }

    /**
     * Logs each page the bridge finishes loading (the bank's pages follow the app's bridge page).
     */
    private void handlePageUrl(String url) {
        Log.d(TAG, "page finished: " + url);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the field before unbind, and unbind sets it to null as well.
        mWebView = null;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onProgressChanged(int progress, int max) {
    }

    @Override
    public void onPageFinished(String url) {
        handlePageUrl(url);
    }

    /**
     * Every prompt message is handed to contracGeneration together with the web view; confirm()
     * completes the page's pending prompt() with no value, and returning true stops WebView from
     * showing its own dialog.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        DzqzApi.instance().contracGeneration(message, view);
        result.confirm();
        return true;
    }

    @Override
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileChooserParams.getAcceptTypes() != null &&
                    fileChooserParams.getAcceptTypes()[0].startsWith("video")) {
                acceptVideo = true;
            } else {
                acceptVideo = false;
            }
        }
        // Kept until onActivityResult delivers a value, or a refused permission delivers none,
        // which then clears it so it fires only once.
        filePathCallbackArray = filePathCallback;
        // On refusal the page gets null, meaning nothing was chosen, and the slot is cleared so
        // that no later result reaches a stale callback.
        DenyListener refused = denied -> {
            filePathCallbackArray.onReceiveValue(null);
            filePathCallbackArray = null;
        };
        // Video capture needs both RECORD_AUDIO and CAMERA; the image path asks only for CAMERA.
        if (acceptVideo) {
            PermissionRequest.with(this, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA)
                    .request(this::openVideoCamera, refused);
        } else {
            PermissionRequest.with(this, Manifest.permission.CAMERA)
                    .request(this::openCamera, refused);
        }
    }

    private void openCamera() {
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "SDK");
        // The SDK folder is created on first use.
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(
                imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis())
                        + ".jpg");
        cameraImageUri = FileProvider.getUriForFile(this, "com.privetor.activity.fileprovider", file);
        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera activity gets its own explicit intent, so every one of them carries
        // EXTRA_OUTPUT pointing at the same cameraImageUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(intent);
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, REQUEST_IMAGE_CODE);
    }

    /**
     * No EXTRA_OUTPUT is set, so the video uri can only come from the data of the returned intent.
     */
    private void openVideoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, REQUEST_VIDEO_CODE);
    }

    /**
     * Joins all args with commas into one string, escapes it, and passes it to the JS function as
     * a single quoted argument, e.g. ("f", "a", "b'c") becomes javascript:f('a,b\'c'). At least
     * one arg is needed: with none, the end index is -1 and substring throws.
     */
    public void callJs(WebView webView, String button, String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String arg : args) {
            stringBuilder.append(arg).append(",");
        }
        loadJs(webView, "javascript:" + button + "('" + escapeJs(
                stringBuilder.substring(0, stringBuilder.length() - 1)) + "')");
    }

    private void loadJs(WebView webView, String url) {
        // Loading a javascript: URL runs the script in the page that is currently loaded.
        webView.loadUrl(url);
    }

    /**
     * Escapes each character that could end or break a single-quoted JavaScript string literal,
     * e.g. it's becomes it\'s; U+2028 and U+2029 are escaped because JavaScript can treat them as
     * line terminators, and double quotes pass through unchanged.
     */
    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void doListener(Map<String, Object> map) {
        // The map is turned into JSON by the SDK's JsonApi and passed to the page as the single
        // argument of signCallback.
        callJs(mWebView, "signCallback", SDK.instance(JsonApi.class).map2Json(map));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CODE) {
            if (null == uploadMessage && null == filePathCallbackArray) return;
            // The result is null when the user cancelled or when no intent came back.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathCallbackArray != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (null != uploadMessage) {
                if (result != null) {
                    String path = getFilePath(this.getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(uri);
                } else {
                    // An OK result with no data uri means the camera wrote its image to
                    // cameraImageUri.
                    uploadMessage.onReceiveValue(resultCode == RESULT_OK ? cameraImageUri : null);
                }
                uploadMessage = null;
            }
        } else if (requestCode == REQUEST_VIDEO_CODE) {
            if (null == uploadMessage && null == filePathCallbackArray) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathCallbackArray != null) {
                if (resultCode == RESULT_OK) {
                    // An OK result with no intent data still delivers a one-element array whose
                    // element is null.
                    filePathCallbackArray.onReceiveValue(new Uri[]{result});
                    filePathCallbackArray = null;
                } else {
                    // A cancelled video delivers an empty array here, while a cancelled image
                    // delivers null.
                    filePathCallbackArray.onReceiveValue(new Uri[]{});
                    filePathCallbackArray = null;
                }
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    // A cancelled video delivers Uri.EMPTY to the single-uri callback.
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }
            }
        }
    }

    /**
     * Only image results are handled. An OK result with no intent or no picked uri falls back to
     * the camera output uri; any other resultCode delivers null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode != REQUEST_IMAGE_CODE || filePathCallbackArray == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{cameraImageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // With multiple selection, every item of the ClipData fills the array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present it replaces the ClipData array, so a result with
                // both yields one uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // OK but nothing picked: hand back the camera output uri
        if (results == null && resultCode == RESULT_OK) {
            results = new Uri[]{cameraImageUri};
        }
        // A null value here tells WebView that nothing was chosen.
        filePathCallbackArray.onReceiveValue(results);
        filePathCallbackArray = null;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getFilePath(final Context context, final Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String[] divide = DocumentsContract.getDocumentId(uri).split(":");
                final String type = divide[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + divide[1];
                }
            } else if (isDownloadsDocument(uri)) {

                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse(
                        "content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                final String[] divide = DocumentsContract.getDocumentId(uri).split(":");
                final String type = divide[0];
                // For a media type other than image, video or audio, contentUri stays null when
                // the query runs.
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String selectionArgs[] = new String[] {
                        divide[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Returns the _data column of the first row that matches, or null when the query gives no
     * cursor or no rows; the cursor is closed in finally, also when getColumnIndexOrThrow throws
     * because the column is missing.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The three authority checks below choose the branch getFilePath takes; each one compares the
     * whole authority exactly.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
