/*
 * Describes one brief field by key and label, with an optional required flag and option list.
 */
package com.braratix.app

internal data class FrameBriefField(
    val key: String,
    val label: String,
    val required: Boolean = false,
    val options: List<String> = emptyList(),
)
