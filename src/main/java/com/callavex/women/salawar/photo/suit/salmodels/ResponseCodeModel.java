package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

/** The answer of the web API's calls that only report a code and a message. */
public class ResponseCodeModel {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMsg")
    private String responseMsg;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
