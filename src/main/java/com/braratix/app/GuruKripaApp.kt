package com.braratix.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

/** The whole app: theme, offline gate and the stage that is showing. */
@Composable
fun GuruKripaApp() {
    val dark = when (GksUiSettings.theme) {
        GksThemeMode.SYSTEM -> isSystemInDarkTheme()
        GksThemeMode.LIGHT -> false
        GksThemeMode.DARK -> true
    }
    val stage = remember { mutableStateOf(AppStage.SPLASH) }
    val currentUser = remember { mutableStateOf<JsonObject?>(null) }
    // What HOME hands to PRODUCTS: a category to filter by or a product to open.
    val productCategory = remember { mutableStateOf<Int?>(null) }
    val productToOpen = remember { mutableStateOf<Int?>(null) }
    GksConnectivityWatcher()
    LaunchedEffect(Unit) { awaitSplashAndChooseStage(stage) }
    // Offline, loadCurrentUser leaves the stage alone; it runs again once the network is back.
    LaunchedEffect(stage.value, GksConnectivityState.connected) {
        if (stage.value == AppStage.CHECKING) loadCurrentUser(currentUser, stage)
    }
    // A tapped notification's target opens once someone is signed in.
    LaunchedEffect(stage.value, GksNotificationNavigation.orderNumber, GksNotificationNavigation.ticketId, GksNotificationNavigation.openNotificationCenter) {
        if (stage.value < AppStage.HOME) return@LaunchedEffect
        when {
            GksNotificationNavigation.orderNumber != null -> stage.value = AppStage.ORDERS
            GksNotificationNavigation.ticketId != null -> stage.value = AppStage.SUPPORT
            GksNotificationNavigation.openNotificationCenter -> {
                GksNotificationNavigation.openNotificationCenter = false
                stage.value = AppStage.NOTIFICATIONS
            }
        }
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        Surface(modifier = Modifier.fillMaxSize()) {
            InAppUpdateGate()
            if (!GksConnectivityState.connected && stage.value != AppStage.SPLASH) {
                GksOfflineScreen()
                return@Surface
            }
            when (stage.value) {
                AppStage.SPLASH -> GksSplashScreen()
                AppStage.ONBOARDING -> GksOnboardingScreen(stage)
                AppStage.CHECKING -> GksCheckingScreen()
                AppStage.AUTH -> PremiumAuthScreen(onAuthenticated = { user ->
                    currentUser.value = user
                    stage.value = AppStage.HOME
                })
                AppStage.HOME -> HomeDashboardScreen(
                    user = currentUser.value,
                    onOpen = { stage.value = it },
                    onCategory = { productCategory.value = it; productToOpen.value = null; stage.value = AppStage.PRODUCTS },
                    onProduct = { productToOpen.value = it; productCategory.value = null; stage.value = AppStage.PRODUCTS },
                    onLogout = { currentUser.value = null; stage.value = AppStage.AUTH }
                )
                AppStage.PRODUCTS -> ProductsScreen(currentUser.value, productCategory.value, productToOpen.value) {
                    stage.value = AppStage.HOME
                }
                AppStage.ACCOUNT -> AccountScreen(
                    user = currentUser.value,
                    onUserChanged = { currentUser.value = it },
                    onSignedOut = { currentUser.value = null; stage.value = AppStage.AUTH },
                    onBack = { stage.value = AppStage.HOME }
                )
                AppStage.NOTIFICATIONS -> NotificationCentreScreen(
                    onSupport = { GksNotificationNavigation.ticketId = it },
                    onOrder = { GksNotificationNavigation.orderNumber = it },
                    onBack = { stage.value = AppStage.HOME }
                )
                AppStage.ORDERS -> TrackOrdersScreen(onBack = { stage.value = AppStage.HOME })
                AppStage.DOWNLOADS -> DownloadCentreScreen(onBack = { stage.value = AppStage.HOME })
                AppStage.ABOUT -> AboutScreen(onBack = { stage.value = AppStage.HOME })
                AppStage.SUPPORT -> SupportTicketsScreen(onBack = { stage.value = AppStage.HOME })
                AppStage.PRINTOUT -> PrintoutScreen(currentUser.value) { stage.value = AppStage.HOME }
                AppStage.PASSPORT -> PassportPhotoScreen(currentUser.value) { stage.value = AppStage.HOME }
            }
        }
    }
}

@Composable
private fun GksSplashScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.gks_logo), contentDescription = null, modifier = Modifier.size(120.dp))
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.app_name), fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(gksText("Printing made simple", "छपाई अब आसान"))
    }
}

/** Shown once: it ends in GksApi.completeOnboarding, then the session check or sign-in. */
@Composable
private fun GksOnboardingScreen(stage: MutableState<AppStage>) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(gksText("Welcome", "स्वागत है"), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Text(
            gksText(
                "Order prints, passport photos and products, pay online and track every order.",
                "प्रिंट, पासपोर्ट फ़ोटो और उत्पाद मँगाएँ, ऑनलाइन भुगतान करें और हर ऑर्डर ट्रैक करें।"
            ),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = {
                GksApi.completeOnboarding()
                stage.value = if (GksApi.hasToken()) AppStage.CHECKING else AppStage.AUTH
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text(gksText("Get started", "शुरू करें")) }
    }
}

@Composable
private fun GksCheckingScreen() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(12.dp))
            Text(gksText("Checking your account…", "आपका खाता जाँचा जा रहा है…"))
        }
    }
}
