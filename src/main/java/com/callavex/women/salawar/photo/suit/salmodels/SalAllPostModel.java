/*
 * Identical to Post in all but its type: the constructor hands its fourteen arguments, in the same
 * order, to Post's constructor and adds nothing.
 */
package com.callavex.women.salawar.photo.suit.salmodels;

/** A row of the All posts tab. */
public class SalAllPostModel extends Post {
    public SalAllPostModel(String postId, String postImage, String postLikeCount, String postDescription, String userId, String imageAppUrl, String createdDate, String fullName, String userImage, int liked, String reaction, String reactionsAll, String postDate, String appName) {
        super(postId, postImage, postLikeCount, postDescription, userId, imageAppUrl, createdDate, fullName, userImage, liked, reaction, reactionsAll, postDate, appName);
    }
}
