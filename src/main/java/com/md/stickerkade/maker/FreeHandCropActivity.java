/*
 * Loads the image named by the "image" extra, scales it to fit the container and places a
 * FreeHandCropView of exactly that size inside it. The scaling runs in a task posted to the
 * container, because the container's width and height are only known after layout. The crop view
 * reports back through a listener: confirming its dialog ends the screen with RESULT_OK and
 * dismissing it does nothing. Back and the up arrow end the screen with RESULT_CANCELED.
 */
package com.md.stickerkade.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.md.stickerkade.R;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.LocaleHelper;

import java.io.IOException;

/**
 * Shows the picked image in a FreeHandCropView fitted to the container. Finishes with RESULT_OK
 * when the view's dialog is confirmed, and RESULT_CANCELED on back or up or when the image can't
 * be read.
 */
public class FreeHandCropActivity extends AppCompatActivity  {

    private Context context;
    Bitmap bitmap;
    private RelativeLayout container;
    private FreeHandCropView.ImageCropListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language saved under "language" in the "Settings" preferences, or "en" if none is
        // saved, is passed to LocaleHelper before the layout is inflated.
        LocaleHelper.setLocale(this,
            this
                .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("language", "en"));

        setContentView(R.layout.activity_free_hand_crop);
        context = this;

        //setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        container = findViewById(R.id.view_freehand_container);

        Bundle b = getIntent().getExtras();

        // The caller supplies the image to crop as a Uri under the "image" extra.
        Uri imageUri = (Uri)b.get("image");

        // The same listener is handed to the crop view, and only its positive button ends the
        // screen.
        listener = new FreeHandCropView.ImageCropListener() {

            @Override
            public void onClickDialogPositiveButton() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onClickDialogNegativeButton() {

            }
        };

        try {
            bitmap = FileUtils.getBitmapFromUri(this,imageUri);
        } catch (IOException e) {
            // Nothing to crop, so the screen closes before the task below is posted.
            e.printStackTrace();
            finish();
            return;
        }


        // size the image to the container once it has been laid out
        container.post(new Runnable() {
            @Override
            public void run() {
                // The field is replaced by the scaled copy, and the view is added at that copy's
                // exact size, so view and image pixels line up one to one.
                bitmap = bitmapResize(bitmap, container);
                container.addView(new FreeHandCropView(context, bitmap, listener), bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the back path so both set the same cancelled result.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Scales the image to the largest size that fits the container while keeping its aspect ratio,
     * using integer math that truncates; for example, a 2000x1000 image in a 1080x1500 container
     * gives r = 1000*1080/2000 = 540, so the result is 1080x540.
     */
    public Bitmap bitmapResize(Bitmap imageBitmap, View containerView) {

        int newWidth = 0;
        int newHeight = 0;

        int containerWidth = containerView.getWidth();
        int containerHeight = containerView.getHeight();

        int bitmapWidth = imageBitmap.getWidth();
        int bitmapHeight = imageBitmap.getHeight();

        if (bitmapWidth>= bitmapHeight) {

            int r = bitmapHeight*containerWidth/bitmapWidth;
            // A wide image that would be too tall at full width is fitted to the height instead:
            // 1200x1000 in 1080x800 gives r = 900, which exceeds 800, so the result is 960x800.
            if (r> containerHeight) {
                newWidth = containerWidth*containerHeight/r;
                newHeight = containerHeight;
            } else {
                newWidth = containerWidth;
                newHeight = r;
            }

        } else {
            // A tall image is first fitted to the container height: 1000x3000 in 1080x1500 gives r
            // = 500, so the result is 500x1500.
            int r = bitmapWidth*containerHeight/bitmapHeight;
            if (r> containerWidth) {
                newWidth = containerWidth;
                newHeight = containerHeight*containerWidth/r;
            } else {
                newWidth = r;
                newHeight = containerHeight;
            }
        }

        return Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);
    }

}
