/*
 * Provides the shared harness for Robolectric UI tests. Stub lazily starts one StubServer on the
 * port in BuildConfig.BASE_URL, and before every test AppTest resets it, initializes Firebase, ML
 * Kit and GksApi, clears pending notification navigation and marks the network online. Tests start
 * MainActivity through launch, so the After hook can close every scenario. The remaining helpers
 * drive the UI by visible text, answer system pickers, deliver Razorpay's success callback and
 * switch connectivity through the shadowed ConnectivityManager.
 */
package com.braratix.app

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.braratix.stubs.StubServer
import com.google.firebase.FirebaseApp
import com.google.gson.JsonParser
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.razorpay.PaymentData
import java.io.File
import java.net.URI
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The stubs/ server at BuildConfig.BASE_URL, started once for all tests. */
object Stub {
    /**
     * by lazy starts the server on the first access to Stub.server and reuses it for every later
     * test; nothing here stops it.
     */
    val server: StubServer by lazy {
        val url = URI(BuildConfig.BASE_URL)
        // The base URL is compiled into the app, so the stub can only listen where the build
        // pointed it, and a host other than loopback fails at once with the build hint.
        check(url.host == "127.0.0.1") { "Build with -Dgks.base.url=http://127.0.0.1:PORT/ (build.sh does)." }
        StubServer(url.port).also { it.start() }
    }
}

/** Each test starts from the stub's seed, online, and launches MainActivity as the system would. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    /**
     * The empty rule launches no activity itself, which is why tests start MainActivity through
     * launch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val server get() = Stub.server

    @Before
    fun startFromSeed() {
        // Resetting first gives each test the seed data, whatever earlier tests changed.
        server.reset()
        // On a phone FirebaseInitProvider and MlKitInitProvider do this as the process starts.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        MlKitContext.initializeIfNeeded(context)
        GksApi.initialize(context)
        // These object fields outlive a test, so they are cleared to keep one test's notification
        // target out of the next.
        GksNotificationNavigation.orderNumber = null
        GksNotificationNavigation.ticketId = null
        GksNotificationNavigation.openNotificationCenter = false
        // This undoes a setOnline(false) left by a previous test.
        setOnline(true)
    }

    /**
     * Each scenario is recorded so closeActivities can close it after the test, including when the
     * test fails partway.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

    @After
    fun closeActivities() = launched.forEach { it.close() }

    /** The seed customer, onboarded and signed in, starting the app. */
    fun signedInLaunch(): ActivityScenario<MainActivity> {
        // Onboarding is completed and a token is obtained before launch; check throws if the seed
        // login fails, so later waits are never blamed for it.
        GksApi.completeOnboarding()
        check(runBlocking { GksApi.login("asha@example.com", "asha-pass-1") } is ApiResult.Success)
        return launch()
    }

    /** Mug orders placed through the app's API by the signed-in customer, each with a photo as its design. */
    fun placeMugOrders(count: Int) {
        // One 40×30 PNG is written to the cache directory and reused as the design for every
        // order.
        val design = File(context.cacheDir, "design.png")
        design.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val item = JsonParser.parseString("""{"product_id":13,"quantity":2,"variant":"White","custom_fields":{"message":"Happy birthday"}}""").asJsonObject
        repeat(count) {
            val placed = runBlocking {
                GksApi.createProductOrder(item, listOf(ProductDesignFile("design.png", Uri.fromFile(design), "image/png")),
                    "Asha Verma", "asha@example.com", "9876543210", "pickup", "", "", "cod", "full", "")
            }
            // check puts the failed result itself into its message.
            check(placed is ApiResult.Success) { placed }
        }
    }

    /** Answers the system picker the app started for [action] (documents to open or one to create) with [files]. */
    fun answerPicker(scenario: ActivityScenario<MainActivity>, action: String, vararg files: File): Intent {
        var picker: ShadowActivity.IntentForResult? = null
        compose.waitUntil(5_000) {
            // Each poll drains the intents started for a result and keeps the first with a
            // matching action; earlier intents with other actions are consumed and lost.
            scenario.onActivity { activity ->
                picker = generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == action }
            }
            picker != null
        }
        // At least one file is needed: the first becomes the result's data URI, and all of them go
        // into ClipData, so code reading either form finds them.
        val picked = files.map { Uri.fromFile(it) }
        val result = Intent().setData(picked[0]).apply {
            clipData = ClipData.newRawUri("", picked[0]).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        // Delivers RESULT_OK to the activity for the exact request intent it started.
        scenario.onActivity { shadowOf(it).receiveResult(picker!!.intent, Activity.RESULT_OK, result) }
        // The intent is returned so the test can inspect what the app asked for.
        return picker!!.intent
    }

    /** Waits for [text] on screen; on a timeout the screen's tree goes to the test's output. */
    fun waitForText(text: String, timeoutMillis: Long = 10_000) = try {
        compose.waitUntil(timeoutMillis) {
            // substring = true lets partial texts such as "Hello, " match.
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    } catch (timeout: ComposeTimeoutException) {
        // The semantics tree is printed to depth 100 before the timeout is rethrown, so a failed
        // wait shows what was on screen.
        println(compose.onAllNodes(isRoot()).printToString(100))
        throw timeout
    }

    /** Razorpay's checkout ends: signed with the gateway's secret, as Razorpay signs. */
    fun razorpayPays(scenario: ActivityScenario<MainActivity>, signature: String? = null) {
        // Takes the newest order that carries a gateway order id; last throws if no such order
        // exists.
        val orderId = server.orders.orders.last { it.gatewayOrderId.isNotEmpty() }.gatewayOrderId
        // HMAC-SHA256 is keyed with the stub's secret over "orderId|paymentId", and each byte is
        // written as two lowercase hex digits; passing [signature] replaces this value, for
        // example to test a rejected payment.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(server.orders.razorpaySecret.toByteArray(), "HmacSHA256")) }
        val data = PaymentData()
        // The three PaymentData setters are invoked through reflection with isAccessible set.
        listOf("setOrderId" to orderId, "setPaymentId" to "pay_29QQoUBi66xm2f",
            "setSignature" to (signature ?: mac.doFinal("$orderId|pay_29QQoUBi66xm2f".toByteArray()).joinToString("") { "%02x".format(it) })
        ).forEach { (setter, value) ->
            PaymentData::class.java.getDeclaredMethod(setter, String::class.java).apply { isAccessible = true }.invoke(data, value)
        }
        // Calls the activity's success callback directly, as the checkout would on completion.
        scenario.onActivity { it.onPaymentSuccess("pay_29QQoUBi66xm2f", data) }
    }

    /** Scrolls the screen's list (the outermost scrollable) to [text] once it holds it: data may still be arriving. */
    fun scrollTo(text: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while the list does not yet hold the text, and runCatching
        // turns that into false so waitUntil retries; index 0 is the first scrollable node in tree
        // order.
        runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess
    }

    fun scrollClick(text: String) {
        scrollTo(text)
        click(text)
    }

    /**
     * performTextInput appends, so a field that already holds text needs performTextReplacement
     * instead.
     */
    fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Fails unless exactly one node's whole text equals [text].
     */
    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Sets the active network's validated internet and tells the registered callbacks. */
    fun setOnline(online: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        // Offline means a capabilities object with no capabilities, while the network itself stays
        // active.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        // Setting capabilities only changes what the manager reports, so each registered callback
        // is told as well, letting listening code react.
        shadowOf(manager).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }
}
