package com.lidroid.xutils;

// Stand-in for the xUtils library (com.lidroid.xutils): loads an image URL into an ImageView,
// handing the work to Glide.

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }
}
