/*
 * Names four editor tool kinds: brush drawing, text, image, emoji.
 */
package com.callavex.women.salawar.photo.suit.editor;

public enum ToolType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
