/*
 * Part of the stubs/ server replacement: the shop's catalogue (categories, products and reels)
 * from a small seed, and the actions that read it.
 */
package com.braratix.stubs

import com.braratix.stubs.StubServer.Companion.json
import com.braratix.stubs.StubServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class StubShop(private val server: StubServer) {
    class Category(val id: Int, val name: String)
    class Product(val id: Int, val name: String, val categoryId: Int, val price: Double, val description: String)
    class Reel(val id: Int, val title: String, val caption: String, val url: String)

    val categories = mutableListOf<Category>()
    val products = mutableListOf<Product>()
    val reels = mutableListOf<Reel>()

    fun reset() {
        categories.clear(); products.clear(); reels.clear()
        categories += listOf(Category(1, "Visiting Cards"), Category(2, "Photo Frames"), Category(3, "Gifts"))
        products += listOf(
            Product(11, "Classic Visiting Card", 1, 299.0, "Crisp cards on 300 gsm board."),
            Product(12, "Wooden Photo Frame", 2, 549.0, "A solid wood frame with your photo."),
            Product(13, "Photo Mug", 3, 349.0, "A ceramic mug printed with your photo."),
            Product(14, "Premium Visiting Card", 1, 499.0, "Thick cards with a matte finish.")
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
    }

    private fun categoryJson(category: Category) = json("id" to category.id, "name" to category.name)

    fun productJson(product: Product): JsonObject = json(
        "id" to product.id,
        "name" to product.name,
        "category_id" to product.categoryId,
        "category" to categories.first { it.id == product.categoryId }.name,
        "price" to product.price,
        "description" to product.description
    )
}
