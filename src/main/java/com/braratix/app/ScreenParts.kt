/*
 * Provides the two layout pieces the section screens share: a full-width coloured header row and a
 * white rounded card that stacks its children with even spacing. Each takes a content lambda
 * scoped to the Row or Column it creates, so callers can use scope modifiers such as weight(1f) to
 * push a title's neighbours to the end.
 */
package com.braratix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The coloured bar at the top of a section screen: back button, title and actions. */
@Composable
internal fun ScreenHeader(color: Color, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(color).padding(start = 8.dp, top = 34.dp, end = 8.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

/** A white card in a section screen's list. */
@Composable
internal fun ScreenCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is chained after the width and side padding, so a clickable passed in
    // covers only the card itself, not its 16 dp side margins.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).then(modifier),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content) }
}
