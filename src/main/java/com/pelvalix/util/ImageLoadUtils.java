/*
 * Loads an image from a path or URL into an ImageView with Glide, tied to that view.
 */
package com.pelvalix.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoadUtils {

    public static void loadImage(String path, ImageView imageView) {
        Glide.with(imageView).load(path).into(imageView);
    }
}
