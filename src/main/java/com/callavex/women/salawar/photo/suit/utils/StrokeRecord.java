/*
 * Snapshot of one stroke for undo and redraw. The constructor copies the path, matrix and paint,
 * so the caller can reset or change its own objects afterwards. The getters return the stored
 * copies themselves, not new ones.
 */
package com.callavex.women.salawar.photo.suit.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class StrokeRecord {
    Path path;
    Matrix matrix;
    Paint paint;

    public StrokeRecord(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public Path getPath() {
        return this.path;
    }
}
