/*
 * Feeds the auto image slider with one banner per SliderModel, loading each banner's photo with
 * Glide. A tap turns into a navigation chosen by the model's numeric type string. Type "0" opens
 * the action as a URI with ACTION_VIEW, "1" opens StickerActivity with the action as "id", and "2"
 * opens SearchActivity with the action as "value".
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.md.stickerkade.R;
import com.md.stickerkade.SearchActivity;
import com.md.stickerkade.StickerActivity;
import com.md.stickerkade.models.SliderModel;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {
    // Slides shown in the slider.
    private ArrayList<SliderModel> sliderModels;

    // Context
    private Context context;

    // Constructor
    public SliderAdapter(Context context, ArrayList<SliderModel> sliderModels) {
        this.context = context;
        this.sliderModels = sliderModels;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the root's layout width and height attributes are not
        // resolved against a container here.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_slider, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final SliderModel model = sliderModels.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type must be a decimal integer or the tap throws NumberFormatException. A
                // parsed value outside 0 to 2, for example "3", matches no case, and the tap does
                // nothing.
                switch (Integer.parseInt(model.getType())){
                    case 0:
                        // If no app can handle the URI, or it fails to parse into something
                        // startable, the exception is caught and logged under "WS", so the tap
                        // just has no effect.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAction()));
                            context.startActivity(browserIntent);
                        } catch (Exception e){
                            Log.e("WS", e.getMessage());
                        }
                        break;

                    case 1:
                        Intent mainIntent = new Intent(context, StickerActivity.class);
                        mainIntent.putExtra("id", model.getAction());
                        context.startActivity(mainIntent);
                        break;

                    case 2:
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("value", model.getAction());
                        context.startActivity(intent);
                        break;
                }
            }
        });
        // fitCenter scales the photo to fit inside the view while keeping its aspect ratio.
        Glide.with(context).load(model.getPhoto()).fitCenter().into(viewHolder.imageViewBackground);
    }

    /**
     * Read on each call, so the slide count follows the current size of the shared list.
     */
    @Override
    public int getCount() {
        // slider view count could be dynamic size.
        return sliderModels.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        ImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }

}
