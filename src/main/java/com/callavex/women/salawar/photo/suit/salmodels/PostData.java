package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The answer of get_post.php / get_user_post.php: one page of posts (absent when the page is empty). */
public class PostData {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMsg")
    private String responseMsg;
    @SerializedName("Post")
    private List<Post> post;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public List<Post> getPost() {
        return post;
    }
}
