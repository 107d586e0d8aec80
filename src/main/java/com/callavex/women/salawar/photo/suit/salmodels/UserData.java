/*
 * Gson reads each private field from the JSON key in its annotation, so a field can be renamed
 * freely as long as the annotation stays. Every value, counts and dates included, arrives as a
 * String, and a key the answer lacks makes its getter return null.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

/** A community user as login.php answers it. */
public class UserData {
    @SerializedName("uid")
    private String uid;
    @SerializedName("social_id")
    private String socialId;
    @SerializedName("status")
    private String status;
    @SerializedName("login_type")
    private String loginType;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("user_email")
    private String userEmail;
    @SerializedName("user_token")
    private String userToken;
    @SerializedName("user_image")
    private String userImage;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * Kept as text, so any count here must be parsed by whoever reads it.
     */
    @SerializedName("uploads")
    private String uploads;

    /**
     * Nothing but Gson writes these fields, so a UserData does not change once parsed.
     */
    public String getUid() {
        return uid;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getStatus() {
        return status;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUploads() {
        return uploads;
    }
}
