/*
 * Runs text searches against search.php and shows the results in a three-column grid, or the
 * history list while the box is empty. The screen keeps one AsyncHttpClient so showHistory can
 * cancel a search still running. Before each request, search moves the query to the top of the
 * history, saves it, hides the keyboard and shows the spinner. SearchHistoryAdapter holds the same
 * list instance, so every change is followed by notifyDataSetChanged and saveHistory. Row clicks
 * come back through onItemClick and onDeleteClick.
 */
package com.md.stickerkade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.md.stickerkade.adapters.SearchHistoryAdapter;
import com.md.stickerkade.adapters.StickersAdapter;
import com.md.stickerkade.models.StickerModel;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches sticker packs with search.php. Past queries are kept as a JSON array under
 * "search_history" in the "Settings" preferences, newest first, and listed while the box is empty.
 */
public class SearchActivity extends AppCompatActivity implements SearchHistoryAdapter.SearchHistoryItemClickListener {
    private Context mContext;
    private SharedPreferences prf;
    private AppCompatEditText etSearch;
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private AppCompatButton btnTryAgain;
    private RecyclerView recyclerView;
    private RecyclerView recyclerHistory;
    /**
     * The one list the history adapter reads. search keeps each query in it at most once, newest
     * first.
     */
    private final ArrayList<String> history = new ArrayList<>();
    private SearchHistoryAdapter historyAdapter;
    /**
     * One client for the screen, so the no-cache header added in onCreate applies to every search
     * and cancelAllRequests reaches them.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        prf = getSharedPreferences("Settings", MODE_PRIVATE);
        client.addHeader("Cache-Control", "no-cache");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        btnTryAgain = findViewById(R.id.btn_try_again);
        // Retries whatever the box holds now; a blank box makes search return without a request.
        btnTryAgain.setOnClickListener(v -> search(etSearch.getText().toString()));

        recyclerView = findViewById(R.id.recycler_search);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        // A stored value that is not a JSON array of strings leaves the history with the entries
        // read before the error, possibly none.
        try {
            JSONArray saved = new JSONArray(prf.getString("search_history", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException ignored) {
        }
        recyclerHistory = findViewById(R.id.recycler_search_history);
        recyclerHistory.setLayoutManager(new LinearLayoutManager(mContext));
        // Given the list itself and this activity as the click listener.
        historyAdapter = new SearchHistoryAdapter(mContext, history, this);
        recyclerHistory.setAdapter(historyAdapter);

        // Assigned after the try-again listener that reads it; that is fine, as the listener runs
        // only on a click.
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action runs a query; other actions are left to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. Typing other text changes nothing until a
                // search is started.
                if (s.toString().trim().isEmpty()) {
                    showHistory();
                }
            }
        });

        // Slides open this screen with a query to run at once.
        String value = getIntent().getStringExtra("value");
        // Shown in the box and searched at once, so the history gains the value too.
        if (value != null) {
            etSearch.setText(value);
            search(value);
        }
    }

    /**
     * Leaves only the history list visible.
     */
    private void showHistory() {
        // A search still running would otherwise cover the history with its results.
        client.cancelAllRequests(true);
        viewLoading.setVisibility(View.GONE);
        viewResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        recyclerHistory.setVisibility(View.VISIBLE);
    }

    private void search(String query) {
        String q = query.trim();
        // A blank query adds no history entry and sends no request.
        if (q.isEmpty()) {
            return;
        }
        // The query moves to the top of the history, kept once.
        history.remove(q);
        // With history [cat, dog], searching "dog" removes it and reinserts it first, giving [dog,
        // cat].
        history.add(0, q);
        historyAdapter.notifyDataSetChanged();
        saveHistory();

        Utils.hideKeyboardFrom(mContext, etSearch);
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        recyclerHistory.setVisibility(View.GONE);

        // RequestParams URL-encodes the values, so a query such as "cute cat" reaches the server
        // as one value.
        RequestParams params = new RequestParams("q", q, "lang", BuildConfig.LANGUAGE);
        client.get(Utils.getBaseUrl(this) + "search.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject response = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    if (!response.getBoolean("success")) {
                        showResult(false, R.string.unknown_error);
                        return;
                    }
                    JSONArray jsonArray = response.getJSONArray("data");
                    // No matches is not an error, so the retry button shown by showResult is
                    // hidden again.
                    if (jsonArray.length() == 0) {
                        showResult(false, R.string.search_no_result);
                        btnTryAgain.setVisibility(View.GONE);
                        return;
                    }
                    // Typed StickerModel, the list type StickersAdapter takes.
                    ArrayList<StickerModel> stickers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stickers.add(StickerModel.fromJson(jsonArray.getJSONObject(i)));
                    }
                    viewLoading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter per search replaces the previous results.
                    recyclerView.setAdapter(new StickersAdapter(mContext, stickers));
                } catch (JSONException e) {
                    showResult(true, R.string.no_internet_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showResult(true, R.string.no_internet_error);
            }
        });
    }

    /**
     * The grid and history were already hidden by search, so only the spinner and the result panel
     * change here.
     */
    private void showResult(boolean showImage, int message) {
        viewLoading.setVisibility(View.GONE);
        viewResult.setVisibility(View.VISIBLE);
        ivResult.setVisibility(showImage ? View.VISIBLE : View.GONE);
        tvResult.setText(message);
        btnTryAgain.setVisibility(View.VISIBLE);
    }

    private void saveHistory() {
        // Saved as one JSON array string, for example ["dog","cat"], and read back in onCreate.
        prf.edit().putString("search_history", new JSONArray(history).toString()).apply();
    }

    @Override
    public void onItemClick(String s, int position) {
        // Setting non-empty text does not trigger showHistory; search then moves this entry to the
        // top.
        etSearch.setText(s);
        search(s);
    }

    @Override
    public void onDeleteClick(String s, int position) {
        // Removes by index, not by value, so the position must match the list as the adapter last
        // bound it.
        history.remove(position);
        // Every row is rebound, since each row's click handlers hold the position of its last bind.
        historyAdapter.notifyDataSetChanged();
        saveHistory();
    }
}
