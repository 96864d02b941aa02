/*
 * Provides a bottom sheet that lists sticker images in a 3-column grid and returns the chosen one
 * as a bitmap. setupDialog reads a JSON string from the arguments under "response", inflates the
 * sheet, hooks a callback that dismisses it once hidden, and attaches StickerAdapter. The adapter
 * pulls each "file" value from the JSON's "data" array and loads it with Glide using the context
 * saved in setupDialog. A tap hands the cell's current bitmap to the StickerListener, if one is
 * set, and then closes the sheet.
 */
package com.md.stickerkade.maker.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.md.stickerkade.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerBSFragment extends BottomSheetDialogFragment {
    private StickerListener mStickerListener;

    /**
     * The context that this sheet's adapter binds with.
     */
    private Context context;

    public StickerBSFragment() {
        // Required empty public constructor
    }

    public void setStickerListener(StickerListener stickerListener) {
        mStickerListener = stickerListener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Saved so the inner adapter can load images after setup.
        context = getContext();

        // getArguments() must be non-null here. The "{}" default has no "data" array, so the
        // adapter ends up empty.
        String json = getArguments().getString("response", "{}");

        View contentView = View.inflate(context, R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);
        // The content view's parent is the sheet container inside a CoordinatorLayout, which the
        // cast depends on.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rv_emoji);
        // Three columns per row.
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvEmoji.setAdapter(new StickerAdapter(json));
    }

    /**
     * A hidden sheet also dismisses the fragment, so the fragment does not linger after the sheet
     * is dragged away.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        ArrayList<String> stickerList = new ArrayList<>();

        /**
         * Expects {"data":[{"file":...},...]}. A parse error is printed and caught, and the
         * entries added before it are kept. For example, if the third element has no "file", the
         * first two stay listed.
         */
        public StickerAdapter(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    stickerList.add(jsonObject.getString("file"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgSticker;

            ViewHolder(View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.img_sticker);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStickerListener != null) {
                            // A cell whose image has not loaded (or failed to) has no bitmap to
                            // hand over.
                            if (imgSticker != null && imgSticker.getDrawable() != null) {
                                BitmapDrawable bDrawable = (BitmapDrawable)imgSticker.getDrawable();
                                mStickerListener.onStickerClick(bDrawable.getBitmap());
                            }
                        }
                        // The sheet closes on every tap, even when no listener is set or nothing
                        // was handed over.
                        dismiss();
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_sticker, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Uses the fragment's context saved in setupDialog, not the parent view's context.
            Context context = StickerBSFragment.this.context;
             // Each "file" string is passed to Glide as the load source and decoded as a bitmap
             // into the cell.
             Glide.with(context).asBitmap().load(stickerList.get(position))
                     .into(holder.imgSticker);
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }
    }
}
