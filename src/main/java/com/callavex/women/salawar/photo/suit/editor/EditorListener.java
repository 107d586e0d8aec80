package com.callavex.women.salawar.photo.suit.editor;

/** Events of the PhotoEditor: the editing mode, an overlay added or removed, an overlay touched, a page chosen. */
public interface EditorListener {
    void onEditorModeChanged(ToolType mode);

    void onItemChanged(ToolType toolType, int position);

    void onItemTouched(ToolType toolType);

    void onPageSelected(int position);
}
