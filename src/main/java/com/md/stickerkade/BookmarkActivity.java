/*
 * Shows the user's bookmarked sticker packs, fetched from the server by their saved ids. showData
 * reads the ids from DataManager, requests fav.php with them and the build language, and parses
 * the JSON reply into MoreStickerModel rows for a vertical RecyclerView. It shows one of three
 * states: the loading view, the result panel (empty, error or offline, with an optional retry
 * button) or the list. showData runs from onCreate, from every onResume and from the retry button,
 * so the list is fetched again on each of these.
 */
package com.md.stickerkade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.adapters.MoreStickersAdapter;
import com.md.stickerkade.models.MoreStickerModel;
import com.md.stickerkade.utils.DataManager;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Context mContext;
    private RecyclerView recyclerView;
    private MoreStickersAdapter stickersAdapter;
    private LinearLayoutManager layoutManager;
    /* Result */
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private AppCompatButton btnTryAgain;
    /**
     * Static, so it is shared by every instance; it holds the ids string sent in the latest
     * request.
     */
    private static String ids;
    private static DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        mContext = this;

        /* Toolbar */
        toolbar = findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, which otherwise return null.
        setSupportActionBar(toolbar);
        // The label in the app's language; the manifest's is resolved in the system's.
        getSupportActionBar().setTitle(R.string.more_bookmarks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(v -> finish());

        /* Init Data Manager */
        dataManager = new DataManager(mContext);

        /* Result */
        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        btnTryAgain = findViewById(R.id.btn_try_again);

        recyclerView = findViewById(R.id.recycler_bookmark_activity);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Retry re-runs the whole load, including a fresh read of the saved ids.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData();
            }
        });

        showData();
    }

    @Override
    public void onResume() {
        super.onResume();
        showData();
    }

    /**
     * Restarts the load from scratch: it shows only the loading view, builds the request URL and
     * lets the response callbacks choose the final state.
     */
    private void showData() {

        // Each callback branch below sets all three of these views, so no two states are ever left
        // visible together.
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        ids = dataManager.getFavorites();

        // The ids string is appended as returned, without URL encoding; lang comes from
        // BuildConfig (currently "fa").
        String url = Utils.getBaseUrl(this) + "fav.php?lang=" + BuildConfig.LANGUAGE + "&ids=" + ids;

        AsyncHttpClient client = new AsyncHttpClient();
        // Asks caches not to serve a stored reply, so bookmarks added or removed since the last
        // fetch appear.
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                final String response = new String(bytes, Charset.forName("UTF-8"));

                try {
                    // Expects an object with a boolean "success" and an array "data"; a missing
                    // key or malformed body throws JSONException, handled below.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        ArrayList<Object> stickers = new ArrayList<>();

                        int jsonSize = jsonArray.length();

                        // The server reported no bookmarked packs: show the bookmark image and the
                        // no-result text, with no retry button since nothing failed.
                        if (jsonSize == 0) {
                            viewLoading.setVisibility(View.GONE);
                            viewResult.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            ivResult.setVisibility(View.VISIBLE);
                            ivResult.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_bookmark_big));
                            tvResult.setText(R.string.bookmark_no_result);
                            btnTryAgain.setVisibility(View.GONE);
                        } else {
                            viewLoading.setVisibility(View.GONE);
                            viewResult.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < jsonSize; i++) {
                                // Each element is re-parsed from its string form, so an element
                                // that is not a JSON object throws.
                                JSONObject rowObject = new JSONObject(jsonArray.get(i).toString());

                                MoreStickerModel moreSticker = new MoreStickerModel();
                                moreSticker.setId(rowObject.getString("id"));
                                moreSticker.setIcon(rowObject.getString("icon"));
                                moreSticker.setName(rowObject.getString("name"));
                                moreSticker.setSt1(rowObject.getString("st1"));
                                moreSticker.setSt2(rowObject.getString("st2"));
                                moreSticker.setSt3(rowObject.getString("st3"));
                                moreSticker.setSt4(rowObject.getString("st4"));
                                // Any missing or mistyped field throws, and the rows parsed so far
                                // are dropped because control jumps to the error view.
                                moreSticker.setCount(rowObject.getInt("count"));
                                moreSticker.setAnimated(rowObject.getBoolean("animated"));
                                stickers.add(moreSticker);
                            }

                            // A new adapter on each load replaces the previous list entirely.
                            stickersAdapter = new MoreStickersAdapter(BookmarkActivity.this, mContext, stickers);
                            recyclerView.setAdapter(stickersAdapter);
                        }
                    } else {
                        // The server answered with success false: show a generic error with no
                        // image, and offer retry.
                        viewLoading.setVisibility(View.GONE);
                        viewResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        ivResult.setVisibility(View.GONE);
                        tvResult.setText(R.string.unknown_error);
                        btnTryAgain.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException exception) {
                    // An unparseable reply is shown the same way as a network failure.
                    viewLoading.setVisibility(View.GONE);
                    viewResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ivResult.setVisibility(View.VISIBLE);
                    ivResult.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_no_connection));
                    tvResult.setText(R.string.no_internet_error);
                    btnTryAgain.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                viewLoading.setVisibility(View.GONE);
                viewResult.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ivResult.setVisibility(View.VISIBLE);
                ivResult.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_no_connection));
                tvResult.setText(R.string.no_internet_error);
                btnTryAgain.setVisibility(View.VISIBLE);
            }
        });
    }
}
