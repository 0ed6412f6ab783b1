/*
 * Holds one download reading: a status, byte progress, total size and reason code.
 */
package com.braratix.app

internal data class DownloadSnapshot(
    val status: Int,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val reason: Int,
)
