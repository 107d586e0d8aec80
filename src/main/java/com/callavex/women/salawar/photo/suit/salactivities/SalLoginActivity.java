/*
 * Runs a login screen that offers Facebook, Twitter and Google sign-in, each gated behind a
 * privacy-policy checkbox; Facebook and Twitter also require a network connection first. Each
 * provider's result is reduced to a social id, a name, an email, a login type string ("1" Google,
 * "2" Facebook, "3" Twitter) and an optional image URL, then passed to submitUserData. A
 * successful server reply replaces every stored UserDetail row with one new row, notifies the
 * static loginCallback and finishes the activity. The privacy dialog reads HTML from a static
 * field that showPrivacyPolicy fills just before showing it. A banner ad is created in onCreate
 * and paused, resumed and destroyed along with the activity.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.orm.SugarRecord;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.interfaces.LoginCallback;
import com.callavex.women.salawar.photo.suit.salmodels.GetUserData;
import com.callavex.women.salawar.photo.suit.salmodels.UserData;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import retrofit2.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import saldbmodel.UserDetail;

public class SalLoginActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any single instance of this screen; it is invoked only after the
     * returned user has been saved locally, and it may be null.
     */
    public static LoginCallback loginCallback;

    /**
     * Stays null until the Facebook row is first clicked, because loginWithFacebook creates it;
     * onActivityResult checks for null before using it.
     */
    private CallbackManager callbackManager;


    LinearLayout termsLayout;
    TextView termsText;
    AppUtils appUtils;
    private CheckBox privacyCheckBox;
    LinearLayout facebookLoginLayout;
    LoginButton facebookLoginButton;
    TwitterLoginButton twitterLoginButton;
    LinearLayout twitterLoginLayout;
    LinearLayout googleLoginLayout;
    private GoogleSignInClient googleSignInClient;
    private AdView adView;
    private LinearLayout bannerContainer;

    /**
     * Registered in a field initializer so that registration happens before the activity reaches
     * STARTED, which the Activity Result API requires; results are routed to handleGoogleResult.
     */
    ActivityResultLauncher<Intent> googleSignInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::handleGoogleResult);

    /**
     * Builds a fresh CallbackManager and registers a callback with the LoginManager singleton on
     * every call. onFacebookClick calls this immediately before performClick, so the callback is
     * in place when the Facebook result comes back through onActivityResult.
     */
    private void loginWithFacebook() {
        facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(@NonNull LoginResult loginResult) {
                        // The progress dialog shown here is dismissed as the first step of
                        // handleProfile, once the Graph request completes.
                        appUtils.showProgress(getString(R.string.please_wait));
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),

                                /** The block of code below will be
                                 *  executed when graph api request is completed **/
                                (object, response) -> handleProfile(object, response));

                        Bundle params = new Bundle();
                        // Only id, name, email, first_name and last_name are read from the
                        // response below.
                        params.putString("fields", "id,name,email,gender, birthday, location,first_name,last_name");
                        request.setParameters(params);
                        request.executeAsync();
                    }

                    // id and name are required, and a missing one shows an error toast and stops;
                    // email is optional. When name is empty, it is rebuilt as first_name plus a
                    // space plus last_name. For example, with name "" and first_name "Ana" but no
                    // last_name, the getString call throws before the += assignment happens, so
                    // "Ana" is still submitted, together with an error toast.
                    private void handleProfile(JSONObject object, GraphResponse response) {
                        try {
                            // Dismissing first makes the progress dialog close on every outcome
                            // below, including the early returns.
                            appUtils.dismissDialog();

                            String id = null;
                            try {
                                id = object.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                appUtils.showToast(getString(R.string.something_went_wrong));
                                return;
                            }

                            String name = null;
                            try {
                                name = object.getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                appUtils.showToast(getString(R.string.something_went_wrong));
                                return;
                            }


                            // an account without an email (or with the email permission declined) logs in without it
                            String emailId = "";
                            try {
                                emailId = object.getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // name cannot be null here, since getString either returned a value or
                            // caused an early return.
                            if (name.length() <= 0) {
                                try {
                                    name = object.getString("first_name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    appUtils.showToast(getString(R.string.something_went_wrong));
                                    return;
                                }
                                try {
                                    name += " " + object.getString("last_name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    appUtils.showToast(getString(R.string.something_went_wrong));
                                }
                            }

                            // "2" marks a Facebook login; no image URL is sent for this provider.
                            submitUserData(id, name, emailId, "2", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            appUtils.showToast(getString(R.string.something_went_wrong));
                        }

                    }

                    @Override
                    public void onCancel() {


                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });
    }

    /**
     * Starts the Twitter flow by clicking the TwitterLoginButton in code; the session arrives in
     * the callback set in onCreate. The click is skipped once the activity is finishing or
     * destroyed.
     */
    private void triggerTwitterLogin() {
        if (!isFinishing() && !isDestroyed()) {
            try {
                twitterLoginButton.performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * A null email or a null photo URL becomes "", so the request map never holds a null for these
     * keys. "1" marks a Google login.
     */
    private void handleGoogleAccount(GoogleSignInAccount acct) {
        String email = "";
        if (acct.getEmail() != null)
            email = acct.getEmail();

        String photoPath = "";
        String name = acct.getDisplayName();
        acct.getDisplayName();

        Uri personPhoto = acct.getPhotoUrl();
        if (personPhoto != null)
            photoPath = personPhoto.toString();

        submitUserData(acct.getId(), name, email, "1", photoPath);
    }

    /**
     * Only RESULT_OK is parsed. Any other result code, or an ApiException from the sign-in task,
     * dismisses the progress dialog.
     */
    private void handleGoogleResult(ActivityResult result) {
        if (result != null && result.getResultCode() == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    handleGoogleAccount(account);
                } else {
                    appUtils.showToast(getString(R.string.something_went_wrong));
                }
            } catch (ApiException e) {
                appUtils.dismissDialog();
                appUtils.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            appUtils.dismissDialog();
        }
    }

    /**
     * Checks the network first, then the checkbox; an unticked box opens the policy dialog instead
     * of logging in. loginWithFacebook must run before performClick so the callback is registered.
     * Without a connection, a snackbar is anchored to the clicked view, or a toast is shown when
     * there is no view.
     */
    private void onFacebookClick(View view) {
        if (appUtils.isNetworkAvailable()) {
            if (privacyCheckBox.isChecked()) {
                loginWithFacebook();
                facebookLoginButton.performClick();
            } else {
                showPrivacyPolicy();
            }
        } else {
            if (view != null) {
                appUtils.showSnackbar(view, getString(R.string.no_internet));
            } else {
                appUtils.showToast(getString(R.string.no_internet));
            }
        }
    }

    /**
     * Follows the same network-then-checkbox order as the Facebook handler, but starts the Twitter
     * flow instead.
     */
    private void onTwitterClick(View view) {
        if (appUtils.isNetworkAvailable()) {
            if (privacyCheckBox.isChecked()) {
                triggerTwitterLogin();
            } else {
                showPrivacyPolicy();
            }
        } else {
            if (view != null) {
                appUtils.showSnackbar(view, getString(R.string.no_internet));
            } else {
                appUtils.showToast(getString(R.string.no_internet));
            }
        }
    }

    /**
     * Unlike the Facebook and Twitter handlers, this one does no network check before starting
     * Google sign-in.
     */
    private void onGoogleClick(View view) {
        if (privacyCheckBox.isChecked()) {
            startGoogleSignIn();
        } else {
            showPrivacyPolicy();
        }
    }

    /**
     * Only checks that the text is non-null; showPrivacyPolicy also requires it to be non-empty
     * before showing anything.
     */
    private void onTermsClick(View view) {
        String privacyText = appUtils.getPrivacyText();
        if (privacyText != null) {
            showPrivacyPolicy();
        }
    }

    /**
     * The ad size comes from AppUtils.getAdSize for this activity. A NullPointerException during
     * setup is logged, so the screen still opens without an ad.
     */
    private void loadBannerAd() {
        try {
            AdSize adSize = AppUtils.getAdSize(this);
            adView.setAdSize(adSize);
            adView.loadAd(AppUtils.buildAdRequest());
            adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom-styled policy dialog. Agree and Disagree set the host activity's checkbox, which
     * means the host must be a SalLoginActivity for the casts to work. Agreeing does not start a
     * login by itself; the user must tap a provider again.
     */
    public static class PrivacyPolicyDialog extends DialogFragment {

        TextView privacyText;
        TextView agreeButton;
        TextView disagreeButton;
        ImageView closeButton;

        private void onCloseClick(View view) {
            dismiss();
        }

        private void onDisagreeClick(View view) {
            ((SalLoginActivity) requireActivity()).privacyCheckBox.setChecked(false);
            dismiss();
        }

        private void onAgreeClick(View view) {
            ((SalLoginActivity) requireActivity()).privacyCheckBox.setChecked(true);
            dismiss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogStyle);
        }

        @NonNull
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.salfragment_login_privacy_policy, container, false);
            privacyText = view.findViewById(R.id.tv_privacy);
            disagreeButton = view.findViewById(R.id.tv_disagree);
            agreeButton = view.findViewById(R.id.tv_agree);
            closeButton = view.findViewById(R.id.iv_close);

            closeButton.setOnClickListener(this::onCloseClick);
            disagreeButton.setOnClickListener(this::onDisagreeClick);
            agreeButton.setOnClickListener(this::onAgreeClick);

            // When the static text is null or empty, the TextView keeps whatever text the layout
            // defines.
            String privacyPolicyText = privacyPolicyHtml;
            if (privacyPolicyText != null && !privacyPolicyText.isEmpty()) {

                Spanned spanned = null;
                // The two-argument fromHtml exists from API 24 (N) onward; older devices fall back
                // to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(privacyPolicyHtml, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(privacyPolicyHtml);
                }
                privacyText.setText(spanned);
            }
            return view;
        }

        /**
         * The dialog's window exists by onStart, so the full-screen size is applied here.
         * requireNonNull throws if the dialog has no window.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                Objects.requireNonNull(window).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Static so the nested dialog fragment can read it without a reference to the activity;
     * showPrivacyPolicy rewrites it before each display.
     */
    static String privacyPolicyHtml = null;

    /**
     * googleSignInClient is null if GoogleSignIn.getClient failed in onCreate; the catch then
     * absorbs the resulting exception, and nothing is launched.
     */
    public void startGoogleSignIn() {
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            googleSignInLauncher.launch(signInIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the static text from AppUtils and shows the dialog only when that text is
     * non-empty. show(ft, TAG) commits the transaction; any exception during the commit is logged,
     * and no dialog appears.
     */
    public void showPrivacyPolicy() {
        privacyPolicyHtml = appUtils.getPrivacyText();
        if (privacyPolicyHtml != null && !privacyPolicyHtml.isEmpty()) {

            String TAG = "txn_tag";
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PrivacyPolicyDialog newFragment = new PrivacyPolicyDialog();
                newFragment.show(ft, TAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the form map to the web API. The name is used both as full_name and as user_name,
     * fcm_code is always empty, and app_name comes from resources. The request is sent only when
     * AppUtils.appSignature is non-empty. Otherwise the signature is recomputed and an "invalid
     * request" toast is shown; the call is not retried, so the user must tap a provider again.
     */
    public void submitUserData(String socialId, String name, String email, String loginType, String image) {
        HashMap<String, String> map = new HashMap<>();

        map.put("social_id", socialId);
        map.put("full_name", name);
        map.put("user_name", name);
        map.put("email", email);
        map.put("type", loginType);
        map.put("image", image);
        map.put("fcm_code", "");
        map.put("app_name", (getString(R.string.app_name)));
        if (AppUtils.isNotEmptyString(AppUtils.appSignature)) {

            appUtils.webApi.GetUserData(AppUtils.appSignature, map).enqueue(new retrofit2.Callback<GetUserData>() {
                @Override
                public void onFailure(@NonNull retrofit2.Call<GetUserData> call, @NonNull Throwable t) {
                    appUtils.showToast(getString(R.string.something_went_wrong));
                }

                @Override
                public void onResponse(@NonNull retrofit2.Call<GetUserData> call, @NonNull Response<GetUserData> response) {
                    // Only successful HTTP replies are examined. A body response code of "1",
                    // compared ignoring case, means the login was accepted; any other code shows
                    // the server's message.
                    if (response.isSuccessful()) {
                        try {
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {

                                UserData userData = response.body().getUserData();

                                if (userData != null) {

                                    // Deletes every existing UserDetail row, so at most one
                                    // signed-in user is stored. A failed delete is logged and the
                                    // loop moves on to the next row.
                                    List<UserDetail> dbUserDetailsList = SugarRecord.listAll(UserDetail.class);
                                    if (dbUserDetailsList != null && dbUserDetailsList.size() > 0) {
                                        for (int i = 0; i < dbUserDetailsList.size(); i++) {
                                            try {
                                                dbUserDetailsList.get(i).delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    UserDetail userDetail = new UserDetail(userData.getUid(), userData.getSocialId(), userData.getStatus(),
                                            userData.getLoginType(), userData.getUserName(), userData.getFullName(), userData.getUserEmail(),
                                            userData.getUserToken(), userData.getUserImage(), userData.getCreatedDate(), userData.getUploads());

                                    try {
                                        // SugarRecord's save returns the row id; 0 is treated as a
                                        // failed save.
                                        long success = userDetail.save();
                                        if (success != 0) {

                                            // The callback runs before finish, while this activity
                                            // is still alive.
                                            if (loginCallback != null) {
                                                loginCallback.onLoginSuccess();
                                            }

                                            finish();

                                        } else {
                                            //failed to save
                                            appUtils.showToast(getString(R.string.something_went_wrong));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    appUtils.showToast(getString(R.string.something_went_wrong));
                                }
                            } else {
                                appUtils.showToast(response.body().getResponseMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // Recomputes the signature so that a later attempt can pass the check above.
            AppUtils.appSignature = appUtils.getAppSignature();
            appUtils.showToast(getString(R.string.invalid_request));
        }
    }

    /**
     * Facebook and Twitter results arrive through this method, while Google uses the launcher. On
     * RESULT_OK, the CallbackManager gets the first chance; if it does not consume the result, it
     * goes to the Twitter button. A cancelled result shows a toast, and every path other than
     * RESULT_OK dismisses the progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data))
                    return;
                try {
                    twitterLoginButton.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    appUtils.dismissDialog();
                }
            } else if (resultCode == RESULT_CANCELED) {
                appUtils.showToast(getString(R.string.message_login_cancelled));
                appUtils.dismissDialog();
            } else {
                appUtils.dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            appUtils.dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salactivity_login);

        appUtils = new AppUtils(this);
        appUtils.logModuleEvent("Login Activity");

        facebookLoginButton = findViewById(R.id.fb_login_button);
        facebookLoginLayout = findViewById(R.id.ll_login_facebook);
        twitterLoginButton = findViewById(R.id.twitter_login_button);
        twitterLoginLayout = findViewById(R.id.ll_login_twitter);
        googleLoginLayout = findViewById(R.id.ll_login_google);
        termsText = findViewById(R.id.tv_t_and_c);
        termsLayout = findViewById(R.id.ll_terms);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        bannerContainer = findViewById(R.id.banner_container);

        // The AdView is built in code, given its unit id from resources and added to the container
        // before loadBannerAd configures and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_google));
        bannerContainer.addView(adView);
        loadBannerAd();
        // The fixed offsets assume the privacy_policy string is exactly 14 characters long. The 5
        // characters of " and " put the second underline at indices 19 to 39, so
        // terms_and_conditions must be at least 20 characters, or setSpan throws.
        SpannableString spanString = new SpannableString(getString(R.string.privacy_policy) + " and " + getString(R.string.terms_and_conditions));
        int mid1 = 14;

        spanString.setSpan(new UnderlineSpan(), 0, mid1, 0);
        spanString.setSpan(new UnderlineSpan(), mid1 + 5, mid1 + 25, 0);
        termsText.setText(spanString);


        // Repeats the permissions that loginWithFacebook sets again before each login.
        facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));

        // DEFAULT_SIGN_IN plus requestEmail makes the returned account carry the user's email for
        // handleGoogleAccount. If getClient throws, the client stays null.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();

        try {

            googleSignInClient = GoogleSignIn.getClient(this, gso);

        } catch (Exception e) {
            e.printStackTrace();
        }

        /*Login with Facebook*/
        facebookLoginLayout.setOnClickListener(SalLoginActivity.this::onFacebookClick);

        /*Login with Twitter*/
        twitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The numeric Twitter user id is turned into a string. No email is available on
                // this path, so "" is sent with login type "3".
                String name = result.data.getUserName();
                long id = result.data.getUserId();
                submitUserData(id + "", name, "", "3", "");
            }

            @Override
            public void failure(TwitterException exception) {
            }
        });

        twitterLoginLayout.setOnClickListener(SalLoginActivity.this::onTwitterClick);
        /*Login with Google*/
        googleLoginLayout.setOnClickListener(SalLoginActivity.this::onGoogleClick);

        /*Terms and Conditions*/
        termsLayout.setOnClickListener(SalLoginActivity.this::onTermsClick);
    }

    /**
     * The ad is destroyed before super.onDestroy, and the progress dialog is dismissed after it;
     * the try block means a failure in either step is only logged.
     */
    @Override
    protected void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
            appUtils.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing the ad before super and resuming it after super ties ad activity to the time the
     * screen is in the foreground.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
