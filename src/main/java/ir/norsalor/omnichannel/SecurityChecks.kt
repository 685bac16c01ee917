/*
 * Decides whether the app, its APK or the device looks tampered with, rooted or hooked, using file
 * probes, package lookups, system properties, /proc mount tables, su subprocesses, stack frames
 * and an optional native library (NativeSecurityChecks), with a Kotlin fallback where one exists.
 * Each private probe returns true on the first hit. The public methods OR probes together with
 * short-circuit evaluation, so the first true result stops the rest. Failures inside probes
 * (missing files, exceptions, absent native code) count as "not detected". The heavy check can
 * block for seconds on su subprocesses, while the lightweight check does no process spawning.
 */
package ir.norsalor.omnichannel

import android.content.Context
import android.os.Build
import android.content.pm.PackageManager
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

class SecurityChecks(private val context: Context) {

    fun checkRuntimePatching(): Boolean = isRuntimeCompromisedLightweight()
    fun crcTest(): Boolean {
        // The expected CRCs come from string resources. If either one is not a parseable Long, for
        // example empty text, the check reports no tampering.
        val dexCrc = context.getString(R.string.dex_crc).toLongOrNull() ?: return false
        val manifestCrc = context.getString(R.string.manifest_crc).toLongOrNull() ?: return false
        // Only both values being zero skips the check; a single zero value is still compared.
        if (dexCrc == 0L && manifestCrc == 0L) return false

        return try {
            // packageCodePath is the installed APK. Reading it as a zip exposes each entry's
            // stored CRC-32 without inflating it.
            ZipFile(context.packageCodePath).use { zipFile ->
                val dexEntry = zipFile.getEntry("classes.dex") ?: return false
                val manifestEntry = zipFile.getEntry("AndroidManifest.xml") ?: return false
                // True means a mismatch. For example, if the stored dex CRC is 123 and the entry
                // reports 456, the result is true even when the manifest matches.
                dexEntry.crc != dexCrc || manifestEntry.crc != manifestCrc
            }
        } catch (_: Exception) {
            false
        }
    }

    fun isDeviceRooted(): Boolean =
        checkSuBinaryPaths() ||
                checkRootManagementPackages() ||
                checkBuildTags() ||
                checkDangerousSystemProperties() ||
                checkSuExecutesAsRoot() ||
                checkMagiskIndicators() ||
                checkMountNamespaceTampering() ||
                checkBusybox() ||
                checkNativeRootSignals()

    fun appIsPlugin(): Boolean {
        // dataDir may be absent, in which case the empty string below is used.
        val info = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo
        // Tracing "/data/data/com.host/files/app" gives ["", "data", "data", "com.host", "files",
        // "app"]. The last segment is dropped, "com.host" contains a dot, and the result is true.
        // With a null dataDir the list is [""], which becomes empty, so the result is false.
        val path = (info?.dataDir ?: "").split("/").toMutableList()
        if (path.isNotEmpty()) path.removeAt(path.lastIndex)
        return path.any { it.contains(".") }
    }

    /**
     * Every step short-circuits. It runs the CRC check first, then the path check, then the root
     * probes (including su execs that can take up to about 2.5 s), then the lightweight runtime
     * checks.
     */
    fun isHeavyIntegrityCompromised(): Boolean =
        crcTest() ||
                appIsPlugin() ||
                isDeviceRooted() ||
                checkRuntimePatching()

    fun isRuntimeIntegrityCompromised(): Boolean = isRuntimeCompromisedLightweight() || crcTest()

    /**
     * Native signals come first, then package lookups, then a stack walk. None of these spawn a
     * process, so this is the method the watchdog repeats.
     */
    fun isRuntimeCompromisedLightweight(): Boolean =
        checkNativeLightweightSignals() ||
                checkDestructiveAppsInstalled() ||
                checkStackTrace()


    // Whether hooking frameworks such as Xposed or LSPosed are installed
    private fun checkDestructiveAppsInstalled(): Boolean {
        val pm = context.packageManager
        for (pkg in DESTRUCTIVE_PACKAGES) {
            if (isPackageInstalled(pm, pkg)) return true
        }
        return false
    }

    private fun isPackageInstalled(pm: PackageManager, packageName: String): Boolean {
        return try {
            // On API 33 and above, the int-flags overload is deprecated in favour of
            // PackageInfoFlags. Both branches only test for existence.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, 0)
            }
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    // Whether super user command paths exists
    private fun checkSuBinaryPaths(): Boolean {
        for (path in SU_PATHS) {
            if (File(path).exists()) return true
        }
        return false
    }

    // Whether a root management app is installed
    private fun checkRootManagementPackages(): Boolean {
        val pm = context.packageManager
        for (pkg in ROOT_PACKAGES) {
            if (isPackageInstalled(pm, pkg)) return true
        }
        return false
    }

    // Whether the Android build is signed with test or dev keys
    private fun checkBuildTags(): Boolean {
        // Build.TAGS can be null, so it falls back to empty text, which matches neither tag.
        val tags = Build.TAGS ?: ""
        return tags.contains("test-keys") || tags.contains("dev-keys")
    }

    // Check system properties like ro.debuggable & ro.secure
    private fun checkDangerousSystemProperties(): Boolean {
        // If the native call returns false, that result is final. The Kotlin fallback runs only
        // when the library is not loaded or the call throws.
        if (NativeSecurityChecks.isLoaded()) {
            return try {
                NativeSecurityChecks.nativeDangerousSystemProperties()
            } catch (_: Exception) {
                checkDangerousSystemPropertiesJavaFallback()
            }
        }
        return checkDangerousSystemPropertiesJavaFallback()
    }

    private fun checkDangerousSystemPropertiesJavaFallback(): Boolean {
        // ro.debuggable=1 or ro.secure=0 counts as a hit. A missing property (null) matches
        // neither.
        if (getSystemProperty("ro.debuggable") == "1") return true
        if (getSystemProperty("ro.secure") == "0") return true
        return false
    }

    private fun checkSuExecutesAsRoot(): Boolean {
        // The bare "su" entry relies on PATH lookup, and the rest use absolute paths. Each command
        // can cost up to SU_TIMEOUT_MS.
        for (cmd in SU_ID_COMMANDS) {
            if (suIdCommandIndicatesRoot(cmd)) return true
        }
        return false
    }

    // Whether the super user id command succeeds and reports root
    private fun suIdCommandIndicatesRoot(command: Array<String>): Boolean {
        val process = try {
            // If the binary is missing, exec throws, which is treated as no root.
            Runtime.getRuntime().exec(command)
        } catch (_: Exception) {
            return false
        }
        return try {
            // A command that is still running after the timeout is killed and counted as no root.
            // This keeps a prompt or hang from blocking the caller indefinitely.
            if (!process.waitFor(SU_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly()
                return false
            }

            // A non-zero exit, for example a denied su request, ends the check before any output
            // is read.
            if (process.exitValue() != ProcessExitCodes.SUCCESS) return false
            val output = BufferedReader(InputStreamReader(process.inputStream)).use { it.readText() }
            // The output of id is accepted if it shows uid 0 or the root name.
            output.contains("uid=0") || output.contains("(root)")
        } catch (_: Exception) {
            false
        } finally {
            // This runs on every path, including the early returns inside the try block, so a
            // process is never left behind.
            process.destroy()
        }
    }

    private fun checkMagiskIndicators(): Boolean {
        // Existence of any listed path is enough. Only if none exist are the mount tables scanned.
        for (path in MAGISK_PATHS) {
            if (File(path).exists()) return true
        }
        return readFileContains("/proc/self/mounts", "magisk") ||
                readFileContains("/proc/mounts", "magisk") ||
                readFileContains("/proc/self/mountinfo", "magisk") ||
                readFileContains("/proc/self/mountinfo", "zygisk") ||
                readFileContains("/proc/self/mountinfo", "shamiko")
    }

    private fun checkMountNamespaceTampering(): Boolean {
        // Unlike the property check, a native false result still falls through to the Kotlin scan.
        // Native code can add detections but cannot suppress them.
        if (NativeSecurityChecks.isLoaded()) {
            try {
                if (NativeSecurityChecks.nativeMountNamespaceSuspicious()) {
                    return true
                }
            } catch (_: Exception) {
                // fall through to the Kotlin implementation
            }
        }
        return checkMountNamespaceTamperingKotlin()
    }

    private fun checkMountNamespaceTamperingKotlin(): Boolean {
        val mountInfo = readFileOrEmpty("/proc/self/mountinfo")
        val mounts = readFileOrEmpty("/proc/self/mounts")
        val globalMounts = readFileOrEmpty("/proc/mounts")
        // The first pass flags any tamper needle seen in this process's own mount views.
        for (needle in MOUNT_TAMPER_NEEDLES) {
            if (mountInfo.contains(needle, ignoreCase = true) ||
                mounts.contains(needle, ignoreCase = true)
            ) {
                return true
            }
        }
        // The second pass flags a name that appears in /proc/mounts but is missing from both of
        // this process's own mount views. For example, "zygisk" present globally but absent
        // locally returns true.
        for (needle in MOUNT_HIDE_NEEDLES) {
            if (globalMounts.contains(needle, ignoreCase = true) &&
                !mounts.contains(needle, ignoreCase = true) &&
                !mountInfo.contains(needle, ignoreCase = true)
            ) {
                return true
            }
        }
        return false
    }

    // Whether busybox binaries are available
    private fun checkBusybox(): Boolean {
        for (path in BUSYBOX_PATHS) {
            if (File(path).exists()) return true
        }
        return false
    }

    private fun checkNativeRootSignals(): Boolean {
        // There is no Kotlin fallback here. Without the native library, this probe never fires.
        if (!NativeSecurityChecks.isLoaded()) return false

        return try {
            NativeSecurityChecks.nativeMapsSuspicious()
        } catch (_: Exception) {
            false
        }
    }

    private fun checkNativeLightweightSignals(): Boolean {
        if (!NativeSecurityChecks.isLoaded()) return false

        return try {
            NativeSecurityChecks.nativeLightweightRuntimeCompromised()
        } catch (_: Exception) {
            false
        }
    }

    // Whether the call stack shows Substrate or Xposed hooks
    private fun checkStackTrace(): Boolean {
        // A fresh exception captures the current thread's call stack, including any frames that
        // hooking code inserted above this method.
        val zygoteStackTrace = Exception().stackTrace
        var zygoteCount = 0

        for (element in zygoteStackTrace) {
            // The pre-increment runs only when the class matches. The first ZygoteInit frame sets
            // the count to 1, and a second one reaches 2 and returns true.
            if (ZYGOTE_CLASS == element.className && ++zygoteCount == 2) {
                return true
            }

            if (SUBSTRATE_CLASS == element.className && INVOKED_METHOD == element.methodName) {
                return true
            }

            if (XPOSED_CLASS == element.className && XPOSED_MAIN_METHOD == element.methodName) {
                return true
            }

            if (XPOSED_HANDLE_HOOKED_METHOD == element.methodName &&
                XPOSED_CLASS == element.className
            ) {
                return true
            }
        }

        return false
    }

    private fun readFileContains(path: String, needle: String): Boolean {
        return try {
            // useLines streams the file line by line and closes it after the lambda. The
            // comparison ignores case.
            File(path).useLines { lines ->
                lines.any { it.contains(needle, ignoreCase = true) }
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * An unreadable file yields empty text, so every later contains() on it is false.
     */
    private fun readFileOrEmpty(path: String): String = try {
        File(path).readText()
    } catch (_: Exception) {
        ""
    }

    private fun getSystemProperty(key: String): String? {
        // The native lookup is tried first. A null result, which also covers the case where it
        // cannot answer, triggers the reflection path.
        return NativeSecurityChecks.getSystemProperty(key) ?: systemPropertyReflection(key)
    }

    private fun systemPropertyReflection(key: String): String? {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            // The hidden SystemProperties.get(String) is static, so it is invoked with a null
            // receiver. Any reflection failure gives null.
            get.invoke(null, key) as? String
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private const val ZYGOTE_CLASS = "com.android.internal.os.ZygoteInit"
        private const val SUBSTRATE_CLASS = "com.saurik.substrate.MS\$2"
        private const val XPOSED_CLASS = "de.robv.android.xposed.XposedBridge"
        private const val INVOKED_METHOD = "invoked"
        private const val XPOSED_MAIN_METHOD = "main"
        private const val XPOSED_HANDLE_HOOKED_METHOD = "handleHookedMethod"

        /**
         * This timeout applies to each su command, so five commands can wait up to 2.5 s in total.
         */
        private const val SU_TIMEOUT_MS = 500L

        private object ProcessExitCodes {
            const val SUCCESS = 0
        }

        private val SU_ID_COMMANDS = arrayOf(
            arrayOf("su", "-c", "id"),
            arrayOf("/system/xbin/su", "-c", "id"),
            arrayOf("/system/bin/su", "-c", "id"),
            arrayOf("/sbin/su", "-c", "id"),
            arrayOf("/su/bin/su", "-c", "id")
        )

        private val MOUNT_TAMPER_NEEDLES = arrayOf(
            "magisk",
            "zygisk",
            "shamiko",
            "libriru",
            "/data/adb/magisk",
            "/data/adb/modules"
        )

        private val MOUNT_HIDE_NEEDLES = arrayOf(
            "magisk",
            "zygisk",
            "shamiko"
        )

        private val SU_PATHS = arrayOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/su",
            "/system/bin/.ext/su",
            "/system/usr/we-need-root/su",
            "/system/xbin/mu",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/su/bin/su",
            "/su/bin/sus",
            "/cache/su",
            "/dev/su"
        )

        private val MAGISK_PATHS = arrayOf(
            "/sbin/.magisk",
            "/cache/.magisk",
            "/data/adb/magisk",
            "/data/adb/magisk.db",
            "/data/adb/modules",
            "/dev/.magisk.unblock"
        )

        private val BUSYBOX_PATHS = arrayOf(
            "/system/xbin/busybox",
            "/system/bin/busybox",
            "/sbin/busybox",
            "/data/local/xbin/busybox",
            "/data/local/bin/busybox"
        )

        private val DESTRUCTIVE_PACKAGES = arrayOf(
            "de.robv.android.xposed.installer",
            "de.robv.android.xposed.XposedBridge",
            "org.lsposed.manager",
            "com.saurik.substrate",
            "com.devadvance.rootcloak2", // RootCloak
            "com.android.SSLTrustKiller", // SSL bypass frameworks
            "asvid.github.io.fridaapp", // Frida Agent
            "com.mwr.dz",
            "com.withsecure.dz",
            "com.introspy.core",
            "com.introspy.config",// Introspy
            "me.weishu.kernelsu"
        )

        // Root Management packages
        private val ROOT_PACKAGES = arrayOf(
            "com.topjohnwu.magisk",
            "com.koushikdutta.superuser",
            "eu.chainfire.supersu",
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot",
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate"
        )
    }

}
