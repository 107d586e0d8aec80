package com.callavex.women.salawar.photo.suit.utils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.callavex.women.salawar.photo.suit.salmodels.ArtModel;

import h.d0;
import h.g0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ArtApiClient {
    private d0 httpClient;

    public ArtApiClient() {
        d0.b builder = new d0.b();
        builder.a(new ClientInterceptor());
        builder.e(45L, TimeUnit.SECONDS);
        builder.g(45L, TimeUnit.SECONDS);
        builder.f(45L, TimeUnit.SECONDS);
        this.httpClient = builder.b();
    }

    private String postForm(String url, ArrayList<ArtModel> nameValuePairs) throws IOException {
        h.w.a formBuilder = new h.w.a();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            formBuilder.a(nameValuePairs.get(i).getArtName(), nameValuePairs.get(i).getArtValue());
        }
        d0 client = this.httpClient;
        g0.a reqBuilder = new g0.a();
        reqBuilder.i(url);
        reqBuilder.f(formBuilder.c());

        return Objects.requireNonNull(FirebasePerfOkHttpClient.execute(client.a(reqBuilder.a())).c()).L();
    }

    public JSONObject requestArt(String url, ArrayList<ArtModel> nameValuePairs) {
        try {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                nameValuePairs.get(i).setArtValue(nameValuePairs.get(i).getArtValue().replace("\"", "\\\"").replace("'", "\\\'"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            return new JSONObject(new ArtApiClient().postForm(url, nameValuePairs));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
