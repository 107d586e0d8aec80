package com.callavex.women.salawar.photo.suit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.women.salawar.photo.suit.constants.AppConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = "AppUtils";

    private Context context;
    public Dialog loadingDialog;

    public AppUtils() {
    }

    public AppUtils(Context context) {
        this.context = context;
        String dir = getPicturesDirPath();
        AppConstants.ERASED_IMAGE_PATH = dir + AppConstants.erasedImageName + ".png";
        AppConstants.TEMP_IMAGE_PATH = dir + AppConstants.EDITED_FILE_NAME + ".png";
        AppConstants.IMAGE_PATH = dir + AppConstants.OUTPUT_FILE_NAME + ".png";
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a new modal progress dialog each call; dismissDialog() closes it. */
    public void showProgress(String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        loadingDialog = dialog;
        dialog.show();
    }

    /** Dismisses the progress dialog from any thread, firing its dismiss listener. */
    public void dismissDialog() {
        final Dialog dialog = loadingDialog;
        if (dialog == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void logModuleEvent(String name) {
        Log.i(TAG, "screen: " + name);
    }

    /** The private working folder for the pictures passed between screens; ends with '/'. */
    public String getPicturesDirPath() {
        File dir = new File(context.getFilesDir(), "work");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public Bitmap drawViewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
