// Stand-in for Glide's builder options under the obfuscated name GlideConfiguration uses: only the
// decode-format field it sets.
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    public DecodeFormat g;
}
