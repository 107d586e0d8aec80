// Stands for FishBun's GlideAdapter (sangcomz/FishBun): thumbnails through Glide.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class GlideAdapter implements ImageAdapter {
    @Override
    public void loadImage(ImageView target, Uri loadUrl) {
        Glide.with(target.getContext()).load(loadUrl).apply(new RequestOptions().centerCrop()).into(target);
    }
}
