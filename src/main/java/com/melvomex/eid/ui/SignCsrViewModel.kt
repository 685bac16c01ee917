/*
 * Backs the enrolment form with data from the e-ID server and gets the certificate issued. Every
 * request goes through load, which runs a blocking call on the IO dispatcher and posts Loading,
 * then Success or Error, to the LiveData for that request; the individual lookup starts as soon as
 * the model is created. The fetched state and city lists are kept so submitSignCsr can send their
 * names next to the codes. submitSignCsr makes a new RSA key pair and CSR, posts them with the
 * form, and passes the returned certificate and the private key to EidSDK.save.
 */
package com.melvomex.eid.ui

import android.app.Application
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.melvomex.eid.R
import com.melvomex.eid.common.Resource
import com.melvomex.eid.model.AddressResponse
import com.melvomex.eid.model.City
import com.melvomex.eid.model.IndividualAndImageResponse
import com.melvomex.eid.model.SignCsrRequest
import com.melvomex.eid.model.State
import com.melvomex.eid.sdk.EidSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/** Talks to the e-ID server (base URL: R.string.gss_eid_base_url) with the tokens of the enrolment intent. */
class SignCsrViewModel(app: Application, handle: SavedStateHandle) : AndroidViewModel(app) {
    /**
     * A missing refresh token is sent as an empty Refresh-Token header.
     */
    private val accessToken: String? = handle[EidSDK.ACCESS_TOKEN]
    private val refreshToken: String? = handle[EidSDK.REFRESH_TOKEN]
    /**
     * Paths such as "states" are appended straight to this value, so it has to end with its own
     * separator.
     */
    private val baseUrl = app.getString(R.string.gss_eid_base_url)
    private val http = OkHttpClient()

    val statesLiveData = MutableLiveData<Resource<*>>()
    val citiesLiveData = MutableLiveData<Resource<*>>()
    val addressLiveData = MutableLiveData<Resource<*>>()
    val individualLiveData = MutableLiveData<Resource<*>>()
    val signLiveData = MutableLiveData<Resource<*>>()
    /**
     * Kept from the last fetch so submitSignCsr can send the chosen state's name.
     */
    var states: List<State>? = null
    /**
     * Holds only the last fetched state's cities; a city code not in it is sent without a name.
     */
    private var cities: List<City> = emptyList()
    var postalEnabled: Boolean? = true
    var userInfo: IndividualAndImageResponse? = null

    init {
        // Posts the server's copy of the person to individualLiveData when the model is created.
        load(individualLiveData) { IndividualAndImageResponse(JSONObject(call("individual"))) }
    }

    fun fetchStates() = load(statesLiveData) {
        // Stores the list while it is returned, so the lookup in submitSignCsr sees the latest
        // fetch.
        objects(call("states")).map { State(it.getInt("code"), it.getString("name")) }.also { states = it }
    }

    /** On failure the Error's message is [state], for the fragment's retry. */
    fun fetchCities(state: Int) = load(citiesLiveData, state.toString()) {
        // For example, state 7 requests "states/7/cities"; if that fails, the Error carries "7".
        objects(call("states/$state/cities"))
            .map { City(it.getInt("code"), it.getString("name"), it.getInt("stateCode")) }.also { cities = it }
    }

    fun fetchAddress(postalCode: String) = load(addressLiveData) {
        AddressResponse(JSONObject(call("address/$postalCode")).getString("fullAddress"))
    }

    /** Makes a key pair and a PKCS#10 request from the form, sends both, and keeps what comes back. */
    fun submitSignCsr(request: SignCsrRequest) = load(signLiveData) {
        // A new 2048-bit key pair is made on every submission; only the one that receives a
        // certificate is stored.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // The subject is CN "first last", with the given name, surname and email as separate
        // parts.
        val name = X500NameBuilder(BCStyle.INSTANCE)
            .addRDN(BCStyle.CN, "${request.englishFirstName} ${request.englishLastName}")
            .addRDN(BCStyle.GIVENNAME, request.englishFirstName).addRDN(BCStyle.SURNAME, request.englishLastName)
            .addRDN(BCStyle.E, request.email).build()
        val csr = JcaPKCS10CertificationRequestBuilder(name, keys.public)
            .build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        // filterValues drops null fields, so the server gets no key at all for an empty form
        // field; the CSR is URL-safe Base64 on one line.
        val body = JSONObject(mapOf(
            "csr" to Base64.encodeToString(csr.encoded, Base64.NO_WRAP or Base64.URL_SAFE),
            "englishFirstName" to request.englishFirstName, "englishLastName" to request.englishLastName,
            "email" to request.email, "telNumber" to request.homeNumber, "job" to request.jobTitle,
            "address" to request.address, "postalCode" to request.postalCode,
            "stateCode" to request.stateCode, "stateName" to states?.find { it.code == request.stateCode }?.name,
            "cityCode" to request.cityCode, "cityName" to cities.find { it.code == request.cityCode }?.name,
        ).filterValues { it != null })
        // The answer must hold "certificate" as Base64 DER and "traceId"; a missing key throws and
        // becomes an Error.
        val answer = JSONObject(call("certificate", body.toString()))
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(Base64.decode(answer.getString("certificate"), Base64.DEFAULT).inputStream())
        // Storing happens last, so a failed request or parse leaves the previous identity in
        // place.
        EidSDK.save(getApplication(), keys.private, certificate as X509Certificate, answer.getString("traceId"))
    }

    /**
     * Turns a JSON array into its objects in order; an empty array gives an empty list.
     */
    private fun objects(json: String) = JSONArray(json).let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun call(path: String, json: String? = null): String {
        // Each call sends the access token as a Bearer Authorization header together with the
        // refresh token.
        val request = Request.Builder().url(baseUrl + path)
            .header("Authorization", "Bearer $accessToken").header("Refresh-Token", refreshToken.orEmpty())
        // With a body the request becomes a JSON POST; without one it stays a GET.
        json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
        http.newCall(request.build()).execute().use {
            // A non-2xx answer throws with the status and body, for example "401 …", and load
            // posts that text as the Error message.
            if (!it.isSuccessful) throw IOException("${it.code} ${it.body?.string()}")
            return it.body!!.string()
        }
    }

    /** Runs [work] off the main thread, posting Loading, then Success or Error ([error] or the failure's message). */
    private fun load(live: MutableLiveData<Resource<*>>, error: String? = null, work: () -> Any) =
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs off the main thread; LiveData keeps only the
            // last posted value until the main thread runs, so an observer can miss Loading when
            // the call is fast.
            live.postValue(Resource.Loading)
            live.postValue(try {
                Resource.Success(work())
            } catch (e: Exception) {
                // A fixed error text replaces the exception's message; otherwise the message is
                // used, or the exception's string when it has none.
                Resource.Error(error ?: e.message ?: e.toString())
            })
        }
}
