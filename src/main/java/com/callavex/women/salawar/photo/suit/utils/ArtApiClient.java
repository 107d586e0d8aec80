/*
 * Sends a list of name/value pairs as an HTTP form POST and parses the reply body as a JSON
 * object. The OkHttp client gets an added ClientInterceptor and 45-second connect, write and read
 * timeouts, and each call goes through Firebase Performance's OkHttp wrapper. requestArt first
 * escapes quotes in every value in place, then posts through a newly built ArtApiClient. Any
 * failure during the post or the parse is printed and turns into a null result rather than an
 * exception.
 */
package com.callavex.women.salawar.photo.suit.utils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.callavex.women.salawar.photo.suit.salmodels.ArtModel;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ArtApiClient {
    private OkHttpClient httpClient;

    public ArtApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ClientInterceptor());
        builder.connectTimeout(45L, TimeUnit.SECONDS);
        builder.writeTimeout(45L, TimeUnit.SECONDS);
        builder.readTimeout(45L, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    /**
     * Pairs are added to the form in list order, so repeated names are all sent.
     */
    private String postForm(String url, ArrayList<ArtModel> nameValuePairs) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            formBuilder.add(nameValuePairs.get(i).getArtName(), nameValuePairs.get(i).getArtValue());
        }
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.post(formBuilder.build());

        // A missing body makes requireNonNull throw, and requestArt catches that and returns null.
        return Objects.requireNonNull(FirebasePerfOkHttpClient.execute(this.httpClient.newCall(reqBuilder.build())).body()).string();
    }

    public JSONObject requestArt(String url, ArrayList<ArtModel> nameValuePairs) {
        try {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                // Changes the caller's ArtModel objects in place: a value such as say "hi" becomes
                // say \"hi\". A null value throws here, and the catch below ends the loop, so the
                // later pairs stay unescaped.
                nameValuePairs.get(i).setArtValue(nameValuePairs.get(i).getArtValue().replace("\"", "\\\"").replace("'", "\\\'"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both a network error and a reply that is not a JSON object end in the catch below.
            return new JSONObject(new ArtApiClient().postForm(url, nameValuePairs));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
