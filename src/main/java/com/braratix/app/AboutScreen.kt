/*
 * Builds a scrolling About page as one lazy column of self-contained sections: a header, a banner
 * photo, story text with stat and trust tiles, a sideways photo strip, a shop card with hours and
 * action buttons, and a review strip. Labels are passed to gksText as an English and a Hindi
 * string. Two pieces of local state drive overlays drawn after the list: a photo index that opens
 * a full-size image dialog, and a flag that opens GksUiPreferencesDialog. Both the system back
 * gesture and the header back button call the caller's onBack. Small private composables draw the
 * repeated tiles, hour rows and action buttons.
 */
package com.braratix.app

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Shared by the Directions button and the Reviews button, so both open the same maps link through
 * ACTION_VIEW.
 */
private const val GksMapUrl = "https://www.google.com/maps/dir//Sunrise+Print+Studio,+12+Example+Road,+Sample+Colony,+Lucknow"

/**
 * Holds no data beyond this screen; the caller decides what leaving means through onBack. The
 * dialogs are composed after the LazyColumn, so they appear over the list whenever their state is
 * set.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // While this screen is in composition, the system back gesture goes to onBack instead of the
    // default back handling.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    // remember keeps one list across recompositions. The order matters because photos are found by
    // position, and the first entry is also the banner drawable.
    val shopImages = remember {
        listOf(
            R.drawable.shop_exterior,
            R.drawable.shop_front,
            R.drawable.shop_interior_counter,
            R.drawable.shop_interior_wall,
            R.drawable.shop_temple,
            R.drawable.shop_gallery
        )
    }
    // Index into shopImages of the photo shown in the dialog, or null when closed
    val fullScreenImageState = remember { mutableStateOf<Int?>(null) }
    // Reads and writes go through the same state object that is handed to PhotoItemContent. So a
    // tap in the photo strip sets the index here and recomposes the dialog branch, and setting
    // null hides it again.
    var fullScreenImage by fullScreenImageState
    // Set by the header Settings button and cleared only by the preferences dialog's onDismiss.
    var openPreferences by remember { mutableStateOf(false) }

    // The colours are read from the theme on each composition, so a theme change recolours the
    // whole page; textMuted is onSurface at 66% alpha.
    val pageBg = MaterialTheme.colorScheme.background
    val cardBg = MaterialTheme.colorScheme.surface
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textMuted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.66f)

    // Each section is one item, so the list scrolls them as whole blocks; the 32dp bottom padding
    // keeps the last card off the screen edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBg),
        contentPadding = PaddingValues(bottom = 32.dp)
    ) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color(0xFF102A5B), Color(0xFF2167DF))
                        )
                    )
                    .padding(start = 8.dp, top = 34.dp, end = 12.dp, bottom = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping this runs the same onBack as the system back gesture; the icon content
                // comes from AboutScreenSlots.backIcon.
                IconButton(onClick = onBack, content = AboutScreenSlots.backIcon)

                // weight(1f) gives the title column all width left over, which pushes the Settings
                // button to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        gksText("About Us", "हमारे बारे में"),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Sunrise Print Studio · Lucknow",
                        color = Color.White.copy(alpha = 0.72f),
                        fontSize = 11.sp
                    )
                }

                // The button only flips openPreferences; the dialog itself is drawn at the end of
                // AboutScreen.
                Button(
                    onClick = { openPreferences = true },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.16f)),
                    contentPadding = PaddingValues(horizontal = 12.dp)
                ) {
                    Icon(Icons.Default.Tune, null, tint = Color.White)
                    Spacer(Modifier.width(5.dp))
                    Text(gksText("Settings", "सेटिंग्स"), color = Color.White, fontSize = 11.sp)
                }
            }
        }

        item {
            // Fills the width at a fixed 180dp height, and Crop trims the photo's overflow instead
            // of letterboxing it.
            Image(
                painter = painterResource(R.drawable.shop_exterior),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp),
                contentScale = ContentScale.Crop
            )
        }

        item {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    gksText("Our Story", "हमारी कहानी"),
                    color = textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = gksText(
                        "Sunrise Print Studio has served Lucknow for more than 25 years with dependable printing and digital solutions. From printouts, flex and visiting cards to passport photos, frames and customized gifts, every job combines experience, modern technology and personal care.",
                        "सनराइज़ प्रिंट स्टूडियो 25 वर्षों से अधिक समय से लखनऊ में भरोसेमंद प्रिंटिंग और डिजिटल सेवाएँ दे रहा है। प्रिंटआउट, फ्लेक्स, विजिटिंग कार्ड, पासपोर्ट फोटो, फ्रेम और कस्टम गिफ्ट—हर काम में अनुभव, आधुनिक तकनीक और व्यक्तिगत देखभाल।"
                    ),
                    color = textMuted,
                    fontSize = 14.sp,
                    lineHeight = 22.sp
                )

                Spacer(Modifier.height(18.dp))
                // Three tiles with weight(1f) split the width equally after the gaps. On a 360dp
                // screen, 16dp padding on each side leaves 328dp; minus two 8dp gaps that is
                // 312dp, so each tile is 104dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The figures are fixed strings, not computed values.
                    AboutStat("25+", gksText("Years", "वर्ष"), Modifier.weight(1f))
                    AboutStat("500+", gksText("Events", "इवेंट"), Modifier.weight(1f))
                    AboutStat("300+", gksText("Clients", "ग्राहक"), Modifier.weight(1f))
                }

                Spacer(Modifier.height(20.dp))
                Text(
                    gksText("Why customers trust us", "ग्राहक हम पर भरोसा क्यों करते हैं"),
                    color = textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                // Uses the same equal-thirds layout as the stat row; the icons are plain text
                // symbols, not vector icons.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    AboutTrust("✓", gksText("Secure Payment", "सुरक्षित भुगतान"), Modifier.weight(1f))
                    AboutTrust("◇", gksText("Quality Checked", "क्वालिटी चेक"), Modifier.weight(1f))
                    AboutTrust("⚡", gksText("Fast Service", "तेज़ सेवा"), Modifier.weight(1f))
                }
            }
        }

        item {
            Text(
                gksText("Inside Sunrise Print Studio", "सनराइज़ प्रिंट स्टूडियो की झलक"),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 9.dp),
                color = textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        item {
            // This row scrolls horizontally inside a vertical list item, and Compose allows that
            // because the orientations differ. The key lambda ignores its first argument and
            // returns the drawable it receives. Keys in a lazy list must be unique within the row.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each photo stores its position in the list, not the drawable id, because the
                // dialog below looks the photo up by that index.
                items(
                    shopImages.size,
                    key = PhotoItemKey({ _, image -> image }, shopImages),
                    contentType = PhotoItemContentType(shopImages),
                ) { PhotoItemContent(shopImages, fullScreenImageState)(this, it) }
            }
        }

        item {
            // A card with the address, hours and three equal-width buttons; each button launches
            // an external app through the context captured at the top.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(2.dp)
            ) {
                Column(modifier = Modifier.padding(18.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Store, null, tint = Color(0xFF2167DF))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            gksText("Visit our shop", "हमारी दुकान आएँ"),
                            color = textPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "12 Example Road, Sample Colony, Lucknow – 226000",
                        color = textMuted,
                        fontSize = 13.sp,
                        lineHeight = 20.sp
                    )
                    Spacer(Modifier.height(13.dp))
                    // The hours are fixed text and are not checked against the current time.
                    AboutHours("Mon to Sat", "8:00 AM – 10:00 PM")
                    AboutHours("Sunday", "10:00 AM – 10:00 PM")

                    Spacer(Modifier.height(16.dp))
                    // Each AboutAction gets weight(1f), so the three buttons share the row equally
                    // whatever their label length.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        AboutAction(
                            Icons.Default.Call,
                            gksText("Call", "कॉल"),
                            Modifier.weight(1f)
                        ) {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:9000000000")))
                        }
                        AboutAction(
                            Icons.Default.Info,
                            "WhatsApp",
                            Modifier.weight(1f)
                        ) {
                            // A plain https ACTION_VIEW; the system picks an app or browser that
                            // handles the link.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/919000000000")))
                        }
                        AboutAction(
                            Icons.Default.Directions,
                            gksText("Directions", "रास्ता"),
                            Modifier.weight(1f)
                        ) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GksMapUrl)))
                        }
                    }
                }
            }
        }

        // Google rating strip
        item {
            // No rating is fetched or shown in the app; the strip only links out to the maps page.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 48dp rounded white tile holding a single letter as a logo.
                    Box(
                        Modifier
                            .size(48.dp)
                            .background(Color.White, RoundedCornerShape(15.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("G", color = Color(0xFF4285F4), fontSize = 25.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            gksText("Customer experiences on Google", "Google पर ग्राहकों के अनुभव"),
                            color = textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            gksText("See current ratings and verified feedback.", "मौजूदा रेटिंग और सत्यापित प्रतिक्रिया देखें।"),
                            color = textMuted,
                            fontSize = 10.sp
                        )
                    }
                    // Opens GksMapUrl, the same link as the Directions button.
                    Button(
                        onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GksMapUrl)))
                        },
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) {
                        Icon(Icons.Default.Star, null)
                        Spacer(Modifier.width(4.dp))
                        Text(gksText("Reviews", "समीक्षाएँ"), fontSize = 10.sp)
                    }
                }
            }
        }
    }

    // Shown only while the index is non-null. Dismissing it, by an outside tap or back inside the
    // dialog, sets it to null, and so does the close button. The index maps back to a drawable
    // through shopImages[image].
    fullScreenImage?.let { image ->
        Dialog(onDismissRequest = { fullScreenImage = null }) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black, RoundedCornerShape(22.dp))
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Fit at a fixed 470dp height shows the whole photo with black around it, unlike
                // the cropped banner.
                Image(
                    painter = painterResource(shopImages[image]),
                    contentDescription = "Shop photo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(470.dp)
                        .clip(RoundedCornerShape(17.dp)),
                    contentScale = ContentScale.Fit
                )
                // The Box's default alignment is TopStart, so align(TopEnd) moves only this button
                // to the opposite corner; its white circle keeps it visible on dark photos.
                IconButton(
                    onClick = { fullScreenImage = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(Color.White, CircleShape),
                    content = AboutScreenSlots.closeIcon
                )
            }
        }
    }

    // Composed only while the flag is true; the dialog's onDismiss is the sole path that resets
    // it.
    if (openPreferences) {
        GksUiPreferencesDialog(onDismiss = { openPreferences = false })
    }
}

/**
 * A card showing a large bold value over a muted label at 65% alpha. The caller's modifier carries
 * the row weight, while the inner column fills that width to centre both texts.
 */
@Composable
private fun AboutStat(value: String, label: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(value, color = Color(0xFF2167DF), fontSize = 21.sp, fontWeight = FontWeight.Bold)
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Draws its outline with border instead of a Card. Because border comes before padding in the
 * chain, the 10dp padding sits inside the outline.
 */
@Composable
private fun AboutTrust(icon: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .border(
                1.dp,
                MaterialTheme.colorScheme.outline.copy(alpha = 0.25f),
                RoundedCornerShape(15.dp)
            )
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(icon, color = Color(0xFF079455), fontSize = 21.sp)
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * SpaceBetween pins the day to the start and the time to the end of the full-width row, with 5dp
 * above and below each row.
 */
@Composable
private fun AboutHours(day: String, time: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(day, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(
            time,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f),
            fontSize = 12.sp
        )
    }
}

/**
 * The caller's modifier is chained with height(46.dp), so every action button has the same fixed
 * height. maxLines = 1 and the small 6dp side padding keep a label on one line inside a
 * third-width button.
 */
@Composable
private fun AboutAction(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(46.dp),
        shape = RoundedCornerShape(13.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2167DF)),
        contentPadding = PaddingValues(horizontal = 6.dp)
    ) {
        Icon(icon, null, Modifier.size(17.dp))
        Spacer(Modifier.width(5.dp))
        Text(label, fontSize = 10.sp, maxLines = 1)
    }
}
