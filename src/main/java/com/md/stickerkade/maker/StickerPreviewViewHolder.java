/*
 * Holds one preview cell's views, the sticker image and its remove button, looked up once by id
 * when the holder is created.
 */
package com.md.stickerkade.maker;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;

public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {
    public AppCompatImageView stickerPreviewView;
    public ImageView btnRemoveSticker;
    StickerPreviewViewHolder(View itemView) {
        super(itemView);
        stickerPreviewView = itemView.findViewById(R.id.sticker_preview);
        btnRemoveSticker = itemView.findViewById(R.id.btn_remove_sticker);
    }
}
