package com.lanvezo.xjcgiftool.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanvezo.xjcgiftool.AD.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtil {

    /**
     * Decodes a photo for a GIF of the given width: pngToGif scales each frame to that width, so a
     * wider photo is decoded at 1/inSampleSize of its size, still at least that wide, instead of at
     * full size. Null when the file cannot be decoded.
     */
    public static Bitmap decodeToWidth(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = width > 0 ? options.outWidth / width : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A copy scaled to percent of the original size (at least 1 px each way).
     */
    public static Bitmap pressBtimap(Bitmap bitmap, int percent) {
        int w = Math.max(1, bitmap.getWidth() * percent / 100);
        int h = Math.max(1, bitmap.getHeight() * percent / 100);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Writes the bitmap as PNG into file and returns its absolute path.
     */
    public static String saveBitmpToFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Draws the bitmap on a white background (a drawing's empty parts are transparent) and saves
     * it as PNG under fileName in the app's files folder; returns its absolute path.
     */
    public static String saveBitmpToAPPWhite(Bitmap bitmap, String fileName) throws IOException {
        Bitmap white = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return saveBitmpToFile(white, new File(MyApp.getContext().getFilesDir(), fileName));
    }
}
