/*
 * Robolectric tests of the category screen, reached the two ways the home screen opens it: tapping
 * a category-list row, which passes an int id, and tapping a bottom slide, whose action string is
 * the id. Each test builds the real home adapter, taps its first row, and opens CategoryActivity
 * with the intent that tap started. It then waits for loading to end before checking the title,
 * the pack list, the empty text or the retry.
 */
package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.adapters.CategoryAdapter;
import com.md.stickerkade.adapters.SliderBottomAdapter;
import com.md.stickerkade.models.CategoryModel;
import com.md.stickerkade.models.SliderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest extends AppTest {

    /**
     * A bare AppCompat activity that only serves as the context the adapters need and as the
     * recorder of the intents they start.
     */
    static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Binds row 0 of a home adapter, taps its view viewId and returns the intent it started. */
    @SuppressWarnings("unchecked")
    static Intent tapFirstRow(Activity host, RecyclerView.Adapter adapter, int viewId) {
        // Inflating needs a parent for layout params. The view type of row 0 is passed on so that
        // an adapter with more than one row kind builds the matching holder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(viewId).performClick();
        // Returns null when the click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    static Intent bottomSlide(String type, String action) {
        AppCompatActivity host = host();
        // Slide type "0" with the action as the category id; the third field is not checked here.
        return tapFirstRow(host, new SliderBottomAdapter(host, new ArrayList<>(List.of(new SliderModel(type, action, "x")))), R.id.iv_item_slider);
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Exact 1080 by 1920 specs force a real layout, which is what creates the view holders;
        // without it findViewHolderForAdapterPosition returns null.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private CategoryActivity open(Intent intent) {
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The loading view goes away both after success and after failure, as
        // failureShowsErrorAndTryAgainReloads relies on, so each test inspects the settled screen.
        await(() -> a.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        return a;
    }

    private static String result(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void intIdFromCategoryListShowsItsPacks() {
        AppCompatActivity host = host();
        CategoryActivity a = open(tapFirstRow(host, new CategoryAdapter(host,
                List.of(new CategoryModel(5, R.drawable.sticker_error, "Animals"))), R.id.item_category));
        assertEquals("Animals", a.getSupportActionBar().getTitle());
        RecyclerView rv = laidOut(a, R.id.recycler_category);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sticker = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        // The server's single pack in category 5 carries id "106", passed as a string extra.
        assertEquals("106", sticker.getStringExtra("id"));
    }

    @Test
    public void stringIdFromBottomSlideShowsItsPacks() {
        CategoryActivity a = open(bottomSlide("0", "3"));
        assertEquals(app.getString(R.string.sticker_emoji), a.getSupportActionBar().getTitle());
        assertEquals(1, laidOut(a, R.id.recycler_category).getAdapter().getItemCount());
    }

    @Test
    public void emptyCategoryShowsNoResult() {
        // Category "40" yields no packs from the server, so the result text shows more_no_result.
        assertEquals(app.getString(R.string.more_no_result), result(open(bottomSlide("0", "40"))));
    }

    @Test
    public void failureShowsErrorAndTryAgainReloads() {
        // Port 1 on loopback, where the request fails and the screen shows no_internet_error.
        settings().edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        CategoryActivity a = open(bottomSlide("0", "6"));
        assertEquals(app.getString(R.string.no_internet_error), result(a));
        // Restored before the tap so that the reload started by btn_try_again reaches the server.
        settings().edit().putString("base_url", server.baseUrl()).commit();
        a.findViewById(R.id.btn_try_again).performClick();
        await(() -> a.findViewById(R.id.recycler_category).getVisibility() == View.VISIBLE);
        assertEquals(1, laidOut(a, R.id.recycler_category).getAdapter().getItemCount());
    }
}
