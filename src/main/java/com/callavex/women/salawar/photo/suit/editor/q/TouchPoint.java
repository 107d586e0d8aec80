/*
 * Mutable float pair holding raw touch coordinates for ShiftTouchHandler.
 */
package com.callavex.women.salawar.photo.suit.editor.q;

class TouchPoint {
    float x;
    float y;

    void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
