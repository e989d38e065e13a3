/*
 * A Glide module that changes a single decoding option and registers no components of its own.
 */
package com.dorsavex.kicauburunglengkap;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // PREFER_ARGB_8888 asks Glide to decode bitmaps in 32-bit ARGB format.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * The empty body leaves Glide's default loaders and decoders in place.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
