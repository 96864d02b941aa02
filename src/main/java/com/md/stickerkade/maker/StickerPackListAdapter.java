/*
 * Shows sticker packs as RecyclerView rows and builds each row from files under the pack's
 * download directory: a publisher line, a title, the icon and a strip of preview stickers. The
 * constructor reverses the caller's list in place, so the list's last pack appears first. A tap on
 * a row opens StickerPackDetailsActivity with the pack identifier. The share button zips the pack
 * through FileUtils. The strip stays empty until setMaxNumberOfStickersInARow gives a positive
 * count, because the field starts at 0 and min(0, n) is 0.
 */
package com.md.stickerkade.maker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;
import com.md.stickerkade.StickerPack;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    /**
     * Caps how many preview images a row shows and also drives the spacing formula; it stays 0
     * until the setter is called.
     */
    private int maxNumberOfStickersInARow;

    private List<StickerPack> stickerPacks;

    public StickerPackListAdapter(List<StickerPack> stickerPacks) {
        // Collections.reverse changes the passed list itself, so the caller's list is reordered
        // too and both share the same list object.
        Collections.reverse(stickerPacks);
        this.stickerPacks = stickerPacks;
    }

    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.sticker_packs_list_item, viewGroup, false);
        return new StickerPackListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerPackListItemViewHolder stickerPackListItemViewHolder, final int position) {

        Context context = stickerPackListItemViewHolder.publisherView.getContext();

        final StickerPack stickerPack = stickerPacks.get(position);

        String identifier = stickerPack.getIdentifier();

        // Every file path for this row is resolved under this directory, which ends in a slash so
        // file names can be appended directly.
        String directory = Utils.getDownloadPath(context) + identifier + "/";

        // The text is the localized "by" string, a space and the publisher name.
        stickerPackListItemViewHolder.publisherView.setText(stickerPackListItemViewHolder.publisherView.getContext().getString(R.string.by)  +" "+stickerPack.publisher);

        File iconFile = new File(directory +"icon.png");

        stickerPackListItemViewHolder.iconView.setImageURI(Uri.fromFile(iconFile));
        stickerPackListItemViewHolder.titleView.setText(stickerPack.name);

        // The listener captures this row's pack, so a recycled holder gets a fresh listener on
        // each bind; only the identifier travels in the intent.
        stickerPackListItemViewHolder.container.setOnClickListener(view -> {
            final Intent intent = new Intent(view.getContext(), StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", stickerPack.identifier);
            view.getContext().startActivity(intent);
        });

        // Holders are recycled, so the previous pack's images must be cleared first; without this
        // the strip would keep growing on every bind.
        stickerPackListItemViewHolder.imageRowView.removeAllViews();
        int spacingBetweenImages;
        final int numberOfStickersInARow;
        int stickerCount = stickerPack.getStickers().size();
        if (stickerCount > 0) {
            // For example, a limit of 5 with a 3-sticker pack adds 3 images, and a 12-sticker pack
            // adds 5.
            numberOfStickersInARow = Math.min(maxNumberOfStickersInARow, stickerCount);
            for (int i = 0; i < numberOfStickersInARow; i++) {
                final AppCompatImageView stickerImage = (AppCompatImageView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, stickerPackListItemViewHolder.imageRowView, false);
                // Stickers are taken by index from 0, so the strip shows the pack's first stickers
                // in list order.
                File stickerFile = new File(directory+stickerPack.getSticker(i).getImage_file());
                stickerImage.setImageURI(Uri.fromFile(stickerFile));

                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stickerImage.getLayoutParams();
                // This holds the divisor for the gap formula, which is the number of gaps between
                // images less the inflated margins. With a limit of 5 and zero margins it is 4.
                spacingBetweenImages = maxNumberOfStickersInARow - 1 - layoutParams.leftMargin - layoutParams.rightMargin;

                if (spacingBetweenImages > 0) {
                    // The gap is the free width divided by that divisor, using integer division.
                    // For example, a 1080px row with spacing_48dp at 144px gives (1080 - 5*144) /
                    // 4 = 90. Before the row is measured its width is 0, which makes the result
                    // negative, and the check below then skips the margin.
                    spacingBetweenImages = (stickerPackListItemViewHolder.imageRowView.getMeasuredWidth() - (maxNumberOfStickersInARow * stickerPackListItemViewHolder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.spacing_48dp))) / spacingBetweenImages;
                } else {
                    spacingBetweenImages = 0;
                }

                // Each image is freshly inflated, so its margins start from the layout values and
                // never build up. Every image except the last gets the gap added to its left
                // margin.
                if (i != numberOfStickersInARow - 1 && spacingBetweenImages > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin + spacingBetweenImages, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    stickerImage.setLayoutParams(layoutParams);
                }

                stickerPackListItemViewHolder.imageRowView.addView(stickerImage);
            }
        }

        // The context captured at bind time is passed to the zip helper when the button is tapped.
        stickerPackListItemViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  FileUtils.createStickerPackZip(context, stickerPack);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }


    /**
     * The rows are re-bound only when the value actually changes, which avoids a full
     * notifyDataSetChanged on repeated calls with the same count.
     */
    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }
}
