package com.callavex.women.salawar.photo.suit.salmodels;

/** A menu cell: its label and the drawable id of its icon. */
public class ButtonModel {
    private final String name;
    private final int id;

    public ButtonModel(String name, String tag, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
