/*
 * Supplies the banner library's ImageLoader by passing each path, converted with toString, to a
 * new xUtils BitmapUtils for display.
 */
package com.elritia.hairdress.design.commtool;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(imageView, path.toString());
    }
}
