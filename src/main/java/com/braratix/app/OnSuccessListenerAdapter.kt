package com.braratix.app

import com.google.android.gms.tasks.OnSuccessListener

/** Wraps a Kotlin lambda as a Google Play services OnSuccessListener. */
internal class OnSuccessListenerAdapter(
    private val onSuccess: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    /**
     * Passes the result through unchanged; it is typed Any?, so the lambda must cast it.
     */
    override fun onSuccess(result: Any?) = onSuccess.invoke(result)
}
