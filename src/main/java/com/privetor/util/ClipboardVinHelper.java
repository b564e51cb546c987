/*
 * Offers, once per clipboard content, to fill an EditText with a 17-character identifier found on
 * the clipboard. init registers a listener that clears the handled flag whenever the primary clip
 * changes, and sets the flag if the current clip equals the last value filled from it.
 * fillVinFromClipboard then checks the flag, reads and validates the clip, stores it, and shows a
 * confirm dialog whose positive button writes the text into the field.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardVinHelper {
    private static boolean clipHandled = false;

    public static void init(Context context) {
        ClipboardManager clip = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clip.addPrimaryClipChangedListener(clipListener);

        String lastVin = PrefsUtils.getString3(context, VIN_CLIP_KEY);
        String currentClip = readClipText(clip);
        if (currentClip == null) currentClip = "";
        // A match with the stored value means this clip was already offered, so the dialog is not
        // shown again after a restart.
        clipHandled = currentClip.equals(lastVin);
    }

    private static ClipboardManager.OnPrimaryClipChangedListener clipListener = ClipboardVinHelper::resetClipFlag;

    private static void resetClipFlag() {
        clipHandled = false;
    }

    private static String readClipText(ClipboardManager clip) {
        if (clip == null) return null;
        ClipData clipData = clip.getPrimaryClip();
        if (clipData == null) return null;
        if (clipData.getItemCount() == 0) return null;
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null || item.getText() == null) return null;
        // Only plain spaces are stripped; tabs and newlines remain and make the pattern fail.
        return item.getText().toString().replaceAll(" ", "");
    }

    public static void fillVinFromClipboard(EditText vin, Activity act) {
        if (clipHandled) return;
        if (vin == null) return;
        ClipboardManager clip = (ClipboardManager) vin.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = readClipText(clip);
        if (text == null) {
            return;
        }
        String regex = "^((?<![_QIOqio])\\w(?![_QIOqio])){17}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        boolean b = matcher.find();
        if (!b) return;
        // 只检测一次
        clipHandled = true;
        String vinStr = matcher.group(0);
        PrefsUtils.putString(vin.getContext(), VIN_CLIP_KEY, vinStr);
        vin.postDelayed(() -> showFillDialog(act, vin, vinStr), 300);

    }

    private static void showFillDialog(Activity act, EditText vin, String vinStr) {
        new BaseDialogBuilder(act)
                .setMessage("检测到粘贴板含有车架号，是否直接录入？")
                .setMessageGravity(Gravity.CENTER)
                .setPositiveListener((v) -> setVin(vin, vinStr, v)).create()
                .show();
    }

    private static void setVin(EditText vin, String vinStr, View v) {
        vin.setText(vinStr);
    }

    private static final String VIN_CLIP_KEY = "key_clip_last_vin";
}
