/*
 * Shows the signed-in user's own posts, fetched page by page from the web API with native ads
 * mixed into the same list. When there is nothing to list, it switches to a login, no-data or
 * no-internet layout, with a banner ad in some of those states. A first load, swipe refresh, retry
 * or reload clears the list and paging counters and requests page 0. Each page flows loadPosts →
 * addPosts → a chain of native ad requests → finishLoading → showPosts, so the list is redrawn
 * only after every ad attempt for that page has ended. The adapter's load-more hook requests the
 * next page.
 */
package com.callavex.women.salawar.photo.suit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AdConstants;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.listeners.PostRefreshListener;
import com.callavex.women.salawar.photo.suit.adapters.PostAdapter;
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalPostActivity;
import com.callavex.women.salawar.photo.suit.salmodels.MyPostModel;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.PostData;
import com.callavex.women.salawar.photo.suit.utils.WrapContentLinearLayoutManager;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import saldbmodel.UserDetail;

public class MyPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PostRefreshListener {

    private RecyclerView postList;
    private SwipeRefreshLayout refreshLayout;
    private PostAdapter postAdapter;
    private RelativeLayout loginPrompt, noDataLayout, noInternetLayout;
    private AppUtils helper;
    /**
     * Index of the last page requested; it is sent as list_count and raised by one for each
     * load-more.
     */
    private int refreshPage = 0;
    /**
     * Whether the layout manager and adapter have been set; showPosts does that once and
     * afterwards only notifies the adapter.
     */
    private boolean loaded = false;
    /**
     * Item count last displayed; while above zero, an empty or failed page leaves the existing
     * list on screen instead of showing the no-data layout.
     */
    private int totalCount = 0;
    private AdView adView;
    /**
     * Native ads collected by the current ad chain; finishLoading moves them into posts and clears
     * this list.
     */
    private List<NativeAd> pendingAds = new ArrayList<>();
    /**
     * Mixed list of MyPostModel items, NativeAd objects and BANNER_AD_ITEM placeholders that is
     * handed to PostAdapter.
     */
    private List<Object> posts = new ArrayList<>();
    /**
     * Size of posts right after the last ad or placeholder was placed; finishLoading uses it to
     * space placeholders.
     */
    private int adOffset = 0;
    /**
     * Running total of native ads placed since the last reset.
     */
    private int loadedCount = 0;
    private LinearLayout loadingLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.salfragment_my_post, container, false);

        helper = new AppUtils(getActivity());
        // Registers this fragment with PostAdapter through a static method, which is how reload()
        // is reached.
        PostAdapter.setRefreshListener(this);

        postList = rootView.findViewById(R.id.rv_post_list);
        loaded = false;

        LinearLayout bannerContainer = rootView.findViewById(R.id.banner_container);
        // The banner is created without a size; showAd sets the size the first time a banner is
        // shown.
        adView = new AdView(requireActivity());
        adView.setAdUnitId(getString(R.string.banner_google));
        bannerContainer.addView(adView);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_all);

        loginPrompt = rootView.findViewById(R.id.rl_login_first);
        Button btLogin = rootView.findViewById(R.id.bt_login);

        noDataLayout = rootView.findViewById(R.id.rl_no_data_found);
        noInternetLayout = rootView.findViewById(R.id.rl_no_internet);
        Button btnTryAgain = rootView.findViewById(R.id.bt_try_again);

        Button btCreate = rootView.findViewById(R.id.bt_create);
        loadingLayout = rootView.findViewById(R.id.ll_pb);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(true);

        if (helper.isNetworkAvailable()) {
            UserDetail userDetail = helper.getUserDetail();
            if (userDetail != null) {
                // Fields outlive the view, so list items and counters left over from an earlier
                // view of this fragment are cleared before page 0 is requested.
                if (posts != null && posts.size() > 0) {
                    posts.clear();
                }

                if (pendingAds != null && pendingAds.size() > 0) {
                    pendingAds.clear();
                }

                refreshPage = 0;
                adOffset = 0;
                loadedCount = 0;
                totalCount = 0;

                loadPosts(userDetail.uid, "0");

            } else {
                refreshLayout.setRefreshing(false);
                showState(4);
            }
        } else {
            refreshLayout.setRefreshing(false);
            showState(2);
        }

        btLogin.setOnClickListener(view -> onLoginClick(view));
        btCreate.setOnClickListener(view -> onCreatePostClick(view));
        btnTryAgain.setOnClickListener(this::onRetryClick);

        return rootView;
    }

    private void onRetryClick(View view) {

        refreshLayout.setRefreshing(true);

        if (helper.isNetworkAvailable()) {
            UserDetail userDetail = helper.getUserDetail();
            if (userDetail != null) {
                if (posts != null && posts.size() > 0) {
                    posts.clear();
                }

                if (pendingAds != null && pendingAds.size() > 0) {
                    pendingAds.clear();
                }

                refreshPage = 0;
                adOffset = 0;
                loadedCount = 0;

                loadPosts(userDetail.uid, "0");

            } else {
                refreshLayout.setRefreshing(false);
                showState(4);
            }
        } else {
            refreshLayout.setRefreshing(false);
            showState(2);
        }
    }

    private void showAd(boolean show) {
        try {
            if (show) {
                AdSize adSize = AppUtils.getAdSize(getActivity());
                // An AdView's size can be set only once, so it is set on the first show, and later
                // calls only load a new ad.
                if (adView.getAdSize() == null) {
                    adView.setAdSize(adSize);
                }
                adView.loadAd(AppUtils.buildAdRequest());
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        }
    }

    private void loadAds() {
        loadAd(0);
    }

    // Loads native ads one after another until the configured count is reached.
    private void loadAd(int adLoadedCount) {
        // adLoadedCount counts attempts, not successes, because both onAdLoaded and a failure move
        // to the next index. If NATIVE_AD_COUNT were 2, loadAd(0) succeeds and calls loadAd(1),
        // which fails and calls loadAd(2), which runs finishLoading with one ad pending.
        if (adLoadedCount >= AdConstants.NATIVE_AD_COUNT) {
            finishLoading();
            return;
        }

        if (getActivity() != null) {
            try {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(),
                        getString(R.string.ad_unit_id));
                builder.forNativeAd(nativeAd -> onAdLoaded(adLoadedCount, nativeAd));
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadAd(adLoadedCount + 1);
                    }
                });
                AdLoader adLoader = builder.build();
                adLoader.loadAd(AppUtils.buildAdRequest());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Copies each Post field by field into a MyPostModel. Only a non-empty page starts the ad
     * chain, which is what later redraws the list.
     */
    private void addPosts(List<Post> postList) {

        if (postList != null && postList.size() > 0) {

            for (int i = 0; i < postList.size(); i++) {

                MyPostModel post = new MyPostModel(
                        postList.get(i).getPostId(),
                        postList.get(i).getPostImage(),
                        postList.get(i).getPostLikeCount(),
                        postList.get(i).getPostDescription(),
                        postList.get(i).getUserId(),
                        postList.get(i).getImageAppUrl(),
                        postList.get(i).getCreatedDate(),
                        postList.get(i).getFullName(),
                        postList.get(i).getUserImage(),
                        postList.get(i).getLiked(),
                        postList.get(i).getReaction(),
                        postList.get(i).getReactionsAll(),
                        postList.get(i).getPostDate(),
                        postList.get(i).getAppName());


                posts.add(post);
            }

            loadAds();
            helper.dismissDialog();
        }
    }

    /**
     * listCount is the page index as text. Without a non-empty app signature, the cached signature
     * is refreshed and a toast is shown, and this page is not requested until a later refresh or
     * load-more.
     */
    private void loadPosts(String userId, String listCount) {

        if (!isAdded()) {
            return;
        }
        helper = new AppUtils(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("list_count", listCount);

        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            helper.webApi.GetUserPost(AppUtils.appSignature, params).enqueue(new Callback<PostData>() {
                @Override
                public void onResponse(@NonNull Call<PostData> call, @NonNull Response<PostData> response) {

                    // A response can arrive after the fragment is detached, when its views and
                    // getString are unusable, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }

                    try {

                        // A null body makes requireNonNull throw, which falls into the catch below
                        // along with any other parsing failure.
                        if (Objects.requireNonNull(response.body()).getResponseCode().equalsIgnoreCase("1")) {

                            if (Objects.requireNonNull(response.body()).getPost() != null && !response.body().getPost().isEmpty()) {
                                addPosts(Objects.requireNonNull(response.body()).getPost());
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                                // An empty page after earlier pages ends paging quietly and keeps
                                // the loaded posts visible.
                                if (totalCount > 0) {
                                    return;
                                }
                                showState(3);
                            }

                        } else {

                            loadingLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);

                            if (totalCount > 0) {
                                return;
                            }
                            showState(3);
                        }

                    } catch (Exception e) {

                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        if (totalCount <= 0) {
                            showState(3);
                        }
                        helper.showToast(getString(R.string.something_went_wrong));

                    }
                }

                @Override
                public void onFailure(@NonNull Call<PostData> call, @NonNull Throwable t) {

                    if (!isAdded()) {
                        return;
                    }

                    try {
                        refreshLayout.setRefreshing(false);
                        helper.showToast(getString(R.string.check_internet));
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            AppUtils.appSignature = helper.getAppSignature();
            refreshLayout.setRefreshing(false);
            helper.showToast(getString(R.string.invalid_request));
        }
    }

    // 1: post list, 2: no internet, 3: no data, 4: login required
    private void showState(int state) {
        // Only case 2 returns before the last line, so every other valid state hides the
        // no-internet layout. The banner shows only in the no-data and login states, and an
        // unknown code changes nothing.
        switch (state) {
            case 1:
                showAd(false);
                //Visible loads data view
                postList.setVisibility(View.VISIBLE);
                loginPrompt.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                break;

            case 2:
                showAd(false);
                postList.setVisibility(View.GONE);
                loginPrompt.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                return;
            case 3:
                showAd(true);
                postList.setVisibility(View.GONE);
                loginPrompt.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                showAd(true);
                postList.setVisibility(View.GONE);
                loginPrompt.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        noInternetLayout.setVisibility(View.GONE);
    }

    private void showPosts() {

        loadingLayout.setVisibility(View.GONE);
        // The count includes ads and placeholders, not just posts.
        totalCount = posts.size();

        if (posts.size() > 0) {

            showState(1);
            refreshLayout.setRefreshing(false);

            // The first non-empty page sets up the list with item animations off and up to 20
            // off-screen rows cached.
            if (!loaded) {
                loaded = true;

                postList.setLayoutManager(new WrapContentLinearLayoutManager(
                        getActivity(), LinearLayout.VERTICAL, false));

                postAdapter = new PostAdapter(1, getActivity(), posts, postList);
                postList.setAdapter(postAdapter);
                postList.setItemViewCacheSize(20);
                postList.setItemAnimator(null);
            }
            if (postAdapter != null) {
                postAdapter.notifyDataSetChanged();
                postAdapter.resetLoading();
            }

            postAdapter.setLoadMoreListener(this::loadMore);

        } else {
            showState(3);
        }
    }

    // Appends the loaded native ads, or placeholders when none were loaded.
    private void finishLoading() {
        // When native ads were loaded, they are all appended after the page's posts and added to
        // loadedCount; otherwise NATIVE_AD_COUNT placeholders are placed instead.
        if (!AppUtils.isEmptyCollection(pendingAds)) {
            adOffset = posts.size();
            try {
                for (NativeAd nativeAd : pendingAds) {
                    posts.add(nativeAd);
                    adOffset = posts.size();
                }
            } catch (Exception ignore) {

            }

            if (pendingAds != null && pendingAds.size() > 0) {
                loadedCount += pendingAds.size();
                pendingAds.clear();
            }

        } else {
            // A placeholder goes three items before the end when at least five items follow the
            // last insertion (or, before any insertion, when the list has five or more); otherwise
            // it is appended. With ten posts and adOffset 0, the first goes to index 7, giving
            // size 11 and adOffset 11; the next finds 11 - 11 = 0 new items and is appended,
            // giving 12.
            for (int i = 0; i < AdConstants.NATIVE_AD_COUNT; ++i) {

                if (adOffset == 0 && posts.size() >= 5) {
                    posts.add(posts.size() - 3, AppConstants.BANNER_AD_ITEM);
                    adOffset = posts.size();
                } else if ((posts.size() - adOffset) >= 5) {
                    posts.add(posts.size() - 3, AppConstants.BANNER_AD_ITEM);
                    adOffset = posts.size();
                } else {
                    posts.add(posts.size(), AppConstants.BANNER_AD_ITEM);
                }
            }
        }
        if (posts != null && posts.size() > 0) {
            totalCount = posts.size();
            showPosts();
        } else {
            refreshLayout.setRefreshing(false);
            if (totalCount <= 0) {
                showState(3);
            }
        }
    }

    private void loadMore() {
        // Posting to the RecyclerView's queue starts the request after the adapter's current
        // callback returns rather than inside it.
        postList.post(this::requestNextPage);
    }

    private void onAdLoaded(int adLoaded, NativeAd ad) {
        // The ad is held until the chain ends, then finishLoading adds all held ads to the list
        // together.
        pendingAds.add(ad);
        loadAd(adLoaded + 1);
    }

    private void requestNextPage() {

        loadingLayout.setVisibility(View.VISIBLE);
        refreshPage = refreshPage + 1;
        UserDetail userDetail = helper.getUserDetail();
        if (userDetail != null) {
            loadPosts(userDetail.uid, String.valueOf(refreshPage));
        } else {
            // Without a signed-in user, the request uses the user id "0".
            loadPosts("0", String.valueOf(refreshPage));
        }
    }

    private void onLoginClick(View view) {

        Intent i = new Intent(getActivity(), SalLoginActivity.class);
        startActivity(i);
    }

    private void onCreatePostClick(View view) {

        if (helper.getUserDetail() != null) {

            // Creating a post goes through the host activity's upload button; a host that is not
            // SalPostActivity makes the cast throw, and a toast is shown.
            try {
                ((SalPostActivity) requireActivity()).uploadButton.performClick();
            } catch (Exception e) {
                helper.showToast(getString(R.string.something_went_wrong));
            }

        } else {
            Intent i = new Intent(getActivity(), SalLoginActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void reload() {
        // Same reset as onRefresh, except that the adapter is not notified after the list is
        // cleared.
        if (helper.isNetworkAvailable()) {
            refreshLayout.setRefreshing(true);
            UserDetail userDetail = helper.getUserDetail();
            if (posts != null && posts.size() > 0) {
                posts.clear();
            }

            if (pendingAds != null && pendingAds.size() > 0) {
                pendingAds.clear();
            }

            refreshPage = 0;
            adOffset = 0;
            loadedCount = 0;
            totalCount = 0;
            if (userDetail != null) {
                loadPosts(userDetail.uid, "0");
            } else {
                refreshLayout.setRefreshing(false);
                showState(4);
            }
        } else {
            refreshLayout.setRefreshing(false);
            showState(2);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        // The banner is paused, resumed and destroyed in step with the fragment's lifecycle.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {

        if (helper.isNetworkAvailable()) {
            refreshLayout.setRefreshing(true);
            UserDetail userDetail = helper.getUserDetail();
            if (posts != null && posts.size() > 0) {
                posts.clear();
            }

            if (pendingAds != null && pendingAds.size() > 0) {
                pendingAds.clear();
            }

            // The adapter is told the list was cleared before the new page arrives, so it does not
            // keep rows whose items were removed.
            if (postAdapter != null) {
                postAdapter.notifyDataSetChanged();
            }

            refreshPage = 0;
            adOffset = 0;
            loadedCount = 0;
            totalCount = 0;

            if (userDetail != null) {
                loadPosts(userDetail.uid, "0");
            } else {
                refreshLayout.setRefreshing(false);
                showState(4);
            }
        } else {
            refreshLayout.setRefreshing(false);
            showState(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
