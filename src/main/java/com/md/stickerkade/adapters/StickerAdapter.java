/*
 * Renders a mixed list in which sticker entries are interleaved with native ads from three SDKs,
 * choosing each row's layout from the runtime class of its element. getItemViewType maps NativeAd
 * to an AdMob row, any Integer to an Adivery row, TapsellPlusAdModel to a Tapsell row and
 * everything else to a sticker row. onCreateViewHolder and onBindViewHolder switch on those same
 * codes. Tapping a sticker may first show an interstitial from the ad service stored in the
 * "Settings" preferences, then bumps the shared MainActivity.clickCount and opens StickerActivity
 * for that sticker.
 */
package com.md.stickerkade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.md.stickerkade.MainActivity;
import com.md.stickerkade.R;
import com.md.stickerkade.StickerActivity;
import com.md.stickerkade.models.StickerModel;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These codes must stay distinct and agree across getItemViewType and both switch statements.
     */
    private static final int ADMOB_VIEW_TYPE = 1;
    private static final int ADIVERY_VIEW_TYPE = 2;
    private static final int TAPSELL_VIEW_TYPE = 3;
    private static final int STICKER_ITEM_VIEW_TYPE = 0;

    private LayoutInflater inflater;
    /**
     * The element's class decides the row kind. Any element that is not one of the three ad types
     * is cast to StickerModel on bind, so any other object throws ClassCastException.
     */
    private ArrayList<Object> stickerModels;
    private Context context;
    private Activity activity;

    /**
     * Chooses the interstitial service on tap: 1 is Tapsell, 2 is AdMob, 0 is Adivery, and any
     * other value shows no ad. It is read once here, so later preference changes do not reach an
     * existing adapter.
     */
    int adService = 0;
    /**
     * Kept so "show_ad" and "interstitial_key" are read fresh at each tap.
     */
    SharedPreferences preferences;

    public StickerAdapter(Activity activity, Context context, ArrayList<Object> stickerModels) {
        this.inflater = LayoutInflater.from(context);
        this.stickerModels = stickerModels;
        this.context = context;
        this.activity = activity;

        preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        adService = preferences.getInt("ad_service", 0);

        // Preparing the Adivery interstitial up front gives it time to load before a tap checks
        // isLoaded in case 0.
        Adivery.prepareInterstitialAd(context, "YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The default branch covers STICKER_ITEM_VIEW_TYPE and also any unknown code, which then
        // gets a sticker layout.
        switch (viewType){
            case TAPSELL_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_tapsell, parent, false);
                return new TapsellViewHolder(view);

            case ADIVERY_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_adivery, parent, false);
                return new AdiveryViewHolder(view);

            case ADMOB_VIEW_TYPE:
                view = inflater.inflate(R.layout.item_ads, parent, false);
                return new NativeAdViewHolder(view);

            default:
                view = inflater.inflate(R.layout.item_sticker, parent, false);
                return new StickerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is re-derived from the list element. The holder's class matches because
        // onCreateViewHolder built it from the same code.
        switch (getItemViewType(position)){
            case TAPSELL_VIEW_TYPE:
                FrameLayout adView = ((TapsellViewHolder) holder).getAdView();
                TapsellPlusAdModel model = (TapsellPlusAdModel) stickerModels.get(position);
                // A new Tapsell ad holder is made inside the row's FrameLayout on every bind, and
                // the native ad already fetched for this element is shown in it by response id.
                AdHolder adHolder = TapsellPlus.createAdHolder(activity, adView, R.layout.item_ads_tapsell);
                TapsellPlus.showNativeAd(activity, model.getResponseId(), adHolder, new AdShowListener() {
                    // Both overrides only delegate to the base listener, adding no handling on
                    // open or error.
                    @Override
                    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.onOpened(tapsellPlusAdModel);
                    }

                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                        super.onError(tapsellPlusErrorModel);
                    }
                });
                break;

            case ADIVERY_VIEW_TYPE:
                // The Integer element's value is not read. Each bind sets the Adivery layout and
                // loads a fresh native ad into the row.
                AdiveryNativeAdView adview = ((AdiveryViewHolder) holder).getAdView();
                adview.setNativeAdLayout(R.layout.item_ads_adivery);
                adview.loadAd("YOUR_ADIVERY_NATIVE_PLACEMENT_ID");
                break;

            case ADMOB_VIEW_TYPE:
                // The element must be a loaded NativeAd, which is copied into the asset views that
                // the holder registered.
                populateNativeAdView((NativeAd) stickerModels.get(position), ((NativeAdViewHolder) holder).getAdView());
                break;

            case STICKER_ITEM_VIEW_TYPE:
                StickerViewHolder viewHolder = (StickerViewHolder) holder;
                StickerModel stickerModel = (StickerModel) stickerModels.get(position);
                // One FitCenter is shared by static images and, wrapped in
                // WebpDrawableTransformation, by animated WebP, so both kinds scale the same way.
                FitCenter fitCenter = new FitCenter();
                Glide.with(context)
                        .load(stickerModel.getImage())
                        .optionalTransform(fitCenter)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                        .placeholder(R.drawable.sticker_error)
                        .into(viewHolder.imageView);
                // Visibility is set in both branches because holders are recycled; without the
                // else, a reused row could keep a stale animated badge.
                if (stickerModel.isAnimated()){
                    viewHolder.ivAnimated.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivAnimated.setVisibility(View.GONE);
                }
                viewHolder.textView.setText(stickerModel.getName());
                viewHolder.stickerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An ad shows only when clickCount is nonzero and clickCount - 1 is a
                        // multiple of 3, meaning counts 1, 4, 7 and so on, and only while
                        // "show_ad" is true, which is the default. Since the count is bumped after
                        // this check, a count starting at 0 puts ads on the 2nd, 5th and 8th taps.
                        if (MainActivity.clickCount != 0 && (MainActivity.clickCount - 1) % 3 == 0 && preferences.getBoolean("show_ad", true)) {
                            switch (adService){
                                case 1:
                                    // The interstitial is requested and shown only inside the
                                    // response callback. A request error is ignored, and
                                    // navigation below goes ahead either way.
                                    TapsellPlus.requestInterstitialAd(activity, "YOUR_TAPSELL_INTERSTITIAL_ZONE_ID", new AdRequestCallback() {
                                        @Override
                                        public void response(@NonNull TapsellPlusAdModel tapsellPlusAdModel) {
                                            super.response(tapsellPlusAdModel);
                                            TapsellPlus.showInterstitialAd(activity, tapsellPlusAdModel.getResponseId(), new AdShowListener() {
                                                @Override
                                                public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                                    super.onOpened(tapsellPlusAdModel);
                                                }

                                                @Override
                                                public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                                    super.onError(tapsellPlusErrorModel);
                                                }

                                                @Override
                                                public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                                                    super.onClosed(tapsellPlusAdModel);
                                                }
                                            });
                                        }

                                        @Override
                                        public void error(String s) {
                                        }
                                    });
                                    break;

                                case 2:
                                    // A new interstitial is built on each qualifying tap, with its
                                    // unit id taken from "interstitial_key" or a built-in default.
                                    // It is shown as soon as it loads, and load failures are only
                                    // logged.
                                    InterstitialAd interstitialAd = new InterstitialAd(context);
                                    interstitialAd.setAdUnitId(preferences.getString("interstitial_key", "ca-app-pub-3940256099942544/1033173712"));
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            interstitialAd.show();
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError adError) {
                                            Log.e("WS", "onAdFailedToLoad. " + adError.toString());
                                        }
                                    });
                                    interstitialAd.loadAd(new AdRequest.Builder().build());
                                    break;

                                case 0:
                                    // The ad shows only if the one prepared in the constructor has
                                    // finished loading; otherwise this tap shows no ad.
                                    if(Adivery.isLoaded("YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID")) {
                                        Adivery.showAd("YOUR_ADIVERY_INTERSTITIAL_PLACEMENT_ID");
                                    }
                            }
                        }

                        // An exact class match means opening a sticker from inside StickerActivity
                        // finishes the current screen before starting the new one, so screens do
                        // not pile up on the back stack.
                        if (context.getClass() == StickerActivity.class){
                            ((AppCompatActivity) context).finish();
                        }
                        // Incremented after the ad check, so that check sees the count from before
                        // this tap.
                        MainActivity.clickCount += 1;
                        Intent intent = new Intent(context, StickerActivity.class);
                        intent.putExtra("id", stickerModel.getId());
                        context.startActivity(intent);
                    }
                });
                break;
        }

    }

    /**
     * Fills the headline and call-to-action text and shows the icon, or hides it when the ad has
     * none. It relies on NativeAdViewHolder having registered these asset views, and setNativeAd
     * must come last, after all assets are filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between ads with and without icons.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        return stickerModels.size();
    }

    /**
     * Checks run in order: NativeAd, then any Integer regardless of value, then
     * TapsellPlusAdModel. Anything else counts as a sticker.
     */
    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = stickerModels.get(position);
        if (recyclerViewItem instanceof NativeAd) {
            return ADMOB_VIEW_TYPE;
        }
        if (recyclerViewItem instanceof Integer) {
            return ADIVERY_VIEW_TYPE;
        }
        if(recyclerViewItem instanceof TapsellPlusAdModel) {
            return TAPSELL_VIEW_TYPE;
        }
        return STICKER_ITEM_VIEW_TYPE;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder{
        LinearLayout stickerItem;
        AppCompatTextView textView;
        AppCompatImageView imageView, ivAnimated;

        StickerViewHolder(View view) {
            super(view);
            stickerItem = view.findViewById(R.id.sticker_item);
            textView = view.findViewById(R.id.tv_item_sticker_name);
            imageView = view.findViewById(R.id.iv_item_sticker_icon);
            ivAnimated = view.findViewById(R.id.iv_animated);
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private NativeAdView adView;

        public NativeAdView getAdView() {
            return adView;
        }

        /**
         * Asset views are registered once per holder, so populateNativeAdView can fetch them
         * through the NativeAdView getters on every bind.
         */
        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.native_ad_view);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
        }
    }
    public class AdiveryViewHolder extends RecyclerView.ViewHolder {

        private AdiveryNativeAdView adView;

        public AdiveryNativeAdView getAdView() {
            return adView;
        }

        AdiveryViewHolder(View view) {
            super(view);
            // All three ad holders look up native_ad_view, each in its own layout with a different
            // view class, so each layout must declare that id with the matching type.
            adView = view.findViewById(R.id.native_ad_view);
        }
    }

    public class TapsellViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adView;
        public FrameLayout getAdView() {
            return adView;
        }

        TapsellViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.native_ad_view);
        }
    }
}
