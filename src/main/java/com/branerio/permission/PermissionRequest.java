package com.branerio.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for runtime permissions. Permissions already held are not asked again; when all
 * are held the granted callback runs at once. Otherwise the system dialog is shown through a
 * headless fragment of the caller's activity and the answer goes to the granted callback or,
 * with the refused permissions, to the deny listener.
 */
public class PermissionRequest {
    private static final String TAG = "com.branerio.permission.PermissionRequest";
    private static final int REQUEST_CODE = 0x50;

    private final Context context;
    private final String[] permissions;

    private PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public static PermissionRequest with(Context context, String... permissions) {
        return new PermissionRequest(context, permissions);
    }

    public void request(PermissionCallback callback) {
        request(callback, null);
    }

    public void request(PermissionCallback callback, DenyListener denyListener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.permit();
            return;
        }
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        // Without an activity nothing can show the system dialog, so the missing ones count as refused.
        if (!(base instanceof Activity)) {
            if (denyListener != null) {
                denyListener.deny(missing);
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        fragment.denyListener = denyListener;
        ((Activity) base).getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;
        DenyListener denyListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system has lost its request, so it only removes itself.
            if (permissions == null) {
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An interrupted request comes back with no permissions at all; it is a refusal.
            if (permissions.length == 0) {
                for (String permission : this.permissions) {
                    denied.add(permission);
                }
            }
            remove();
            if (denied.isEmpty()) {
                callback.permit();
            } else if (denyListener != null) {
                denyListener.deny(denied);
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
