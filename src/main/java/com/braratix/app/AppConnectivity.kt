/*
 * Tracks whether the device has usable internet and offers a screen for when it does not.
 * hasValidatedInternet checks the capabilities of the active network. GksConnectivityWatcher
 * registers a default-network callback that writes that check into GksConnectivityState on each
 * network change, and it unregisters when it leaves composition. GksOfflineScreen lets the user
 * run the check again by hand, or open the wireless settings.
 */
package com.braratix.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** True when the active network has internet that the system has validated. */
fun hasValidatedInternet(context: Context): Boolean {
    // No service, no active network or no capabilities each give false.
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
    // INTERNET only means the network claims internet access; VALIDATED means the system's
    // connectivity check passed. Requiring both, for example, keeps a captive-portal Wi-Fi from
    // counting as online.
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

/** Keeps GksConnectivityState current while the app is shown. */
@Composable
fun GksConnectivityWatcher() {
    // Using the application context keeps the callback from holding the Activity, and keying on it
    // registers the callback only once.
    val context = LocalContext.current.applicationContext
    DisposableEffect(context) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Each callback ignores its network argument and checks the active network again,
            // since one network can be lost while another stays the default.
            override fun onAvailable(network: Network) = GksConnectivityState.update(hasValidatedInternet(context))
            override fun onLost(network: Network) = GksConnectivityState.update(hasValidatedInternet(context))
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) =
                GksConnectivityState.update(hasValidatedInternet(context))
        }
        // If the manager is null, nothing is registered and the state is never updated from here.
        manager?.registerDefaultNetworkCallback(callback)
        onDispose { manager?.unregisterNetworkCallback(callback) }
    }
}

@Composable
fun GksOfflineScreen() {
    // This is the composition's own context rather than the application context; starting an
    // activity from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.WifiOff, contentDescription = null)
        Spacer(Modifier.height(16.dp))
        Text(gksText("You are offline", "आप ऑफ़लाइन हैं"), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            gksText("Connect to the internet to continue.", "जारी रखने के लिए इंटरनेट से जुड़ें।"),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        // Runs the same check once and writes its result, so the screen can change even when no
        // network callback fires.
        Button(
            onClick = { GksConnectivityState.update(hasValidatedInternet(context)) },
            content = AppConnectivitySlots.tryAgainButtonContent
        )
        OutlinedButton(
            onClick = { context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) },
            content = AppConnectivitySlots.networkSettingsButtonContent
        )
    }
}
