/*
 * Reads an image from a content Uri and writes it into a folder under Utils.getDownloadPath,
 * either as a 512x512 WebP sticker or as a 96x96 PNG tray icon. Both public conversions create the
 * folder first. On success they return a file Uri for the new image, and when any exception is
 * thrown they return the input Uri. Stickers go through makeSmallestBitmapCompatible, which pads
 * the image to a square with resizeBitmapImageForFitSquare and then recompresses it at falling
 * quality until it is small enough. The tray icon is scaled straight to 96x96.
 */
package com.md.stickerkade.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.md.stickerkade.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageManipulation:
 * This class converts images to WebP stickers and PNG tray icons and fits bitmaps into squares.
 */
public class ImageManipulation {

    // region convert to webp and save

    public static Uri convertImageToWebP(Uri inputImagePath, String outputFolder, String fileName, Context context) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), inputImagePath);

            dirChecker(Utils.getDownloadPath(context) + outputFolder);

            // The sticker file is named fileName plus ".webp", and a FileOutputStream on that path
            // replaces any earlier file of the same name.
            String filename = Utils.getDownloadPath(context) + outputFolder + File.separator + fileName + ".webp";


            makeSmallestBitmapCompatible(filename, bitmap);
            return Uri.fromFile(new File(filename));

        } catch (Exception e) {
            e.printStackTrace();
            return inputImagePath;
        }
    }

    public static Uri convertIconTrayToWebP(Uri inputImagePath, String outputFolder, Context context) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), inputImagePath);
            dirChecker(Utils.getDownloadPath(context) + outputFolder);
            String iconFile = Utils.getDownloadPath(context) + outputFolder + File.separator + "icon.png";
            FileOutputStream fOut = new FileOutputStream(iconFile);

            // Scaling straight to 96x96 stretches a non-square image instead of padding it; PNG is
            // lossless, so the quality value of 80 is ignored.
            Bitmap trayIcon = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            trayIcon.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.close();

            return Uri.fromFile(new File(iconFile));
        } catch (Exception e) {
            e.printStackTrace();
            return inputImagePath;
        }
    }

    /**
     * Creates the folder, together with any missing parent folders, only when no directory already
     * exists at that path.
     */
    private static void dirChecker(String dir) {

        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * Compresses the bitmap to WebP in memory at the given quality and returns the encoded bytes
     * without writing a file.
     */
    private static byte[] getByteArray(Bitmap pic, int quality) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private static void makeSmallestBitmapCompatible(String dest, Bitmap pic) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        // Starting the size above the limit makes the loop below run at least once, so an encoded
        // stream always exists when it is written.
        int imageSize = 100000;
        int imageQuality = 100;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap squarePic = ImageManipulation.resizeBitmapImageForFitSquare(pic, 512);
        // Any padded result that is not exactly 512x512 is stretched to that size without
        // filtering, so the saved sticker always has those dimensions.
        if (squarePic.getWidth() != 512 || squarePic.getHeight() != 512) {
            squarePic = Bitmap.createScaledBitmap(squarePic, 512, 512, false);
        }

        // lower the quality until the sticker is below 80 KB
        while ((imageSize / 1000) >= 80) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            squarePic.compress(Bitmap.CompressFormat.WEBP, imageQuality, byteArrayOutputStream);

            // The loop checks whole kilobytes: a 95000-byte result gives 95, which is at least 80,
            // so another pass follows; a 79999-byte result gives 79, which ends the loop.
            imageSize = byteArrayOutputStream.toByteArray().length;

            // Quality falls by 10 on each pass, so the passes try 100, 90, 80 and so on.
            imageQuality = imageQuality - 10;
            Log.w("IMAGE SIZE IS NOW", "" + imageSize);
        }

        try {
            // Only the bytes from the last pass, the first one under the limit, are written to the
            // file.
            fos.write(byteArrayOutputStream.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as the sticker version, but for a 96x96 square, starting at quality 80, lowering
     * it by 5 each pass and stopping below 30 KB.
     */
    private static void makeSmallestBitmapCompatibleTray(String dest, Bitmap pic) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        int imageSize = 100000;
        int imageQuality = 80;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap squarePic = ImageManipulation.resizeBitmapImageForFitSquare(pic, 96);
        if (squarePic.getWidth() != 96 || squarePic.getHeight() != 96) {
            squarePic = Bitmap.createScaledBitmap(squarePic, 96, 96, false);
        }

        // lower the quality until the tray icon is below 30 KB
        while ((imageSize / 1000) >= 30) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            squarePic.compress(Bitmap.CompressFormat.WEBP, imageQuality, byteArrayOutputStream);

            imageSize = byteArrayOutputStream.toByteArray().length;

            imageQuality = imageQuality - 5;
            Log.w("IMAGE SIZE IS NOW", "" + imageSize);
        }

        try {
            fos.write(byteArrayOutputStream.toByteArray());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // endregion

    public static Bitmap resizeBitmapImageForFitSquare(Bitmap image, int targetSize) {
        // A target of zero or less returns the original bitmap unscaled.
        if (targetSize <= 0) {
            return image;
        }
        Bitmap scaledBitmap;

        int width = image.getWidth();
        int height = image.getHeight();

        int maxLen = width >= height ? width : height;

        // The longer side is scaled to the target size: 1024x768 with a target of 512 gives a
        // ratio of 0.5 and a 512x384 image.
        float ratio = targetSize / (float) maxLen;

        int w = (int) (ratio * width);
        int h = (int) (ratio * height);

        scaledBitmap = Bitmap.createScaledBitmap(image, w, h, true);

        if (scaledBitmap.getWidth() == scaledBitmap.getHeight()) {
            return scaledBitmap;
        } else {
            // center the scaled image on a transparent square canvas
            int x = 0;
            int y = 0;
            if (scaledBitmap.getWidth() != targetSize) {
                // Offsets center the image: for 512x384, x stays 0 and y = (512 - 384) / 2 = 64.
                x = (targetSize - scaledBitmap.getWidth()) / 2;
            }

            if (scaledBitmap.getHeight() != targetSize) {
                y = (targetSize - scaledBitmap.getHeight()) / 2;
            }

            // A new ARGB_8888 bitmap starts fully transparent, so the padding around the centered
            // image stays see-through.
            Bitmap output = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawBitmap(scaledBitmap, x, y, null);

            canvas.save();
            canvas.restore();
            return output;
        }
    }

}
