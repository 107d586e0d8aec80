package com.callavex.women.salawar.photo.suit.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The art client's interceptor: passes each request on unchanged. */
public class ClientInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
