/*
 * Gson fills the three fields from ResponseCode, ResponseMsg and UserData. A missing key leaves
 * its field null, so getUserData is null when the answer carries no user.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

/** The answer of login.php: the code, the message and the user. */
public class GetUserData {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMsg")
    private String responseMsg;
    @SerializedName("UserData")
    private UserData userData;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public UserData getUserData() {
        return userData;
    }
}
