/*
 * Glide module that asks Glide to prefer ARGB_8888 decoding for all images, giving full colour and
 * alpha at four bytes per pixel; it registers no extra components.
 */
package com.ixlerel.dev22839.app160638;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder options) {
        options.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
