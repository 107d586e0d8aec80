package com.callavex.women.salawar.photo.suit.salmodels;

/** A row of the My posts tab. */
public class MyPostModel {
    private String postId;
    private String postImage;
    private String postLikeCount;
    private String postDescription;
    private String userId;
    private String imageAppUrl;
    private String createdDate;
    private String fullName;
    private String userImage;
    private int liked;
    private String reaction;
    private String reactionsAll;
    private String postDate;
    private String appName;

    public MyPostModel(String postId, String postImage, String postLikeCount, String postDescription, String userId, String imageAppUrl, String createdDate, String fullName, String userImage, int liked, String reaction, String reactionsAll, String postDate, String appName) {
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
