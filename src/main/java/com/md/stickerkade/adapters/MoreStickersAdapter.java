/*
 * Feeds a sticker list whose single backing list mixes sticker packs with ad slots from three ad
 * SDKs. getItemViewType picks a view type from each item's runtime class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the item back by that type, so the
 * class checks and the casts must agree. Pack rows load an icon and four previews with Glide, show
 * how many more stickers the pack holds, flag animated packs and open StickerActivity on tap. Ad
 * rows fill a loaded Google native ad, start an Adivery load, or show a Tapsell ad by its response
 * id.
 */
package com.md.stickerkade.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryNativeAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.md.stickerkade.R;
import com.md.stickerkade.StickerActivity;
import com.md.stickerkade.models.MoreStickerModel;
import com.md.stickerkade.utils.Utils;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;
import java.util.List;

public class MoreStickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied. Items are NativeAd, Integer, TapsellPlusAdModel or
     * MoreStickerModel; any other class falls into the sticker branch and fails its cast when
     * bound.
     */
    private ArrayList<Object> stickerModels;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept next to context because the Tapsell calls take an Activity.
     */
    private Activity activity;

    private static final int ADMOB_VIEW_TYPE = 1;
    private static final int ADIVERY_VIEW_TYPE = 2;
    private static final int TAPSELL_VIEW_TYPE = 3;
    /**
     * Zero is also the default branch in both onCreateViewHolder and onBindViewHolder, so any
     * unmatched type is treated as a sticker pack.
     */
    private static final int STICKER_ITEM_VIEW_TYPE = 0;

    public MoreStickersAdapter(Activity activity, Context context, ArrayList<Object> stickerModels) {

        inflater = LayoutInflater.from(context);
        this.stickerModels = stickerModels;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Appends packs to the end of the shared list and redraws every row; ad slots are placed only
     * by whoever fills the list.
     */
    public void addData(List<MoreStickerModel> items){

        stickerModels.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Any Integer marks an Adivery slot; its value is never read.
        Object recyclerViewItem = stickerModels.get(position);
        if (recyclerViewItem instanceof NativeAd) {

            return ADMOB_VIEW_TYPE;
        }
        else if (recyclerViewItem instanceof Integer){

            return ADIVERY_VIEW_TYPE;
        }
        else if (recyclerViewItem instanceof TapsellPlusAdModel){

            return TAPSELL_VIEW_TYPE;
        }
        return STICKER_ITEM_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {

            case ADIVERY_VIEW_TYPE:
                return new AdiveryViewHolder(inflater.inflate(R.layout.item_adivery, parent, false));
            case ADMOB_VIEW_TYPE:
                return new NativeAdViewHolder(inflater.inflate(R.layout.item_ads_hor, parent, false));
            case TAPSELL_VIEW_TYPE:
                return new TapsellViewHolder(inflater.inflate(R.layout.item_tapsell, parent, false));
            default:
                return new StickerViewHolder(inflater.inflate(R.layout.item_sticker_hor, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Recomputed from the item, so the cast below matches the holder that onCreateViewHolder
        // made for it.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case ADMOB_VIEW_TYPE:
                NativeAd nativeAd = (NativeAd) stickerModels.get(position);
                populateNativeAdView(nativeAd, ((NativeAdViewHolder) holder).getAdView());
                break;
            case ADIVERY_VIEW_TYPE:
                AdiveryNativeAdView adivery = ((AdiveryViewHolder) holder).getAdView();
                // The ad layout and the listener are set before loadAd; the listener only logs
                // each event.
                adivery.setNativeAdLayout(R.layout.item_ads_adivery_hor);
                adivery.setListener(new AdiveryAdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("WS", "onAdLoaded");
                    }

                    @Override
                    public void onError(String message) {
                        Log.e("WS", "onError. " + message);
                    }

                    @Override
                    public void onAdShown() {
                        Log.e("WS", "onAdShown");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.e("WS", "Ad Clicked");
                    }
                });
                // A new load starts on every bind, so a slot that scrolls back into view requests
                // another ad.
                adivery.loadAd("YOUR_ADIVERY_PLACEMENT_ID");
                break;
            case TAPSELL_VIEW_TYPE:
                FrameLayout tapsellView = ((TapsellViewHolder) holder).getAdView();
                TapsellPlusAdModel model = (TapsellPlusAdModel) stickerModels.get(position);
                // A fresh holder is created on each bind over the row's frame, then the ad stored
                // under the model's response id is shown into it; the listener only defers to the
                // base class.
                AdHolder adHolder = TapsellPlus.createAdHolder(activity, tapsellView, R.layout.item_ads_tapsell_hor);
                TapsellPlus.showNativeAd(activity, model.getResponseId(), adHolder, new AdShowListener() {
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
            default:
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                final MoreStickerModel stickerModel = (MoreStickerModel) stickerModels.get(position);

                Glide.with(context)
                        .load(stickerModel.getIcon())
                        .placeholder(R.drawable.sticker_error)
                        .fitCenter()
                        .into(stickerViewHolder.icon);

                stickerViewHolder.title.setText(stickerModel.getName());

                // Each preview gets its own FitCenter, applied to still images and, through
                // WebpDrawableTransformation, to animated WebP frames; optionalTransform skips
                // resource types that have no such transformation instead of failing.
                FitCenter transformation1 = new FitCenter();
                Glide.with(context)
                        .load(stickerModel.getSt1())
                        .optionalTransform(transformation1)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation1))
                        .placeholder(R.drawable.sticker_error)
                        .into(stickerViewHolder.st1);

                FitCenter transformation2 = new FitCenter();
                Glide.with(context)
                        .load(stickerModel.getSt2())
                        .optionalTransform(transformation2)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation2))
                        .placeholder(R.drawable.sticker_error)
                        .into(stickerViewHolder.st2);

                FitCenter transformation3 = new FitCenter();
                Glide.with(context)
                        .load(stickerModel.getSt3())
                        .optionalTransform(transformation3)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation3))
                        .placeholder(R.drawable.sticker_error)
                        .into(stickerViewHolder.st3);

                FitCenter transformation4 = new FitCenter();
                Glide.with(context)
                        .load(stickerModel.getSt4())
                        .optionalTransform(transformation4)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation4))
                        .placeholder(R.drawable.sticker_error)
                        .into(stickerViewHolder.st4);

                // number of stickers beyond the four previews
                int left = stickerModel.getCount() - 4;
                // For example, a pack of 10 gives left 6 and shows "+6" in Persian digits, while a
                // pack of 4 or fewer hides the label.
                if (left <= 0) {

                    stickerViewHolder.count.setVisibility(View.GONE);
                }
                else {

                    stickerViewHolder.count.setText("+" + Utils.convertToPersianDigits("" + left));
                    stickerViewHolder.count.setVisibility(View.VISIBLE);
                }

                // Only the pack id is sent to the next screen; the lambda captures this row's
                // model.
                stickerViewHolder.item.setOnClickListener(view -> {
                    Intent intent = new Intent(context, StickerActivity.class);
                    intent.putExtra("id", stickerModel.getId());
                    context.startActivity(intent);
                });

                // Both branches set visibility, so a recycled row never keeps the badge of an
                // earlier pack.
                if (stickerModel.isAnimated()) {

                    stickerViewHolder.animated.setVisibility(View.VISIBLE);
                } else {
                    stickerViewHolder.animated.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Fills the native ad's asset views. The headline and call to action are set without null
     * checks, and the body and the icon are hidden when absent.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        String body = nativeAd.getBody();
        // A null body hides the body view, so a recycled view does not show the previous ad's.
        if (body != null) {
            ((TextView) adView.getBodyView()).setText(body);
            adView.getBodyView().setVisibility(View.VISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }

        // As with the body, a missing icon is made INVISIBLE rather than GONE, so its space in the
        // layout is kept.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called after the assets are filled, so the view is bound to the ad whose content it now
        // shows.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {

        return stickerModels.size();
    }

    /**
     * Static, unlike the Adivery and Tapsell holders, since it uses no adapter state.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder{

        private NativeAdView adView;

        public NativeAdView getAdView() {

            return adView;
        }

        NativeAdViewHolder(View view) {

            super(view);

            // The asset views are registered once here, so populateNativeAdView can reach them
            // through the view's getters on every bind.
            adView = view.findViewById(R.id.native_ad_view);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
        }
    }

    /**
     * All three ad holders look up the same id, native_ad_view, each in its own layout.
     */
    public class AdiveryViewHolder extends RecyclerView.ViewHolder{

        private AdiveryNativeAdView adView;

        public AdiveryNativeAdView getAdView() {

            return adView;
        }

        AdiveryViewHolder(View view) {

            super(view);
            adView = view.findViewById(R.id.native_ad_view);
        }
    }

    public class TapsellViewHolder extends RecyclerView.ViewHolder{

        private FrameLayout adView;

        public FrameLayout getAdView() {

            return adView;
        }

        TapsellViewHolder(View view) {

            super(view);

            adView = view.findViewById(R.id.native_ad_view);
        }
    }

    /**
     * Holds every view the default bind branch fills; count and animated also have their
     * visibility set on each bind.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder{

        LinearLayout item;
        AppCompatTextView title, count;
        ImageView icon, st1, st2, st3, st4, animated;

        public StickerViewHolder(View view) {

            super(view);

            item = view.findViewById(R.id.item_sticker_hor);
            title = view.findViewById(R.id.tv_item_sticker_title);
            icon = view.findViewById(R.id.iv_item_sticker_hor_icon);
            st1 = view.findViewById(R.id.iv_item_sticker_hor_st1);
            st2 = view.findViewById(R.id.iv_item_sticker_hor_st2);
            st3 = view.findViewById(R.id.iv_item_sticker_hor_st3);
            st4 = view.findViewById(R.id.iv_item_sticker_hor_st4);
            animated = view.findViewById(R.id.iv_animated);
            count = view.findViewById(R.id.tv_item_sticker_hor_count);
        }
    }
}
