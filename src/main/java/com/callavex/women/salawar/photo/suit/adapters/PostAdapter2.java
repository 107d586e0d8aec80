/*
 * Shows a feed in a RecyclerView that mixes post rows, native ads, banner ads and null placeholder
 * loading rows, and asks its LoadMoreListener for more once the user scrolls to the end. The
 * postType given at construction decides whether post entries are read as MyPostModel (type 1) or
 * SalAllPostModel (any other value). Each post row gets its own click handlers for like, share,
 * try-it and, for feed posts, a report menu. These handlers go through the AppUtils session for
 * the user, progress dialog, toasts and web calls. sendLike and sendReport post asynchronously and
 * update the row or show a toast when the reply arrives. The items list is the caller's own
 * instance, stored without copying, so the caller adds pages to it and calls resetLoading before
 * the next load can start.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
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
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.salmodels.MyPostModel;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.ResponseCodeModel;
import com.callavex.women.salawar.photo.suit.salmodels.SalAllPostModel;
import com.callavex.women.salawar.photo.suit.utils.ExpandableTextView;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.ablanco.zoomy.Zoomy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import saldbmodel.UserDetail;

/**
 * One adapter serves both post types; the casts in onBindViewHolder depend on postType matching
 * the real class of the post entries in items.
 */
public class PostAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries may be a NativeAd, the AppConstants.BANNER_AD_ITEM object, null for a loading row,
     * or a post model; getItemViewType reads the kind from each entry at its position.
     */
    private List<Object> items;
    /**
     * Set to true when onLoadMore is requested and cleared only by resetLoading, so one scroll to
     * the end asks for at most one page.
     */
    private boolean loading;
    /**
     * Refreshed from the layout manager on every scroll event and compared with
     * lastVisiblePosition to detect the end of the list.
     */
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * May stay null; the scroll listener still sets loading, so resetLoading is then needed before
     * a later listener can be called.
     */
    private LoadMoreListener loadMoreListener;
    private Activity activity;

    /**
     * Built from the activity; supplies the logged-in user, progress dialog, toasts, keyboard
     * handling and the webApi used for likes and reports.
     */
    private AppUtils session;
    /**
     * 1 means every post entry is a MyPostModel, which shows the delete icon and hides the more
     * menu; any other value reads SalAllPostModel entries.
     */
    private int postType;
    /**
     * Number of rows from the end at which loading starts; with 1, a page is requested only once
     * the last row is visible.
     */
    private int visibleThreshold = 1;

    /**
     * Requires a RecyclerView whose layout manager is a LinearLayoutManager; the scroll listener
     * is attached here, so end detection works from the first scroll.
     */
    public PostAdapter2(int postType, Activity activity, List<Object> items, RecyclerView recyclerView) {
        this.postType = postType;
        this.activity = activity;
        this.items = items;
        session = new AppUtils(activity);
        // The cast throws ClassCastException for other layout managers; a missing manager gives
        // null, and the listener then never loads because totalItemCount stays 0.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
                // Example: with 10 rows and last visible position 9, 10 <= 9 + 1 holds and a load
                // starts; at position 8, 10 <= 9 fails. The zero and -1 checks skip empty or not
                // yet laid out lists.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)
                        && totalItemCount != 0 && lastVisiblePosition != -1) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set whether or not a listener exists, so the condition above stays blocked
                    // until resetLoading.
                    loading = true;
                }
            }
        });
    }

    /**
     * Clears the busy flag so the next scroll to the end can call onLoadMore again; without it no
     * further page is ever requested.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than failing.
        return items == null ? 0 : items.size();
    }

    // 1: native ad, 11: banner ad, 3: loading row, 0: post
    @Override
    public int getItemViewType(int position) {
        // Ads are checked before the null test, and the banner entry is matched by identity with
        // the shared constant, not by equals.
        Object object = items.get(position);
        if (object instanceof NativeAd) {
            return 1;
        } else if (object == AppConstants.BANNER_AD_ITEM) {
            return 11;
        }
        // Any other non-null entry is treated as a post row without a type check; the cast to the
        // model class happens in onBindViewHolder.
        return items.get(position) == null ? 3 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostHolder) {
            // Own-post mode: the delete icon is shown and the more menu hidden, so the report flow
            // is only reachable from the other branch.
            if (postType == 1) {
                final MyPostModel model = (MyPostModel) items.get(position);
                final PostHolder postHolder = (PostHolder) holder;

                postHolder.fullNameText.setText(model.getFullName());
                postHolder.deleteButton.setVisibility(View.VISIBLE);
                postHolder.moreIcon.setVisibility(View.GONE);
                // Both visibility states are set each time because holders are recycled and would
                // otherwise keep an earlier row's text.
                if (model.getPostDescription() != null
                        && !model.getPostDescription().equalsIgnoreCase("")) {
                    postHolder.descriptionText.setVisibility(View.VISIBLE);
                    postHolder.descriptionText.setText(model.getPostDescription());
                } else {
                    postHolder.descriptionText.setVisibility(View.GONE);
                }
                // The count is a string; it is shown only when it parses to above zero, passed
                // through AppUtils.formatFileSize with " likes" appended, and hidden otherwise.
                if (model.getPostLikeCount() != null
                        && Integer.parseInt(model.getPostLikeCount())>0) {
                    postHolder.likeCountText.setVisibility(View.VISIBLE);
                    String str = AppUtils.
                            formatFileSize(Long.parseLong(model.getPostLikeCount()))
                            + " likes";
                    postHolder.likeCountText.setText(str);
                } else {
                    postHolder.likeCountText.setVisibility(View.GONE);
                }
                // 0 means not liked; any other value shows the liked icon.
                if (model.getLiked() == 0) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_like);
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.liked);
                }
                // The spinner is shown only when there is an image to load; both Picasso callbacks
                // hide it again, whether the load succeeds or fails.
                postHolder.imageLoading.setVisibility(model.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (model.getPostImage() != null) {
                    // Errors thrown while setting up the request are caught here; the spinner is
                    // hidden and Glide shows the placeholder drawable instead.
                    try {
                        RequestCreator creator = Picasso.
                                get().load(AppConstants.IMAGE_BASE_URL
                                + model.getPostImage());
                        // fit() waits until the ImageView is measured and scales the image to its
                        // size; the error drawable replaces the image when the download fails.
                        creator.fit();
                        creator.error(R.drawable.salno_image_available);
                        creator.into(postHolder.postImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError(Exception e) {
                                postHolder.imageLoading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess() {
                                postHolder.imageLoading.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        postHolder.imageLoading.setVisibility(View.GONE);
                        Glide.with(activity).
                                load(R.drawable.salno_image_available).
                                into(postHolder.postImage);
                    }
                }
                // The user image URL is used as given, without IMAGE_BASE_URL, and is scaled to 50
                // by 50 pixels.
                if (model.getUserImage() != null) {
                    try {
                        RequestCreator creator = Picasso.
                                get().load(model.getUserImage());
                        creator.resize(50, 50);
                        creator.error(R.drawable.salno_image_available);

                        creator.into(postHolder.userImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Glide.with(activity).
                                load(R.drawable.saluser_pro).
                                into(postHolder.userImage);
                    }
                }
                // The lambda captures this row's model and holder, so a recycled holder gets a new
                // handler on each bind.
                postHolder.likeIcon.setOnClickListener(v -> toggleLikeMyPost(model, postHolder, v));

                // Sharing needs a logged-in user. It shows the progress dialog, loads the post
                // image as a bitmap, writes it as a PNG into the cache directory and opens the
                // share chooser. The dialog is dismissed in the failure and success callbacks.
                postHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail detail = session.getUserDetail();
                        if (detail != null) {
                            session.showProgress(activity.getString(R.string.please_wait));
                            String imageUrl = buildImageUrl(model.getPostImage());

                            // The 720 by 1280 size asks Glide to decode the bitmap at that target
                            // size rather than as a full-size original.
                            CustomTarget<Bitmap> bitmapTarget =
                                    new CustomTarget<Bitmap>(
                                            720, 1280) {
                                        @Override
                                        public void onLoadFailed(
                                                @Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            session.dismissDialog();
                                            session.showToast(activity.getString(
                                                    R.string.something_went_wrong));
                                        }

                                        // Nothing to release here, since the bitmap is used only
                                        // inside onResourceReady.
                                        @Override
                                        public void onLoadCleared(
                                                @Nullable Drawable errorDrawable) {
                                        }

                                        @Override
                                        public void onResourceReady(
                                                @NonNull Bitmap loadedImage,
                                                Transition<? super Bitmap> transition) {
                                            try {
                                                // The post image name becomes the file name;
                                                // cacheFileFor throws IOException if the name
                                                // resolves outside the cache directory, which lands
                                                // in the catch below.
                                                File file = cacheFileFor(
                                                        model.getPostImage());
                                                FileOutputStream foStream;
                                                foStream = new FileOutputStream(file);
                                                loadedImage.compress(Bitmap.CompressFormat.PNG,
                                                        100, foStream);
                                                foStream.flush();
                                                // The stream is closed before the URI is built, so
                                                // the file is complete when the receiving app reads
                                                // it.
                                                foStream.close();
                                                Intent intentShareFile =
                                                        new Intent(Intent.ACTION_SEND);
                                                // setFlags replaces any earlier flags; the read
                                                // grant below is added with addFlags so it is kept.
                                                intentShareFile.setFlags(
                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intentShareFile.putExtra(Intent.EXTRA_TEXT,
                                                        activity.getString(R.string.share_image) +
                                                                " " +
                                                                AppUtils.
                                                                        getConfigValue("app_link"));
                                                // FileProvider builds the content URI only if a
                                                // provider with this authority, the package name
                                                // plus ".provider", is set up for this cache path;
                                                // otherwise it throws and the catch shows the error
                                                // toast.
                                                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                                                        FileProvider.getUriForFile(
                                                                activity, activity.getApplicationContext().getPackageName() + ".provider",
                                                                file));
                                                // Lets the app picked from the chooser read the
                                                // content URI without holding storage permission.
                                                intentShareFile.addFlags(
                                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intentShareFile.setType("image/png");
                                                activity.startActivity(Intent.createChooser(
                                                        intentShareFile, "Share image via"));
                                                session.dismissDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                session.dismissDialog();
                                                session.showToast(activity.getString(
                                                        R.string.something_went_wrong));
                                            }
                                        }
                                    };
                            Glide.with(activity).
                                    asBitmap().
                                    load(imageUrl).
                                    into(bitmapTarget);
                        } else {
                            // Without a logged-in user no image is loaded; the login screen is
                            // opened instead.
                            session.showToast(
                                    activity.getString(R.string.please_login_first));
                            activity.startActivity(
                                    new Intent(
                                            activity, SalLoginActivity.class));
                        }
                    }
                });
                postHolder.dateText.setText(model.getPostDate());
                postHolder.tryItText.setOnClickListener(v -> showTryItDialog(model, v));
            } else {
                // Feed mode: entries are SalAllPostModel, the delete icon is hidden and the more
                // menu is shown only for other users' posts.
                final SalAllPostModel model = (SalAllPostModel) items.get(position);
                final PostHolder postHolder = (PostHolder) holder;

                postHolder.fullNameText.setText(model.getFullName());
                postHolder.deleteButton.setVisibility(View.GONE);

                // Read once at bind time and captured by the more-menu handler below, so a login
                // after binding is not seen by that menu until the row is bound again.
                final UserDetail detail = session.getUserDetail();
                // Matching is by case-insensitive user id; a logged-out viewer sees the more icon
                // on every post.
                if(detail!=null && detail.uid.equalsIgnoreCase(model.getUserId())){
                    postHolder.moreIcon.setVisibility(View.GONE);
                }else {
                    postHolder.moreIcon.setVisibility(View.VISIBLE);
                }

                if (model.getPostDescription() != null
                        && !model.getPostDescription().equalsIgnoreCase("")) {
                    postHolder.descriptionText.setVisibility(View.VISIBLE);
                    postHolder.descriptionText.setText(model.getPostDescription());
                } else {
                    postHolder.descriptionText.setVisibility(View.GONE);
                }
                if (model.getPostLikeCount()!=null
                        && Integer.parseInt(model.getPostLikeCount())>0) {
                    postHolder.likeCountText.setVisibility(View.VISIBLE);
                    String str = AppUtils.
                            formatFileSize(Long.parseLong(model.getPostLikeCount()))
                            + " likes";
                    postHolder.likeCountText.setText(str);
                } else {
                    postHolder.likeCountText.setVisibility(View.GONE);
                }

                if (model.getLiked() == 0) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_like);
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.liked);
                }
                postHolder.imageLoading.setVisibility(model.getPostImage() != null ? View.VISIBLE : View.GONE);
                if (model.getPostImage() != null) {
                    // a double tap on the post image sends a like
                    Zoomy.Builder doubleClick = new Zoomy.Builder(activity);
                    doubleClick.target(postHolder.postImage);
                    doubleClick.enableImmersiveMode(false);
                    doubleClick.doubleTapListener(v -> likeSalPost(model, postHolder, v));
                    doubleClick.animateZooming(true);
                    doubleClick.register();

                    // Same Picasso setup as own posts: fitted to the view, error drawable on
                    // failure, spinner hidden in both callbacks.
                    RequestCreator creator =
                            Picasso.get()
                                    .load(AppConstants.IMAGE_BASE_URL
                                            + model.getPostImage());
                    creator.fit();
                    creator.error(R.drawable.salno_image_available);
                    creator.into(postHolder.postImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError(Exception e) {
                            postHolder.imageLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess() {
                            postHolder.imageLoading.setVisibility(View.GONE);
                        }
                    });
                }
                // Same 50 by 50 user image load as own posts, with the Glide placeholder used if
                // setting up the request throws.
                if (model.getUserImage() != null) {
                    try {
                        RequestCreator creator =
                                Picasso.get().
                                        load(model.getUserImage());
                        creator.resize(50, 50);
                        creator.error(R.drawable.salno_image_available);

                        creator.into(postHolder.userImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Glide.with(activity).
                                load(R.drawable.saluser_pro).
                                into(postHolder.userImage);
                    }
                }
                // Unlike the double tap, the icon click flips the heart at once before the request
                // is sent.
                postHolder.likeIcon.setOnClickListener(v -> toggleLikeSalPost(model, postHolder, v));
                postHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDetail detail = session.getUserDetail();
                        if (detail != null) {
                            session.showProgress(activity.getString(R.string.please_wait));
                            // Built the same way as the displayed image URL, so the shared image
                            // matches the post image.
                            String imageUrl = buildImageUrl(model.getPostImage());

                            // Same share flow as own posts: a 720 by 1280 bitmap is written as a
                            // PNG to the cache and sent through the FileProvider URI.
                            CustomTarget<Bitmap> bitmapTarget =
                                    new CustomTarget<Bitmap>(
                                            720, 1280) {
                                        @Override
                                        public void onLoadFailed(
                                                @Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            session.dismissDialog();
                                            session.showToast(activity.getString(
                                                    R.string.something_went_wrong));
                                        }

                                        @Override
                                        public void onLoadCleared(
                                                @Nullable Drawable errorDrawable) {
                                        }

                                        @Override
                                        public void onResourceReady(
                                                @NonNull Bitmap loadedImage,
                                                Transition<? super Bitmap> transition) {
                                            try {
                                                File file = cacheFileFor(
                                                        model.getPostImage());
                                                FileOutputStream foStream;
                                                foStream = new FileOutputStream(file);
                                                loadedImage.compress(Bitmap.CompressFormat.PNG,
                                                        100, foStream);
                                                foStream.flush();
                                                foStream.close();
                                                Intent intentShareFile =
                                                        new Intent(Intent.ACTION_SEND);
                                                intentShareFile.setFlags(
                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intentShareFile.putExtra(Intent.EXTRA_TEXT,
                                                        activity.getString(R.string.share_image) +
                                                                " " +
                                                                AppUtils.
                                                                        getConfigValue("app_link"));
                                                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                                                        FileProvider.getUriForFile(
                                                                activity, activity.getApplicationContext().getPackageName() + ".provider",
                                                                file));
                                                intentShareFile.addFlags(
                                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intentShareFile.setType("image/png");
                                                activity.startActivity(Intent.createChooser(
                                                        intentShareFile, "Share image via"));
                                                session.dismissDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                session.dismissDialog();
                                                session.showToast(activity.getString(
                                                        R.string.something_went_wrong));
                                            }
                                        }
                                    };
                            Glide.with(activity).
                                    asBitmap().
                                    load(imageUrl).
                                    into(bitmapTarget);
                        } else {
                            // Not logged in: the user is told to log in and the login screen is
                            // started.
                            session.showToast(
                                    activity.getString(R.string.please_login_first));
                            session.dismissDialog();
                            activity.startActivity(
                                    new Intent(
                                            activity, SalLoginActivity.class));
                        }
                    }
                });
                postHolder.dateText.setText(model.getPostDate());
                postHolder.tryItText.setOnClickListener(v -> showTryItDialogSal(model, v));
                // The menu gets the detail captured at bind time; the report flow checks it for
                // null before building the dialog.
                postHolder.moreIcon.setOnClickListener(v ->
                        showPostMenu(postHolder, detail, model, v));
            }
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof NativeAdHolder) {
            // The row's entry is known to be a NativeAd here, because getItemViewType returned the
            // native type for this position.
            NativeAd unifiedNativeAd = (NativeAd) items.get(position);
            bindNativeAd(unifiedNativeAd, ((NativeAdHolder) holder).getNativeAdView());
        }else if (holder instanceof AdBannerHolder) {
            ((AdBannerHolder)holder).adView.loadAd(AppUtils.buildAdRequest());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // The view type numbers must match those returned by getItemViewType; any unknown type
        // falls through to a post row.
        if (viewType == 1) {
                View unifiedNativeLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.salitem_unified_recycler, parent,
                    false);
            return new NativeAdHolder(unifiedNativeLayoutView);
        } else if (viewType == 11) {
            View adLayoutView = LayoutInflater.from(activity).inflate(
                    R.layout.sallayout_banner_recycler, parent, false);
            return new AdBannerHolder(adLayoutView);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(activity).inflate(R.layout.salitem_loading, parent,
                    false);
            return new LoadingHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.salitem_post, parent, false);
            return new PostHolder(view);
        }
    }

    /**
     * Caches the row's child views once per holder so binding does not search the layout again;
     * the animation views are shown only during the like and unlike pulses.
     */
    public class PostHolder extends RecyclerView.ViewHolder {
        ImageView userImage, postImage, deleteButton, likeIcon, shareIcon, moreIcon,
                likeAnimView, unlikeAnimView;
        TextView fullNameText, dateText, likeCountText, tryItText;
        ProgressBar imageLoading;
        ExpandableTextView descriptionText;

        PostHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.iv_user_image);
            postImage = itemView.findViewById(R.id.iv_post_image);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            likeIcon = itemView.findViewById(R.id.iv_like);
            shareIcon = itemView.findViewById(R.id.iv_share);
            moreIcon = itemView.findViewById(R.id.imageViewMore);
            likeAnimView = itemView.findViewById(R.id.imageViewLikeAnim);
            unlikeAnimView = itemView.findViewById(R.id.imageViewUnLikeAnim);
            fullNameText = itemView.findViewById(R.id.tv_full_name);
            dateText = itemView.findViewById(R.id.tv_date);
            descriptionText = itemView.findViewById(R.id.tv_description);
            likeCountText = itemView.findViewById(R.id.tv_like_count);
            imageLoading = itemView.findViewById(R.id.pb_image_loading);
            tryItText = itemView.findViewById(R.id.tv_try_it);
        }
    }

    /**
     * The progress bar is set to indeterminate on bind because the row has no progress value to
     * show.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The asset views are registered with the NativeAdView once, in the constructor, so
     * bindNativeAd only fills them and attaches the ad.
     */
    public class NativeAdHolder extends RecyclerView.ViewHolder {

        private NativeAdView nativeAdView;

        NativeAdHolder(View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.ad_unified_view);

            // The Ads SDK uses these registered views to handle clicks and impressions for each
            // asset.
            nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));

        }

        NativeAdView getNativeAdView() {
            return nativeAdView;
        }
    }

    /**
     * Holds the banner AdView found in the inflated layout; the ad itself is requested on each
     * bind.
     */
    public class AdBannerHolder extends RecyclerView.ViewHolder {
        private AdView adView;
        AdBannerHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.googleAdView);
        }
    }

    /**
     * Fills the headline and call-to-action text, shows or hides the icon, then attaches the ad
     * last so the SDK sees the populated views.
     */
    private void bindNativeAd(NativeAd nativeAd,
                              NativeAdView unifiedNativeAdView) {
        ((TextView) unifiedNativeAdView.getHeadlineView())
                .setText(nativeAd.getHeadline());
        ((Button) unifiedNativeAdView.getCallToActionView())
                .setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between ads with and without icons.
            unifiedNativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView())
                    .setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Plain concatenation of the base URL and the stored image name, the same rule used to display
     * the post image.
     */
    private String buildImageUrl(String postImage) {
        return AppConstants.IMAGE_BASE_URL
                + postImage;
    }

    /**
     * Resolves a name inside the external cache directory and rejects names that escape it.
     * Example: "a/../../x.png" resolves to a canonical path above the cache directory, does not
     * start with the base path plus separator, and throws IOException. The added separator also
     * stops a sibling folder whose name starts with the cache folder's name from passing. When
     * getExternalCacheDir returns null, the file is built from the name alone and no check is
     * made.
     */
    private File cacheFileFor(String name) throws IOException {
        File base = activity.getExternalCacheDir();
        File file = new File(base, name);
        if (base != null) {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + name);
            }
        }
        return file;
    }

    /**
     * Flips the heart straight away from the model's current liked flag, then sends the request.
     * The model itself changes only when the server replies, so onFailure can restore the icon
     * from the unchanged flag.
     */
    private void toggleLikeSalPost(SalAllPostModel model, PostHolder holder, View view) {
        UserDetail detail = session.getUserDetail();
        if (detail != null) {
            if (model.getLiked() == 0) {
                holder.likeIcon.setImageResource(R.drawable.liked);
            } else {
                holder.likeIcon.setImageResource(R.drawable.ic_like);
            }
            sendLike(model, holder, detail);
        } else {
            session.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /**
     * Same optimistic toggle for own posts; the login screen opens when no user is stored.
     */
    private void toggleLikeMyPost(MyPostModel model, PostHolder holder, View view) {
        UserDetail detail = session.getUserDetail();
        if (detail != null) {
            if (model.getLiked() == 0) {
                holder.likeIcon.setImageResource(R.drawable.liked);
            } else {
                holder.likeIcon.setImageResource(R.drawable.ic_like);
            }
            sendLike(model, holder, detail);
        } else {
            session.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /**
     * Used by the double tap on the image; it sends the request without changing the icon first,
     * and the icon and count are set from the server reply.
     */
    private void likeSalPost(SalAllPostModel model, PostHolder holder, View view) {
        UserDetail detail = session.getUserDetail();
        if (detail != null) {
            sendLike(model, holder, detail);
        } else {
            session.showToast(activity.getString(R.string.please_login_first));
            activity.startActivity(new Intent(activity, SalLoginActivity.class));
        }
    }

    /**
     * Accepts either model as a Post. It always sends the reaction "like"; the reply code tells
     * whether the post ended up liked ("1") or unliked ("2"). The request is sent only when an app
     * signature is present.
     */
    private void sendLike(Post post, PostHolder holder, UserDetail detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", detail.uid);
        map.put("social_id", detail.social_id);
        map.put("post_id", post.getPostId());
        map.put("reaction", "like");
        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            // The Retrofit call runs asynchronously and its callbacks update the holder given
            // here, which may by then be showing another row if it was recycled.
            session.webApi.AddRemoveLikes(AppUtils.appSignature, map).enqueue(new Callback<ResponseCodeModel>() {
                @Override
                public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                    // Restores the icon from the model's liked flag, which still holds its value
                    // from before the tap because it changes only on a successful reply.
                    holder.likeIcon.setImageResource(post.getLiked() == 0 ? R.drawable.ic_like : R.drawable.liked);
                    session.showToast(activity.getString(R.string.something_went_wrong));
                }

                @Override
                @SuppressLint("SetTextI18n")
                public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull
                        final Response<ResponseCodeModel> response) {
                    try {
                        if (response.body() != null) {
                            // the message carries the new like count after a '-'
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                // Example: a message whose second '-' part is "12" stores "12" as
                                // the count and shows it through formatFileSize; a message without
                                // a '-' throws on array[1] and ends in the catch below.
                                final String combined = response.body().getResponseMsg();
                                String[] array = combined.split("-");
                                // The model is updated as well as the views, so rebinding this row
                                // later shows the same state.
                                post.setLiked(1);
                                post.setPostLikeCount(array[1]);
                                holder.likeIcon.setImageResource(R.drawable.liked);
                                holder.likeCountText.setText(
                                        AppUtils.formatFileSize(Long.parseLong(array[1]))
                                                + " likes");
                                holder.likeCountText.setVisibility(View.VISIBLE);
                                Animation animation =
                                        AnimationUtils.
                                                loadAnimation(activity,
                                                        R.anim.salpulse_fade_in);
                                // The listener shows the heart overlay only while the pulse
                                // animation runs and hides it when the animation ends.
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        holder.likeAnimView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        holder.likeAnimView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                holder.likeAnimView.startAnimation(animation);
                            } else if (response.body().getResponseCode()
                                    .equalsIgnoreCase("2")) {
                                holder.likeIcon.setImageResource(R.drawable.ic_like);
                                String combined = response.body().getResponseMsg();
                                String[] array = combined.split("-");
                                post.setLiked(0);
                                post.setPostLikeCount(array[1]);
                                // A count of 0 hides the label, the same rule onBindViewHolder
                                // uses for counts that are not above zero.
                                int like = Integer.parseInt(array[1]);
                                if (like == 0) {
                                    holder.likeCountText.setVisibility(View.GONE);
                                } else {
                                    holder.likeCountText.setText(
                                            AppUtils.formatFileSize(Long.parseLong(array[1]))
                                                    + " likes");
                                    holder.likeCountText.setVisibility(View.VISIBLE);
                                }
                                Animation animation =
                                        AnimationUtils
                                                .loadAnimation(activity,
                                                        R.anim.salpulse_fade_in);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        holder.unlikeAnimView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        holder.unlikeAnimView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                holder.unlikeAnimView.startAnimation(animation);
                            } else {
                                session.showToast(response.body().getResponseMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        session.showToast(activity.getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            // With no signature the request is skipped, and a signature is read from the session
            // so the next tap can be sent.
            AppUtils.appSignature = session.getAppSignature();
            session.showToast(activity.getString(R.string.invalid_request));
        }
    }

    /**
     * Asks whether to open the app named in the post; Yes opens its link, No just closes the
     * dialog.
     */
    private void showTryItDialog(final MyPostModel model, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.message_try_it, model.getAppName()));
        builder.setPositiveButton(
                activity.getString(R.string.yes),
                (dialogInterface, i) -> openTryItLink(model, dialogInterface, i));
        builder.setNegativeButton(activity.getString(R.string.no),
                (dialogInterface, i) -> {
                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * The dialog is dismissed first; any failure to parse the URL or to start an activity for it
     * is caught and only printed.
     */
    private void openTryItLink(final MyPostModel model, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse(model.getImageAppUrl()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same confirmation dialog as for own posts, built from the feed model's app name and link.
     */
    private void showTryItDialogSal(final SalAllPostModel model, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.message_try_it, model.getAppName()));
        builder.setPositiveButton(
                activity.getString(R.string.yes),
                (dialogInterface, i) -> openTryItLinkSal(model, dialogInterface, i));
        builder.setNegativeButton(activity.getString(R.string.no),
                (dialogInterface, i) -> {
                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Same link opening as openTryItLink; errors are caught and printed.
     */
    private void openTryItLinkSal(final SalAllPostModel model, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse(model.getImageAppUrl()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu is anchored to the row's more icon, and its click handler gets the user detail
     * captured when the row was bound.
     */
    private void showPostMenu(PostHolder holder, UserDetail detail, final SalAllPostModel model, View view) {
        PopupMenu popupMenu = new PopupMenu(activity, holder.moreIcon);
        popupMenu.inflate(R.menu.menu_post_popup);
        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(detail, model, item));
        popupMenu.show();
    }

    /**
     * Only the report entry is handled, and false is returned in every case.
     */
    private boolean onPopupMenuItemClick(UserDetail detail, SalAllPostModel model, MenuItem item) {
        if (item.getItemId() == R.id.menuReport) {
            if (detail != null) {
                // The dialog cannot be cancelled by back or outside touch, so it closes only
                // through the cancel icon or a valid report.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.saldialog_report);
                ImageView cancelImageView = dialog.findViewById(R.id.iv_cancel);
                final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
                final LinearLayout reasonLayout = dialog.findViewById(R.id.linearReason);
                final EditText editTextReason = dialog.findViewById(R.id.editTextReason);
                final Button buttonReport = dialog.findViewById(R.id.buttonReport);

                cancelImageView.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                // The free-text reason box is shown only while the "other" option is checked.
                radioGroup.setOnCheckedChangeListener(
                        (group, checkedId) -> reasonLayout.setVisibility(
                                checkedId == R.id.radioOther ? View.VISIBLE : View.GONE));

                buttonReport.setOnClickListener(view ->
                        submitReport(radioGroup, dialog, editTextReason, model, detail, view));
                dialog.show();
            } else {
                session.showToast(
                        activity.getString(R.string.please_login_first));
                activity.startActivity(new Intent(activity, SalLoginActivity.class));
            }
        }
        return false;
    }

    /**
     * Reads the checked radio id, where -1 means nothing is chosen. "Other" needs a non-empty
     * trimmed reason and a post that is not the viewer's own; a preset reason sends the button's
     * label text. Each accepted path closes the dialog before sending.
     */
    private void submitReport(RadioGroup radioGroup, Dialog dialog, EditText editTextReason, SalAllPostModel model, UserDetail detail, View view) {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = dialog.findViewById(selectedId);
        if(selectedId!=-1){
            if(selectedId==R.id.radioOther){
                String reason = editTextReason.getText().toString().trim();
                if(AppUtils.isNotEmptyString(reason)){
                    final UserDetail userDetail = session.getUserDetail();
                    // Takes a fresh user from the session rather than the detail passed in, and
                    // refuses to report the viewer's own post.
                    if(!userDetail.uid.equalsIgnoreCase(model.getUserId())){
                        session.hideKeyboard(view);
                        dialog.dismiss();
                        sendReport(model.getPostId(), reason, userDetail.uid,
                                activity.getString(R.string.app_name));
                    }else {
                        session.showToast(activity.getString(R.string.remove_post_now));
                    }
                }else {
                    session.showToast(activity.getString(R.string.provide_report_reason));
                }
            }else {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // The preset reason is the checked button's displayed text, trimmed.
                sendReport(model.getPostId(), radioButton.getText().toString().trim(), detail.uid,
                        activity.getString(R.string.app_name));
            }
        }else {
            session.showToast(activity.getString(R.string.provide_report_reason));
        }
    }

    /**
     * Shows the progress dialog and posts the report with the current app signature; both
     * callbacks dismiss the dialog.
     */
    private void sendReport(String postId, String reason, String userId, String appName) {
        session.showProgress(activity.getString(R.string.please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("postId", postId);
        map.put("reason", reason);
        map.put("userId", userId);
        map.put("appName", appName);

        session.webApi.
                addReportedPost(AppUtils.appSignature, map).enqueue(new Callback<ResponseCodeModel>() {
            @Override
            public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                session.dismissDialog();
                session.showToast(activity.getString(R.string.something_went_wrong));
            }

            @Override
            public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull
                    final Response<ResponseCodeModel> response) {
                ResponseCodeModel body = response.body();
                // In effect the server message is shown whenever the body has one, whatever the
                // code, and the generic error is shown otherwise.
                String text = body != null && body.getResponseCode() != null
                        && body.getResponseCode().equalsIgnoreCase("1")
                        && body.getResponseMsg() != null
                        ? body.getResponseMsg()
                        : body != null && body.getResponseMsg() != null
                        ? body.getResponseMsg()
                        : activity.getString(R.string.something_went_wrong);
                session.showToast(text);
                // The dialog is dismissed after the toast is queued, so both the success and
                // failure replies end with the progress dialog closed.
                session.dismissDialog();
            }
        });
    }
}
