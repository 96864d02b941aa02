// Stand-in for the nabinbhandari Android Permissions library: Permissions.check and Options
// (called members only). It shows no dialog and asks for nothing: it reports the real current
// permission state to the handler.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class Permissions {
    private Permissions() {
    }

    /**
     * Calls handler.onGranted() when every permission is already granted, otherwise
     * handler.onDenied(context, the permissions not granted). rationale and options are unused.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, denied);
        }
    }

    public static class Options {
    }
}
