/*
 * Mirrors a WebView's load progress in a ProgressBar and asks the user before granting a page
 * geolocation access, using the bar's Context to host the dialog.
 */
package com.privetor.component;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Webview进度条
 */

public class ProgressChromeClient extends WebChromeClient
{
    private ProgressBar progressBar;

    public ProgressChromeClient(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView webView, int i)
    {
        if (progressBar != null)
        {
            // At 100 the bar hides; any lower value shows it again and sets the progress.
            if (i == 100)
            {
                progressBar.setVisibility(View.GONE);
            } else
            {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }
        super.onProgressChanged(webView, i);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
        // Without a bar there is no Context for a dialog, so the request is denied.
        if (progressBar == null)
        {
            callback.invoke(origin, false, false);
            return;
        }
        // The dialog shows the requesting origin. OK grants and Cancel or back denies, and retain
        // is always false, so the choice is not remembered.
        new AlertDialog.Builder(progressBar.getContext())
                .setMessage(origin)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .show();
    }
}
