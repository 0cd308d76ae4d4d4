package com.youth.banner.loader;

// Stand-in for the banner library (com.youth.banner): puts one banner image into its ImageView.

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
