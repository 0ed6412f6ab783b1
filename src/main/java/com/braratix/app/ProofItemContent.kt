/*
 * Renders the proof-version button for one lazy-list index, reading the JsonObject at that
 * position in items. Clicking the button writes that proof's id into the shared selectedProofId
 * state. shownProofId is fixed when the object is built and only decides the button style.
 */
package com.braratix.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

internal class ProofItemContent(
    private val items: List<Any?>,
    private val shownProofId: Int,
    private val selectedProofId: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a JsonObject, or this cast throws a ClassCastException.
        val proof = items[index] as JsonObject

        // The currently shown proof version gets a filled button, the others an outlined one.
        val proofId = oInt(proof, "id")
        // Example: with shownProofId 3, the proof with id 3 gets a Button, while ids 1 and 2 get
        // an OutlinedButton.
        if (proofId == shownProofId) {
            Button(
                onClick = { selectedProofId.intValue = oInt(proof, "id") },
                shape = RoundedCornerShape(11.dp),
                contentPadding = PaddingValues(horizontal = 11.dp, vertical = 6.dp),
            ) { Text("Version ${oInt(proof, "version")}", fontSize = 10.sp) }
        } else {
            OutlinedButton(
                onClick = { selectedProofId.intValue = oInt(proof, "id") },
                shape = RoundedCornerShape(11.dp),
                contentPadding = PaddingValues(horizontal = 11.dp, vertical = 6.dp),
            ) { Text("Version ${oInt(proof, "version")}", fontSize = 10.sp) }
        }
    }
}
