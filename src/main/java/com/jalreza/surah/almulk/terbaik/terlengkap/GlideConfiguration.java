package com.jalreza.surah.almulk.terbaik.terlengkap;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(GlideBuilder builder) {
        // Requests PREFER_ARGB_8888 decoding: 32-bit pixels with an alpha channel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
