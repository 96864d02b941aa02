/*
 * Opens a link in WebViewActivity when no custom-tabs browser is found.
 */
package com.md.stickerkade.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Shows the page in the app's own WebViewActivity. */
public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {
    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The link is passed on as a string extra.
        intent.putExtra(WebViewActivity.EXTRA_URL, uri.toString());
        context.startActivity(intent);
    }
}
