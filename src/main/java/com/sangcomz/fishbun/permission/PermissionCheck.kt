/*
 * Checks whether camera or storage permissions are granted and, when some are missing, asks the
 * Activity to request them, returning false meanwhile. Both public checks funnel into
 * checkPermission, which works only when the context is an Activity. The user's answer arrives
 * later through that Activity's permission-result callback, matched by requestCode.
 */
package com.sangcomz.fishbun.permission

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.sangcomz.fishbun.R

/**
 * Helper class for requesting permissions.
 */
class PermissionCheck(private val context: Context) {

    /**
     * Keeps only permissions not yet granted. If READ is granted and WRITE is not, only WRITE is
     * requested and false is returned. With none missing it returns true without prompting. A
     * non-Activity context returns false and requests nothing.
     */
    private fun checkPermission(permissions: List<String>, requestCode: Int): Boolean {
        if (context !is Activity) {
            return false
        }
        val missingPermissions = permissions
            .map { permission -> permission to ContextCompat.checkSelfPermission(context, permission) }
            .filterNot { (_, status) -> status == PackageManager.PERMISSION_GRANTED }
            .map { (permission, _) -> permission }
            .toTypedArray()
        return if (missingPermissions.isEmpty()) {
            true
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(context, missingPermissions.first())
            ActivityCompat.requestPermissions(context, missingPermissions, requestCode)
            false
        }
    }

    /**
     * @param requestCode A request code
     * @return True if the camera permission is declared and already granted, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun checkCameraPermission(requestCode: Int): Boolean {
        // A camera request is made only when the app's manifest declares CAMERA; otherwise, or
        // when package lookup fails, the result is false and no prompt appears.
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            return if (packageInfo.requestedPermissions?.contains(Manifest.permission.CAMERA) == true) {
                val permissions = listOf(Manifest.permission.CAMERA)
                checkPermission(permissions, requestCode)
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns true only when both storage permissions are already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun checkStoragePermission(requestCode: Int): Boolean {
        val permissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return checkPermission(permissions, requestCode)
    }

    /**
     * Shows the library's permission-needed message as a short toast.
     */
    fun showPermissionDeniedMessage() {
        Toast.makeText(context, R.string.msg_permission, Toast.LENGTH_SHORT).show()
    }
}
