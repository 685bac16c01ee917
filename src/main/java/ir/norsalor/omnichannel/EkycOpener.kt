/*
 * Opens a URL only in the browser package com.android.chrome and returns whether an activity was
 * started.
 */
package ir.norsalor.omnichannel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class EkycOpener(private val context: Context) {

    /**
     * Scans the installed packages, so the result follows the platform's package-visibility rules;
     * a package that is found but disabled counts as absent.
     */
    private fun isChromeInstalled(): Boolean {
        val pm = context.packageManager
        val installed = pm.getInstalledPackages(PackageManager.GET_META_DATA)
        val chrome = installed.firstOrNull { it.packageName == "com.android.chrome" }
            ?: return false
        return chrome.applicationInfo?.enabled == true
    }

    fun openInChrome(url: String): Boolean {
        try {
            if (!isChromeInstalled()) return false

            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage("com.android.chrome")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // NEW_TASK allows starting from a non-Activity context; false is returned when no
            // activity handles the intent.
            context.startActivity(intent)
            return true
        } catch (_: ActivityNotFoundException) {
            return false
        }
    }
}
