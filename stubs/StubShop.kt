/*
 * Part of the stubs/ server replacement: the shop's catalogue (categories, products with their
 * options, reels) from a small seed, the actions that read it, and product orders priced by the
 * shop's own rules.
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Call
import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.braratix.stubs.StubServer.Failure
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class StubShop(private val server: StubServer) {
    class Category(val id: Int, val name: String)
    class Product(
        val id: Int,
        val name: String,
        val categoryId: Int,
        val price: Double,
        val description: String,
        val kind: String = "general",
        val variants: Map<String, Double> = emptyMap(),
        val customFields: Map<String, String> = emptyMap()
    )
    class Reel(val id: Int, val title: String, val caption: String, val url: String)

    val categories = mutableListOf<Category>()
    val products = mutableListOf<Product>()
    val reels = mutableListOf<Reel>()
    private val frameSizes = listOf(Triple(1, "8 x 10 in", 0.0), Triple(2, "12 x 18 in", 250.0))
    private val cardPapers = mapOf("Matte 300 gsm" to 0.0, "Glossy 350 gsm" to 40.0)
    private val cardFinishes = mapOf("None" to 0.0, "Lamination" to 60.0)
    private val giftWrapPrice = 49.0

    fun reset() {
        categories.clear(); products.clear(); reels.clear()
        categories += listOf(Category(1, "Visiting Cards"), Category(2, "Photo Frames"), Category(3, "Gifts"))
        products += listOf(
            Product(11, "Classic Visiting Card", 1, 299.0, "Crisp cards on 300 gsm board, priced per 100.", "visiting_card"),
            Product(12, "Wooden Photo Frame", 2, 549.0, "A solid wood frame with your photo.", "frame"),
            Product(13, "Photo Mug", 3, 349.0, "A ceramic mug printed with your photo.",
                variants = mapOf("White" to 349.0, "Magic" to 449.0), customFields = mapOf("message" to "Message on the mug")),
            Product(14, "Premium Visiting Card", 1, 499.0, "Thick cards with a matte finish, priced per 100.", "visiting_card")
        )
        reels += listOf(
            Reel(21, "How we print frames", "From your photo to your wall.", "https://shop.example/reels/frames"),
            Reel(22, "Visiting cards in a day", "Same-day cards for your business.", "https://shop.example/reels/cards")
        )
    }

    fun registerActions() {
        server.actions["bootstrap"] = { call ->
            call.user()
            ok(
                "categories" to JsonArray().apply { categories.forEach { add(categoryJson(it)) } },
                "products" to JsonArray().apply { products.forEach { add(productJson(it)) } },
                "reels" to JsonArray().apply { reels.forEach { add(json("id" to it.id, "title" to it.title, "caption" to it.caption, "url" to it.url)) } }
            )
        }
        server.actions["products"] = { call ->
            val q = call.text("q")
            val category = call.text("category").toIntOrNull()
            val found = products.filter {
                (category == null || it.categoryId == category) &&
                    (q.isBlank() || it.name.contains(q, ignoreCase = true) || it.description.contains(q, ignoreCase = true))
            }
            ok(
                "products" to JsonArray().apply { found.forEach { add(productJson(it)) } },
                "categories" to JsonArray().apply { categories.forEach { add(categoryJson(it)) } }
            )
        }
        server.actions["product"] = { call ->
            val product = products.firstOrNull { it.id.toString() == call.text("id") } ?: throw Failure(404, "Product not found.")
            ok("product" to detailJson(product))
        }
        server.actions["create_product_order"] = ::createOrder
    }

    private fun categoryJson(category: Category) = json("id" to category.id, "name" to category.name)

    fun productJson(product: Product): JsonObject = json(
        "id" to product.id,
        "name" to product.name,
        "category_id" to product.categoryId,
        "category" to categories.first { it.id == product.categoryId }.name,
        "price" to product.price,
        "description" to product.description,
        "kind" to product.kind
    )

    private fun named(values: Map<String, Double>, key: String = "price") =
        JsonArray().apply { values.forEach { (name, price) -> add(json("name" to name, key to price)) } }

    private fun detailJson(product: Product): JsonObject = productJson(product).apply {
        add("variants", named(product.variants))
        add("custom_fields", JsonArray().apply {
            product.customFields.forEach { (key, label) -> add(json("key" to key, "label" to label, "required" to true)) }
        })
        addProperty("gift_wrap_price", giftWrapPrice)
        if (product.kind == "frame") add("frame", json(
            "sizes" to JsonArray().apply { frameSizes.forEach { (id, label, extra) -> add(json("id" to id, "label" to label, "price" to extra)) } },
            "types" to JsonArray().apply { listOf("Wooden", "Metal").forEach(::add) },
            "colors" to JsonArray().apply { listOf("Black", "Walnut").forEachIndexed { i, name -> add(json("id" to i + 1, "name" to name)) } },
            "orientations" to JsonArray().apply { listOf("portrait", "landscape").forEach(::add) },
            "photo_styles" to JsonArray().apply { listOf("Original", "Black and white").forEach(::add) },
            "brief_fields" to JsonArray().apply {
                add(json("key" to "occasion", "label" to "Occasion", "required" to true, "options" to JsonArray().apply { listOf("Birthday", "Wedding", "Other").forEach(::add) }))
                add(json("key" to "caption", "label" to "Caption on the frame", "required" to false))
            }
        ))
        if (product.kind == "visiting_card") add("card", json(
            "quantities" to JsonArray().apply { listOf(100, 250, 500).forEach(::add) },
            "sides" to JsonArray().apply { listOf("single", "double").forEach(::add) },
            "double_side_factor" to 1.5,
            "papers" to named(cardPapers, "extra"),
            "finishes" to named(cardFinishes, "extra")
        ))
    }

    /** The shop's price for one order item; an option it does not offer is refused. */
    fun price(item: JsonObject): Pair<Product, Double> {
        fun text(obj: JsonObject?, key: String) = obj?.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val product = products.firstOrNull { it.id == item.get("product_id")?.asInt } ?: throw Failure(422, "This product is no longer sold.")
        val quantity = item.get("quantity")?.asInt ?: 0
        if (quantity < 1) throw Failure(422, "Quantity must be at least 1.")
        product.customFields.keys.forEach {
            if (text(item.getAsJsonObject("custom_fields"), it).isBlank()) throw Failure(422, "Please fill in ${product.customFields[it]}.")
        }
        val unit = when (product.kind) {
            "frame" -> {
                val frame = item.getAsJsonObject("frame")
                product.price + (frameSizes.firstOrNull { it.first == frame?.get("size_id")?.asInt } ?: throw Failure(422, "Please choose a frame size.")).third
            }
            "visiting_card" -> {
                val card = item.getAsJsonObject("card")
                val packs = (card?.get("quantity")?.asInt ?: 0) / 100.0
                if (packs <= 0) throw Failure(422, "Please choose how many cards.")
                val side = if (text(card, "side") == "double") 1.5 else 1.0
                packs * (product.price * side + (cardPapers[text(card, "paper")] ?: 0.0) + (cardFinishes[text(card, "finish")] ?: 0.0))
            }
            else -> product.variants[text(item, "variant")] ?: product.price
        }
        val wrap = if (item.get("gift_wrap")?.asBoolean == true) giftWrapPrice else 0.0
        return product to unit * quantity + wrap
    }

    private fun createOrder(call: Call): JsonObject {
        call.user()
        val items = JsonParser.parseString(call.text("items_json").ifBlank { "[]" }).asJsonArray
        if (items.size() != 1) throw Failure(422, "An order holds one product.")
        val (product, total) = price(items[0].asJsonObject)
        val quantity = items[0].asJsonObject.get("quantity").asInt
        if (call.text("fulfillment") == "delivery" && call.text("delivery_pincode").length != 6) {
            return json("ok" to false, "message" to "Please enter a 6-digit delivery pincode.")
        }
        val details = json(
            "payment_method" to call.text("payment_method"),
            "payment_plan" to call.text("payment_plan"),
            "fulfillment" to call.text("fulfillment"),
            "address" to call.text("address"),
            "notes" to call.text("notes")
        )
        val line = json("name" to product.name, "quantity" to quantity, "unit_price" to total / quantity, "line_total" to total)
        val order = server.orders.place(call, "product", JsonArray().apply { add(line) }, total, details)
        return ok("order" to server.orders.orderJson(order))
    }
}
