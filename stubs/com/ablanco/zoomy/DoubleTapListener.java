/* Stands for Zoomy's DoubleTapListener (com.ablanco.zoomy); see Zoomy.java. */
package com.ablanco.zoomy;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View v);
}
