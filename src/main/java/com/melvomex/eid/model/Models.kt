/*
 * Plain data types of the e-ID flow: the SDK settings, where a visible signature goes, the stored
 * user, the state and city lists, and the bodies the server returns or the enrolment form fills.
 */
package com.melvomex.eid.model

import org.json.JSONObject

data class Config(val license: String, val phoneNumber: String? = null)

data class SignaturePosition(val x: Float, val y: Float, val width: Float, val height: Float, val page: Int)

data class User(val traceId: String?, val phoneNumber: String?, val certificateIsExpired: Boolean?)

data class State(val code: Int, val name: String)

data class City(val code: Int, val name: String, val stateCode: Int)

data class AddressResponse(val fullAddress: String)

/** The person's data as the e-ID server holds it; the keys are the property names. */
class IndividualAndImageResponse(o: JSONObject) {
    /**
     * org.json's optInt gives 0 and optString an empty string for a missing key, so none of these
     * properties is ever null.
     */
    val cityCode: Int? = o.optInt("cityCode")
    val stateCode: Int? = o.optInt("stateCode")
    val cityName: String? = o.optString("cityName")
    val stateName: String? = o.optString("stateName")
    val address: String? = o.optString("address")
    val postalCode: String? = o.optString("postalCode")
    val englishFirstName: String? = o.optString("englishFirstName")
    val englishLastName: String? = o.optString("englishLastName")
    val job: String? = o.optString("job")
    val telNumber: String? = o.optString("telNumber")
    val email: String? = o.optString("email")
}

/**
 * Filled field by field from the form; submitSignCsr sends each non-null field, homeNumber under
 * "telNumber" and jobTitle under "job".
 */
class SignCsrRequest {
    var cityCode: Int? = null
    var stateCode: Int? = null
    var englishFirstName: String? = null
    var englishLastName: String? = null
    var address: String? = null
    var homeNumber: String? = null
    var jobTitle: String? = null
    var email: String? = null
    var postalCode: String? = null
}
