/*
 * Shows the chosen picture and posts it in two server calls. uploadPost sends the file with the
 * user's id; on response code "1", addPost sends the post fields along with the image name the
 * server returned in ResponseMsg. Both calls carry AppUtils.appSignature under one progress
 * dialog. On final success the static PostListener is told, and when the screen was opened with
 * from set to "folder" it opens SalPostActivity before finishing.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.interfaces.PostListener;
import com.callavex.women.salawar.photo.suit.salmodels.ResponseCodeModel;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import saldbmodel.UserDetail;

/** Posts a saved creation (extra "filePath") with a description to the community feed. */
public class SalUploadActivity extends AppCompatActivity {

    /**
     * Static so the feed can register before this screen starts. The last listener set is kept,
     * and it stays null if none was set.
     */
    private static PostListener uploadListener;

    private AppUtils appUtils;
    private String filePath;
    private String from;
    private EditText descriptionText;

    public static void setUploadListener(PostListener listener) {
        uploadListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salactivity_upload);
        appUtils = new AppUtils(this);
        appUtils.logModuleEvent("Upload Activity");
        // decodeFile returns null for a missing or undecodable file, which only leaves the
        // ImageView empty. The same path is later sent as the upload body.
        filePath = getIntent().getStringExtra("filePath");
        from = getIntent().getStringExtra("from");

        ImageView imageView = findViewById(R.id.iv_post_image);
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        descriptionText = findViewById(R.id.et_description);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_upload).setOnClickListener(v -> uploadPost());
    }

    /*Sends the picture, then the post that names it*/
    private void uploadPost() {
        final UserDetail userDetail = appUtils.getUserDetail();
        // No saved user means nobody has signed in, so the login screen opens and nothing is sent.
        if (userDetail == null) {
            appUtils.showToast(getString(R.string.please_login_first));
            startActivity(new Intent(this, SalLoginActivity.class));
            return;
        }
        if (!appUtils.isNetworkAvailable()) {
            appUtils.showToast(getString(R.string.no_internet));
            return;
        }
        // With no signature, one is computed and stored for the next attempt, but this tap only
        // shows an error, and the user must tap upload again.
        if (!AppUtils.isNotEmptyString(AppUtils.appSignature)) {
            AppUtils.appSignature = appUtils.getAppSignature();
            appUtils.showToast(getString(R.string.invalid_request));
            return;
        }
        // This dialog is closed only by failed or by the success branch of addPost, so every end
        // of the two-call chain reaches one of them.
        appUtils.showProgress(getString(R.string.please_wait));
        File file = new File(filePath);
        // The file goes in the form field "file" under its own name and is labelled image/png
        // whatever its real format.
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), userDetail.uid);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/png"), file));
        appUtils.webApi.uploadPost(AppUtils.appSignature, id, part).enqueue(new Callback<ResponseCodeModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull Response<ResponseCodeModel> response) {
                ResponseCodeModel body = response.body();
                // Success is read from the body. An HTTP error or an unparsable answer gives a
                // null body here and counts as a failure.
                if (body != null && "1".equals(body.getResponseCode())) {
                    // The upload answer's ResponseMsg is taken as the stored image name the new
                    // post must point to.
                    addPost(userDetail, body.getResponseMsg());
                } else {
                    failed(body);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                failed(null);
            }
        });
    }

    private void addPost(UserDetail userDetail, String imageName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", userDetail.uid);
        data.put("social_id", userDetail.social_id);
        data.put("post_image", imageName);
        // The description is trimmed but not checked, so it may be empty.
        data.put("post_description", descriptionText.getText().toString().trim());
        data.put("app_name", getString(R.string.app_name));
        data.put("image_app_url", AppUtils.getConfigValue("app_link"));
        appUtils.webApi.AddPost(AppUtils.appSignature, data).enqueue(new Callback<ResponseCodeModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCodeModel> call, @NonNull Response<ResponseCodeModel> response) {
                ResponseCodeModel body = response.body();
                if (body != null && "1".equals(body.getResponseCode())) {
                    appUtils.dismissDialog();
                    appUtils.showToast(getString(R.string.upload_done));
                    if (uploadListener != null) {
                        // Called before finish so the feed rebuilds its tabs with the new post.
                        uploadListener.setupTabsAfterUpload();
                    }
                    // Only when the starting intent had from equal to "folder", ignoring case,
                    // does SalPostActivity open with isUploaded set. Otherwise the user returns to
                    // whatever started this screen.
                    if ("folder".equalsIgnoreCase(from)) {
                        Intent intent = new Intent(SalUploadActivity.this, SalPostActivity.class);
                        intent.putExtra("from", "folder");
                        intent.putExtra("isUploaded", true);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    failed(body);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCodeModel> call, @NonNull Throwable t) {
                failed(null);
            }
        });
    }

    /**
     * The dialog closes first. The server's message is shown when present, else a generic error,
     * and the screen stays open so the user can try again.
     */
    private void failed(ResponseCodeModel body) {
        appUtils.dismissDialog();
        appUtils.showToast(body != null && body.getResponseMsg() != null ? body.getResponseMsg() : getString(R.string.something_went_wrong));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing if the screen goes away while a call is pending.
        appUtils.dismissDialog();
    }
}
