/*
 * Stand-in for the Twitter kit, which no registry serves and these machines cannot reach. TwitterLoginButton opens
 * the sign-in screen (identity.OAuthActivity) for a result; the activity hands the result back to the button, which
 * tells its Callback: an Intent with the extras "user_id" (long) and "screen_name" is a session, anything else a
 * failure.
 */
package com.twitter.sdk.android.core;

/**
 * Unlike the kit's Callback, this is not a Retrofit Callback.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
