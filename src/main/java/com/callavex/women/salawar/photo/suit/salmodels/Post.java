/*
 * Holds one community post as Gson maps it from JSON, each field taking the key named in its
 * SerializedName annotation. Every value except liked is kept as the String received, including
 * the like count. Only the like count and the liked flag have setters, so only those two can
 * change after construction; the rest come from Gson through the no-argument constructor or from
 * the full constructor.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

import com.google.gson.annotations.SerializedName;

/** A post of the community feed as the web API answers it. */
public class Post {
    @SerializedName("post_id")
    private String postId;
    @SerializedName("post_image")
    private String postImage;
    /**
     * Kept as text, so any arithmetic on the count needs parsing first.
     */
    @SerializedName("post_like_count")
    private String postLikeCount;
    @SerializedName("post_description")
    private String postDescription;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("image_app_url")
    private String imageAppUrl;
    @SerializedName("created_date")
    private String createdDate;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("user_image")
    private String userImage;
    /**
     * The only int field; a post whose JSON lacks this key keeps 0 when Gson builds it.
     */
    @SerializedName("liked")
    private int liked;
    @SerializedName("reaction")
    private String reaction;
    @SerializedName("reactions_all")
    private String reactionsAll;
    @SerializedName("post_date")
    private String postDate;
    @SerializedName("app_name")
    private String appName;

    /**
     * Gson creates instances through this constructor and then fills the fields, so keys absent
     * from the JSON leave their fields null, or 0 for liked.
     */
    public Post() {
    }

    /**
     * All fourteen values are positional and thirteen are Strings, so swapping two String
     * arguments still compiles and silently puts values in the wrong fields.
     */
    public Post(String postId, String postImage, String postLikeCount, String postDescription, String userId, String imageAppUrl, String createdDate, String fullName, String userImage, int liked, String reaction, String reactionsAll, String postDate, String appName) {
        this.postId = postId;
        this.postImage = postImage;
        this.postLikeCount = postLikeCount;
        this.postDescription = postDescription;
        this.userId = userId;
        this.imageAppUrl = imageAppUrl;
        this.createdDate = createdDate;
        this.fullName = fullName;
        this.userImage = userImage;
        this.liked = liked;
        this.reaction = reaction;
        this.reactionsAll = reactionsAll;
        this.postDate = postDate;
        this.appName = appName;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostImage() {
        return postImage;
    }

    public String getPostLikeCount() {
        return postLikeCount;
    }

    public void setPostLikeCount(String postLikeCount) {
        this.postLikeCount = postLikeCount;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageAppUrl() {
        return imageAppUrl;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getReaction() {
        return reaction;
    }

    public String getReactionsAll() {
        return reactionsAll;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getAppName() {
        return appName;
    }
}
