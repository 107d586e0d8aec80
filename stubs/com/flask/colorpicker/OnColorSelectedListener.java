// Stands in for QuadFlask's colour picker (com.flask.colorpicker), which no registry serves: only what the app calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
