/*
 * Shows the stickers of a downloaded pack from local files instead of a list of models: the
 * adapter holds only the pack id and a sticker count, and each row builds its file path from its
 * position. Every image loads through Glide with a FitCenter that also applies to animated WebP.
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.md.stickerkade.R;
import com.md.stickerkade.utils.Utils;
import com.md.stickerkade.views.SquareImageView;

import java.io.File;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private String packId;
    /**
     * Used directly as the item count; no directory is read, so a count larger than the number of
     * files on disk gives rows whose file is absent.
     */
    private int count;

    public PreviewAdapter(Context context, String packId, int count) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.packId = packId;
        this.count = count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_sticker_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // sticker files are named 01.webp, 02.webp, ...
        int i = position + 1;
        // The directory is the download path with the pack id and a separator appended.
        String path = Utils.getDownloadPath(context) + packId + File.separator;
        // Zero-pads to two digits: position 0 gives 01.webp and position 11 gives 12.webp, while
        // from position 99 on the name has three digits, e.g. 100.webp.
        String number = i < 10 ? "0" + i : "" + i;
        FitCenter transformation = new FitCenter();
        Glide.with(context)
                .load(new File(path + number +".webp"))
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .placeholder(R.drawable.sticker_error)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {

        // The row count is the stored count, not a count of files.
        return count;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        SquareImageView imageView;

        public ViewHolder(@NonNull View itemView) {

            super(itemView);

            imageView = itemView.findViewById(R.id.iv_sticker_preview);
        }
    }
}
