package com.md.stickerkade.maker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.md.stickerkade.R;
import com.md.stickerkade.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * Lets the user crop the "image" Uri as a rectangle (the cropper's own screen, whose result is
 * handed back as it came, under CropImage.CROP_IMAGE_EXTRA_RESULT) or free hand
 * (FreeHandCropActivity, whose cut-out is handed back as the "crop" Uri).
 */
public class CropActivity extends AppCompatActivity {
    private static final int FREE_HAND_CROP_REQUEST = 1;

    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.crop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        imageUri = getIntent().getParcelableExtra("image");

        findViewById(R.id.btn_crop_rectangle).setOnClickListener(v -> CropImage.activity(imageUri).start(this));
        findViewById(R.id.btn_crop_free_hand).setOnClickListener(v -> {
            Intent intent = new Intent(this, FreeHandCropActivity.class);
            intent.putExtra("image", imageUri);
            startActivityForResult(intent, FREE_HAND_CROP_REQUEST);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop stays on this screen, so the other way can still be chosen.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == FREE_HAND_CROP_REQUEST) {
            Intent result = new Intent();
            result.putExtra("crop", Uri.fromFile(new File(FileUtils.getDirDefaultExternal(this) + FreeHandCropView.CROP_FILE)));
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
