/*
 * Lists banner images in a RecyclerView, loading each with Glide and attaching a tap handler
 * chosen by the model's type string. Type "0" treats the action as a category id and opens
 * CategoryActivity with that id plus a display name from Utils.getCategoryName. Type "1" opens
 * SearchActivity with the action as the search "value".
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.md.stickerkade.CategoryActivity;
import com.md.stickerkade.R;
import com.md.stickerkade.SearchActivity;
import com.md.stickerkade.models.SliderModel;
import com.md.stickerkade.utils.Utils;

import java.util.ArrayList;

public class SliderBottomAdapter extends RecyclerView.Adapter<SliderBottomAdapter.ViewHolder> {
    /**
     * Built once from the constructor context and reused to inflate every row.
     */
    private LayoutInflater inflater;
    private ArrayList<SliderModel> sliderModels;
    private Context context;

    public SliderBottomAdapter(Context context, ArrayList<SliderModel> sliderModels) {
        this.inflater = LayoutInflater.from(context);
        this.sliderModels = sliderModels;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bottom_slider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SliderModel model = sliderModels.get(position);
        Glide.with(context).load(model.getPhoto()).fitCenter().into(holder.iv);
        // Only the image reacts to taps, not the rest of the row.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-numeric type throws NumberFormatException on tap, and numbers other than 0
                // and 1 are ignored.
                switch (Integer.parseInt(model.getType())){
                    case 0:
                        // For type 0 the action must be a decimal integer, because it is parsed
                        // again for the name lookup. For example, action "5" sends the extra "id"
                        // as the string "5" and "name" from getCategoryName(context, 5).
                        String id = model.getAction();
                        Intent mainIntent = new Intent(context, CategoryActivity.class);
                        mainIntent.putExtra("id", id);
                        mainIntent.putExtra("name", Utils.getCategoryName(context, Integer.parseInt(id)));
                        context.startActivity(mainIntent);
                        break;

                    case 1:
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("value", model.getAction());
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sliderModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.iv_item_slider);
        }
    }
}
