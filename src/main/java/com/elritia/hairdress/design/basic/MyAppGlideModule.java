/*
 * Sets Glide's app-wide memory cache to a least-recently-used cache of 1024 × 1024 × 20 =
 * 20,971,520 bytes; Glide picks up this @GlideModule class and calls applyOptions when it builds
 * its instance.
 */
package com.elritia.hairdress.design.basic;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/**
 *设置glide全局缓存
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int memoryCacheSizeBytes = 1024 * 1024 * 20; // 20mb
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
    }
}
