/*
 * Feeds a RecyclerView with a mixed list of posts, native ads, a banner marker and null slots that
 * show a loading row. getItemViewType picks the row kind for each item and onCreateViewHolder
 * picks the layout for it. With viewMode 1, post items are bound as MyPostModel with a delete
 * button; with any other value they are bound as SalAllPostModel with a more button. Row clicks
 * first check for a logged-in user through AppUtils, then call the web API asynchronously and
 * update the row or the list in the Retrofit callback. A scroll listener set up in the constructor
 * asks for the next page once, then stays quiet until the owner calls resetLoading.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.LoadMoreListener;
import com.callavex.women.salawar.photo.suit.listeners.PostDeleteListener;
import com.callavex.women.salawar.photo.suit.listeners.PostRefreshListener;
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.salmodels.MyPostModel;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.ResponseCodeModel;
import com.callavex.women.salawar.photo.suit.salmodels.SalAllPostModel;
import com.callavex.women.salawar.photo.suit.utils.ExpandableTextView;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ablanco.zoomy.Zoomy;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import saldbmodel.UserDetail;

/**
 * Holders are created per view type and bound by casting each item to the model that the view mode
 * expects. The items list and viewMode must therefore agree, or the casts in onBindViewHolder
 * throw.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so setting it from any screen replaces the listener used by every PostAdapter
     * instance. It is called after a successful delete.
     */
    private static PostRefreshListener refreshListener;
    /**
     * Also static and shared by all instances. It is told after refreshListener when a delete
     * succeeds.
     */
    private static PostDeleteListener deleteListener;
    /**
     * How many rows from the end paging starts. With 1, the request fires once the last visible
     * position is within one row of the item count.
     */
    private final int visibleThreshold = 1;
    /**
     * 1 binds post items as MyPostModel and shows delete. Every other value binds them as
     * SalAllPostModel.
     */
    private int viewMode;
    private Activity activity;
    /**
     * Held as passed in by the caller. Besides posts it may contain NativeAd objects, the banner
     * marker and nulls. deletePost removes entries from this same list.
     */
    private List<Object> items;
    private AppUtils appUtils;
    private LoadMoreListener loadMoreListener;
    /**
     * Set when the end is reached and cleared only by resetLoading. This keeps further scrolling
     * past the end from asking for another page.
     */
    private boolean loading;
    /**
     * Read from the layout manager on each scroll event and compared in the end-of-list check.
     */
    private int totalItemCount, lastVisiblePosition;


    /**
     * The RecyclerView must already have a LinearLayoutManager set, because it is cast here once
     * and read on every scroll. A manager of another type makes the cast throw.
     */
    public PostAdapter(int viewMode, Activity activity, List<Object> items, RecyclerView recyclerView) {
        this.viewMode = viewMode;
        this.activity = activity;
        this.items = items;
        this.appUtils = new AppUtils(activity);

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Without a manager the two counts keep their last values, which are zero before
                // the first read.
                if (layoutManager != null) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
                // Example: with 20 items and position 19 last visible, 20 <= 19 + 1 holds and the
                // end counts as reached. With 18 last visible, 20 <= 19 fails and nothing happens.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                    // End has been reached
                    if (totalItemCount != 0 && lastVisiblePosition != -1) {
                        // Paging is requested only when something is laid out. A count of 0 or a
                        // position of -1 means there is no content to page from.
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore();
                    }
                    // Set even when no callback ran, such as on an empty list or before layout.
                    // Paging then stays off until resetLoading is called.
                    loading = true;
                }
            }
        });

    }

    /*Show try it dialog*/
    private void showTryItDialog(SalAllPostModel allPostModel, View view) {

        // Asks whether to open the post's linked app, with the app name in the message. Yes goes
        // to openTryItLinkAllPost and No only closes the dialog. The view argument is not read.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.message_try_it, allPostModel.getAppName()));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> openTryItLinkAllPost(allPostModel, dialog, which));
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> {
            if (dialog != null) {
                // A failed dismiss is only logged, so the No button never throws out of the click
                // handler.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialogBuilder.create().show();

    }

    /*Show try it dialog*/
    private void showTryItDialogMyPost(MyPostModel myPostModel, View view) {

        // Same dialog as showTryItDialog, but for a MyPostModel and routed to openTryItLink.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.message_try_it, myPostModel.getAppName()));
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> openTryItLink(myPostModel, dialog, which));
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialogBuilder.create().show();

    }

    /*Bind native ad to its view*/
    private void bindNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Hide the icon view when the ad has no icon.
        NativeAd.Image icon = nativeAd.getIcon();

        // The casts above rely on the views registered in NativeAdViewHolder being a TextView, a
        // Button and an ImageView. INVISIBLE keeps the icon's space, so rows with and without an
        // icon keep the same layout.
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // Finish - set the unified native ad to the loaded NativeAd
        nativeAdView.setNativeAd(nativeAd);

    }

    /**
     * The listener applies to every PostAdapter and lasts until it is replaced.
     */
    public static void setRefreshListener(PostRefreshListener refreshListener) {
        PostAdapter.refreshListener = refreshListener;
    }

    public static void setDeleteListener(PostDeleteListener deleteListener) {
        PostAdapter.deleteListener = deleteListener;
    }

    /*Send Like when my post image is tapped*/
    private void onLikeClick(MyPostModel myPostModel, PostViewHolder postViewHolder, View view) {
        // Used for the double tap on a post image. Unlike the like button, it sends the request
        // without flipping the icon first, so the icon changes only when the server replies.
        // Without a login it shows a toast and opens the login screen.
        UserDetail userDetail = appUtils.getUserDetail();
        if (userDetail != null) {
            sendLike(myPostModel, postViewHolder, userDetail);
        } else {
            appUtils.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /*Send Like for my all post*/
    private void toggleLikeMyPost(MyPostModel myPostModel, PostViewHolder postViewHolder, View view) {
        UserDetail userDetail = appUtils.getUserDetail();
        if (userDetail != null) {
            // Flips the icon before the request so the tap shows at once. On failure, sendLike
            // restores it from getLiked(), which still holds the old value then.
            if (myPostModel.getLiked() == 0) {
                postViewHolder.likeButton.setImageResource(R.drawable.liked);
            } else {
                postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
            }
            sendLike(myPostModel, postViewHolder, userDetail);
        } else {
            appUtils.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /*Send Like for all post*/
    private void toggleLikeAllPost(SalAllPostModel allPostModel, PostViewHolder postViewHolder, View view) {
        UserDetail userDetail = appUtils.getUserDetail();
        if (userDetail != null) {
            // Same optimistic flip as toggleLikeMyPost, for items in the all-posts mode.
            if (allPostModel.getLiked() == 0) {
                postViewHolder.likeButton.setImageResource(R.drawable.liked);
            } else {
                postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
            }
            sendLike(allPostModel, postViewHolder, userDetail);
        } else {
            appUtils.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /*Confirm delete post dialog*/
    private void confirmDeletePost(MyPostModel myPostModel, final int position, View view) {
        UserDetail userDetail = appUtils.getUserDetail();
        // Network is checked before login, so an offline user sees the no-internet toast even when
        // logged out.
        if (appUtils.isNetworkAvailable()) {
            if (userDetail != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(activity.getString(R.string.attention));
                alertDialogBuilder.setMessage(activity.getString(R.string.post_delete_message));
                // Yes passes on the position captured when the row was last bound.
                // onDeleteConfirmed then removes that index.
                alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> onDeleteConfirmed(myPostModel, userDetail, position, dialog, which));
                alertDialogBuilder.setNegativeButton(activity.getString(R.string.no), (dialog, which) -> dialog.dismiss());
                alertDialogBuilder.show();
            } else {
                appUtils.showToast(activity.getString(R.string.can_delete_your_post));
                activity.startActivity(new Intent(activity, SalLoginActivity.class));
            }
        } else {
            appUtils.showToast(activity.getString(R.string.no_internet));
        }
    }

    /*Send Like for post*/
    private void sendLike(Post post, final PostViewHolder postViewHolder, UserDetail userDetail) {
        // Liking and unliking use the same request, since "reaction" is always "like". The
        // response code tells which happened: 1 when a like was added and 2 when it was removed,
        // per the branch comments.
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", userDetail.uid);
        data.put("social_id", userDetail.social_id);
        data.put("post_id", post.getPostId());
        data.put("reaction", "like");
        // Without a stored signature no request is sent. The else branch reloads the signature and
        // shows an invalid-request toast, so the user has to tap again.
        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            appUtils.webApi.AddRemoveLikes(AppUtils.appSignature, data).enqueue(new retrofit2.Callback<ResponseCodeModel>() {
                @Override
                public void onFailure(retrofit2.Call<ResponseCodeModel> call, Throwable t) {
                    // getLiked() has not changed yet, so this puts back the icon that matched the
                    // state before the tap.
                    postViewHolder.likeButton.setImageResource(post.getLiked() == 0 ? R.drawable.ic_like : R.drawable.liked);
                    appUtils.showToast(activity.getString(R.string.something_went_wrong));
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(retrofit2.Call<ResponseCodeModel> call, Response<ResponseCodeModel> response) {
                    try {
                        // Retrofit gives a null body for error responses. The resulting
                        // NullPointerException lands in the catch below and shows the generic
                        // toast.
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            String msg = response.body().getResponseMsg();
                            // The message carries the new count after a dash. For "x-12", array[1]
                            // is "12", which becomes the stored count and the label. A message
                            // with no dash or a non-numeric count throws and ends in the catch.
                            String[] array = msg.split("-");
                            // The model is updated as well as the view, so a later rebind of this
                            // row shows the same state.
                            post.setLiked(1);
                            post.setPostLikeCount(array[1]);
                            //add like
                            postViewHolder.likeButton.setImageResource(R.drawable.liked);
                            postViewHolder.likeCountText.setText(AppUtils.formatFileSize(Long.parseLong(array[1])) + " likes");
                            postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                            // The pulse overlay is visible only while the animation runs and is
                            // hidden again when it ends.
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.salpulse_fade_in);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    postViewHolder.likeAnimView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    postViewHolder.likeAnimView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            postViewHolder.likeAnimView.startAnimation(animation);

                        } else if (response.body().getResponseCode().equalsIgnoreCase("2")) {
                            //remove like
                            postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                            // The icon is set to unliked before parsing, so it stays unliked even
                            // if parsing fails.
                            String msg = response.body().getResponseMsg();
                            String[] array = msg.split("-");
                            post.setLiked(0);
                            post.setPostLikeCount(array[1]);
                            // A count of 0 hides the label instead of showing "0 likes", the same
                            // rule onBindViewHolder uses.
                            if (Integer.parseInt(array[1]) == 0) {
                                postViewHolder.likeCountText.setVisibility(View.GONE);
                            } else {
                                postViewHolder.likeCountText.setText(AppUtils.formatFileSize(Long.parseLong(array[1])) + " likes");
                                postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                            }
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.salpulse_fade_in);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    postViewHolder.unlikeAnimView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    postViewHolder.unlikeAnimView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            postViewHolder.unlikeAnimView.startAnimation(animation);

                        } else {
                            // Any other code shows the server's message as it is and leaves the
                            // model unchanged.
                            appUtils.showToast(response.body().getResponseMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appUtils.showToast(activity.getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            // Loads the signature again so that the next tap can send the request.
            AppUtils.appSignature = appUtils.getAppSignature();
            appUtils.showToast(activity.getString(R.string.invalid_request));
        }
    }

    /**
     * Posts the delete request. On response code 1, the item at position is removed from the
     * shared list, every row is redrawn, and both static listeners are told.
     */
    private void deletePost(String postId, String userId, String socialId, final int position) {
        HashMap<String, String> data = new HashMap<>();
        data.put("post_id", postId);
        data.put("user_id", userId);
        data.put("social_id", socialId);

        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            appUtils.webApi.DeletePost(AppUtils.appSignature, data).enqueue(new retrofit2.Callback<ResponseCodeModel>() {
                @Override
                public void onFailure(retrofit2.Call<ResponseCodeModel> call, Throwable t) {
                    appUtils.showToast(activity.getString(R.string.something_went_wrong));
                }

                @Override
                public void onResponse(retrofit2.Call<ResponseCodeModel> call, Response<ResponseCodeModel> response) {
                    try {
                        // The server message is shown for every reply, whether or not the delete
                        // succeeded.
                        appUtils.showToast(response.body().getResponseMsg());
                        if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                            items.remove(position);
                            // Rebinding every row also refreshes the positions captured by the row
                            // click listeners, since they are set again in onBindViewHolder.
                            notifyDataSetChanged();
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                            if (deleteListener != null) {
                                deleteListener.onPostDeleted();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        appUtils.showToast(activity.getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            AppUtils.appSignature = appUtils.getAppSignature();
            appUtils.showToast(activity.getString(R.string.invalid_request));
        }
    }

    /*Get image url for share to another app*/
    private String buildImageUrl(String imageName) {
        // The name is appended without encoding. This is the same URL form used when the post
        // image is loaded into the row.
        return AppConstants.IMAGE_BASE_URL + imageName;
    }

    /*Get cache file for an image to be shared, kept inside the cache directory*/
    private File getShareCacheFile(String imageName) throws IOException {
        // Returns a file named after the image inside the external cache directory, without
        // creating it.
        File cacheDir = activity.getExternalCacheDir();
        File file = new File(cacheDir, imageName);
        // getExternalCacheDir returns null when external storage is unavailable. The base then
        // becomes the canonical working directory, and the file is the bare relative name.
        File base = (cacheDir != null ? cacheDir : new File("")).getCanonicalFile();
        // The canonical check keeps the file inside the base: a name such as "../a.png" resolves
        // above it and throws. Appending the separator makes a sibling such as "cache2" fail
        // against "cache".
        if (!file.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid image name: " + imageName);
        }
        return file;
    }

    private void onDeleteConfirmed(MyPostModel myPostModel, UserDetail userDetail, int position, DialogInterface dialog, int which) {
        // Dismissed before the request is enqueued, so the dialog closes at once and the result
        // arrives as a toast.
        dialog.dismiss();
        deletePost(myPostModel.getPostId(), userDetail.uid, userDetail.social_id, position);

    }

    private void openTryItLink(MyPostModel myPostModel, DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null URL makes Uri.parse throw, and a URL that no app handles makes startActivity
        // throw ActivityNotFoundException. Both are only logged.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(myPostModel.getImageAppUrl()));
            activity.startActivity(i);
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Same as openTryItLink, for a SalAllPostModel.
     */
    private void openTryItLinkAllPost(SalAllPostModel allPostModel, DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(allPostModel.getImageAppUrl()));
            activity.startActivity(i);
        } catch (Exception ae) {
            ae.printStackTrace();

        }
    }

    /**
     * The owner calls this after a page has been appended, so the scroll listener may request the
     * next one.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Only one listener is held, and a new call replaces the old one.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Both view modes count the same list. A null list gives 0 rows.
        if (viewMode == 2) {
            return items != null ? items.size() : 0;
        } else {
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ad checks come before the null test. The banner marker is matched by identity (==),
        // so only the AppConstants.BANNER_AD_ITEM instance itself gives type 11. A null slot gives
        // 3, the loading row, and anything else gives 0, a post.
        Object recyclerViewItem = items.get(position);
        if (recyclerViewItem instanceof NativeAd) {
            return 1;
        } else if (recyclerViewItem == AppConstants.BANNER_AD_ITEM) {
            return 11;
        }
        return (items.get(position) == null) ? 3 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders are reused, so each branch sets visibility both ways rather than only showing
        // views.
        if (holder instanceof PostViewHolder) {
            if (viewMode == 1) {
                // In mode 1 every post item must be a MyPostModel or this cast throws.
                final MyPostModel myPostModel = (MyPostModel) items.get(position);
                final PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.fullNameText.setText(myPostModel.getFullName());
                postViewHolder.deleteButton.setVisibility(View.VISIBLE);
                postViewHolder.moreButton.setVisibility(View.GONE);

                // position is captured here and refreshed each time the row is bound again.
                postViewHolder.deleteButton.setOnClickListener(view -> confirmDeletePost(myPostModel, position, view));
                // A null or empty description hides the expandable text. equalsIgnoreCase against
                // "" only matches the empty string.
                if (myPostModel.getPostDescription() != null && !myPostModel.getPostDescription().equalsIgnoreCase("")) {
                    postViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    postViewHolder.descriptionText.setText(myPostModel.getPostDescription());
                } else {
                    postViewHolder.descriptionText.setVisibility(View.GONE);
                }
                // The count is stored as a string, and a value that is not a whole number throws
                // here. A count above 0 shows the label and 0 hides it.
                if (myPostModel.getPostLikeCount() != null && Integer.parseInt(myPostModel.getPostLikeCount()) > 0) {
                    postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                    String likeMsg = AppUtils.formatFileSize(Long.parseLong(myPostModel.getPostLikeCount())) + " likes";
                    postViewHolder.likeCountText.setText(likeMsg);
                } else {
                    postViewHolder.likeCountText.setVisibility(View.GONE);
                }
                // Only 0 counts as not liked; any other value shows the liked icon.
                if (myPostModel.getLiked() == 0) {
                    postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postViewHolder.likeButton.setImageResource(R.drawable.liked);
                }
                // The spinner shows only while a post image is fetched and is hidden in both
                // Picasso callbacks.
                postViewHolder.imageProgress.setVisibility(myPostModel.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (myPostModel.getPostImage() != null) {
                    // Adds pinch zoom to the post image and turns a double tap into a like through
                    // onLikeClick. It is registered again on every bind of this row.
                    Zoomy.Builder zoomyBuilder = new Zoomy.Builder(activity);
                    zoomyBuilder.target(postViewHolder.postImage);
                    zoomyBuilder.enableImmersiveMode(false);
                    zoomyBuilder.doubleTapListener(view -> onLikeClick(myPostModel, postViewHolder, view));
                    zoomyBuilder.animateZooming(true);
                    zoomyBuilder.register();
                    try {
                        // fit() waits for the ImageView to be measured and scales the image to it.
                        // error() draws the placeholder if the download fails.
                        RequestCreator requestCreator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + myPostModel.getPostImage());
                        requestCreator.fit();
                        requestCreator.error(R.drawable.salno_image_available);
                        requestCreator.into(postViewHolder.postImage, new Callback() {
                            @Override
                            public void onError(Exception e) {
                                postViewHolder.imageProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                postViewHolder.imageProgress.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        // If building the Picasso request throws, the spinner is hidden and Glide
                        // draws the placeholder instead.
                        e.printStackTrace();
                        //Glide
                        postViewHolder.imageProgress.setVisibility(View.GONE);
                        Glide.with(activity).load(R.drawable.salno_image_available).into(postViewHolder.postImage);
                    }

                }
                if (myPostModel.getUserImage() != null) {
                    try {
                        RequestCreator requestCreator = Picasso.get().load(myPostModel.getUserImage());
                        // The avatar is decoded at 50 by 50 pixels whatever its source size.
                        requestCreator.resize(50, 50);
                        requestCreator.error(R.drawable.salno_image_available);
                        requestCreator.into(postViewHolder.userImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Falls back to the default avatar drawable when Picasso cannot be used.
                        Glide.with(activity).load(R.drawable.saluser_pro).into(postViewHolder.userImage);
                    }
                }

                //Like button click
                postViewHolder.likeButton.setOnClickListener(view -> toggleLikeMyPost(myPostModel, postViewHolder, view));

                //Share
                postViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sharing requires a login. The image is downloaded again as a bitmap
                        // rather than taken from the ImageView.
                        if (appUtils.getUserDetail() != null) {
                            appUtils.showProgress(activity.getString(R.string.please_wait));
                            String imageUrl = buildImageUrl(myPostModel.getPostImage());
                            // CustomTarget(720, 1280) asks Glide for a bitmap sized for those
                            // bounds. The progress dialog opened above is dismissed in every
                            // outcome below.
                            Glide.with(activity).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>(720, 1280) {
                                // No view holds this bitmap, so there is nothing to release when
                                // Glide clears it.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    appUtils.dismissDialog();
                                    appUtils.showToast(activity.getString(R.string.something_went_wrong));
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                                    try {
                                        //saving the media file on device
                                        File file = getShareCacheFile(myPostModel.getPostImage());
                                        FileOutputStream out = new FileOutputStream(file);
                                        // PNG is lossless, so the quality argument of 100 has no
                                        // effect.
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        // NEW_TASK lets the chooser start even if the context is
                                        // not treated as an activity task.
                                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Add data to the intent, the receiving app will decide what to do with it.
                                        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + AppUtils.getConfigValue("app_link"));
                                        // The authority must match a FileProvider declared under
                                        // the package name plus ".provider", and the file must sit
                                        // under its configured paths. Otherwise getUriForFile
                                        // throws into the catch.
                                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));
                                        // Grants the chosen app read access to the content URI for
                                        // this intent only.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        share.setType("image/png");
                                        activity.startActivity(Intent.createChooser(share, "Share image via"));
                                        appUtils.dismissDialog();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        appUtils.dismissDialog();
                                        appUtils.showToast(activity.getString(R.string.something_went_wrong));
                                    }
                                }
                            });
                        } else {
                            appUtils.showToast(activity.getString(R.string.please_login_first));
                            activity.startActivity(new Intent(activity, SalLoginActivity.class));
                        }

                    }
                });
                // The date is shown exactly as stored, with no formatting here.
                postViewHolder.dateText.setText(myPostModel.getPostDate());
                postViewHolder.tryItText.setOnClickListener(view -> showTryItDialogMyPost(myPostModel, view));
            } else {
                // Any viewMode other than 1 expects a SalAllPostModel here.
                final SalAllPostModel allPostModel = (SalAllPostModel) items.get(position);
                final PostViewHolder postViewHolder = (PostViewHolder) holder;
                postViewHolder.fullNameText.setText(allPostModel.getFullName());
                // The all-posts feed hides delete and shows the more button instead.
                postViewHolder.deleteButton.setVisibility(View.GONE);
                postViewHolder.moreButton.setVisibility(View.VISIBLE);
                if (allPostModel.getPostDescription() != null && !allPostModel.getPostDescription().equalsIgnoreCase("")) {
                    postViewHolder.descriptionText.setVisibility(View.VISIBLE);
                    postViewHolder.descriptionText.setText(allPostModel.getPostDescription());
                } else {
                    postViewHolder.descriptionText.setVisibility(View.GONE);
                }
                if (allPostModel.getPostLikeCount() != null && Integer.parseInt(allPostModel.getPostLikeCount()) > 0) {
                    postViewHolder.likeCountText.setVisibility(View.VISIBLE);
                    String likeMsg = AppUtils.formatFileSize(Long.parseLong(allPostModel.getPostLikeCount())) + " likes";
                    postViewHolder.likeCountText.setText(likeMsg);
                } else {
                    postViewHolder.likeCountText.setVisibility(View.GONE);
                }
                if (allPostModel.getLiked() == 0) {
                    postViewHolder.likeButton.setImageResource(R.drawable.ic_like);
                } else {
                    postViewHolder.likeButton.setImageResource(R.drawable.liked);
                }
                postViewHolder.imageProgress.setVisibility(allPostModel.getPostImage() != null ? View.VISIBLE : View.GONE);
                // Unlike mode 1, there is no try block here and no zoom or double-tap like; the
                // image only loads.
                if (allPostModel.getPostImage() != null) {
                    RequestCreator requestCreator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + allPostModel.getPostImage());
                    requestCreator.fit();
                    requestCreator.error(R.drawable.salno_image_available);
                    requestCreator.into(postViewHolder.postImage, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            postViewHolder.imageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess() {
                            postViewHolder.imageProgress.setVisibility(View.GONE);

                        }
                    });
                }
                // Same avatar loading as mode 1, with the same fallback.
                if (allPostModel.getUserImage() != null) {
                    try {
                        RequestCreator requestCreator = Picasso.get().load(allPostModel.getUserImage());
                        requestCreator.resize(50, 50);
                        requestCreator.error(R.drawable.salno_image_available);
                        requestCreator.into(postViewHolder.userImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Glide.with(activity).load(R.drawable.saluser_pro).into(postViewHolder.userImage);
                    }
                }

                //Like button click
                postViewHolder.likeButton.setOnClickListener(view -> toggleLikeAllPost(allPostModel, postViewHolder, view));

                //Share
                postViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same share flow as mode 1, driven by allPostModel.
                        if (appUtils.getUserDetail() != null) {
                            appUtils.showProgress(activity.getString(R.string.please_wait));
                            String imageUrl = buildImageUrl(allPostModel.getPostImage());
                            Glide.with(activity).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>(720, 1280) {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    appUtils.dismissDialog();
                                    appUtils.showToast(activity.getString(R.string.something_went_wrong));
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                                    try {

                                        // The name goes through the same cache-directory check as
                                        // in mode 1.
                                        File file = getShareCacheFile(allPostModel.getPostImage());
                                        FileOutputStream out = new FileOutputStream(file);
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Add data to the intent, the receiving app will decide what to do with it.
                                        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image) + " " + AppUtils.getConfigValue("app_link"));
                                        // The same FileProvider authority rule applies as in the
                                        // mode 1 share.
                                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        share.setType("image/png");
                                        activity.startActivity(Intent.createChooser(share, "Share image via"));
                                        appUtils.dismissDialog();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        appUtils.dismissDialog();
                                        appUtils.showToast(activity.getString(R.string.something_went_wrong));
                                    }
                                }
                            });

                        } else {
                            appUtils.showToast(activity.getString(R.string.please_login_first));
                            activity.startActivity(new Intent(activity, SalLoginActivity.class));
                        }

                    }
                });
                postViewHolder.dateText.setText(allPostModel.getPostDate());
                // The try-it link routes to the all-posts dialog.
                postViewHolder.tryItText.setOnClickListener(view -> showTryItDialog(allPostModel, view));

            }
        } else if (holder instanceof LoadingViewHolder) {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Indeterminate, so the bar keeps spinning without a progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof NativeAdViewHolder) {
            //Load native ad
            final NativeAd nativeAd = (NativeAd) items.get(position);
            // getItemViewType returned 1 only for a NativeAd, so the cast above holds.
            NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
            NativeAdView adView = nativeAdViewHolder.getNativeAdView();
            bindNativeAd(nativeAd, adView);

        } else if (holder instanceof AdViewHolder) {
            AdViewHolder bannerHolder = (AdViewHolder) holder;
            // A new ad request is sent each time this row is bound, including after the holder is
            // recycled.
            bannerHolder.adView.loadAd(AppUtils.buildAdRequest());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The types match getItemViewType: 3 is loading, 11 is the banner and 1 is a native ad. 0
        // and any other value inflate a post row.
        switch (viewType) {
            case 3:
                View view = LayoutInflater.from(activity).inflate(R.layout.salitem_loading, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            case 11:
                View adView = LayoutInflater.from(activity).inflate(R.layout.sallayout_banner_recycler, parent, false);
                viewHolder = new AdViewHolder(adView);
                break;
            case 1:
                // Inflated with the parent's context, while the other layouts use the activity.
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_unified_recycler,
                        parent, false);
                viewHolder = new NativeAdViewHolder(menuItemLayoutView);
                break;
            default:
                View postView = LayoutInflater.from(activity).inflate(R.layout.salitem_post, parent, false);
                viewHolder = new PostViewHolder(postView);
        }
        return viewHolder;
    }

    /*Progressbar view holder*/
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * The spinner shown for a null slot at the end of the list.
         */
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks up every child view once, so binding does not repeat findViewById.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage, postImage, deleteButton, likeButton, shareButton, likeAnimView, unlikeAnimView,
                moreButton;
        TextView fullNameText, dateText, likeCountText, tryItText;
        ExpandableTextView descriptionText;
        ProgressBar imageProgress;

        /**
         * The layout must contain all these ids. A missing id leaves its field null and makes
         * onBindViewHolder throw when it is used.
         */
        PostViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.iv_user_image);
            postImage = itemView.findViewById(R.id.iv_post_image);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            likeButton = itemView.findViewById(R.id.iv_like);
            shareButton = itemView.findViewById(R.id.iv_share);
            fullNameText = itemView.findViewById(R.id.tv_full_name);
            dateText = itemView.findViewById(R.id.tv_date);
            descriptionText = itemView.findViewById(R.id.tv_description);
            likeCountText = itemView.findViewById(R.id.tv_like_count);
            imageProgress = itemView.findViewById(R.id.pb_image_loading);
            tryItText = itemView.findViewById(R.id.tv_try_it);
            likeAnimView = itemView.findViewById(R.id.imageViewLikeAnim);
            unlikeAnimView = itemView.findViewById(R.id.imageViewUnLikeAnim);
            moreButton = itemView.findViewById(R.id.imageViewMore);

        }
    }

    /*Native adview holder*/
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdView nativeAdView;

        NativeAdViewHolder(View view) {
            super(view);
            // The asset views are registered once per holder here. bindNativeAd only fills them,
            // and setNativeAd then has the views that show each asset.
            nativeAdView = view.findViewById(R.id.ad_unified_view);
            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
            // Register the view used for each individual asset.
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));

        }

        /**
         * The same NativeAdView is returned for every bind of this holder.
         */
        public NativeAdView getNativeAdView() {
            return nativeAdView;
        }
    }

    /*Banner ad view holder*/
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private AdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The banner view is found once. Each bind calls loadAd on it again.
            adView = itemView.findViewById(R.id.googleAdView);
        }
    }

}
