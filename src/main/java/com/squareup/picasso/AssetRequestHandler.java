/*
 * Serves image requests whose URI points into the app's bundled assets. It opens the file through
 * the context's AssetManager and returns it as an Okio source marked as loaded from disk.
 * canHandleRequest selects those requests, and load reads them.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;

class AssetRequestHandler extends RequestHandler {
    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();
    private AssetManager assetManager;
    private final Context context;
    private final Object lock;

    AssetRequestHandler(Context context) {
        this.lock = new Object();
        this.context = context;
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        if ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0))) {
            return true;
        }
        return false;
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        if (this.assetManager == null) {
            // The AssetManager is fetched on first load; the second null check inside the lock
            // stops a thread that waited from fetching it again.
            synchronized (this.lock) {
                if (this.assetManager == null) {
                    this.assetManager = this.context.getAssets();
                }
            }
        }
        return new RequestHandler.Result(Okio.source(this.assetManager.open(getFilePath(request))), Picasso.LoadedFrom.DISK);
    }
}
