/*
 * Part of the stubs/ server replacement: printout quotes and orders priced by its own rates (pages
 * in range, pages per sheet, copies, colour, paper and sides), stored with their documents; passport
 * photo quotes (speed and sets) and orders, stored with the original and the edited photo.
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Call
import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.braratix.stubs.StubServer.Failure
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.roundToInt

class StubPrints(private val server: StubServer) {
    /** Rupees per printed side, by colour mode. */
    val colourRates = mapOf("bw" to 2.0, "color" to 8.0)
    val paperFactors = mapOf("normal70" to 1.0, "bond90" to 1.5, "glossy" to 3.0)
    /** A side printed on the back of a sheet costs this share of a front side. */
    val doubleSideFactor = 0.8

    /** Rupees per set of 8 passport photos, by speed. */
    val passportRates = mapOf("standard" to 80.0, "express" to 150.0)

    private fun passportQuote(call: Call): JsonObject {
        val rate = passportRates[call.text("speed")] ?: throw Failure(422, "Choose standard or express.")
        val sets = call.text("quantity").toIntOrNull()?.takeIf { it in 1..20 } ?: throw Failure(422, "Choose between 1 and 20 sets.")
        return ok("speed" to call.text("speed"), "quantity" to sets, "unit_price" to rate, "total" to rate * sets)
    }

    /** How many pages of a [pages]-page file a range such as "1-3,5" selects; an impossible range is refused. */
    fun pagesInRange(name: String, pages: Int, mode: String, range: String): Int {
        if (mode != "custom") return pages
        val invalid = Failure(422, "The page range for $name is not valid.")
        val selected = range.split(',').filter { it.isNotBlank() }.flatMap { part ->
            val bounds = part.split('-').map { it.trim().toIntOrNull() ?: throw invalid }
            if (bounds.size > 2 || bounds.first() > bounds.last()) throw invalid
            (bounds.first()..bounds.last()).toList()
        }.toSet()
        if (selected.isEmpty() || selected.any { it < 1 || it > pages }) throw invalid
        return selected.size
    }

    /** One file's price from its settings, as the app sends them. */
    fun price(file: JsonObject): Double {
        fun text(key: String) = file.get(key)?.asString.orEmpty()
        val name = text("name")
        val pages = pagesInRange(name, text("pages").toIntOrNull() ?: 0, text("range_mode"), text("page_range"))
        val perSheet = text("pages_per_sheet").toIntOrNull()?.takeIf { it in listOf(1, 2, 4) } ?: throw Failure(422, "Choose 1, 2 or 4 pages per sheet for $name.")
        val copies = text("copies").toIntOrNull()?.takeIf { it >= 1 } ?: throw Failure(422, "Copies must be at least 1.")
        val rate = colourRates[text("color_mode")] ?: throw Failure(422, "Unknown colour mode.")
        val paper = paperFactors[text("paper_type")] ?: throw Failure(422, "Unknown paper type.")
        val sides = (pages + perSheet - 1) / perSheet
        val factor = if (text("side") == "double") doubleSideFactor else 1.0
        return (sides * copies * rate * paper * factor * 100).roundToInt() / 100.0
    }

    private fun quote(files: List<JsonObject>): JsonObject {
        if (files.isEmpty()) throw Failure(422, "Add a document to print.")
        val prices = files.map(::price)
        return ok(
            "files" to JsonArray().apply { files.zip(prices).forEach { (file, price) -> add(json("name" to file.get("name")?.asString, "price" to price)) } },
            "total" to prices.sum()
        )
    }

    fun registerActions() {
        server.actions["printout_quote"] = { call ->
            call.user()
            quote(call.json.getAsJsonArray("files")?.map { it.asJsonObject }.orEmpty())
        }
        server.actions["create_printout_order"] = ::createPrintoutOrder
        server.actions["passport_quote"] = { call -> call.user(); passportQuote(call) }
        server.actions["create_passport_order"] = { call ->
            call.user()
            if (call.files.map { it.field }.toSet() != setOf("photo", "processed_photo")) throw Failure(422, "Both the photo and the edited photo are needed.")
            val quote = passportQuote(call)
            val total = quote.get("total").asDouble
            val line = json("name" to "Passport photos (${call.text("speed")}), sets of 8", "quantity" to quote.get("quantity").asInt,
                "unit_price" to quote.get("unit_price").asDouble, "line_total" to total)
            val details = json("payment_method" to "razorpay", "fulfillment" to "pickup", "notes" to call.text("notes"),
                "background" to call.text("background_action") + " " + call.text("background_color"), "photo_text" to call.text("photo_text"),
                "position" to call.text("position_x") + "," + call.text("position_y"))
            ok("order" to server.orders.orderJson(server.orders.place(call, "passport", JsonArray().apply { add(line) }, total, details)))
        }
    }

    private fun createPrintoutOrder(call: Call): JsonObject {
        call.user()
        val documents = call.files.filter { it.field == "documents[]" }
        val keys = listOf("pages", "range_mode", "page_range", "copies", "color_mode", "side", "paper_type", "pages_per_sheet")
        val files = documents.mapIndexed { i, document ->
            if (call.text("pdf_protected[$i]") == "1" && call.text("pdf_password[$i]").isBlank()) {
                throw Failure(422, "Enter the password of ${document.name}.")
            }
            json("name" to document.name).apply { keys.forEach { addProperty(it, call.text("$it[$i]")) } }
        }
        if (call.text("fulfillment") == "delivery" && call.text("delivery_pincode").length != 6) {
            throw Failure(422, "Please enter a 6-digit delivery pincode.")
        }
        val total = quote(files).get("total").asDouble
        val items = JsonArray().apply {
            files.forEach {
                val copies = it.get("copies").asInt
                val price = price(it)
                add(json("name" to "Printout: " + it.get("name").asString, "quantity" to copies, "unit_price" to price / copies, "line_total" to price))
            }
        }
        val details = json("payment_method" to "razorpay", "fulfillment" to call.text("fulfillment"), "address" to call.text("address"), "notes" to call.text("notes"))
        return ok("order" to server.orders.orderJson(server.orders.place(call, "printout", items, total, details)))
    }
}
