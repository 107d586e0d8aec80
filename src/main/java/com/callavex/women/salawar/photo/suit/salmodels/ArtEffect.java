package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

/** An effect of the art server: its unlock id and its value (URL segment and thumbnail name). */
public class ArtEffect {
    @SerializedName("id")
    private String id;
    @SerializedName("artValue")
    private String artValue;

    public String getId() {
        return id;
    }

    public String getArtValue() {
        return artValue;
    }
}
