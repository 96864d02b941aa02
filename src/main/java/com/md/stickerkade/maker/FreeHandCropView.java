package com.md.stickerkade.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class FreeHandCropView extends View {

    public interface ImageCropListener {
        void onClickDialogPositiveButton();

        void onClickDialogNegativeButton();
    }

    public FreeHandCropView(Context context, Bitmap bitmap, ImageCropListener listener) {
        super(context);
    }
}
