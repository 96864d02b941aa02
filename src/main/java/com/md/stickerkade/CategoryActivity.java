/*
 * Fetches one category's sticker packs from the server and shows them in a three-column grid. The
 * screen switches among three views, only one shown at a time: a loading spinner, a result panel
 * with message and retry button, and the grid. onCreate reads the category id from the launching
 * intent and calls showData once, and the try-again button calls it again. Each call makes a fresh
 * GET request. Its callback either builds a StickerAdapter over the parsed StickerModels or hands
 * a message to showResult.
 */
package com.md.stickerkade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.adapters.StickerAdapter;
import com.md.stickerkade.models.StickerModel;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the sticker packs of one category, fetched from category.php, in a grid.
 */
public class CategoryActivity extends AppCompatActivity {
    /**
     * Holds the activity so the anonymous response handler can pass it as a Context; inside the
     * handler, this is the handler.
     */
    private Context mContext;
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private AppCompatButton btnTryAgain;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate before the first showData, since it goes straight into the request's query
     * string.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mContext = this;

        // CategoryAdapter puts "id" as an int and SliderBottomAdapter as a String, so it is read
        // as whichever it is.
        id = String.valueOf(getIntent().getExtras().get("id"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        btnTryAgain = findViewById(R.id.btn_try_again);

        recyclerView = findViewById(R.id.recycler_category);
        // Three packs per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        // A retry reruns the whole request, starting again from the spinner.
        btnTryAgain.setOnClickListener(v -> showData());

        showData();
    }

    /**
     * Resets the screen to the spinner alone, then requests the category. The success and failure
     * callbacks below are the only way the spinner is hidden again.
     */
    private void showData() {
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // For id 5 this is the base URL followed by category.php?id=5&lang= and the build's
        // language.
        String url = Utils.getBaseUrl(this) + "category.php?id=" + id + "&lang=" + BuildConfig.LANGUAGE;

        AsyncHttpClient client = new AsyncHttpClient();
        // Asks any cache on the way for a fresh list rather than a stored copy.
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject response = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    // The server answered but flagged failure: a message with no image, and
                    // try-again stays available.
                    if (!response.getBoolean("success")) {
                        showResult(false, R.string.unknown_error);
                        return;
                    }
                    JSONArray jsonArray = response.getJSONArray("data");
                    // An empty list is a normal answer, not an error, so nothing is retried.
                    if (jsonArray.length() == 0) {
                        showResult(false, R.string.more_no_result);
                        // Must follow showResult, which always makes the button visible.
                        btnTryAgain.setVisibility(View.GONE);
                        return;
                    }
                    // Typed Object because StickerAdapter's list may also hold ads.
                    ArrayList<Object> stickers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A pack object missing a field makes fromJson throw, which drops the
                        // whole list into the catch below.
                        stickers.add(StickerModel.fromJson(jsonArray.getJSONObject(i)));
                    }
                    viewLoading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter per load, so a retry replaces the old list instead of adding
                    // to it.
                    recyclerView.setAdapter(new StickerAdapter(CategoryActivity.this, mContext, stickers));
                } catch (JSONException e) {
                    // An unreadable body is shown the same way as a network failure, with the
                    // image and retry.
                    showResult(true, R.string.no_internet_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Reached for failed connections and for HTTP error statuses alike.
                showResult(true, R.string.no_internet_error);
            }
        });
    }

    /** Shows the result view with a message, the no-connection image if asked, and try-again. */
    private void showResult(boolean showImage, int message) {
        viewLoading.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        // Hides the grid too, so a failed retry does not leave an earlier list on screen.
        recyclerView.setVisibility(View.GONE);
        ivResult.setVisibility(showImage ? View.VISIBLE : View.GONE);
        tvResult.setText(message);
        btnTryAgain.setVisibility(View.VISIBLE);
    }
}
