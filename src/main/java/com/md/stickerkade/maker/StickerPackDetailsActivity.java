package com.md.stickerkade.maker;

import androidx.appcompat.app.AppCompatActivity;

public class StickerPackDetailsActivity extends AppCompatActivity {
}
