// Stand-in for the one Glide name GlideConfiguration implements: Glide's module interface, under the
// obfuscated name the first commit uses (no served Glide has it). Glide itself is not in the app.
package com.bumptech.glide.d;

public interface a {
    void a(com.bumptech.glide.f_2 options);
}
