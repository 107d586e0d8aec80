// Stands for FishBun's ImageAdapter (sangcomz/FishBun): how the picker loads a thumbnail.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadImage(ImageView target, Uri loadUrl);
}
