/*
 * Declares the Retrofit endpoints the app calls on its backend. Each method takes the
 * Authorization header value as its first argument and returns a Call that the caller executes or
 * enqueues to get the parsed model. Most requests post a string map as the body, serialized by the
 * configured Retrofit converter. The art-effects list is a plain GET, and the upload is sent as
 * multipart.
 */
package com.callavex.women.salawar.photo.suit.http;

import com.callavex.women.salawar.photo.suit.salmodels.ArtEffectsData;
import com.callavex.women.salawar.photo.suit.salmodels.GetUserData;
import com.callavex.women.salawar.photo.suit.salmodels.PostData;
import com.callavex.women.salawar.photo.suit.salmodels.ResponseCodeModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.HashMap;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of its base URL and
 * drops any path the base URL carries.
 */
public interface WebAPI {

    /*for login*/
    @POST("/Suit_App/SocialSuit/apiTest/login.php")
    Call<GetUserData> GetUserData(@Header("Authorization") String token, @Body HashMap<String, String> json);

    /*get post data*/
    @POST("/Suit_App/SocialSuit/apiTest/get_post.php")
    Call<PostData> GetPost(@Header("Authorization") String token, @Body HashMap<String, String> json);

    /*get user post*/
    @POST("/Suit_App/SocialSuit/apiTest/get_user_post.php")
    Call<PostData> GetUserPost(@Header("Authorization") String token, @Body HashMap<String, String> json);

    /*add post data*/
    @POST("/Suit_App/SocialSuit/apiTest/add_post.php")
    Call<ResponseCodeModel> AddPost(@Header("Authorization") String token, @Body HashMap<String, String> json);

    /*delete post*/
    @POST("/Suit_App/SocialSuit/apiTest/delete_post.php")
    Call<ResponseCodeModel> DeletePost(@Header("Authorization") String token, @Body HashMap<String, String> json);

    /*add remove likes*/
    @POST("/Suit_App/SocialSuit/apiTest/add_remove_likes.php")
    Call<ResponseCodeModel> AddRemoveLikes(@Header("Authorization") String token, @Body HashMap<String, String> json);


    /*get art effects array*/
    @GET("/Suit_App/SocialSuit/apiTest/getArtEffects.php")
    Call<ArtEffectsData> GetArtEffects(@Header("Authorization") String token);

    /*add reported model*/
    @POST("/Suit_App/SocialSuit/apiTest/addReportedPost.php")
    Call<ResponseCodeModel>addReportedPost(@Header("Authorization") String token,@Body HashMap<String, String> reportedModel);


   @Multipart
   @POST("/Suit_App/SocialSuit/apiTest/upload.php")
    Call<ResponseCodeModel> uploadPost(@Header("Authorization") String token,
                                       @Part("id") RequestBody id,
                                       @Part MultipartBody.Part file);


}
