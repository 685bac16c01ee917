/*
 * Receives the outcome of an EidSDK signing, always on the main thread.
 */
package com.melvomex.eid.sdk

interface OnFileResponse {
    fun onError(throwable: Throwable)
    fun onSuccess()
}
