/*
 * Universal Image Loader target that, before showing a bitmap, reads the EXIF orientation of the
 * photo at path and rotates the bitmap to match.
 */
package com.renlario.im.photo.imageaware;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * Shows a loaded image (often a thumbnail, which has no orientation of its own) turned upright by
 * the EXIF orientation of the original photo at path.
 */
public class RotateImageViewAware extends ImageViewAware {
    private final String path;

    public RotateImageViewAware(ImageView imageView, String path) {
        super(imageView);
        this.path = path;
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The file's EXIF is read on every display, not cached.
        int degree = getDegree(path);
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // A rotated copy is made with filtering; for 90 or 270 degrees its width and height
            // are swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        super.setImageBitmapInto(bitmap, view);
    }

    private static int getDegree(String path) {
        // No path means no rotation.
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped or transposed orientations, and a missing tag, all give no rotation; an
                // unreadable file does too.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
