/*
 * Builds the home screen in two parts. Fixed lists are made in onCreate: twelve categories in a
 * two-column grid and five "more" entries. showData loads the rest from home.php: the top
 * SliderView, the horizontal bottom slider and one inflated row per section. showState then shows
 * the loading view, the home scroll view or the result panel, one at a time. Theme and locale are
 * read from the "Settings" preferences before the layout is inflated. onResume recreates the
 * activity when StickersApp reports that a setting changed, and the back key may first offer a
 * rating dialog.
 */
package com.md.stickerkade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.adapters.CategoryAdapter;
import com.md.stickerkade.adapters.MoreAdapter;
import com.md.stickerkade.adapters.SliderAdapter;
import com.md.stickerkade.adapters.SliderBottomAdapter;
import com.md.stickerkade.adapters.StickerAdapter;
import com.md.stickerkade.models.CategoryModel;
import com.md.stickerkade.models.SliderModel;
import com.md.stickerkade.models.StickerModel;
import com.md.stickerkade.utils.LocaleHelper;
import com.md.stickerkade.utils.Market;
import com.md.stickerkade.utils.Utils;
import com.smarteist.autoimageslider.SliderView;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: home.php's top slider, sections of packs and bottom slider, then the
 * categories and the "more" menu; the toolbar menu opens search, my packs, share, rate and more
 * apps.
 */
public class MainActivity extends AppCompatActivity {
    /** Sticker taps so far; StickerAdapter and StickersAdapter count it to space interstitials. */
    public static int clickCount;

    /**
     * The "Settings" preferences shared with the settings and search screens. This screen reads
     * "night_mode" and "language" and writes "rated".
     */
    private SharedPreferences settings;
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private NestedScrollView viewHome;
    private SliderView slider;
    private LinearLayout layoutSections;
    private RecyclerView recyclerSliderBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded first, because the night mode must be set before super.onCreate builds the themed
        // activity.
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The night mode kept by the settings screen, applied before the views are made.
        AppCompatDelegate.setDefaultNightMode(settings.getBoolean("night_mode", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        // Before setContentView, so the layout is inflated in the saved language.
        LocaleHelper.setLocale(this, settings.getString("language", "en"));
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        viewHome = findViewById(R.id.view_home);
        slider = findViewById(R.id.slider);
        layoutSections = findViewById(R.id.layout_sections);
        recyclerSliderBottom = findViewById(R.id.recycler_slider_bottom);
        // The bottom slider scrolls sideways, unlike the vertical section list.
        recyclerSliderBottom.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        AppCompatButton btnTryAgain = findViewById(R.id.btn_try_again);
        // Retry reloads all server content; the category and "more" lists below are local and need
        // no reload.
        btnTryAgain.setOnClickListener(v -> showData());

        ArrayList<CategoryModel> categories = new ArrayList<>();
        // Ids 0 to 11. Each gets the stock gallery icon and the name Utils.getCategoryName gives
        // for that index.
        for (int i = 0; i < 12; i++) {
            categories.add(new CategoryModel(i, android.R.drawable.ic_menu_gallery, Utils.getCategoryName(this, i)));
        }
        RecyclerView recyclerCategory = findViewById(R.id.recycler_category);
        recyclerCategory.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerCategory.setAdapter(new CategoryAdapter(this, categories));

        // MoreAdapter acts on these ids: 0 order page, 1 downloads, 2 bookmarks, 3 settings, 4 about.
        int[] moreIcons = {android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_save,
                R.drawable.ic_bookmark_big, android.R.drawable.ic_menu_preferences,
                android.R.drawable.ic_menu_info_details};
        int[] moreTitles = {R.string.more_order, R.string.more_downloads, R.string.more_bookmarks,
                R.string.more_settings, R.string.more_about};
        ArrayList<CategoryModel> more = new ArrayList<>();
        // moreTitles must have the same length and order as moreIcons. A shorter titles array
        // throws, and a reordered one mislabels the ids MoreAdapter acts on.
        for (int i = 0; i < moreIcons.length; i++) {
            more.add(new CategoryModel(i, moreIcons[i], getString(moreTitles[i])));
        }
        RecyclerView recyclerMore = findViewById(R.id.recycler_more);
        recyclerMore.setLayoutManager(new LinearLayoutManager(this));
        recyclerMore.setAdapter(new MoreAdapter(this, more));

        // The fixed lists are already in place, so only the server content waits on the request.
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the settings screen when the night mode was switched.
        if (StickersApp.getInstance().isNightModeChanged()) {
            // Cleared before recreate, or the new instance's onResume would see the flag and
            // recreate again without end.
            StickersApp.getInstance().setNightModeChanged(false);
            recreate();
        }
    }

    /**
     * With home true, only the scroll view is shown and message and image are ignored, so callers
     * pass 0. For example, showState(false, R.string.unknown_error, false) shows the panel with
     * that text and no image.
     */
    private void showState(boolean home, int message, boolean image) {
        viewLoading.setVisibility(View.GONE);
        viewHome.setVisibility(home ? View.VISIBLE : View.GONE);
        viewResult.setVisibility(home ? View.GONE : View.VISIBLE);
        // Guarded because setText with resource id 0 would throw; the home case passes 0.
        if (!home) {
            ivResult.setVisibility(image ? View.VISIBLE : View.GONE);
            tvResult.setText(message);
        }
    }

    /**
     * Hides both home and result views behind the spinner until a callback calls showState.
     */
    private void showData() {
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        viewHome.setVisibility(View.GONE);

        // The language sent is the one saved in settings, "en" when none is saved.
        String url = Utils.getBaseUrl(this) + "home.php?lang=" + settings.getString("language", "en");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                    // On success all of "slider", "slider_bottom" and "sections" must be present.
                    // Any one missing throws, and the catch shows the no-connection state even
                    // though the server answered.
                    if (response.getBoolean("success")) {
                        slider.setSliderAdapter(new SliderAdapter(MainActivity.this, readSlides(response.getJSONArray("slider"))));
                        recyclerSliderBottom.setAdapter(new SliderBottomAdapter(MainActivity.this,
                                readSlides(response.getJSONArray("slider_bottom"))));
                        // Rows are built before showState reveals the scroll view, so it never
                        // appears half filled.
                        showSections(response.getJSONArray("sections"));
                        showState(true, 0, false);
                    } else {
                        // The server answered but reported failure.
                        showState(false, R.string.unknown_error, false);
                    }
                } catch (JSONException e) {
                    // A parse error is reported like a network failure, with the image.
                    showState(false, R.string.no_internet_error, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showState(false, R.string.no_internet_error, true);
            }
        });
    }

    /**
     * Turns each entry into a SliderModel from its "type", "action" and "photo" strings. An empty
     * array gives an empty list; an entry missing any key throws and aborts the whole home load.
     */
    private static ArrayList<SliderModel> readSlides(JSONArray array) throws JSONException {
        ArrayList<SliderModel> slides = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            slides.add(new SliderModel(json.getString("type"), json.getString("action"), json.getString("photo")));
        }
        return slides;
    }

    /** One row per section: its title, its "more" button and a horizontal list of its packs. */
    private void showSections(JSONArray sections) throws JSONException {
        // Cleared first, so a retry or reload does not stack a second set of rows.
        layoutSections.removeAllViews();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            // Kept final for the click lambda. The title comes from Utils.getHomeCategoryName for
            // this id, not from the server.
            final int id = section.getInt("id");
            final String name = Utils.getHomeCategoryName(this, id);
            JSONArray data = section.getJSONArray("data");
            ArrayList<Object> stickers = new ArrayList<>();
            for (int j = 0; j < data.length(); j++) {
                stickers.add(StickerModel.fromJson(data.getJSONObject(j)));
            }

            // Inflated with the container for its layout params but not attached, since addView
            // below attaches it.
            View row = getLayoutInflater().inflate(R.layout.item_home_section, layoutSections, false);
            ((AppCompatTextView) row.findViewById(R.id.tv_section_title)).setText(name);
            // Opens the full list for this section, passing the id as an int along with the title
            // shown.
            row.findViewById(R.id.btn_section_more).setOnClickListener(v -> {
                Intent intent = new Intent(this, MoreStickersActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                startActivity(intent);
            });
            RecyclerView recyclerView = row.findViewById(R.id.recycler_section);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // A separate horizontal adapter per section, each over its own list.
            recyclerView.setAdapter(new StickerAdapter(this, this, stickers));
            layoutSections.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // valueOf needs BuildConfig.MARKET to match a Market constant name exactly, or it throws.
        Market market = Market.valueOf(BuildConfig.MARKET);
        int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (itemId == R.id.action_my_packs) {
            startActivity(new Intent(this, MakerActivity.class));
        } else if (itemId == R.id.action_share_app) {
            Utils.shareApp(this, market);
        } else if (itemId == R.id.action_rate_app) {
            Utils.rateApp(this, market);
        } else if (itemId == R.id.action_more_apps) {
            Utils.moreApps(this, market);
        } else {
            // Ids not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        // Any handled item reports the click as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Now and then, until the user rated the app, leaving asks for a rating first.
        if (Utils.isShowRateDialog(this)) {
            // "Yes" opens the store rating and records "rated" but leaves the screen open. "Not
            // now" closes the screen. Dismissing the dialog any other way keeps the user here.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        Utils.rateApp(this, Market.valueOf(BuildConfig.MARKET));
                        settings.edit().putBoolean("rated", true).apply();
                    })
                    .setNegativeButton(R.string.not_now, (dialog, which) -> finish())
                    .show();
        } else {
            // With no dialog due, back behaves as usual.
            super.onBackPressed();
        }
    }
}
