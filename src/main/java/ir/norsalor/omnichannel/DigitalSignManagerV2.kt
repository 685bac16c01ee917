/*
 * Wraps the eID signing SDK around one Activity: it initializes the SDK with a license from
 * resources and a phone number, then checks that a registered, unexpired certificate matches that
 * number. It writes Base64 documents into the app's files directory as Doc_<id>.pdf and has the
 * SDK sign them into Doc_<id>_signed.pdf. Each public signing entry point runs the same order
 * (initializeSdk, isRegisteredSign, save, then sign) and reports through a callback that receives
 * the signed file's path or null. File names built from caller ids are checked by fileInside so
 * they stay within the files directory. A separate path opens an existing PDF in an external
 * viewer through a FileProvider URI.
 */
package ir.norsalor.omnichannel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Base64
import android.util.Log

import androidx.core.content.FileProvider

import co.faraz.sdk.utils.DigitalSignCertificate

import com.melvomex.eid.model.Config
import com.melvomex.eid.model.SignaturePosition
import com.melvomex.eid.model.User
import com.melvomex.eid.sdk.EidSDK
import com.melvomex.eid.sdk.OnFileResponse

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.cert.Certificate
import java.security.cert.X509Certificate

/**
 * Holds only the Activity, which serves as context for the SDK, file paths, FileProvider and
 * intents; all other state lives in the SDK and in files, apart from the mutable signature field.
 */
class DigitalSignManagerV2(private val activity: Activity) {
    /**
     * Builds the SDK config from the license string and the given phone number. Any exception is
     * printed and swallowed, so callers cannot see a failed init; the isRegisteredSign call that
     * follows in every entry point then decides whether signing goes on.
     */
    fun initializeSdk(mobile: String) {
        try {
            // Initialize the SDK
            val config = Config(getLicense(), phoneNumber = mobile)
            EidSDK.init(activity, config)
        } catch (e: Exception) {
            e.printStackTrace()
            print(e)
        }
    }

    @Throws(IOException::class)
    fun createCertificate(accessToken: String, refreshToken: String) {
        // A missing enrollment screen reaches the caller as an IOException; any other exception
        // from enrollment reaches it as it is.
        try {
            // Enroll a new certificate for signing
            EidSDK.eidEnrollWithoutIdentify(
                activity, MainActivity.ENROLL_REQUEST_CODE,
                refreshToken,
                accessToken
            )
        } catch (e: ActivityNotFoundException) {
            throw IOException("صفحه ثبت گواهی یافت نشد.", e)
        }
    }

    /**
     * Any exception from the SDK becomes null, which isRegisteredSign treats the same as having no
     * user.
     */
    private fun getUserInfo(): User? {
        return try {
            EidSDK.getUser()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns true only when the SDK user has a trace id and, for a non-null phoneNumber, also a
     * stored number of exactly 11 characters equal to it and a certificate flagged as not expired.
     */
    fun isRegisteredSign(phoneNumber: String?): Boolean {
        return try {
            val userInfo = getUserInfo()
            // With no number to compare, a non-empty trace id is enough; a null user gives a null
            // trace id and so false.
            if (phoneNumber == null) {
                return !userInfo?.traceId.isNullOrEmpty()
            }
            if (userInfo?.phoneNumber != null && userInfo.traceId != null) {
                // A null certificateIsExpired makes !! throw, and the outer catch turns that into
                // false. Example: a stored number of 10 characters fails the length test even when
                // it equals the argument.
                if (userInfo.phoneNumber?.length == 11 && userInfo.phoneNumber == phoneNumber && !userInfo.certificateIsExpired!!) {
                    Log.d(TAG, "isRegisteredSign: true$phoneNumber")
                    return true
                }
                return false
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns a few certificate fields under fixed keys, spelled as the map shows. A missing
     * certificate and any failure, including a certificate that is not X.509, both give null, so
     * callers cannot tell them apart.
     */
    fun getCertificateDetail(): Map<String, String?>? {
        return try {
            val certificate: Certificate? = EidSDK.getCertificate()
            if (certificate != null) {
                // The cast throws ClassCastException for other certificate types, and the catch
                // below returns null for it.
                val civilianCert = certificate as X509Certificate
                val certObj = DigitalSignCertificate(civilianCert)
                // find the fields you need and return them
                mapOf(
                    "sureName" to certObj.sureName,
                    "emailAddress" to certObj.emailAddress,
                    "latinSureName" to certObj.latinSureName,
                    "serialNumber" to certObj.serialNumber,
                    "startCertificateDate" to certObj.startCertificateDate,
                    "endCertificateDate" to certObj.endCertificateDate,
                    "algorithm" to certObj.algorithm,
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Opens a PDF file using an external PDF viewer by its file path
     * @param path The absolute path to the PDF file
     */
    @Throws(IOException::class)
    fun openPdf(path: String) {
        // An absent or zero-length file is rejected before any bytes are read.
        val pdfFile = File(path)
        if (!pdfFile.exists() || pdfFile.length() == 0L) {
            throw IOException("فایل PDF یافت نشد.")
        }

        openPdfWithViewer(pdfFile)
    }

    /**
     * Opens a PDF file using an external PDF viewer
     */
    @Throws(IOException::class)
    private fun openPdfWithViewer(pdfFile: File) {
        // Check if file is actually a PDF by checking the header
        val buffer = ByteArray(minOf(1024, pdfFile.length().toInt()))
        // Reads from the start of the file into a buffer of at most 1024 bytes, so short files get
        // a buffer of their own length.
        pdfFile.inputStream().use { it.read(buffer) }
        
        // Look for PDF signature in the first few bytes
        var isPdf = false
        // Searches for %PDF at any offset in those bytes, not only at the start; the bound size -
        // 3 keeps i + 3 inside the buffer. A 3-byte file gives the empty range 0 until 0, so it is
        // never taken as a PDF.
        for (i in 0 until buffer.size - 3) {
            if (buffer[i] == '%'.code.toByte() && 
                buffer[i + 1] == 'P'.code.toByte() && 
                buffer[i + 2] == 'D'.code.toByte() && 
                buffer[i + 3] == 'F'.code.toByte()) {
                isPdf = true
                break
            }
        }
        
        if (!isPdf) {
            throw IOException("فایل PDF نامعتبر است.")
        }

        // Use FileProvider to get a content URI
        val pdfUri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            pdfFile
        )

        // pdfUri comes from a provider whose authority is the package name plus .fileprovider;
        // getUriForFile throws IllegalArgumentException when no such provider covers the file's
        // folder.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(pdfUri, "application/pdf")
            // The read grant lets the chosen viewer open the content URI, and NEW_TASK starts the
            // viewer in its own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Add the ClipData entry and grant explicitly to target apps.
            clipData = ClipData.newRawUri("", pdfUri)
        }

        // Lists each activity that can handle the view intent, so every candidate package gets the
        // read grant before the chooser is shown.
        val resInfoList: List<ResolveInfo> = activity.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        // Pre-grant to all candidate PDF viewers
        for (resInfo in resInfoList) {
            activity.grantUriPermission(
                resInfo.activityInfo.packageName,
                pdfUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        // A chooser is shown even when only one viewer matches; with none, startActivity throws
        // ActivityNotFoundException, which reaches the caller of openPdf as it is.
        val chooser = Intent.createChooser(intent, "باز کردن PDF")
        activity.startActivity(chooser)
    }

    /**
     * Signs a contract sent as Base64: contractPath supplies the id and contractFile the content.
     * The callback gets null when the user is not registered, contractPath is empty or signing
     * fails. Only ActivityNotFoundException is caught here, so exceptions from saving, such as a
     * path with fewer than three segments, reach the caller.
     */
    fun signContractFile(
        mobile: String,
        contractPath: String,
        contractFile: String, callback: (String?) -> Unit
    ) {
        initializeSdk(mobile)
        val isRegistered = isRegisteredSign(mobile)
        if (!isRegistered) {
            callback(null)
            return
        }
        try {
            if (contractPath.isNotEmpty()) {
                saveContractFile(
                    file = contractFile,
                    contractPath = contractPath
                )
                signContractFileProcess(
                    contractPath = contractPath,
                    callback = callback
                )
            } else {
                callback(null)
            }
        } catch (e: ActivityNotFoundException) {
            callback(null)
        }
    }

    /**
     * Saves contract PDF file to app storage
     * Saves as "Doc_[contract_id].pdf" in app's internal storage
     * @param file Base64 encoded PDF content
     * @param contractPath Contract path string whose third "/"-separated segment is the contract ID
     */
    private fun saveContractFile(
        file: String?,
        contractPath: String,
    ) {
        Log.d(TAG, "saveContractFile1")
        // The activity's files directory is the folder that both the save step and the later sign
        // step resolve names against.
        val contextWrapper: ContextWrapper = ContextWrapper(activity)
        val path = contextWrapper.filesDir.path
        Log.d(TAG, "saveContractFile2"+path)

        // Extract contract ID from the third segment of the path
        val contractId =
            contractPath.split("/").toTypedArray()[2]

        Log.d(TAG, "saveContractFile3"+contractId)

        // Example: contractPath "/contracts/42" splits into ["", "contracts", "42"], so the id is
        // 42 and the file is Doc_42.pdf; signContractFileProcess repeats the same split to find
        // it.
        val fileName =
            "Doc_$contractId.pdf"

        Log.d(TAG, "saveContractFile4"+fileName)

        saveBase64StringToFile(file, path, fileName)

        Log.d(TAG, "saveContractFile12");
    }

    /**
     * Saves PDF file to app storage
     * Saves as "Doc_[id].pdf" in app's internal storage
     * @param file Base64 encoded PDF content
     * @param id Document/Request ID
     */
    private fun savePdfFile(file: String?, id: String) {
        Log.d(TAG, "savePdfFile1");
        val contextWrapper: ContextWrapper = ContextWrapper(activity)
        val path = contextWrapper.filesDir.path
        Log.d(TAG, "savePdfFile2"+path);

        // Create filename using the provided ID
        Log.d(TAG, "savePdfFile3"+id)
        // The id is used as given, so the name matches the one signPdfFileProcess builds from the
        // same id.
        val fileName: String = "Doc_$id.pdf"
        Log.d(TAG, "savePdfFile4"+fileName)

        saveBase64StringToFile(file, path, fileName)
        Log.d(TAG, "savePdfFile12");
    }

    /**
     * Decodes base64Str and writes the bytes to fileName inside path, replacing any existing file.
     * The name is checked with fileInside first, so a name that escapes path raises IOException
     * before anything is opened; failures other than those on close reach the caller.
     */
    private fun saveBase64StringToFile(base64Str: String?, path: String?, fileName: String) {
        var fileStream: FileOutputStream? = null
        var writer: BufferedOutputStream? = null
        try {
            val directory = File(path)
            if (!directory.exists() && directory.isDirectory) {
                directory.mkdirs()
            }

            val pdfFile = fileInside(path, fileName)
                ?: throw IOException("Invalid file name: $fileName")
            // The file is opened, and truncated if present, before decoding, so input that fails
            // to decode leaves an empty file, which openPdf rejects.
            fileStream = FileOutputStream(pdfFile)
            writer = BufferedOutputStream(fileStream)
            // Bad padding in the input makes decode throw IllegalArgumentException.
            val bytes: ByteArray = Base64.decode(base64Str, Base64.DEFAULT)
            writer.write(bytes)
        } finally {
            // Close failures are only logged
            if (writer != null) {
                try {
                    // Closing the buffered stream flushes it and closes fileStream too, so the
                    // second close has no further effect.
                    writer.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Resolves [fileName] against [base] and returns it only if it stays inside that folder.
     */
    @Throws(IOException::class)
    private fun fileInside(base: String?, fileName: String): File? {
        // Canonical paths resolve ".." and symbolic links, so the check compares real locations; a
        // null base falls back to the empty path, which resolves to the process's working
        // directory.
        val dir = File(base ?: "").canonicalFile
        val file = File(dir, fileName).canonicalFile
        // The trailing separator keeps a sibling such as files2 from passing as inside files, and
        // it is added only when missing, which covers the root directory. Example: base
        // /data/files with name ../x.pdf gives /data/x.pdf, which lacks the /data/files/ prefix,
        // so the result is null.
        val prefix = if (dir.path.endsWith(File.separator)) dir.path else dir.path + File.separator
        return if (file.path.startsWith(prefix)) file else null
    }

    private fun savePromissoryFile(file: String?, siteId: String) {
        Log.d(TAG, "savePromissoryFile1");
        val contextWrapper: ContextWrapper = ContextWrapper(activity)
        val path = contextWrapper.filesDir.path
        // siteId is used unchecked, so an empty id gives Doc_.pdf; signPromissoryFile must get the
        // same id to find the file.
        val fileName: String = "Doc_$siteId.pdf"
        saveBase64StringToFile(file, path, fileName)
        Log.d(TAG, "savePromissoryFile2");
    }

    /**
     * Signs Doc_<id>.pdf into Doc_<id>_signed.pdf, where id is the third "/"-separated segment of
     * contractPath. The callback receives the output path from onSuccess, or null from onError,
     * from a failed name check or from any exception thrown while setting up.
     */
    private fun signContractFileProcess(
        contractPath: String,
        callback: (String?) -> Unit
    ) {
        try {
            val contractId = contractPath.split("/").toTypedArray().get(2)
            val contextWrapper = ContextWrapper(activity)
            val path = contextWrapper.filesDir.path
            val inputPathWithName = "$path/Doc_$contractId.pdf"
            val outputPathWithName = "$path/Doc_${contractId}_signed.pdf"
            // Both names are checked because either one could leave the files directory.
            if (fileInside(path, "Doc_$contractId.pdf") == null ||
                fileInside(path, "Doc_${contractId}_signed.pdf") == null
            ) {
                callback(null)
                return
            }
            // The outcome comes through the OnFileResponse object rather than as a return value,
            // so the callback is invoked from there.
            EidSDK.eidSignPdf(
                File(inputPathWithName),
                File(outputPathWithName),
                activity,
                true,
                object : OnFileResponse {
                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "signContractFileProcess7: Error ${throwable.message}")
                        callback(null)
                    }

                    override fun onSuccess() {
                        callback(outputPathWithName)
                    }
                },
            )
        } catch (e: Exception) {
            Log.e(TAG, "signContractFileProcess error", e)
            callback(null)
        }
    }

    /**
     * Signs PDF file and returns signed file path
     * @param id Document/Request ID
     * @param callback Callback with signed file path (null on error)
     */
    private fun signPdfFileProcess(
        id: String,
        callback: (String?) -> Unit
    ) {
        // Same flow as signContractFileProcess, except that the id goes into the file names
        // directly instead of being taken from a path.
        try {
            val contextWrapper = ContextWrapper(activity)
            val path = contextWrapper.filesDir.path
            val inputPathWithName = "$path/Doc_$id.pdf"
            val outputPathWithName = "$path/Doc_${id}_signed.pdf"
            if (fileInside(path, "Doc_$id.pdf") == null ||
                fileInside(path, "Doc_${id}_signed.pdf") == null
            ) {
                callback(null)
                return
            }
            EidSDK.eidSignPdf(
                File(inputPathWithName),
                File(outputPathWithName),
                activity,
                true,
                object : OnFileResponse {
                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "onError: ${throwable.message}")
                        callback(null)
                    }

                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: $outputPathWithName")
                        callback(outputPathWithName)
                    }
                },
            )
        } catch (e: Exception) {
            Log.e(TAG, "signPdfFileProcess error", e)
            callback(null)
        }
    }

    /**
     * Signs PDF file with visual signature
     * @param fileId File ID used in the file name
     * @param callback Callback with signed file path (null on error)
     */
    fun signPromissoryFile(
        fileId: String,
        callback: (String?) -> Unit
    ) {
        // Unlike the other sign steps there is no try here, so exceptions from the name check or
        // the SDK call reach the caller; startPromissoryProcess catches only
        // ActivityNotFoundException.
        val contextWrapper = ContextWrapper(activity)
        val path = contextWrapper.filesDir.path
        val inputPathWithName = "$path/Doc_$fileId.pdf"
        val outputPathWithName = "$path/Doc_${fileId}_signed.pdf"
        if (fileInside(path, "Doc_$fileId.pdf") == null ||
            fileInside(path, "Doc_${fileId}_signed.pdf") == null
        ) {
            callback(null)
            return
        }
        // Signs with a visible signature placed by the fixed SignaturePosition below, whose values
        // the SDK interprets.
        EidSDK.eidSignWithVisualPdf(
            File(inputPathWithName),
            File(
                outputPathWithName,
            ),
            SignaturePosition(500f, 450f, 50f, 50f, 0),
            activity,
            true,
            object : OnFileResponse {
                override fun onError(throwable: Throwable) {
                    callback(null)
                }

                override fun onSuccess() {
                    callback(outputPathWithName)
                }
            },
        )
    }

    /**
     * Base64 image data that saveSignatureFile writes out; callers set it, and it keeps its value
     * until replaced.
     */
    var signature: String = ""

    /**
     * Signs a Base64 document under requestId: it is saved as Doc_<requestId>.pdf and signed into
     * Doc_<requestId>_signed.pdf. The callback gets null when the user is not registered,
     * requestId is empty or signing fails.
     */
    fun signPdfDocument(
        mobile: String,
        requestId: String,
        document: String,
        callback: (String?) -> Unit
    ) {
        initializeSdk(mobile)
        val isRegistered = isRegisteredSign(mobile)
        if (!isRegistered) {
            callback(null)
            return
        }
        try {
            if (requestId.isNotEmpty()) {
                savePdfFile(file = document, id = requestId)
                signPdfFileProcess(requestId, callback)
            } else {
                callback(null)
            }
        } catch (e: ActivityNotFoundException) {
            callback(null)
        }
    }

    /**
     * Writes the current signature field as gss_eid_signature.png in the files directory, with the
     * same decoding and name check as the PDFs.
     */
    fun saveSignatureFile() {
        val contextWrapper: ContextWrapper = ContextWrapper(activity)
        val path = contextWrapper.filesDir.path.toString()
        val fileName: String = "gss_eid_signature.png"

        saveBase64StringToFile(signature, path, fileName)
    }

    /**
     * Signs a promissory document with a visible signature, in the same order as the other entry
     * points; unlike them, fileId is not checked for emptiness.
     */
    fun startPromissoryProcess(mobile: String, fileId: String, base64file: String, callback: (String?)->Unit) {
        initializeSdk(mobile)
        val isRegistered = isRegisteredSign(mobile)
        if (!isRegistered) {
            callback(null)
            return
        }
        try {
            savePromissoryFile(file = base64file, siteId = fileId)
            signPromissoryFile(fileId, callback)
        } catch (e: ActivityNotFoundException) {
            callback(null)
        }
    }

    /**
     * The license is read from the digital_sign_license string resource on each initializeSdk
     * call.
     */
    private fun getLicense(): String {
        return activity.applicationContext.getString(R.string.digital_sign_license)
    }

    companion object{
        private const val TAG = "ContentValues"
    }
}
