/*
 * Shows one pack's stickers as square cells in a RecyclerView and loads each image from the pack's
 * download directory. Tapping a cell starts PhotoEditorActivity for a result on the hosting
 * StickerPackDetailsActivity. The remove button asks for confirmation, then deletes the sticker,
 * raises the pack version by one, rewrites the sticker JSON through two helpers, pings the content
 * provider and restarts the activity. Every bind overwrites the shared context field, and both
 * click handlers and refresh read it when they run.
 */
package com.md.stickerkade.maker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;
import com.md.stickerkade.Sticker;
import com.md.stickerkade.StickerPack;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.StickersHelper;
import com.md.stickerkade.utils.Utils;

import java.io.File;

public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Used for both the width and the height of every cell, so cells are square.
     */
    private final int cellSize;
    private final int errorResource;
    private StickerPack stickerPack;
    private int cellPadding;
    /**
     * A value of 0 means no cap; getItemCount applies it only when it is positive.
     */
    private int cellLimit;
    /**
     * Written on every bind and read later by the click handlers and refresh, so it holds the
     * context of the most recently bound cell.
     */
    Context context;

    StickerPreviewAdapter(LayoutInflater layoutInflater, int errorResource, int cellSize, int cellPadding, StickerPack stickerPack) {
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.cellLimit = 0;
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerPreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View itemView = layoutInflater.inflate(R.layout.sticker_image, viewGroup, false);
        final StickerPreviewViewHolder viewHolder = new StickerPreviewViewHolder(itemView);
        // The layout's own width and height are replaced here, so cell size comes only from the
        // constructor arguments.
        final ViewGroup.LayoutParams layoutParams = viewHolder.stickerPreviewView.getLayoutParams();
        layoutParams.height = cellSize;
        layoutParams.width = cellSize;
        viewHolder.stickerPreviewView.setLayoutParams(layoutParams);
        viewHolder.stickerPreviewView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StickerPreviewViewHolder stickerPreviewViewHolder, final int i) {
        final  String identifier =  stickerPack.getIdentifier();

        // The adapter position is used directly as the sticker index, which matches getItemCount
        // counting from the same list.
        final   Sticker thisSticker = stickerPack.getSticker(i);

         context =  stickerPreviewViewHolder.stickerPreviewView.getContext();

        final  File file = new File(Utils.getDownloadPath(context)+identifier+"/"+thisSticker.getImage_file());

        // The error resource is set first and the file image is set over it.
        stickerPreviewViewHolder.stickerPreviewView.setImageResource(errorResource);
        stickerPreviewViewHolder.stickerPreviewView.setImageURI(Uri.fromFile(file));


        stickerPreviewViewHolder.stickerPreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The host activity must be a StickerPackDetailsActivity, or the cast throws
                 // ClassCastException. The result comes back with EDIT_STICKER_REQUEST.
                 Intent intent = new Intent(context, PhotoEditorActivity.class);
                 intent.putExtra("image", Uri.fromFile(file));
                 intent.putExtra("edit", true);
                 intent.putExtra("stickerfile", thisSticker.getImage_file());
                ((StickerPackDetailsActivity)context).startActivityForResult(intent, StickerPackDetailsActivity.EDIT_STICKER_REQUEST);
            }
        });

        stickerPreviewViewHolder.btnRemoveSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A preview of the sticker is shown inside the confirmation dialog.
                ImageView imageView = new ImageView(context);
                imageView.setImageURI(Uri.fromFile(file));

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                //Remove it from the file system
                                stickerPack.deleteSticker(thisSticker, context);

                                //update the Metadata
                                int currentVersion = Integer.parseInt(stickerPack.getVersion());
                                // The version must be an integer string, so "3" becomes "4". A
                                // non-numeric version throws NumberFormatException on the parse
                                // above, after deleteSticker has already run.
                                currentVersion++;
                                stickerPack.setVersion(Integer.toString(currentVersion));
                                StickersHelper.replaceStickerPack(stickerPack);


                                // The full pack list is written out twice, once from
                                // StickersHelper and once from StickerBook through FileUtils.
                                StickersHelper.writeStickerBookJSON(StickersHelper.getAllStickerPacks(), context);
                                FileUtils.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);

                                // Runs only after the JSON has been written.
                                refresh();

                                // The activity is finished and then started again with its own
                                // intent, so the screen is rebuilt with the sticker gone. This
                                // requires the context to be an Activity.
                                Activity activity = (Activity)context;
                                activity.finish();
                                activity.startActivity(activity.getIntent());

                                Toast.makeText(context, R.string.sticker_deleted, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setView(imageView)
                        .create();

                // The message is set after create() but before show().
                alertDialog.setMessage( stickerPreviewViewHolder.btnRemoveSticker.getContext().getString(R.string.sticker_delete_message));

                // Forces right-to-left layout on the dialog's decor view.
                ViewCompat.setLayoutDirection(alertDialog.getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

                alertDialog.show();
            }
        });

    }

    private void refresh(){
        Uri uri = new Uri.Builder()
                .scheme("content")
                .authority("com.md.stickerkade.stickercontentprovider")
                .appendPath("metadata")
                .build();
         context.getContentResolver().insert(uri, null);

    }

    @Override
    public int getItemCount() {
        int stickerSize = stickerPack.getStickers().size();
        // For example, with 10 stickers a cellLimit of 4 gives 4 cells, while a cellLimit of 0
        // gives all 10.
        return cellLimit > 0 ? Math.min(stickerSize, cellLimit) : stickerSize;
    }
}
