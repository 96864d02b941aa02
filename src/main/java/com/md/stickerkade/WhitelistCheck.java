/*
 * Asks another installed package's content provider whether a sticker pack identifier is
 * whitelisted. isWhitelisted first requires that package to be installed and enabled. It then
 * builds a content URI from the package name plus a fixed provider suffix, adds this app's
 * provider authority and the identifier as query parameters, and reads an integer result column.
 * Any exception on the way makes the public entry point return false.
 */
package com.md.stickerkade;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the app whose package name is passed as whatsAppPackageName, through its content
 * provider, whether a sticker pack identifier is whitelisted.
 */
public class WhitelistCheck {
    /**
     * Appended to the target package name to form the provider authority; for a package a.b, the
     * authority becomes a.b.provider.sticker_whitelist_check.
     */
    private static final String CONTENT_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String IDENTIFIER_QUERY_PARAM = "identifier";
    /**
     * Sent as the authority query parameter alongside the identifier.
     */
    private static final String STICKER_APP_AUTHORITY = "com.md.stickerkade.stickercontentprovider";
    private static final String AUTHORITY_QUERY_PARAM = "authority";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    public static boolean isWhitelisted(Context context, String identifier, String whatsAppPackageName) {
        // Catching Exception covers lookup, security and cursor errors alike, so callers only
        // receive true or false.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (!isWhatsAppInstalled(packageManager, whatsAppPackageName)) {
                return false;
            }
            return isStickerPackWhitelisted(context, identifier, whatsAppPackageName);

        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isWhitelistedFromProvider(Context context, String identifier, String whatsAppPackageName) {
        PackageManager packageManager = context.getPackageManager();
        if (isPackageInstalled(whatsAppPackageName, packageManager)) {
            String providerAuthority = whatsAppPackageName + CONTENT_PROVIDER;
            // A null result means no provider answers that authority, and the pack then counts as
            // not whitelisted.
            ProviderInfo providerInfo = packageManager.resolveContentProvider(providerAuthority, PackageManager.GET_META_DATA);
            if (providerInfo == null) {
                return false;
            }
            Uri queryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerAuthority).appendPath(QUERY_PATH).appendQueryParameter(AUTHORITY_QUERY_PARAM, STICKER_APP_AUTHORITY).appendQueryParameter(IDENTIFIER_QUERY_PARAM, identifier).build();
            Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
            try {
                // Only the first row is read. A null or empty cursor falls through to return
                // false, and only the integer 1 counts as whitelisted.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME);
                    int value = cursor.getInt(columnIndex);
                    return (value == 1);
                }
            } finally {
                // Runs even when getColumnIndexOrThrow throws for a missing result column, so the
                // cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // A missing or disabled package yields true here; isWhitelisted checks installation
            // first and returns false in that case.
            return true;
        }
        return false;
    }

    /**
     * Treats an installed but disabled package as absent by returning info.enabled, while
     * NameNotFoundException means the package is not installed.
     */
    static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return info.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    static boolean isWhatsAppInstalled(PackageManager packageManager, String whatsAppPackageName) {
        return isPackageInstalled(whatsAppPackageName, packageManager);
    }

    static boolean isStickerPackWhitelisted(Context context, String identifier, String whatsAppPackageName) {
        return isWhitelistedFromProvider(context, identifier, whatsAppPackageName);
    }
}
