/*
 * Adds no fields or behaviour of its own. Its constructor passes all fourteen values, in order,
 * straight to Post's, so it differs from Post in type alone.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

/** A row of the My posts tab. */
public class MyPostModel extends Post {
    public MyPostModel(String postId, String postImage, String postLikeCount, String postDescription, String userId, String imageAppUrl, String createdDate, String fullName, String userImage, int liked, String reaction, String reactionsAll, String postDate, String appName) {
        super(postId, postImage, postLikeCount, postDescription, userId, imageAppUrl, createdDate, fullName, userImage, liked, reaction, reactionsAll, postDate, appName);
    }
}
