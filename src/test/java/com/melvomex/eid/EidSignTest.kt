/*
 * Drives the eid signing flows end to end. A local EidServer answers requests, and each test calls
 * channel methods on MainActivity's Flutter engine as Dart would. One test fills and submits the
 * sign-CSR form, then hands the screen's result to the host. The other enrols through
 * SignCsrViewModel and checks each signed PDF against the enrolled certificate.
 */
package com.melvomex.eid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.widget.AutoCompleteTextView
import androidx.lifecycle.SavedStateHandle
import com.melvomex.eid.common.Resource
import com.melvomex.eid.model.SignCsrRequest
import com.melvomex.eid.sdk.EidSDK
import com.melvomex.eid.server.EidServer
import com.melvomex.eid.ui.EidEnrollActivity
import com.melvomex.eid.ui.SignCsrViewModel
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import ir.norsalor.omnichannel.MainActivity
import kotlinx.android.synthetic.main.gss_eid_fragment_sign_csr.*
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EidSignTest {
    private lateinit var host: MainActivity
    private val mobile = "09121234567"

    @Before
    fun start() {
        // The server starts before the activity is built, at the base URL named in the string
        // resources.
        EidServer.start(RuntimeEnvironment.getApplication().getString(R.string.gss_eid_base_url))
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        // This runs up to 500 rounds of about 20 ms, roughly ten seconds. Each round drains the
        // main looper first, so posted callbacks run before the check.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Dart's call on the channel; an error answer comes back as an Exception. */
    private fun call(method: String, vararg args: Pair<String, String>, wait: Boolean = true): () -> Any? {
        // The test object itself marks "no answer yet", because null is a valid answer. The wait
        // therefore compares by identity.
        var answer: Any? = this
        host.flutterEngine.dartExecutor.callFromDart("omnichannel", MethodCall(method, mapOf(*args)), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            // An error answer becomes an Exception that holds only the message, so callers check
            // it with is Exception.
            override fun error(code: String, message: String?, details: Any?) { answer = Exception(message) }
            // notImplemented leaves the marker in place, so a waiting call times out.
            override fun notImplemented() {}
        })
        if (wait) waitFor { answer !== this }
        // The lambda reads the captured variable when it is invoked. With wait false it returns
        // whatever answer has arrived by then, or the test object.
        return { answer }
    }

    private fun pick(view: AutoCompleteTextView, index: Int) {
        // Passing filter false keeps the dropdown from filtering on the text. The listener is then
        // called by hand with a null parent and view, so only the position reaches it.
        view.setText(view.adapter.getItem(index).toString(), false)
        view.onItemClickListener.onItemClick(null, null, index, 0)
    }

    @Test
    fun enrolmentScreenChecksFieldsAndRegisters() {
        assertEquals(false, call("isRegisteredSign", "phoneNumber" to mobile)())
        // There is no waiting here, because this answer comes only after the enrolment screen's
        // result reaches the host.
        val created = call("createCertificate", "accessToken" to "a", "refreshToken" to "r", wait = false)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(110, started.requestCode)
        val screen = Robolectric.buildActivity(EidEnrollActivity::class.java, started.intent).setup().get()
        val form = screen.supportFragmentManager.fragments.single()
        // The state list fills asynchronously, and two entries mark it as ready.
        waitFor { form.input_state.adapter.count == 2 }
        form.gss_eid_checkbox.isChecked = true
        form.btnConfirm.performClick()
        // With only the checkbox ticked, the empty state field gets the mandatory error and a
        // toast asks for every field.
        assertEquals(screen.getString(R.string.gss_eid_mandatory), form.input_state.error)
        assertEquals(screen.getString(R.string.gss_eid_fill_all_message), ShadowToast.getTextOfLatestToast())
        form.edt_email.setText("ali@")
        form.btnConfirm.performClick()
        assertEquals(screen.getString(R.string.gss_eid_email_wrong), form.edt_email.error)

        pick(form.input_state, 1)
        // City entries appear only after a state is picked.
        waitFor { form.input_city.adapter?.count == 2 }
        pick(form.input_city, 1)
        form.edt_name.setText("Ali")
        form.edt_lastName.setText("Rezaei")
        form.edt_email.setText("ali@example.com")
        form.edt_HomeNumber.setText("03112345678")
        form.edt_postalCode.setText("8111111111")
        // The address is filled in asynchronously after the picks, so the test waits for its
        // expected prefix before confirming.
        waitFor { form.edt_address.text.startsWith("اصفهان") }
        form.btnConfirm.performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not route the screen's result by itself, so the test delivers it to the
        // host, which answers the pending createCertificate.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(true, created())
        assertEquals(true, call("isRegisteredSign", "phoneNumber" to mobile)())
        val detail = call("getCertificateDetail")() as Map<*, *>
        // The detail holds the full name under sureName and the last name alone under
        // latinSureName.
        assertEquals(listOf("Ali Rezaei", "Rezaei"), listOf(detail["sureName"], detail["latinSureName"]))
    }

    private fun pdf() = ByteArrayOutputStream().also { out -> PDDocument().use { it.addPage(PDPage()); it.save(out) } }.toByteArray()

    private fun assertSignedByEnrolledCertificate(path: Any?): PDDocument {
        val bytes = File(path as String).readBytes()
        val doc = PDDocument.load(bytes)
        val signature = doc.signatureDictionaries.single()
        // The CMS data covers the byte ranges the signature dictionary names, with its Contents as
        // the signature.
        val cms = CMSSignedData(CMSProcessableByteArray(signature.getSignedContent(bytes)), signature.getContents(bytes))
        assertTrue(cms.signerInfos.signers.single().verify(JcaSimpleSignerInfoVerifierBuilder().build(EidSDK.getCertificate())))
        return doc
    }

    @Test
    fun signsPdfsWithTheEnrolledCertificate() {
        call("isRegisteredSign", "phoneNumber" to mobile)
        // This enrols without the form, and the view model takes its access token from the saved
        // state.
        val enrolment = SignCsrViewModel(host.application, SavedStateHandle(mapOf(EidSDK.ACCESS_TOKEN to "a")))
        enrolment.submitSignCsr(SignCsrRequest().apply { englishFirstName = "Ali"; englishLastName = "Rezaei"; email = "a@b.ir" })
        waitFor { enrolment.signLiveData.value is Resource.Success<*> }
        val pdf = Base64.encodeToString(pdf(), Base64.DEFAULT)

        assertSignedByEnrolledCertificate(call("signContractFile", "mobile" to mobile, "contractPath" to "c/t/42", "contractFile" to pdf)()).close()
        // The same PDF under a path with one segment fewer gets an error answer.
        assertTrue(call("signContractFile", "mobile" to mobile, "contractPath" to "c/42", "contractFile" to pdf)() is Exception)
        assertSignedByEnrolledCertificate(call("signPdfDocument", "mobile" to mobile, "requestId" to "7", "document" to pdf)()).close()

        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        // A signature image is saved before the promissory signing that follows.
        call("saveSignatureFile", "signature" to Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
        assertSignedByEnrolledCertificate(call("startPromissoryProcess", "mobile" to mobile, "fileId" to "9", "base64file" to pdf)()).use {
            // The promissory signature has a single visible widget, 50 units wide.
            assertEquals(50f, it.signatureFields.single().widgets.single().rectangle.width)
        }
    }

    @Test
    fun openPdfRefusesANonPdfAndOpensAPdf() {
        val text = File(host.filesDir, "a.pdf").apply { writeText("no pdf here") }
        assertTrue(call("openPdf", "path" to text.path)() is Exception)
        val pdf = File(host.filesDir, "b.pdf").apply { writeBytes(pdf()) }
        // A real PDF gets a null success, and a chooser is started.
        assertNull(call("openPdf", "path" to pdf.path)())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).nextStartedActivity.action)
    }
}
