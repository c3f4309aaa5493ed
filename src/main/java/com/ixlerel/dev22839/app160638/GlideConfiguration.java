package com.ixlerel.dev22839.app160638;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 options) {
        // Decoded images prefer ARGB_8888, giving full colour and alpha at a higher memory cost.
        options.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
