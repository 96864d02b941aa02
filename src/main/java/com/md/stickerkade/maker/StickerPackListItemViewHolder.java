/*
 * Holds the views of one sticker pack row, looked up once by id when the holder is created so that
 * binding can reuse them.
 */
package com.md.stickerkade.maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;

public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView publisherView;
    /**
     * The strip of sticker previews. StickerPackListAdapter clears it and refills it on every bind
     * and reads its measured width to space the images.
     */
    public LinearLayout imageRowView;
    LinearLayout container;

    ImageView shareButton;

    AppCompatImageView iconView;
     /**
      * Each findViewById result depends on the inflated layout having these ids; a missing id
      * leaves the field null.
      */
     StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.sticker_store_row_container);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        shareButton = itemView.findViewById(R.id.export_button_on_list);
        iconView = itemView.findViewById(R.id.sticker_pack_list_item_icon);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
