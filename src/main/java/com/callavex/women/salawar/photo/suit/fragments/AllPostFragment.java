/*
 * Shows a paged feed of posts from a web API, mixed with native ads, in a RecyclerView with
 * pull-to-refresh and separate panels for no data, no internet and login. Each full reload (view
 * creation, retry, refresh, post deletion) clears the list and ad buffers, resets the counters and
 * requests page 0, while load-more requests the next page index. A successful page is turned into
 * SalAllPostModel items and appended to mListData. Ads are then loaded one at a time and inserted
 * among the posts before the adapter is created or notified. mListData, mNativeAds, lastAdPosition
 * and loadedCount are state shared by these steps in that order.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.adapters.PostAdapter2;
import com.callavex.women.salawar.photo.suit.adapters.PostAdapter;
import com.callavex.women.salawar.photo.suit.constants.AdConstants;
import com.callavex.women.salawar.photo.suit.listeners.PostDeleteListener;
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalPostActivity;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.PostData;
import com.callavex.women.salawar.photo.suit.salmodels.SalAllPostModel;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.callavex.women.salawar.photo.suit.utils.WrapContentLinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import saldbmodel.UserDetail;

public class AllPostFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PostDeleteListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private PostAdapter2 adapter;
    /**
     * Zero-based page number sent as list_count. loadNextPage increments it before fetching, and
     * every full reload sets it back to 0.
     */
    private int page_index = 0;
    /**
     * Becomes true once showPosts has attached the layout manager and adapter, after which later
     * pages only notify the existing adapter. onCreateView sets it back to false so a recreated
     * view gets its own adapter.
     */
    private boolean isViewCreated = false;
    private AppUtils appUtils;
    private LinearLayout progressLayout;
    /**
     * Size of mListData after the last ad insertion. Zero means nothing has been shown since the
     * last reset, and only then does an empty or failed response switch to the no-data panel.
     */
    private int loadedCount = 0;

    private RelativeLayout loginLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout noInternetLayout;

    /**
     * Ads fetched for the current page that are waiting to be inserted. insertAds empties this
     * list after placing them.
     */
    private List<NativeAd> mNativeAds = new ArrayList<>();
    /**
     * Holds both SalAllPostModel posts and ad entries, which are either NativeAd objects or
     * AdConstants.AD_PLACEHOLDER. This one list instance is only cleared and appended to, never
     * reassigned, and it is the list given to the adapter.
     */
    private List<Object> mListData = new ArrayList<>();
    /**
     * List size right after the last ad was placed three items from the end. 0 means no such ad
     * has been placed since the last reset.
     */
    private int lastAdPosition = 0;
    private int adsLoadedInRow = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.salfragment_all_post, parent, false);
        // Registered through a static setter on PostAdapter, so a deletion in that adapter calls
        // onPostDeleted here.
        PostAdapter.setDeleteListener(AllPostFragment.this);
        appUtils = new AppUtils(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_post_list);
        // The fragment can outlive its view, so this is reset to make showPosts build a new layout
        // manager and adapter for the new view.
        isViewCreated = false;
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_all);
        loginLayout = rootView.findViewById(R.id.rl_login_first);
        Button btnLogin = rootView.findViewById(R.id.bt_login);
        noDataLayout = rootView.findViewById(R.id.rl_no_data_found);
        noInternetLayout = rootView.findViewById(R.id.rl_no_internet);
        Button btnTryAgain = rootView.findViewById(R.id.bt_try_again);
        Button btnCreateOwn = rootView.findViewById(R.id.bt_create);
        progressLayout = rootView.findViewById(R.id.ll_pb);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);

        if (appUtils.isNetworkAvailable()) {
            UserDetail userDetail = appUtils.getUserDetail();
            // Clearing the buffers and counters here means a recreated view starts again from page
            // 0, with no posts or ads left from the old view.
            if (mListData != null && mListData.size() > 0)
                mListData.clear();
            if (mNativeAds != null && mNativeAds.size() > 0)
                mNativeAds.clear();
            page_index = 0;
            lastAdPosition = 0;
            adsLoadedInRow = 0;
            loadedCount = 0;
            if (userDetail != null) {
                // A logged-out user is sent as user id "0". The second argument is the page index
                // as a string.
                fetchPosts(userDetail.uid, "0");
            } else {
                fetchPosts("0", "0");
            }
        } else {
            swipeRefresh.setRefreshing(false);
            showState(2);
        }

        btnLogin.setOnClickListener(this::onLoginClick);
        btnCreateOwn.setOnClickListener(this::onCreateClick);
        btnTryAgain.setOnClickListener(this::onRetryClick);

        return rootView;
    }

    private void onLoginClick(View view) {
        startActivity(new Intent(getActivity(), SalLoginActivity.class));
    }

    private void onCreateClick(View view) {
        if (appUtils.getUserDetail() != null) { //user already logged in take to upload post
            try {
                // This works only inside SalPostActivity, where clicking its uploadButton starts
                // that activity's upload flow. Inside any other activity the cast throws, and the
                // catch shows a generic error toast.
                SalPostActivity uploadActivity = (SalPostActivity) requireActivity();
                uploadActivity.uploadButton.performClick();
            } catch (Exception e) {
                appUtils.showToast(getString(R.string.something_went_wrong));
            }
        } else //else take to login page
            startActivity(new Intent(getActivity(), SalLoginActivity.class));
    }

    private void onRetryClick(View view) {
        swipeRefresh.setRefreshing(true);
        if (appUtils.isNetworkAvailable()) {
            UserDetail userDetail = appUtils.getUserDetail();
            if (mListData != null && mListData.size() > 0)
                mListData.clear();
            if (mNativeAds != null && mNativeAds.size() > 0)
                mNativeAds.clear();
            page_index = 0;
            lastAdPosition = 0;
            adsLoadedInRow = 0;
            loadedCount = 0;
            if (userDetail != null) {
                fetchPosts(userDetail.uid, "0");
            } else {
                fetchPosts("0", "0");
            }
        } else {
            swipeRefresh.setRefreshing(false);
            showState(2);
        }
    }

    @Override
    public void onPostDeleted() {
        // Does the same reset and first-page reload as a refresh. When offline it shows a toast
        // instead of the offline panel, so the current list stays visible.
        if (appUtils.isNetworkAvailable()) {
            swipeRefresh.setRefreshing(true);
            UserDetail userDetail = appUtils.getUserDetail();
            if (mListData != null && mListData.size() > 0)
                mListData.clear();
            if (mNativeAds != null && mNativeAds.size() > 0)
                mNativeAds.clear();
            page_index = 0;
            lastAdPosition = 0;
            adsLoadedInRow = 0;
            loadedCount = 0;
            if (userDetail != null) {
                fetchPosts(userDetail.uid, "0");
            } else {
                fetchPosts("0", "0");
            }
        } else {
            swipeRefresh.setRefreshing(false);
            appUtils.showToast(getString(R.string.no_internet));
        }
    }

    @Override
    public void onRefresh() {
        if (appUtils.isNetworkAvailable()) {
            swipeRefresh.setRefreshing(true);
            UserDetail userDetail = appUtils.getUserDetail();
            if (mListData != null && mListData.size() > 0)
                mListData.clear();
            if (mNativeAds != null && mNativeAds.size() > 0)
                mNativeAds.clear();
            // The adapter is notified right after clearing, so the RecyclerView does not keep rows
            // for items that are no longer in the shared list while the request is running.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            page_index = 0;
            lastAdPosition = 0;
            adsLoadedInRow = 0;
            loadedCount = 0;
            try {
                if (userDetail != null) {
                    fetchPosts(userDetail.uid, "0");
                } else
                    fetchPosts("0", "0");
            } catch (Exception ignore) {
            }
        } else {
            swipeRefresh.setRefreshing(false);
            appUtils.showToast(getString(R.string.no_internet));
        }
    }

    private void fetchPosts(final String userId, final String listCount) {
        // getActivity and getString need an attached fragment, so a fetch that starts after
        // detaching does nothing.
        if (!isAdded())
            return;
        appUtils = new AppUtils(getActivity());
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("list_count", listCount);
        // A request is sent only when a signature is present. Otherwise the signature is read
        // again for the next attempt, and this attempt ends with an invalid-request toast.
        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            // enqueue runs the call asynchronously, and on Android Retrofit delivers these
            // callbacks on the main thread, so the views can be changed directly in them.
            appUtils.webApi.GetPost(AppUtils.appSignature, param).enqueue(new Callback<PostData>() {
                @Override
                public void onFailure(@NonNull Call<PostData> call, @NonNull Throwable t) {
                    try {
                        if (!isAdded())
                            return;
                        swipeRefresh.setRefreshing(false);
                        progressLayout.setVisibility(View.GONE);
                        appUtils.showToast(getString(R.string.check_internet));
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onResponse(@NonNull Call<PostData> call, @NonNull Response<PostData> response) {
                    // The response can arrive after the fragment is detached, and the view updates
                    // below need it attached.
                    if (!isAdded())
                        return;
                    try {
                        // A response code of "1" means success. A null body makes requireNonNull
                        // throw, which the catch below handles as a failed page.
                        if (Objects.requireNonNull(response.body()).getResponseCode().equalsIgnoreCase("1")) {

                            if (Objects.requireNonNull(response.body()).getPost() != null && !response.body().getPost().isEmpty()) {

                                // The spinners are not stopped here, because insertAds and
                                // showPosts do that once the ads for this page have been fetched.
                                addPosts(Objects.requireNonNull(response.body()).getPost());

                            } else {
                                progressLayout.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                                // An empty page after earlier pages only stops the spinners. The
                                // no-data panel appears only when nothing has been loaded since
                                // the last reset.
                                if (loadedCount <= 0) {
                                    //No data Found
                                    showState(3);
                                }
                            }

                        } else {

                            appUtils.showToast(response.body().getResponseMsg());
                            progressLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);

                            if (loadedCount <= 0) {
                                //No data Found
                                showState(3);
                            }
                        }
                    } catch (Exception e) {
                        if (!isAdded())
                            return;
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        if (loadedCount <= 0)
                            showState(3);
                        appUtils.showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        } else {
            AppUtils.appSignature = appUtils.getAppSignature();
            swipeRefresh.setRefreshing(false);
            appUtils.showToast(getString(R.string.invalid_request));
        }
    }

    private void showPosts() {
        progressLayout.setVisibility(View.GONE);
        // A list that ends up empty after the ads are placed shows the no-data panel instead.
        if (mListData.size() > 0) {
            showState(1);
            swipeRefresh.setRefreshing(false);
            if (!isViewCreated) {
                isViewCreated = true;
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                // The adapter is created once per view. Later pages reuse it and only call
                // notifyDataSetChanged.
                adapter = new PostAdapter2(2, getActivity(), mListData, recyclerView);
                recyclerView.setAdapter(adapter);
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setItemAnimator(null);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.resetLoading();
            }
            // This runs on every page, so the load-more callback always points at this fragment's
            // scheduleLoad.
            adapter.setLoadMoreListener(this::scheduleLoad);
        } else {
            showState(3);
        }
    }

    // 1: posts, 2: no internet, 3: no data, 4: login required
    private void showState(int state) {
        // Every case except 2 goes on to hide the offline panel after the switch. Case 2 returns
        // early because it is the only state that shows that panel, and an unknown state changes
        // nothing.
        switch (state) {
            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                return;
            case 3:
                recyclerView.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                recyclerView.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        noInternetLayout.setVisibility(View.GONE);
    }

    /**
     * Each Post is copied field by field into a SalAllPostModel and appended in response order. A
     * null or empty list adds nothing and does not start ad loading.
     */
    private void addPosts(List<Post> posts) {
        if (posts != null && posts.size() > 0) {
            for (int x = 0; x < posts.size(); x++) {
                SalAllPostModel model = new SalAllPostModel(posts.get(x).getPostId(), posts.get(x).getPostImage(), posts.get(x).getPostLikeCount(), posts.get(x).getPostDescription(), posts.get(x).getUserId(), posts.get(x).getImageAppUrl(), posts.get(x).getCreatedDate(), posts.get(x).getFullName(), posts.get(x).getUserImage(), posts.get(x).getLiked(), posts.get(x).getReaction(), posts.get(x).getReactionsAll(), posts.get(x).getPostDate(),
                        posts.get(x).getAppName());
                mListData.add(model);
            }
            loadNativeAds();
            appUtils.dismissDialog();
        }
    }

    private void scheduleLoad() {
        // Posting to the RecyclerView delays the fetch until the current layout or scroll callback
        // has returned.
        recyclerView.post(this::loadNextPage);
    }

    private void loadNextPage() {
        progressLayout.setVisibility(View.VISIBLE);
        // The index goes up before the request, so the first load-more asks for page 1 after the
        // initial page 0.
        page_index++;
        UserDetail userDetail = appUtils.getUserDetail();
        if (userDetail != null) {
            fetchPosts(userDetail.uid, String.valueOf(page_index));
        } else {
            fetchPosts("0", String.valueOf(page_index));
        }
    }

    private void loadNativeAds() {
        loadAds(0);
    }

    // Loads native ads one after another, then inserts them into the list
    private void loadAds(final int currentIndex) {
        // End of the chain: after NATIVE_AD_COUNT attempts, whether each one loaded or failed, the
        // collected ads are inserted. If the count were 3 and one load failed, mNativeAds would
        // hold two ads here.
        if (currentIndex >= AdConstants.NATIVE_AD_COUNT) {
            insertAds();
            return;
        }
        // Without an activity the chain stops here and insertAds never runs, so the page just
        // fetched is not shown.
        if (getActivity() == null)
            return;
        // An exception while building or starting a load is swallowed and also ends the chain
        // without inserting anything.
        try {
            AdLoader.Builder builderNative = new AdLoader.Builder(getActivity(), getString(R.string.ad_unit_id));
            // Each success or failure callback starts the next load, so ads are requested one
            // after another and never in parallel.
            builderNative.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    mNativeAds.add(unifiedNativeAd);
                    loadAds(currentIndex + 1);
                }
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadAds(currentIndex + 1);
                }
            };

            AdLoader adLoader = builderNative.withAdListener(adListener).build();
            adLoader.loadAd(AppUtils.buildAdRequest());
        } catch (Exception ignore) {
        }
    }

    private void insertAds() {
        // Loaded ads are placed when there are any. Otherwise NATIVE_AD_COUNT placeholder entries
        // are placed using the same spacing rule.
        if (!AppUtils.isEmptyCollection(mNativeAds)) {
            try {
                for (int i = 0; i < mNativeAds.size(); i++) {
                    // The first spaced ad goes three items from the end once the list has at least
                    // 5 items, and lastAdPosition records the new size. For example, with 10 posts
                    // the ad lands at index 7, the size becomes 11, and lastAdPosition becomes 11.
                    if (lastAdPosition == 0 && mListData.size() >= 5) {
                        mListData.add(mListData.size() - 3, mNativeAds.get(i));
                        lastAdPosition = mListData.size();
                    } else {
                        // With fewer than 5 items since the last spaced ad, the ad is appended at
                        // the end instead. In the example, the next ad sees 11 - 11 = 0 and lands
                        // at index 11. A list under 5 items with no earlier ad also gets its ads
                        // appended.
                        if (mListData.size() - lastAdPosition < 5) {
                            mListData.add(mListData.size(), mNativeAds.get(i));
                        } else {
                            // In the example, a later page of 10 posts makes the size 22, and 22 -
                            // 11 = 11 is at least 5. So the ad goes to index 19, and
                            // lastAdPosition becomes 23.
                            mListData.add(mListData.size() - 3, mNativeAds.get(i));
                            lastAdPosition = mListData.size();
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            if (mNativeAds != null && mNativeAds.size() > 0) {
                adsLoadedInRow = adsLoadedInRow + mNativeAds.size();
                // The buffer is emptied so the same ads are not inserted again after the next
                // page.
                mNativeAds.clear();
            }

        } else {
            for (int i = 0; i < AdConstants.NATIVE_AD_COUNT; i++) {
                // Placeholders follow the same rule: three items from the end when spacing allows,
                // otherwise appended at the end.
                if ((lastAdPosition == 0 && mListData.size() >= 5) || mListData.size() - lastAdPosition >= 5) {
                    mListData.add(mListData.size() - 3, AdConstants.AD_PLACEHOLDER);
                    lastAdPosition = mListData.size();
                } else {
                    mListData.add(mListData.size(), AdConstants.AD_PLACEHOLDER);
                }
            }
        }

        if (mListData != null && mListData.size() > 0) {
            // loadedCount includes the ad entries, and it is the value that later empty responses
            // compare against zero.
            loadedCount = mListData.size();
            showPosts();
        } else {
            swipeRefresh.setRefreshing(false);

            if (loadedCount <= 0)
                showState(3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ignore) {
        }
    }
}
