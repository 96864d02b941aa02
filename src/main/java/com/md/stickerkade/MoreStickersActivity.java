/*
 * Shows a server-supplied list of sticker packs for one category, with optional ads mixed in.
 * onCreate reads the category id and title from the launching intent and calls showData, which the
 * try-again button also calls. showData switches to the loading view and fetches JSON over HTTP.
 * It then shows either a message view or the list built from the response's "data" array. With the
 * list there may also be a native ad inserted into it and a local ad banner from the response's
 * "ads" array. Transport or parse failures show the no-internet message.
 */
package com.md.stickerkade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.md.stickerkade.adapters.MoreStickersAdapter;
import com.md.stickerkade.models.MoreStickerModel;
import com.md.stickerkade.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreStickersActivity extends AppCompatActivity {
    private Context mContext;
    Toolbar toolbar;
    private RelativeLayout viewLoading;
    private LinearLayout viewResult;
    private AppCompatTextView tvResult;
    private AppCompatImageView ivResult;
    private LinearLayout adLayout;
    private AppCompatImageView adImg;
    private AppCompatTextView adDesc;
    private AppCompatTextView adTitle;
    private AdLoader adLoader;
    private AppCompatButton btnTryAgain;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MoreStickersAdapter stickersAdapter;


    /**
     * Category id sent to the server, 1 when the intent has no "id" extra. name becomes the
     * toolbar title and is null if that extra is absent.
     */
    private int id;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_stickers);
        mContext = this;

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 1);
        name = intent.getStringExtra("name");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(name);
        toolbar.setNavigationOnClickListener(v -> finish());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewLoading = findViewById(R.id.view_loading);
        viewResult = findViewById(R.id.view_result);
        tvResult = findViewById(R.id.tv_result);
        ivResult = findViewById(R.id.iv_result);
        adLayout = findViewById(R.id.ad_layout);
        adImg = findViewById(R.id.ad_img);
        adDesc = findViewById(R.id.ad_body);
        adTitle = findViewById(R.id.ad_headline);
        btnTryAgain = findViewById(R.id.btn_try_again);

        recyclerView = findViewById(R.id.recycler_more_stickers);
        layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData();
            }
        });

        showData();
    }

    /**
     * Resets to the loading state first, so a retry after an error hides the old message and any
     * ad before the new request starts.
     */
    private void showData() {
        viewLoading.setVisibility(View.VISIBLE);
        viewResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        adLayout.setVisibility(View.GONE);

        // Asks for the given category with the language fixed to fa. The no-cache header asks
        // caches not to serve a stored copy, so each retry gets a fresh list.
        String url = Utils.getBaseUrl(this) + "more.php?id=" + id + "&lang=fa";

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A screen closed before the answer came has nothing left to fill.
                if (isDestroyed()) {
                    return;
                }
                // Decoded explicitly as UTF-8 rather than with the platform default charset.
                String responseText = new String(responseBody, java.nio.charset.StandardCharsets.UTF_8);
                try {
                    JSONObject response = new JSONObject(responseText);
                    // A missing "success" or "data" key throws JSONException and lands in the
                    // no-internet branch, the same as unreadable text.
                    if (response.getBoolean("success")) {

                        JSONArray jsonArray = response.getJSONArray("data");
                        // Typed as Object because the list later holds both MoreStickerModel
                        // entries and a NativeAd. The adapter gets this same list instance, so the
                        // ad inserted below shows up in it.
                        final ArrayList<Object> stickerModels = new ArrayList<>();

                        int length = jsonArray.length();
                        // An empty array is a normal outcome, shown as the no-result message with
                        // the image hidden.
                        if (length == 0) {
                            viewLoading.setVisibility(View.GONE);
                            viewResult.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            adLayout.setVisibility(View.GONE);

                            ivResult.setVisibility(View.GONE);
                            tvResult.setText(R.string.more_no_result);
                        } else {
                            viewLoading.setVisibility(View.GONE);
                            viewResult.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < length; i++) {
                                // Each element is reparsed into its own JSONObject. Every key
                                // below is required, so one item lacking any of them turns the
                                // whole response into the no-internet message. getString also
                                // accepts numbers and booleans, converting them to text.
                                JSONObject json = new JSONObject(jsonArray.get(i).toString());
                                MoreStickerModel moreSticker = new MoreStickerModel();
                                moreSticker.setId(json.getString("id"));
                                moreSticker.setIcon(json.getString("icon"));
                                moreSticker.setName(json.getString("name"));
                                moreSticker.setSt1(json.getString("st1"));
                                moreSticker.setSt2(json.getString("st2"));
                                moreSticker.setSt3(json.getString("st3"));
                                moreSticker.setSt4(json.getString("st4"));
                                moreSticker.setCount(json.getInt("count"));
                                moreSticker.setAnimated(json.getBoolean("animated"));

                                stickerModels.add(moreSticker);
                            }
                            stickersAdapter = new MoreStickersAdapter(MoreStickersActivity.this, mContext, stickerModels);
                            recyclerView.setAdapter(stickersAdapter);

                            SharedPreferences prf = getSharedPreferences("Settings", MODE_PRIVATE);
                            // The ad is requested only after the adapter exists, since the load
                            // callback inserts into stickerModels and notifies stickersAdapter.
                            // Both settings come from the "Settings" preferences with the defaults
                            // shown.
                            if (prf.getBoolean("show_ad", true)) {
                                String nativeAdId = prf.getString("native_key", "YOUR_NATIVE_AD_UNIT_ID");
                                AdLoader.Builder builder = new AdLoader.Builder(mContext, nativeAdId);
                                adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd nativeAd) {
                                        // isLoading is true while more ads from the same request
                                        // may still arrive; only the callback after loading ends
                                        // inserts its ad.
                                        if (adLoader.isLoading()) {
                                            // The AdLoader is still loading ads.
                                            // Expect more adLoaded or onAdFailedToLoad callbacks.
                                        } else {
                                            // The AdLoader has finished loading ads; the ad goes at position 3, or last for shorter lists.
                                            int position = Math.min(3, stickerModels.size());
                                            // For a 10-item list the ad becomes index 3, pushing
                                            // the fourth pack down. For a 2-item list min(3, 2) =
                                            // 2 appends it. notifyItemInserted updates only that
                                            // row instead of rebinding the list.
                                            stickerModels.add(position, nativeAd);
                                            stickersAdapter.notifyItemInserted(position);
                                        }
                                    }
                                }).withAdListener(new AdListener() {
                                    // A failed load leaves the list without an ad and shows the
                                    // user nothing.
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError adError) {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Log.e("WS", "Clicked");
                                    }
                                }).build();
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }

                            // Shown only when "show_local_ad" is stored as true and the response
                            // has at least one entry in "ads". Only the first ad is used.
                            if (prf.getBoolean("show_local_ad", false)) {
                                if (response.has("ads") && response.getJSONArray("ads").length() > 0) {
                                    adLayout.setVisibility(View.VISIBLE);
                                    JSONArray ads = response.getJSONArray("ads");
                                    JSONObject ad = new JSONObject(ads.get(0).toString());
                                    adTitle.setText(ad.getString("title"));
                                    adDesc.setText(ad.getString("description"));
                                    Glide.with(MoreStickersActivity.this).asBitmap()
                                            .load(ad.getString("icon"))
                                            .centerCrop()
                                            .placeholder(R.drawable.sticker_error)
                                            .into(adImg);
                                    // The listener captures the ad object and reads its "url" on
                                    // each tap. A missing key, or no app to open the link, is
                                    // caught and logged instead of crashing.
                                    adLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("url")));
                                                startActivity(browserIntent);
                                            } catch (Exception e) {
                                                Log.e("WS", e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }


                        }

                    } else {
                        // A false "success" from the server gives the generic error message with
                        // the image hidden, unlike the network-failure states.
                        viewLoading.setVisibility(View.GONE);
                        viewResult.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        adLayout.setVisibility(View.GONE);

                        ivResult.setVisibility(View.GONE);
                        tvResult.setText(R.string.unknown_error);
                    }
                } catch (JSONException e) {
                    viewLoading.setVisibility(View.GONE);
                    viewResult.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);

                    // Unlike the server-error state, the image is shown here alongside the
                    // no-internet message.
                    ivResult.setVisibility(View.VISIBLE);
                    tvResult.setText(R.string.no_internet_error);
                }
            }

            // Any HTTP error status or transport failure ends in the same no-internet state as a
            // parse error, and try again starts a new request.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                viewLoading.setVisibility(View.GONE);
                viewResult.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);

                ivResult.setVisibility(View.VISIBLE);
                tvResult.setText(R.string.no_internet_error);
            }
        });
    }

}
