/*
 * Shows plain sticker rows, each with an image loaded by Glide and the sticker's name, and opens
 * StickerActivity with the sticker's id on tap. Unlike StickerAdapter, it has no ad rows, no click
 * counter and no animated badge. addData appends more models to the same list and redraws every
 * row.
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.md.stickerkade.R;
import com.md.stickerkade.StickerActivity;
import com.md.stickerkade.models.StickerModel;

import java.util.ArrayList;
import java.util.List;

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {
    private static final String TAG = "WS";
    private LayoutInflater inflater;
    private ArrayList<StickerModel> stickerModels;
    private Context context;

    public StickersAdapter(Context context, ArrayList<StickerModel> stickerModels) {
        this.inflater = LayoutInflater.from(context);
        this.stickerModels = stickerModels;
        this.context = context;
    }

    /**
     * Appends to the list passed to the constructor, so the caller's list grows too. A null
     * argument throws NullPointerException from addAll.
     */
    public void addData(List<StickerModel> list){
        stickerModels.addAll(list);
        // Rebinds every row rather than only the appended range, which keeps things simple but
        // redraws rows already on screen.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StickerModel stickerModel = stickerModels.get(position);
        // The placeholder stays visible until loading finishes, and fitCenter keeps the image's
        // aspect ratio inside the icon view.
        Glide.with(context)
                .load(stickerModel.getImage())
                .placeholder(R.drawable.sticker_error)
                .fitCenter().into(holder.imageView);

        holder.textView.setText(stickerModel.getName());
        holder.stickerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same "id" extra as StickerAdapter, but without an ad check or closing
                // the current screen.
                Intent intent = new Intent(context, StickerActivity.class);
                intent.putExtra("id", stickerModel.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout stickerItem;
        AppCompatTextView textView;
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            stickerItem = view.findViewById(R.id.sticker_item);
            textView = view.findViewById(R.id.tv_item_sticker_name);
            imageView = view.findViewById(R.id.iv_item_sticker_icon);
        }
    }
}
