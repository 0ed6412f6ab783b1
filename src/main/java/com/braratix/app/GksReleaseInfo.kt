package com.braratix.app

/**
 * Release metadata from the server's app_update answer.
 */
internal data class GksReleaseInfo(
    val id: Int,
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val mandatory: Boolean,
    val downloadUrl: String,
    val sha256: String,
    val sizeBytes: Long,
)
