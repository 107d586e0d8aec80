/*
 * Gson fills each field from the JSON key named in its annotation. A key the answer lacks leaves
 * its field null, the ArtEffects list included.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of getArtEffects.php. */
public class ArtEffectsData {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMsg")
    private String responseMsg;
    @SerializedName("ArtEffects")
    private List<ArtEffect> artEffects;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public List<ArtEffect> getArtEffects() {
        return artEffects;
    }
}
