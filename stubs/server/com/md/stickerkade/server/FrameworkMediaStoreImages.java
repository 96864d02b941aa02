package com.md.stickerkade.server;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Host setting, not app code: Robolectric's own shadow of MediaStore.Images.Media answers
 * getBitmap with a blank bitmap whatever the Uri. This shadow implements nothing, so the
 * framework's own method runs (openInputStream and BitmapFactory.decodeStream), as on a device.
 * robolectric.properties registers it for the tests and the start command.
 */
@Implements(MediaStore.Images.Media.class)
public class FrameworkMediaStoreImages {
}
