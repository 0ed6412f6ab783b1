package com.braratix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

private val HomeBlue = Color(0xFF1F66E5)
private val HomeInk = Color(0xFF17243A)
private val HomeMuted = Color(0xFF667085)
private val HomePage = Color(0xFFF6F8FC)

/** The screen after sign-in: the shop's catalogue and the way to every section. */
@Composable
fun HomeDashboardScreen(
    user: JsonObject?,
    onOpen: (AppStage) -> Unit,
    onCategory: (Int) -> Unit,
    onProduct: (Int) -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var refreshKey by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var data by remember { mutableStateOf(JsonObject()) }
    var unread by remember { mutableIntStateOf(0) }
    val activeReel = remember { mutableStateOf<JsonObject?>(null) }

    LaunchedEffect(refreshKey) {
        loading = true
        error = null
        when (val result = GksApi.bootstrap()) {
            is ApiResult.Success -> data = result.data
            is ApiResult.Error -> error = result.message
        }
        loading = false
        (GksApi.notificationCount() as? ApiResult.Success)?.let { unread = it.data.homeInt("count") }
    }

    val categories = data.homeObjects("categories")
    val products = data.homeObjects("products")
    val reels = data.homeObjects("reels")
    val sections = listOf(
        gksText("Printouts", "प्रिंटआउट") to AppStage.PRINTOUT,
        gksText("Passport Photo", "पासपोर्ट फ़ोटो") to AppStage.PASSPORT,
        gksText("Products", "उत्पाद") to AppStage.PRODUCTS,
        gksText("Track Orders", "ऑर्डर ट्रैक करें") to AppStage.ORDERS,
        gksText("Account", "खाता") to AppStage.ACCOUNT,
        gksText("Support", "सहायता") to AppStage.SUPPORT,
        gksText("Downloads", "डाउनलोड") to AppStage.DOWNLOADS
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(HomePage),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(gksText("Hello", "नमस्ते") + ", " + user?.get("name")?.asString.orEmpty(), color = HomeInk, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(gksText("What shall we print today?", "आज क्या छापें?"), color = HomeMuted)
                }
                IconButton(onClick = { onOpen(AppStage.NOTIFICATIONS) }) {
                    BadgedBox(badge = { if (unread > 0) Badge { Text(unread.toString()) } }) {
                        Icon(Icons.Default.Notifications, gksText("Notifications", "सूचनाएँ"), tint = HomeInk)
                    }
                }
                IconButton(onClick = { scope.launch { logoutFromHomeScreen(onLogout) } }) {
                    Icon(Icons.AutoMirrored.Filled.Logout, gksText("Logout", "लॉग आउट"), tint = HomeInk)
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                sections.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { (label, target) ->
                            Button(
                                onClick = { onOpen(target) },
                                modifier = Modifier.weight(1f),
                                colors = ButtonDefaults.buttonColors(containerColor = HomeBlue)
                            ) { Text(label) }
                        }
                        if (row.size == 1) Box(Modifier.weight(1f))
                    }
                }
            }
        }
        if (loading) {
            item(content = HomeDashboardScreenSlots.loadingItem)
        } else if (error != null) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(error.orEmpty(), color = Color(0xFFB42318), modifier = Modifier.weight(1f))
                    IconButton(onClick = { refreshKey++ }, content = HomeDashboardScreenSlots.retryIcon)
                }
            }
        } else {
            item {
                HomeSectionTitle(gksText("Categories", "श्रेणियाँ"))
                val key = CategoryItemsKey({ (it as JsonObject).homeInt("id") }, categories)
                val type = CategoryItemsContentType(CategoryItemsDefaultContentType, categories)
                val content = CategoryItemContent(categories, onCategory)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(categories.size, key = { key(it)!! }, contentType = { type(it) }) { content(this, it) }
                }
            }
            item {
                HomeSectionTitle(gksText("Popular products", "लोकप्रिय उत्पाद"))
                val key = ProductItemsKey({ (it as JsonObject).homeInt("id") }, products)
                val type = ProductItemsContentType(ProductItemsDefaultContentType, products)
                val content = ProductItemContent(products, onProduct)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(products.size, key = { key(it)!! }, contentType = { type(it) }) { content(this, it) }
                }
            }
            item {
                HomeSectionTitle(gksText("Reels", "रील्स"))
                val key = ReelItemsKey({ (it as JsonObject).homeInt("id") }, reels)
                val type = ReelItemsContentType(ReelItemsDefaultContentType, reels)
                val content = ReelItemContent(reels, activeReel)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(reels.size, key = { key(it)!! }, contentType = { type(it) }) { content(this, it) }
                }
            }
        }
        item {
            OutlinedButton(
                onClick = { onOpen(AppStage.ABOUT) },
                modifier = Modifier.fillMaxWidth(),
                content = HomeDashboardScreenSlots.aboutButtonContent
            )
        }
    }

    activeReel.value?.let { reel ->
        AlertDialog(
            onDismissRequest = { activeReel.value = null },
            title = { Text(reel.homeString("title")) },
            text = { Text(reel.homeString("caption")) },
            confirmButton = {
                Button(
                    onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(reel.homeString("url"))))
                        activeReel.value = null
                    },
                    content = HomeDashboardScreenSlots.viewText
                )
            },
            dismissButton = { TextButton(onClick = { activeReel.value = null }) { Text(gksText("Close", "बंद करें")) } }
        )
    }
}

@Composable
private fun HomeSectionTitle(text: String) {
    Text(text, color = HomeInk, fontWeight = FontWeight.Bold, fontSize = 17.sp, modifier = Modifier.padding(bottom = 8.dp))
}

@Composable
private fun HomeCard(width: Int, onClick: () -> Unit, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.width(width.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) { Column(Modifier.padding(12.dp)) { content() } }
}

@Composable
internal fun HomeCategoryCard(category: JsonObject, onClick: () -> Unit) = HomeCard(130, onClick) {
    Text(category.homeString("name"), color = HomeInk, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun HomeProductCard(product: JsonObject, onClick: () -> Unit) = HomeCard(160, onClick) {
    Text(product.homeString("name"), color = HomeInk, fontWeight = FontWeight.SemiBold)
    Text("₹" + invoiceMoney(product.get("price")?.asDouble ?: 0.0), color = HomeBlue, fontWeight = FontWeight.Bold)
}

@Composable
internal fun HomeReelCard(reel: JsonObject, onClick: () -> Unit) = HomeCard(150, onClick) {
    Icon(Icons.Default.PlayCircle, null, tint = HomeBlue)
    Text(reel.homeString("title"), color = HomeInk)
}

/** Grey blocks in the shape of the catalogue while it loads. */
@Composable
internal fun HomeLoadingSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        repeat(3) {
            Box(Modifier.fillMaxWidth().height(90.dp).background(Color(0xFFE4E7EC), RoundedCornerShape(14.dp)))
        }
    }
}

internal fun JsonObject.homeInt(key: String): Int = pInt(this, key)

private fun JsonObject.homeString(key: String): String = pString(this, key)

private fun JsonObject.homeObjects(key: String): List<JsonObject> =
    runCatching { getAsJsonArray(key)?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty() }.getOrDefault(emptyList())
