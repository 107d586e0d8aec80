package com.callavex.women.salawar.photo.suit.salmodels;

/** A form field of the art upload: its name and value. */
public class ArtModel {
    private final String artName;
    private String artValue;

    public ArtModel(String artName, String artValue) {
        this.artName = artName;
        this.artValue = artValue;
    }

    public String getArtName() {
        return artName;
    }

    public String getArtValue() {
        return artValue;
    }

    public void setArtValue(String artValue) {
        this.artValue = artValue;
    }
}
