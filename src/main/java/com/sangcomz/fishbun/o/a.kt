package com.sangcomz.fishbun.o

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.sangcomz.fishbun.k

/**
 * Helper class for requesting permissions.
 */
class a(private val context: Context) {

    private fun b(permissions: List<String>, requestCode: Int): Boolean {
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
    fun a(requestCode: Int): Boolean {
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            return if (packageInfo.requestedPermissions?.contains(Manifest.permission.CAMERA) == true) {
                val permissions = listOf(Manifest.permission.CAMERA)
                b(permissions, requestCode)
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun c(requestCode: Int): Boolean {
        val permissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return b(permissions, requestCode)
    }

    fun d() {
        Toast.makeText(context, k.i, Toast.LENGTH_SHORT).show()
    }
}
