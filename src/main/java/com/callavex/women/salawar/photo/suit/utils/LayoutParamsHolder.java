/*
 * Serializable copy of a RelativeLayout.LayoutParams, which is not itself Serializable.
 * fromLayoutParams reads values in, and toLayoutParams builds a new LayoutParams from them. Only
 * the width, the height and the four margins are kept; the layout rules are not carried over.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.widget.RelativeLayout;

import java.io.Serializable;

class LayoutParamsHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private int width;
    private int height;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;

    LayoutParamsHolder() {
    }

    /**
     * Each call builds a new object, so editing the result leaves this holder unchanged.
     */
    RelativeLayout.LayoutParams toLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.width, this.height);
        params.leftMargin = this.leftMargin;
        params.topMargin = this.topMargin;
        params.rightMargin = this.rightMargin;
        params.bottomMargin = this.bottomMargin;
        return params;
    }

    void fromLayoutParams(RelativeLayout.LayoutParams params) {
        this.width = params.width;
        this.height = params.height;
        this.leftMargin = params.leftMargin;
        this.topMargin = params.topMargin;
        this.rightMargin = params.rightMargin;
        this.bottomMargin = params.bottomMargin;
    }
}
