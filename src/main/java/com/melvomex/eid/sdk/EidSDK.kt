/*
 * Keeps one e-ID signing identity and signs PDF files with it. init stores the application context
 * and Config, and eidEnrollWithoutIdentify opens the enrolment screen with the two tokens;
 * SignCsrViewModel then calls save, which writes the key, certificate, trace id and phone number
 * into one private preferences file. getUser and getCertificate read that file back. Both signing
 * entry points go through sign, which loads the key and certificate, adds a PDFBox signature that
 * is visible when a position is given, and answers the listener on the main thread. init must run
 * before any other call.
 */
package com.melvomex.eid.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import com.melvomex.eid.model.Config
import com.melvomex.eid.model.SignaturePosition
import com.melvomex.eid.model.User
import com.melvomex.eid.ui.EidEnrollActivity
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties
import com.tom_roush.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import java.io.File
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Calendar
import java.util.Date
import kotlin.concurrent.thread

/**
 * The e-ID SDK: enrolment opens [EidEnrollActivity]; the key, certificate and user it yields are
 * kept in the app's private preferences and sign PDFs with a detached PKCS#7 signature.
 */
object EidSDK {
    /**
     * Intent extra keys for the two tokens; SignCsrViewModel reads its tokens from its
     * SavedStateHandle under these same keys.
     */
    const val ACCESS_TOKEN = "accessToken"
    const val REFRESH_TOKEN = "refreshToken"

    /**
     * Null until init; save then stores a null phone number.
     */
    private var config: Config? = null
    /**
     * Only init sets this, and prefs() defaults to it, so getUser, getCertificate or a signing
     * call made before init throws.
     */
    private lateinit var context: Context

    fun init(activity: Activity, config: Config) {
        // The application context outlives the activity, so the activity is not kept alive by this
        // object.
        context = activity.applicationContext
        this.config = config
    }

    fun eidEnrollWithoutIdentify(activity: Activity, requestCode: Int, refreshToken: String, accessToken: String) {
        val intent = Intent(activity, EidEnrollActivity::class.java)
            .putExtra(ACCESS_TOKEN, accessToken).putExtra(REFRESH_TOKEN, refreshToken)
        // The enrolment result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    private fun prefs(c: Context = context) = c.getSharedPreferences("gss_eid", Context.MODE_PRIVATE)

    /** Keeps what an enrolment yields, with the phone number of the current [Config]. */
    internal fun save(c: Context, key: PrivateKey, certificate: X509Certificate, traceId: String) {
        // commit writes synchronously, so the identity is stored before save returns. Keys and
        // certificates go in as single-line Base64 and are read back with Base64.DEFAULT, which
        // also accepts that form.
        prefs(c).edit().putString("key", Base64.encodeToString(key.encoded, Base64.NO_WRAP))
            .putString("certificate", Base64.encodeToString(certificate.encoded, Base64.NO_WRAP))
            .putString("traceId", traceId).putString("phoneNumber", config?.phoneNumber).commit()
    }

    fun getUser(): User? {
        // No trace id means no enrolment, so there is no user.
        val traceId = prefs().getString("traceId", null) ?: return null
        // certificateIsExpired is true once the certificate's notAfter has passed, false before
        // it, and null when no certificate is stored.
        return User(traceId, prefs().getString("phoneNumber", null), getCertificate()?.notAfter?.before(Date()))
    }

    fun getCertificate(): X509Certificate? = prefs().getString("certificate", null)?.let {
        CertificateFactory.getInstance("X.509")
            .generateCertificate(Base64.decode(it, Base64.DEFAULT).inputStream()) as X509Certificate
    }

    fun eidSignPdf(input: File, output: File, activity: Activity, async: Boolean, listener: OnFileResponse) =
        sign(input, output, null, activity, async, listener)

    fun eidSignWithVisualPdf(
        input: File, output: File, position: SignaturePosition, activity: Activity, async: Boolean, listener: OnFileResponse
    ) = sign(input, output, position, activity, async, listener)

    /** Signs on a new thread when [async]; the listener is called on the main thread either way. */
    private fun sign(
        input: File, output: File, position: SignaturePosition?, activity: Activity, async: Boolean, listener: OnFileResponse
    ) {
        val work = {
            val error = runCatching {
                PDFBoxResourceLoader.init(activity.applicationContext)
                // Fails when nothing is enrolled; runCatching turns that into an onError answer.
                val certificate = getCertificate()!!
                // The key was stored in its PKCS#8 encoding, so it is rebuilt through a
                // PKCS8EncodedKeySpec.
                val key = KeyFactory.getInstance("RSA")
                    .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(prefs().getString("key", null), Base64.DEFAULT)))
                PDDocument.load(input).use { doc ->
                    SignatureOptions().use { options ->
                        if (position != null) {
                            // Reads the signature image from the app's files directory; a missing
                            // file ends in onError.
                            val image = File(activity.filesDir, "gss_eid_signature.png").inputStream()
                            // position.page counts from 0, but the designer and the
                            // visible-signature properties count from 1, so page 0 is passed here
                            // as 1; SignatureOptions counts from 0 and gets position.page as is.
                            val designer = image.use { PDVisibleSignDesigner(doc, it, position.page + 1) }
                                .xAxis(position.x).yAxis(position.y).width(position.width).height(position.height)
                            // buildSignature builds the appearance from the designer before the
                            // options take it.
                            options.setVisualSignature(PDVisibleSigProperties().visualSignEnabled(true)
                                .page(position.page + 1).setPdVisibleSignature(designer).apply { buildSignature() })
                            options.page = position.page
                        }
                        val signature = PDSignature().apply {
                            // Adobe PPKLite with a detached PKCS#7: the CMS signs the document
                            // bytes without carrying them.
                            setFilter(PDSignature.FILTER_ADOBE_PPKLITE)
                            setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED)
                            signDate = Calendar.getInstance()
                        }
                        // PDFBox hands the byte ranges to sign to this lambda and puts the
                        // returned CMS bytes in the signature's contents.
                        doc.addSignature(signature, { content -> pkcs7(content.readBytes(), key, certificate) }, options)
                        // Appends the signature as an incremental update; this has to run inside
                        // the options' use block, before they are closed.
                        output.outputStream().use(doc::saveIncremental)
                    }
                }
            }.exceptionOrNull()
            activity.runOnUiThread { if (error == null) listener.onSuccess() else listener.onError(error) }
        }
        // With async false the work runs on the caller's thread and blocks it until the file is
        // written.
        if (async) thread(block = work) else work()
    }

    /**
     * Builds a SHA256withRSA CMS signature with the signer's certificate included in it.
     */
    private fun pkcs7(content: ByteArray, key: PrivateKey, certificate: X509Certificate): ByteArray =
        CMSSignedDataGenerator().run {
            addSignerInfoGenerator(JcaSignerInfoGeneratorBuilder(JcaDigestCalculatorProviderBuilder().build())
                .build(JcaContentSignerBuilder("SHA256withRSA").build(key), certificate))
            addCertificates(JcaCertStore(listOf(certificate)))
            // false leaves the content out, which makes the signature detached as the subfilter
            // declares.
            generate(CMSProcessableByteArray(content), false).encoded
        }
}
