/*
 * Robolectric tests of the home screen against the test server. They cover what it loads and where
 * each slide, section, category and More row leads. They also cover the retry after a failed load,
 * the share and rate actions, the Persian locale, and recreation after a night-mode change. Most
 * tests call home(), which launches the activity as the launcher would and waits for view_home.
 * They then lay lists out to reach their rows and read started intents with next(), newest first.
 */
package com.md.stickerkade;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.md.stickerkade.customtabs.WebViewActivity;
import com.smarteist.autoimageslider.SliderViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Built from the package's launch intent, as the launcher starts it; setup runs the activity
     * through to resumed and visible.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private MainActivity home() {
        MainActivity activity = launch().get();
        // Waits for view_home to be shown; noConnectionThenRetryLoadsHome shows view_result
        // appearing instead when the load fails.
        await(() -> activity.findViewById(R.id.view_home).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Same as CategoryActivityTest.laidOut: an exact layout is what creates the holders that
     * findViewHolderForAdapterPosition returns.
     */
    private static RecyclerView laidOut(RecyclerView recyclerView) {
        recyclerView.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private static void tap(MainActivity activity, int list, int position) {
        laidOut(activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the most recently started intent; calling it again walks back through earlier ones.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsServersSlidesSectionsAndCategories() {
        MainActivity activity = home();
        // The slider's first child is its ViewPager, whose adapter counts the three top slides.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_slider_bottom)).getAdapter().getItemCount());
        ViewGroup sections = activity.findViewById(R.id.layout_sections);
        assertEquals(9, sections.getChildCount()); // sections 0-7 and 9 of packs.tsv
        // Child 8, the last one, is section 9, titled "Made by users"; its first of two packs
        // opens with id "110".
        View last = sections.getChildAt(8);
        assertEquals("Made by users", text(last, R.id.tv_section_title));
        RecyclerView packs = laidOut(last.findViewById(R.id.recycler_section));
        assertEquals(2, packs.getAdapter().getItemCount());
        View first = packs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Happy Birthday", text(first, R.id.tv_item_sticker_name));
        first.performClick();
        assertEquals("110", next(activity).getStringExtra("id"));
        // Twelve categories, with "Other" at the last position, 11.
        assertEquals(12, laidOut(activity.findViewById(R.id.recycler_category)).getAdapter().getItemCount());
        assertEquals("Other", text(((RecyclerView) activity.findViewById(R.id.recycler_category))
                .findViewHolderForAdapterPosition(11).itemView, R.id.tv_category_name));
        // Five More rows; positions 0 and 4 are the order page and About, used by later tests.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler_more)).getAdapter().getItemCount());
    }

    @Test
    public void noConnectionThenRetryLoadsHome() {
        // Port 1 on loopback makes the first load fail.
        settings().edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        MainActivity activity = launch().get();
        await(() -> activity.findViewById(R.id.view_result).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_internet_error), text(activity.getWindow().getDecorView(), R.id.tv_result));
        // Restored before the retry tap, so the reload reaches the server and view_home appears.
        settings().edit().putString("base_url", server.baseUrl()).commit();
        activity.findViewById(R.id.btn_try_again).performClick();
        await(() -> activity.findViewById(R.id.view_home).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sectionMoreOpensItsSection() {
        MainActivity activity = home();
        ((ViewGroup) activity.findViewById(R.id.layout_sections)).getChildAt(8)
                .findViewById(R.id.btn_section_more).performClick();
        Intent intent = next(activity);
        assertEquals(MoreStickersActivity.class.getName(), intent.getComponent().getClassName());
        // Section 9's id travels as an int extra, unlike the string pack ids.
        assertEquals(9, intent.getIntExtra("id", -1));
        assertEquals("Made by users", intent.getStringExtra("name"));
    }

    @Test
    public void topSlidesGoWhereTheirTypeSays() {
        MainActivity activity = home();
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.slider)).getChildAt(0);
        // Started intents come back newest first.
        for (int i = 2; i >= 0; i--) {
            ((SliderViewAdapter.ViewHolder) pager.getAdapter().instantiateItem(pager, i)).itemView.performClick();
        }
        // Slides were tapped in the order 2, 1, 0, so the first intent read is slide 0's: a view
        // of its web link. Next comes slide 1, opening pack "101", and then slide 2, searching for
        // "two".
        Intent web = next(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/stickerkade", web.getDataString());
        Intent sticker = next(activity);
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertEquals("101", sticker.getStringExtra("id"));
        Intent search = next(activity);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("two", search.getStringExtra("value"));
    }

    @Test
    public void categoryTapOpensCategory() {
        MainActivity activity = home();
        // Position 5 is the Animals category with id 5, passed as an int extra together with its
        // name.
        tap(activity, R.id.recycler_category, 5);
        Intent intent = next(activity);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("id", -1));
        assertEquals("Animals", intent.getStringExtra("name"));
    }

    @Test
    public void aboutShowsPersianVersionUnderFa() {
        // Set before launch, so the activity starts under the fa locale checked two lines down.
        settings().edit().putString("language", "fa").commit();
        MainActivity activity = home();
        assertEquals("fa", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap(activity, R.id.recycler_more, 4);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The About dialog's version must end in the escaped Persian-digit sequence rather than in
        // Latin digits.
        assertTrue(text(about.getWindow().getDecorView(), R.id.txt_version).endsWith("\u06f3.\u06f3.\u06f2"));
    }

    @Test
    public void orderPageFallsBackToWebView() {
        MainActivity activity = home();
        // Row 0, the order page, opens in the app's WebViewActivity, with the order URL as
        // EXTRA_URL.
        tap(activity, R.id.recycler_more, 0);
        Intent intent = next(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://shop.example/order.php?is_internal=true", intent.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void shareAppCarriesMarketLink() {
        MainActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        // Sharing goes through a chooser; the shared text sits in the intent it wraps as
        // EXTRA_INTENT.
        Intent shared = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://myket.ir/app/" + app.getPackageName()));
    }

    @Test
    public void rateDialogYesStoresRated() {
        MainActivity activity = home();
        // The dialog comes on one leave in five, at random.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            // At one in five per press, the chance that 200 presses all miss the dialog is
            // 0.8^200, about 4e-20.
            activity.onBackPressed();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted before the stored flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings().getBoolean("rated", false));
        // Besides storing rated, the yes button opens the store's comment page for this package.
        assertEquals("myket://comment?id=" + app.getPackageName(), next(activity).getDataString());
    }

    @Test
    public void nightModeChangeRecreates() {
        ActivityController<MainActivity> controller = launch();
        MainActivity before = controller.get();
        // Flagging a night-mode change makes the next resume recreate the activity and clear the
        // flag.
        StickersApp.getInstance().setNightModeChanged(true);
        controller.pause().resume();
        // Idling lets any work the resume posted finish before the instances are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get() now returns the new instance, not the one held in before.
        assertNotSame(before, controller.get());
        assertFalse(StickersApp.getInstance().isNightModeChanged());
    }
}
