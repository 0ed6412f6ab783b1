/*
 * Shows a product catalogue and the detail page for one product, using JSON objects from GksApi.
 * ProductsScreen holds the search text, category and results; it reloads the list whenever either
 * filter changes. Picking a product loads it through loadProduct into selectedProduct, and
 * ProductDetail then replaces the list until it is cleared. ProductDetail keeps every order choice
 * in its own remembered state, computes a live total from the product's price rules, and passes
 * all of it to productDetailCheckout. Payment results come back through callbacks set on
 * RazorpayPaymentBridge. The p* and product* helpers below read JSON defensively, so missing or
 * malformed members give defaults rather than exceptions.
 */
package com.braratix.app

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Colours shared with other files are internal; the rest are private to this screen.
 */
internal val ProductPurple = Color(0xFF7F56D9)
internal val ProductInk = Color(0xFF17243A)
private val ProductMuted = Color(0xFF667085)
private val ProductPage = Color(0xFFF6F8FC)
private val ProductError = Color(0xFFB42318)

/** Products: search, category filter and the list; a product opens its detail and checkout. */
@Composable
fun ProductsScreen(user: JsonObject?, initialCategory: Int?, initialProduct: Int?, onBack: () -> Unit) {
    // This scope outlives single effects, so loadProduct launched from click handlers keeps
    // running across recompositions of this screen.
    val scope = rememberCoroutineScope()
    val search = remember { mutableStateOf("") }
    val category = remember { mutableStateOf(initialCategory) }
    val products = remember { mutableStateOf(emptyList<JsonObject>()) }
    val categories = remember { mutableStateOf(emptyList<JsonObject>()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val detailLoading = remember { mutableStateOf(false) }
    val selectedProduct = remember { mutableStateOf<JsonObject?>(null) }

    // Runs once on first composition, so a deep-linked product opens its detail without waiting
    // for the list to load.
    LaunchedEffect(Unit) { initialProduct?.let { loadProduct(scope, detailLoading, error, selectedProduct, it) } }
    // Keyed on both filters: any change cancels the running block and starts a new one.
    LaunchedEffect(search.value, category.value) {
        // Because a key change cancels this block while it waits, fast typing only fetches once
        // input has paused for 300 ms.
        delay(300)
        loading.value = true
        // One call returns both the filtered products and the full category list for the chips.
        when (val result = GksApi.products(search.value, category.value)) {
            is ApiResult.Success -> {
                products.value = productObjects(result.data, "products")
                categories.value = productObjects(result.data, "categories")
                error.value = null
            }
            is ApiResult.Error -> error.value = result.message
        }
        // Reached on both branches, so the spinner stops whether or not the call worked.
        loading.value = false
    }

    // While a product is selected, its detail page is drawn instead of the list.
    selectedProduct.value?.let { product ->
        key(pInt(product, "id")) {
            ProductDetail(user, product, onBack = { selectedProduct.value = null }) { id ->
                loadProduct(scope, detailLoading, error, selectedProduct, id)
            }
        }
        // The early return keeps the list's BackHandler unregistered, so back goes to the detail's
        // handler, which clears the selection.
        return
    }
    BackHandler(onBack = onBack)
    // Products are laid out two per row; for example, 5 products give rows of 2, 2 and 1.
    val rows = products.value.chunked(2)
    val rowItem = ProductRowItem(rows, scope, detailLoading, error, selectedProduct)
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ProductPage),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, gksText("Back", "पीछे"), tint = ProductInk) }
                Text(gksText("Products", "उत्पाद"), color = ProductInk, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                label = { Text(gksText("Search products", "उत्पाद खोजें")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            // The first label is always "All", followed by one label per category in server order.
            val names = listOf(gksText("All", "सभी")) + categories.value.map { pString(it, "name") }
            // A null or unknown category id matches no category, so the "All" label is shown as
            // selected.
            val selected = categories.value.firstOrNull { pInt(it, "id") == category.value }?.let { pString(it, "name") } ?: names.first()
            // Choosing "All" matches no category name, so the id becomes null and the next fetch
            // is unfiltered.
            ChoiceRow(names, selected) { name -> category.value = categories.value.firstOrNull { pString(it, "name") == name }?.let { pInt(it, "id") } }
        }
        error.value?.let { message -> item { Text(message, color = ProductError) } }
        // The spinner also shows while a single product's detail is loading, because the list
        // remains visible until it arrives.
        if (loading.value || detailLoading.value) item { CircularProgressIndicator() }
        if (!loading.value && products.value.isEmpty()) item { Text(gksText("No products found.", "कोई उत्पाद नहीं मिला।"), color = ProductMuted) }
        // Every row gets the same content type, null, so all rows share one recycling pool.
        items(rows.size, contentType = { ProductRowDefaultContentType(rows[it]) }) { rowItem(this, it) }
    }
}

/** One product: its options, the order form, payment and the success view. */
@Composable
private fun ProductDetail(user: JsonObject?, product: JsonObject, onBack: () -> Unit, onProduct: (Int) -> Unit) {
    // Back on the detail page calls onBack, which the list screen uses to clear the selection and
    // show the list again.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The kind decides which option sections are drawn, how unitPrice is computed, and which block
    // buildItem adds.
    val isFrame = pString(product, "kind") == "frame"
    val isVisiting = pString(product, "kind") == "visiting_card"
    // A missing block becomes an empty object, so the option lists read from it below are empty
    // instead of failing.
    val frame = product.getAsJsonObject("frame") ?: JsonObject()
    val card = product.getAsJsonObject("card") ?: JsonObject()
    val variants = productObjects(product, "variants")
    val customFields = productObjects(product, "custom_fields")
    val frameSizes = productObjects(frame, "sizes")
    val frameColors = productObjects(frame, "colors")
    // A brief field is required only when "required" is a JSON true; absent or other values count
    // as optional.
    val briefFields = productObjects(frame, "brief_fields").map { field ->
        FrameBriefField(pString(field, "key"), pString(field, "label"), field.get("required")?.asBoolean == true, productStrings(field, "options"))
    }
    val cardPapers = productObjects(card, "papers")
    val cardFinishes = productObjects(card, "finishes")

    // Each choice starts at the first option the product offers, or empty or 0 when it offers
    // none.
    val orderQuantity = remember { mutableStateOf(1) }
    val giftWrap = remember { mutableStateOf(false) }
    val variant = remember { mutableStateOf(variants.firstOrNull()?.let { pString(it, "name") }.orEmpty()) }
    val customValues = remember { mutableStateOf(mapOf<String, String>()) }
    val frameSizeId = remember { mutableStateOf(frameSizes.firstOrNull()?.let { pInt(it, "id") } ?: 0) }
    val frameType = remember { mutableStateOf(productStrings(frame, "types").firstOrNull().orEmpty()) }
    val frameColorId = remember { mutableStateOf(frameColors.firstOrNull()?.let { pInt(it, "id") } ?: 0) }
    val frameOrientation = remember { mutableStateOf(productStrings(frame, "orientations").firstOrNull().orEmpty()) }
    val photoStyle = remember { mutableStateOf(productStrings(frame, "photo_styles").firstOrNull().orEmpty()) }
    val frameBrief = remember { mutableStateOf(mapOf<String, String>()) }
    // The first listed card quantity is parsed as a number; if none is listed or it is not an
    // integer, the quantity starts at 0.
    val cardQuantity = remember { mutableStateOf(productStrings(card, "quantities").firstOrNull()?.toIntOrNull() ?: 0) }
    val cardSide = remember { mutableStateOf(productStrings(card, "sides").firstOrNull().orEmpty()) }
    val cardPaper = remember { mutableStateOf(cardPapers.firstOrNull()?.let { pString(it, "name") }.orEmpty()) }
    val cardFinish = remember { mutableStateOf(cardFinishes.firstOrNull()?.let { pString(it, "name") }.orEmpty()) }
    val designMode = remember { mutableStateOf("upload") }
    val businessDetails = remember { mutableStateOf("") }
    val designFiles = remember { mutableStateOf(emptyList<ProductDesignFile>()) }
    // Contact fields start from the signed-in user when there is one and stay editable.
    val customerName = remember { mutableStateOf(user?.let { pString(it, "name") }.orEmpty()) }
    val customerEmail = remember { mutableStateOf(user?.let { pString(it, "email") }.orEmpty()) }
    val customerPhone = remember { mutableStateOf(user?.let { pString(it, "phone") }.orEmpty()) }
    val fulfillment = remember { mutableStateOf("pickup") }
    val deliveryPin = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val paymentMethod = remember { mutableStateOf("cod") }
    val paymentPlan = remember { mutableStateOf("full") }
    val notes = remember { mutableStateOf("") }
    val useWallet = remember { mutableStateOf(false) }
    val pendingOrderNumber = remember { mutableStateOf("") }
    val completedTotal = remember { mutableStateOf(0.0) }
    val completedOrderNumber = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val checkoutError = remember { mutableStateOf<String?>(null) }
    val recommended = remember { mutableStateOf(emptyList<JsonObject>()) }
    // Picked files are appended, so picking again adds to the list rather than replacing it.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        designFiles.value = designFiles.value + uris.map { productDesignFile(context, it) }
    }

    // Installed once per detail page, so payment results reach this page's state; the final
    // expression supplies the dispose handler that DisposableEffect requires.
    DisposableEffect(Unit) {
        RazorpayPaymentBridge.onSuccess = { orderId, paymentId, signature ->
            scope.launch {
                // Verification runs in this page's scope and updates the pending, error,
                // submitting and completed states passed to it.
                verifyProductPayment(orderId, paymentId, signature, pendingOrderNumber, checkoutError, submitting, completedOrderNumber, completedTotal)
            }
        }
        // A payment error is shown at once, and the failure is reported against the pending order
        // number.
        RazorpayPaymentBridge.onError = { message ->
            checkoutError.value = message
            scope.launch { reportProductPaymentFailure(pendingOrderNumber, message) }
        }
        ProductDetailDisposeEffect()
    }
    // Runs when an order completes; a blank number means nothing has been placed yet.
    LaunchedEffect(completedOrderNumber.value) {
        if (completedOrderNumber.value.isBlank()) return@LaunchedEffect
        (GksApi.products(categoryId = pInt(product, "category_id")) as? ApiResult.Success)?.let { result ->
            recommended.value = productObjects(result.data, "products").filter { pInt(it, "id") != pInt(product, "id") }
        }
    }

    // Recomputed on each recomposition from the current choices, so the shown total always matches
    // the form.
    val unitPrice = when {
        isVisiting -> {
            val side = if (cardSide.value == "double") pDouble(card, "double_side_factor") else 1.0
            val extras = (cardPapers + cardFinishes).filter { pString(it, "name") in listOf(cardPaper.value, cardFinish.value) }.sumOf { pDouble(it, "extra") }
            // Prices are per 100 cards. For example, 500 cards at price 200, double-sided factor
            // 1.8, and paper and finish extras of 50 and 30 give 500 / 100 × (200 × 1.8 + 80) =
            // 2200.
            cardQuantity.value / 100.0 * (pDouble(product, "price") * side + extras)
        }
        // A frame costs the base price plus the chosen size's price, or just the base price when
        // no size matches.
        isFrame -> pDouble(product, "price") + (frameSizes.firstOrNull { pInt(it, "id") == frameSizeId.value }?.let { pDouble(it, "price") } ?: 0.0)
        else -> variants.firstOrNull { pString(it, "name") == variant.value }?.let { pDouble(it, "price") } ?: pDouble(product, "price")
    }
    // Gift wrap is added once per order, not per unit; for example, 2200 × 2 + 50 = 4450.
    val displayTotal = unitPrice * orderQuantity.value + if (giftWrap.value) pDouble(product, "gift_wrap_price") else 0.0

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ProductPage),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, gksText("Back", "पीछे"), tint = ProductInk) }
                Text(pString(product, "name"), color = ProductInk, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            Text(pString(product, "description"), color = ProductMuted)
        }
        // After an order completes, only the confirmation and recommendations are drawn.
        if (completedOrderNumber.value.isNotBlank()) {
            item {
                Text(gksText("Order placed", "ऑर्डर हो गया"), color = ProductPurple, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(gksText("Order number", "ऑर्डर नंबर") + ": " + completedOrderNumber.value, color = ProductInk)
                Text(gksText("Total", "कुल") + ": ₹" + invoiceMoney(completedTotal.value), color = ProductInk)
            }
            if (recommended.value.isNotEmpty()) item {
                Text(gksText("You may also like", "आपको यह भी पसंद आ सकता है"), color = ProductInk, fontWeight = FontWeight.Bold)
                val content = ItemContent(recommended.value, onProduct)
                // Tapping a recommendation calls onProduct, which loads that product and re-keys
                // this page.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(recommended.value.size) { content(this, it) } }
            }
            // Stops building the list here, so the order form is hidden once the order is placed.
            return@LazyColumn
        }
        if (variants.isNotEmpty()) item {
            ProductChoices(gksText("Variant", "प्रकार"), variants.map { pString(it, "name") }, variant.value) { variant.value = it }
        }
        if (isFrame) item {
            // Chips show size labels, but state stores the id; the label is mapped back to its id,
            // or 0 when no size has that label.
            ProductChoices(gksText("Frame size", "फ़्रेम आकार"), frameSizes.map { pString(it, "label") }, frameSizes.firstOrNull { pInt(it, "id") == frameSizeId.value }?.let { pString(it, "label") }) { label ->
                frameSizeId.value = frameSizes.firstOrNull { pString(it, "label") == label }?.let { pInt(it, "id") } ?: 0
            }
            ProductChoices(gksText("Frame type", "फ़्रेम प्रकार"), productStrings(frame, "types"), frameType.value) { frameType.value = it }
            ProductChoices(gksText("Frame colour", "फ़्रेम रंग"), frameColors.map { pString(it, "name") }, frameColors.firstOrNull { pInt(it, "id") == frameColorId.value }?.let { pString(it, "name") }) { name ->
                frameColorId.value = frameColors.firstOrNull { pString(it, "name") == name }?.let { pInt(it, "id") } ?: 0
            }
            ProductChoices(gksText("Orientation", "दिशा"), productStrings(frame, "orientations"), frameOrientation.value) { frameOrientation.value = it }
            ProductChoices(gksText("Photo style", "फ़ोटो शैली"), productStrings(frame, "photo_styles"), photoStyle.value) { photoStyle.value = it }
            // Brief fields with options become chips, others a text field; both write their answer
            // under the field's key.
            briefFields.forEach { field ->
                val label = field.label + if (field.required) " *" else ""
                if (field.options.isNotEmpty()) {
                    ProductChoices(label, field.options, frameBrief.value[field.key]) { frameBrief.value = frameBrief.value + (field.key to it) }
                } else {
                    ProductField(label, frameBrief.value[field.key].orEmpty()) { frameBrief.value = frameBrief.value + (field.key to it) }
                }
            }
        }
        if (isVisiting) item {
            // The chosen quantity is turned back into an Int, and its string form marks the
            // selected chip.
            ProductChoices(gksText("Cards", "कार्ड"), productStrings(card, "quantities"), cardQuantity.value.toString()) { cardQuantity.value = it.toInt() }
            ProductChoices(gksText("Sides", "तरफ़"), productStrings(card, "sides"), cardSide.value) { cardSide.value = it }
            ProductChoices(gksText("Paper", "कागज़"), cardPapers.map { pString(it, "name") }, cardPaper.value) { cardPaper.value = it }
            ProductChoices(gksText("Finish", "फ़िनिश"), cardFinishes.map { pString(it, "name") }, cardFinish.value) { cardFinish.value = it }
            ProductChoices(gksText("Design", "डिज़ाइन"), listOf("upload", "design_for_me"), designMode.value) { designMode.value = it }
            // The business-details field only appears for the design_for_me mode.
            if (designMode.value == "design_for_me") {
                ProductField(gksText("Business details", "व्यवसाय का विवरण"), businessDetails.value) { businessDetails.value = it }
            }
        }
        item {
            // Answers are stored by each field's key, so values survive recomposition and
            // buildItem can read them by the same key.
            customFields.forEach { field ->
                val fieldKey = pString(field, "key")
                ProductField(pString(field, "label"), customValues.value[fieldKey].orEmpty()) { customValues.value = customValues.value + (fieldKey to it) }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(gksText("Quantity", "मात्रा"), color = ProductInk)
                // Quantity cannot go below 1; there is no upper bound.
                OutlinedButton(onClick = { if (orderQuantity.value > 1) orderQuantity.value-- }) { Text("−") }
                Text(orderQuantity.value.toString(), color = ProductInk, fontWeight = FontWeight.Bold)
                OutlinedButton(onClick = { orderQuantity.value++ }) { Text("+") }
            }
            ProductSwitch(gksText("Gift wrap", "गिफ़्ट रैप") + " (₹" + invoiceMoney(pDouble(product, "gift_wrap_price")) + ")", giftWrap)
            // The document picker is limited to images and PDF files.
            OutlinedButton(onClick = { picker.launch(arrayOf("image/*", "application/pdf")) }) {
                Text(gksText("Add photo or design", "फ़ोटो या डिज़ाइन जोड़ें"))
            }
            designFiles.value.forEach { Text(it.name, color = ProductMuted, fontSize = 12.sp) }
        }
        item {
            ProductField(gksText("Name", "नाम"), customerName.value) { customerName.value = it }
            ProductField(gksText("Email", "ईमेल"), customerEmail.value) { customerEmail.value = it }
            ProductField(gksText("Phone", "फ़ोन"), customerPhone.value) { customerPhone.value = it }
            ProductChoices(gksText("Fulfilment", "प्राप्ति"), listOf("pickup", "delivery"), fulfillment.value) { fulfillment.value = it }
            if (fulfillment.value == "delivery") {
                ProductField(gksText("Delivery pincode", "डिलीवरी पिनकोड"), deliveryPin.value) { deliveryPin.value = it }
                ProductField(gksText("Address", "पता"), address.value) { address.value = it }
            }
            ProductChoices(gksText("Payment", "भुगतान"), listOf("cod", "online"), paymentMethod.value) { paymentMethod.value = it }
            if (paymentMethod.value == "online") {
                ProductChoices(gksText("Pay now", "अभी भुगतान"), listOf("full", "advance"), paymentPlan.value) { paymentPlan.value = it }
            }
            ProductField(gksText("Notes", "टिप्पणी"), notes.value) { notes.value = it }
            ProductSwitch(gksText("Use wallet balance", "वॉलेट बैलेंस उपयोग करें"), useWallet)
        }
        item {
            // The same displayTotal shown here is passed to checkout, so the customer sees the
            // amount that is submitted.
            Text(gksText("Total", "कुल") + ": ₹" + invoiceMoney(displayTotal), color = ProductInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            checkoutError.value?.let { Text(it, color = ProductError) }
            Button(
                onClick = {
                    submitting.value = true
                    checkoutError.value = null
                    scope.launch {
                        // Most arguments are the state holders themselves rather than their
                        // values; only the quantity and the total are passed as values.
                        productDetailCheckout(
                            displayTotal, context, product, orderQuantity.value, customFields, isFrame, isVisiting,
                            giftWrap, variant, customValues, frameSizeId, frameType, frameColorId, frameOrientation,
                            photoStyle, frameBrief, cardQuantity, cardSide, cardPaper, cardFinish, designMode,
                            businessDetails, designFiles, customerName, customerEmail, customerPhone, fulfillment,
                            deliveryPin, address, paymentMethod, paymentPlan, notes, useWallet, pendingOrderNumber,
                            completedTotal, completedOrderNumber, submitting, checkoutError
                        )
                    }
                },
                enabled = !submitting.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ProductPurple)
            ) { Text(gksText("Place order", "ऑर्डर करें")) }
        }
    }
}

/** A labelled row of option chips. */
@Composable
internal fun ProductChoices(label: String, options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    // Draws a label above one chip row, with the same selection rules as ChoiceRow.
    Text(label, color = ProductInk, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 4.dp))
    ChoiceRow(options, selected, onSelect)
}

@Composable
private fun ChoiceRow(options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    // selected may be null or match no option; the chip row is still drawn with the options
    // listed.
    val choice = ChoiceRowItem(options, selected, onSelect)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // There is one lazy item per option index.
        items(options.size, key = ChoiceRowKey({ it!! }, options), contentType = ChoiceRowContentType(ChoiceRowDefaultContentType, options)) { choice(this, it) }
    }
}

@Composable
internal fun ProductField(label: String, value: String, onChange: (String) -> Unit) {
    // Stateless: the caller holds the value and must write it back in onChange, or typing has no
    // effect.
    OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
}

@Composable
internal fun ProductSwitch(label: String, state: MutableState<Boolean>) {
    // The label takes all spare width, which pushes the switch to the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = ProductInk, modifier = Modifier.weight(1f))
        // The switch writes straight into the caller's state, so no separate callback is needed.
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

@Composable
internal fun ProductGridCard(product: JsonObject, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The whole card is the click target.
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(pString(product, "name"), color = ProductInk, fontWeight = FontWeight.SemiBold)
            Text(pString(product, "category"), color = ProductMuted, fontSize = 12.sp)
            Text("₹" + invoiceMoney(pDouble(product, "price")), color = ProductPurple, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun RecommendedProductCard(product: JsonObject, onClick: () -> Unit) {
    // A fixed width lets cards sit side by side in a horizontal row.
    ProductGridCard(product, onClick, Modifier.width(160.dp))
}

/** The click that opens a product from the list: one body, ProductsScreenOpenProduct. */
internal fun productClickHandler(
    product: JsonObject,
    scope: CoroutineScope,
    detailLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    selectedProduct: MutableState<JsonObject?>
): () -> Unit = ProductsScreenOpenProduct(product, scope, detailLoading, error, selectedProduct)

/**
 * Loads one product by id into selectedProduct; the list screen and the detail page's
 * recommendations both call it.
 */
internal fun loadProduct(
    scope: CoroutineScope,
    detailLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    selectedProduct: MutableState<JsonObject?>,
    id: Int
) {
    // Set before launching so the spinner shows from the moment of the tap.
    detailLoading.value = true
    scope.launch {
        when (val result = GksApi.product(id)) {
            is ApiResult.Success -> {
                // If the response has no product member, the selection becomes null and the list
                // screen shows again.
                selectedProduct.value = result.data.getAsJsonObject("product")
                error.value = null
            }
            is ApiResult.Error -> error.value = result.message
        }
        detailLoading.value = false
    }
}

/** The one order item from the customer's selections. */
internal fun buildItem(
    product: JsonObject,
    orderQuantity: Int,
    customFields: List<JsonObject>,
    isFrame: Boolean,
    isVisiting: Boolean,
    giftWrap: MutableState<Boolean>,
    variant: MutableState<String>,
    customValues: MutableState<Map<String, String>>,
    frameSizeId: MutableState<Int>,
    frameType: MutableState<String>,
    frameColorId: MutableState<Int>,
    frameOrientation: MutableState<String>,
    photoStyle: MutableState<String>,
    frameBrief: MutableState<Map<String, String>>,
    cardQuantity: MutableState<Int>,
    cardSide: MutableState<String>,
    cardPaper: MutableState<String>,
    cardFinish: MutableState<String>,
    designMode: MutableState<String>,
    businessDetails: MutableState<String>
): JsonObject = JsonObject().apply {
    // The variant is always sent, as an empty string when the product has none.
    addProperty("product_id", pInt(product, "id"))
    addProperty("quantity", orderQuantity)
    addProperty("variant", variant.value)
    addProperty("gift_wrap", giftWrap.value)
    add("custom_fields", JsonObject().apply {
        // Every declared custom field is sent, trimmed, with an empty string for any the customer
        // left blank.
        customFields.forEach { val key = pString(it, "key"); addProperty(key, customValues.value[key].orEmpty().trim()) }
    })
    // The frame block is added only for frame products; its ids are 0 when no matching option was
    // found.
    if (isFrame) add("frame", JsonObject().apply {
        addProperty("size_id", frameSizeId.value)
        addProperty("type", frameType.value)
        addProperty("color_id", frameColorId.value)
        addProperty("orientation", frameOrientation.value)
        addProperty("photo_style", photoStyle.value)
        // Only brief answers the customer actually gave are sent, each trimmed.
        add("brief", JsonObject().apply { frameBrief.value.forEach { (key, value) -> addProperty(key, value.trim()) } })
    })
    // The card block is added only for visiting cards, and business details are sent even in
    // upload mode.
    if (isVisiting) add("card", JsonObject().apply {
        addProperty("quantity", cardQuantity.value)
        addProperty("side", cardSide.value)
        addProperty("paper", cardPaper.value)
        addProperty("finish", cardFinish.value)
        addProperty("design_mode", designMode.value)
        addProperty("business_details", businessDetails.value.trim())
    })
}

/** A picked file as an upload: its display name and type from the content resolver. */
internal fun productDesignFile(context: Context, uri: Uri): ProductDesignFile {
    // The cursor is closed by use; when it has no row, the name falls back to the URI's last path
    // segment, then to "file".
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment ?: "file"
    // An unknown type is sent as a generic binary stream.
    return ProductDesignFile(name, uri, context.contentResolver.getType(uri) ?: "application/octet-stream")
}

/**
 * A missing or JSON-null member gives an empty string; runCatching also turns an object or array
 * value, which Gson refuses to convert, into an empty string.
 */
internal fun pString(obj: JsonObject, key: String): String =
    runCatching { obj.get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty() }.getOrDefault("")

/**
 * Gson parses numeric strings, so "12" gives 12, while "abc", a non-integer value or a missing
 * member gives 0.
 */
internal fun pInt(obj: JsonObject, key: String): Int = runCatching { obj.get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0 }.getOrDefault(0)

/**
 * Missing, null or unparsable values give 0.0, so price arithmetic above never fails.
 */
internal fun pDouble(obj: JsonObject, key: String): Double =
    runCatching { obj.get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0 }.getOrDefault(0.0)

/**
 * Same result as pInt for the same object and key.
 */
internal fun successInt(obj: JsonObject, key: String): Int = pInt(obj, key)

/**
 * A missing or non-array member gives an empty list; array elements that are not objects are
 * skipped.
 */
private fun productObjects(obj: JsonObject, key: String): List<JsonObject> =
    (obj.get(key) as? JsonArray)?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()

/**
 * Only primitive elements are kept and turned into text, so the number 100 gives "100"; objects,
 * arrays and nulls are dropped.
 */
private fun productStrings(obj: JsonObject, key: String): List<String> =
    (obj.get(key) as? JsonArray)?.mapNotNull { if (it.isJsonPrimitive) it.asString else null }.orEmpty()
