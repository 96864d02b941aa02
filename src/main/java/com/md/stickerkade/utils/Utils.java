/*
 * Static helpers with no shared state, grouped as follows. App storage paths, including the
 * contents file read and written by StickersHelper. Share, rate and developer-page intents, each
 * choosing a link or deep link per Market value and falling back to the default branch for any
 * other value. Progress-bar coloring below Lollipop. Random and preference checks for showing an
 * interstitial or a rate dialog. Package queries, JSON array removal and Custom Tabs setup.
 */
package com.md.stickerkade.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.md.stickerkade.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class Utils {

    /**
     * Uses the first app-specific external directory, which is on primary storage. It falls back
     * to the internal files directory plus dirName when the array is empty or its first entry is
     * null, for example when storage is unmounted. The fallback directory is not created here.
     */
    public static String getSafeDirDefaultExternal(Context context, String dirName){
        String result;
        File[] dirs = ContextCompat.getExternalFilesDirs(context, dirName);
        if(dirs != null && dirs.length != 0 && dirs[0] != null){
            result = dirs[0].toString();
        }
        else{
            result = new File(context.getFilesDir().toString(), dirName).toString();
        }
        return result;
    }

    public static void shareFile(Context context, String type, String filesPath, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        Uri imageUri = Uri.parse("file://" + filesPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Allow sharing a file:// Uri on Android 7+
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * The view only supplies a window token, so any attached view in the focused window works.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Indexes 0 to 11 each map to a category string resource. Any other index gives an empty
     * string instead of an exception.
     */
    public static String getCategoryName(Context context, int index) {
        switch (index) {
            case 0:
                return context.getString(R.string.sticker_name);
            case 1:
                return context.getString(R.string.sticker_2name);
            case 2:
                return context.getString(R.string.sticker_love);
            case 3:
                return context.getString(R.string.sticker_emoji);
            case 4:
                return context.getString(R.string.sticker_cartoon);
            case 5:
                return context.getString(R.string.sticker_animal);
            case 6:
                return context.getString(R.string.sticker_sport);
            case 7:
                return context.getString(R.string.sticker_girls);
            case 8:
                return context.getString(R.string.sticker_funny);
            case 9:
                return context.getString(R.string.sticker_monasebati);
            case 10:
                return context.getString(R.string.sticker_mazhabi);
            case 11:
                return context.getString(R.string.sticker_other);
            default:
                return "";
        }
    }

    /**
     * Indexes 0 to 7 and 9 have labels. Every other index, 8 among them, returns an empty string.
     */
    public static String getHomeCategoryName(Context context, int index) {
        switch (index) {
            case 0:
                return context.getString(R.string.stickers_new_name);
            case 1:
                return context.getString(R.string.stickers_new);
            case 2:
                return context.getString(R.string.stickers_best);
            case 3:
                return context.getString(R.string.stickers_most_downloads);
            case 4:
                return context.getString(R.string.stickers_best_week);
            case 5:
                return context.getString(R.string.stickers_most_downloads_week);
            case 6:
                return context.getString(R.string.stickers_random);
            case 7:
                return context.getString(R.string.stickers_telegram);
            case 9:
                return context.getString(R.string.stickers_users);
            default:
                return "";
        }
    }

    /**
     * Each ASCII digit becomes the character at the same offset from U+06F0, so "105" becomes
     * U+06F1 U+06F0 U+06F5. The order of the replace calls does not matter because no replacement
     * is an ASCII digit.
     */
    public static String convertToPersianDigits(String text) {
        return text.replace("1", "\u06f1")
                .replace("2", "\u06f2")
                .replace("3", "\u06f3")
                .replace("4", "\u06f4")
                .replace("5", "\u06f5")
                .replace("6", "\u06f6")
                .replace("7", "\u06f7")
                .replace("8", "\u06f8")
                .replace("9", "\u06f9")
                .replace("0", "\u06f0");
    }

    /**
     * Replaces two fixed non-ASCII unit words with "Kb" and "Mb". Digits in the text are left as
     * they are.
     */
    public static String convertSizeToEN(String text) {
        return text.replace("\u06a9\u06cc\u0644\u0648\u0628\u0627\u06cc\u062a", "Kb")
                .replace("\u0645\u06af\u0627\u0628\u0627\u06cc\u062a", "Mb");
    }

    /**
     * Acts only below Lollipop; on later versions the call does nothing. mutate keeps the color
     * filter off drawable state shared with other progress bars. Any exception is printed, not
     * thrown.
     */
    public static void setIndeterminateColor(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            try {
                Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
                progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                progressBar.setIndeterminateDrawable(progressDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Same version guard as above, but without mutate, so the filter goes on the drawable exactly
     * as the bar returns it.
     */
    public static void setProgressColor(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            try {
                Drawable progressDrawable = progressBar.getProgressDrawable();
                progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                progressBar.setProgressDrawable(progressDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The trailing separator lets callers append a file name directly.
     */
    public static String getFilesPath(Context context) {
        return context.getFilesDir().toString() + File.separator;
    }

    public static String getDownloadPath(Context context) {
        return context.getFilesDir().toString() + File.separator + "stickers" + File.separator;
    }

    /**
     * The file StickersHelper.init parses and writeStickerBookJSON overwrites. It sits inside the
     * folder returned by getDownloadPath.
     */
    public static String getContentsPath(Context context) {
        return context.getFilesDir().toString() + File.separator + "stickers" + File.separator + "contents.json";
    }

    /**
     * The store page link for this package fills the single format argument of share_text. An
     * unlisted market gets the same link as the first case.
     */
    public static void shareApp(Context context, Market market) {
        String shareText;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        switch (market) {
            case PLAYSTORE:
                shareText = context.getString(R.string.share_text, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                break;
            case MYKET:
                shareText = context.getString(R.string.share_text, "https://myket.ir/app/" + context.getPackageName());
                break;
            case CAFEBAZAAR:
                shareText = context.getString(R.string.share_text, "https://cafebazaar.ir/app/" + context.getPackageName());
                break;
            case GALAXYSTORE:
                shareText = context.getString(R.string.share_text, "http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName());
                break;
            case IRANAPPS:
                shareText = context.getString(R.string.share_text, "https://iranapps.ir/app/" + context.getPackageName());
                break;
            default:
                shareText = context.getString(R.string.share_text, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                break;
        }
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_using)));
    }

    /**
     * share_sticker_text is filled with three arguments in order: the sticker id, a link built
     * from id, and the store link chosen by market.
     */
    public static void shareSticker(Context context, Market market, String id, String stickerId) {
        String shareText;
        String link = "http://app-host.example/" + id;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        switch (market) {
            case PLAYSTORE:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                break;
            case MYKET:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "https://myket.ir/app/" + context.getPackageName());
                break;
            case CAFEBAZAAR:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "https://cafebazaar.ir/app/" + context.getPackageName());
                break;
            case GALAXYSTORE:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName());
                break;
            case IRANAPPS:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "https://iranapps.ir/app/" + context.getPackageName());
                break;
            default:
                shareText = context.getString(R.string.share_sticker_text, stickerId, link, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                break;
        }
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_using)));
    }

    /**
     * Opens the chosen store's rating screen through its deep link. One store's branch uses
     * ACTION_EDIT instead of ACTION_VIEW. If no installed app handles the intent, the
     * ActivityNotFoundException becomes a toast instead of a crash.
     */
    public static void rateApp(Context context, Market market) {
        String action;
        Uri data;
        switch (market) {
            case PLAYSTORE:
                action = Intent.ACTION_VIEW;
                data = Uri.parse("market://details?id=" + context.getPackageName());
                break;
            case MYKET:
                action = Intent.ACTION_VIEW;
                data = Uri.parse("myket://comment?id=" + context.getPackageName());
                break;
            case CAFEBAZAAR:
                action = Intent.ACTION_EDIT;
                data = Uri.parse("bazaar://details?id=" + context.getPackageName());
                break;
            case GALAXYSTORE:
                action = Intent.ACTION_VIEW;
                data = Uri.parse("samsungapps://AppRating/" + context.getPackageName());
                break;
            case IRANAPPS:
                action = Intent.ACTION_VIEW;
                data = Uri.parse("http://iranapps.ir/app/" + context.getPackageName() + "?a=comment&r=5");
                break;
            default:
                action = Intent.ACTION_VIEW;
                data = Uri.parse("market://details?id=" + context.getPackageName());
                break;
        }
        Intent goToMarket = new Intent(action, data);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.cannot_find_market, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the developer's listing in the chosen store. A missing handler is reported with the
     * same toast as rateApp.
     */
    public static void moreApps(Context context, Market market) {
        Uri data;
        switch (market) {
            case PLAYSTORE:
                data = Uri.parse("market://search?q=pub:Example+Studio");
                break;
            case MYKET:
                data = Uri.parse("myket://developer/" + context.getPackageName());
                break;
            case CAFEBAZAAR:
                data = Uri.parse("bazaar://collection?slug=by_author&aid=sampledev");
                break;
            case GALAXYSTORE:
                data = Uri.parse("samsungapps://SellerDetail/000000000000");
                break;
            case IRANAPPS:
                data = Uri.parse("iranapps://user/SampleDev");
                break;
            default:
                data = Uri.parse("market://search?q=pub:Example+Studio");
                break;
        }
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, data);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.cannot_find_market, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ads are shown by default for every market except one constant.
     */
    public static boolean getDefaultShowAd(Market flavor) {
        return (flavor != Market.CAFEBAZAAR);
    }

    /**
     * A negative index is ignored. Above API 19, the built-in remove is used. Otherwise the
     * array's private values list is edited by reflection, with an out-of-range index ignored. Any
     * exception is printed, not thrown.
     */
    public static void removeFromJSONArray(JSONArray jsonArray, int index) {
        if (index < 0)
            return;
        try {
            if (Build.VERSION.SDK_INT > 19) {
                jsonArray.remove(index);
            } else {
                Field valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);
                List<Object> values = (List<Object>) valuesField.get(jsonArray);
                if (index >= values.size())
                    return;
                values.remove(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the fully qualified class name with each running service's component name. An entry
     * counts only with a nonzero pid, meaning it has a live process. The loop stops at the first
     * such match.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList == null)
            return false;
        for (int i = 0; i < runningServiceInfoList.size(); i++) {
            if (serviceClass.getName().equals(runningServiceInfoList.get(i).service.getClassName())) {
                if (runningServiceInfoList.get(i).pid != 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * nextInt(5) yields 0 to 4, so matching 3 gives a one-in-five chance per call. A fresh Random
     * is made each time.
     */
    public static boolean isShowInterstitial() {
            return new Random().nextInt(5) == 3;
    }

    /**
     * Returns false once the "rated" flag in the "Settings" preferences is true. Until then it
     * returns true with a one-in-five chance.
     */
    public static boolean isShowRateDialog(Context context) {
        if (context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("rated", false))
            return false;
        else
            return new Random().nextInt(5) == 3;
    }

    /**
     * setCloseButtonIcon needs a Bitmap, so the platform close drawable is rasterized first. The
     * toolbar takes the app's primary color.
     */
    public static CustomTabsIntent getCustomTabsIntent(Context context) {
        return new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(context.getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .setCloseButtonIcon(getBitmapFromVectorDrawable(context, android.R.drawable.ic_menu_close_clear_cancel))
                .build();
    }

    /**
     * Draws the drawable onto an ARGB_8888 bitmap of its intrinsic size. The bounds are set to the
     * whole canvas so the image fills it exactly. Below Lollipop it is wrapped with DrawableCompat
     * and mutated first.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception maps to false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the version code as text, or "0" when the package is not found.
     */
    public static String getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "" + versionCode;
    }

    public static String getBaseUrl(Context context) {
        // "base_url" in the "Settings" preferences points the app at another server, such as a
        // local one. The trailing slash lets relative endpoint paths be appended directly.
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("base_url", "https://app-host.example/api/");
    }
}
