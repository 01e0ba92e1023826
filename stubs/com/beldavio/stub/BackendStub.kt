/*
 * Stand-in for the app's own backend, which can't be had here: a small HTTP server on 127.0.0.1
 * with in-memory state, serving every route that BuldukApi, AuthApi and ChatStream call, with the
 * JSON that the app's models (data/api) decode. Products come from stubs/catalog.json; product
 * photos are drawn by the stub; chat replies are composed from what a message matches in the
 * catalog and streamed as server-sent events. It runs in-process in the tests and on its own for a
 * person (see README): sign-in codes, purchase links and how to approve or cancel a purchase are
 * printed to its log.
 */
package com.beldavio.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.NumberFormat
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val TR = Locale.forLanguageTag("tr-TR")

class BackendStub(
    val port: Int,
    catalogFile: File = File("stubs/catalog.json"),
    private val log: (String) -> Unit = { println("[stub] $it") },
) {
    /** How long an access token lives; the app refreshes after a 401. */
    @Volatile var accessTtlMillis = 15 * 60_000L

    /** Pause between two streamed frames of a reply. */
    @Volatile var frameDelayMillis = 25L

    /** How many token refreshes the stub has answered. */
    @Volatile var refreshes = 0

    /** When set, the next reply's connection is cut after its first text frame; the reply goes on. */
    @Volatile var dropNextReply = false

    val base = "http://127.0.0.1:$port"
    private val catalog = Catalog(Json.parseToJsonElement(catalogFile.readText(Charsets.UTF_8)).jsonObject)
    val users = ConcurrentHashMap<String, User>()
    private val access = ConcurrentHashMap<String, Pair<String, Long>>()
    private val refresh = ConcurrentHashMap<String, String>()
    private val accounts = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, String>()
    private val starts = ConcurrentHashMap<String, MutableList<Long>>()
    private val lock = Any()
    private var server: HttpServer? = null

    fun start(): BackendStub = apply {
        if (server != null) return this
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = Executors.newCachedThreadPool()
            start()
        }
        log("listening on $base")
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- state the tests and the log read ----------------------------------------------------

    fun user(id: String): User? = users[id]

    fun userOfAccess(token: String): User? = access[token]?.let { users[it.first] }

    fun lastCode(email: String): String? = codes[email.lowercase(TR)]

    /** Every issued access token expires now. */
    fun expireAccessTokens() = access.replaceAll { _, v -> v.first to 0L }

    /** Every refresh token dies, as after a server-side revoke. */
    fun revokeRefreshTokens() = refresh.clear()

    fun setPurchaseStatus(id: String, status: String): Boolean =
        users.values.flatMap { it.purchases }.find { it.id == id }?.let { it.status = status; true } ?: false

    // ---- HTTP ----------------------------------------------------------------------------------

    private class Reply(val status: Int, val body: JsonElement? = null)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/').split('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            when (path.firstOrNull()) {
                "img" -> return image(ex, path)
                "go" -> return followBuyLink(ex, path.getOrNull(1), query["user"])
                "orders" -> return html(ex, 200, "Sipariş ${path.getOrNull(1)}", "Sipariş durumu mağazada görüntülenir.")
                "admin" -> return send(ex, if (path.size == 4 && setPurchaseStatus(path[2], path[3])) Reply(204) else Reply(404))
            }
            val body = ex.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }
                ?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
            val route = ex.requestMethod + " " + path.drop(1).joinToString("/")
            val open = openRoute(route, body)
            if (open != null) return send(ex, open)
            val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(::authorized)
                ?: return send(ex, Reply(401, obj("detail" to "unauthorized")))
            if (route.startsWith("POST conversations/") && route.endsWith("/messages")) {
                return chat(ex, user, path[2], body["text"]?.jsonPrimitive?.contentOrNull.orEmpty())
            }
            send(ex, userRoute(route, path, query, body, user))
        } catch (e: IOException) {
            log("connection closed: ${e.message}")
        } catch (e: Exception) {
            log("bad request: $e")
            runCatching { send(ex, Reply(400, obj("detail" to e.toString()))) }
        }
    }

    private fun authorized(token: String): User? {
        val (id, expires) = access[token] ?: return null
        return if (expires > System.currentTimeMillis()) users[id] else null
    }

    /** Routes that need no access token. */
    private fun openRoute(route: String, body: JsonObject): Reply? = when (route) {
        "POST auth/anonymous" -> Reply(200, tokens(User(newId("u")).also { users[it.id] = it }))
        "POST auth/refresh" -> synchronized(lock) {
            refreshes++
            val id = body.str("refresh_token")?.let { refresh.remove(it) }
            if (id == null || users[id] == null) Reply(401, obj("detail" to "refresh token not valid")) else Reply(200, tokens(users.getValue(id)))
        }
        "POST auth/logout" -> Reply(204).also { body.str("refresh_token")?.let { refresh.remove(it) } }
        "POST auth/email/start" -> startEmail(body.str("email").orEmpty().trim().lowercase(TR))
        else -> null
    }

    private fun userRoute(route: String, path: List<String>, query: Map<String, String>, body: JsonObject, user: User): Reply =
        when (route) {
            "POST auth/email/verify" -> {
                val email = body.str("email").orEmpty().trim().lowercase(TR)
                if (codes[email] == null || codes[email] != body.str("code")) Reply(401, obj("detail" to "wrong code"))
                else Reply(200, bind(user, "email", email).also { codes.remove(email) })
            }
            "POST auth/google" -> googleEmail(body.str("id_token"))
                ?.let { Reply(200, bind(user, "google", it)) } ?: Reply(401, obj("detail" to "id token not valid"))
            "GET me" -> Reply(200, me(user))
            "PATCH me" -> Reply(200, me(user.also { patch(it, body) }))
            "DELETE me" -> Reply(204).also { deleteUser(user) }
            "PUT me/push-token" -> Reply(204).also {
                user.pushTokens += body.str("token").orEmpty()
                log("push token for ${user.id}: ${body.str("token")} (${body.str("platform")})")
            }
            "GET me/options" -> Reply(200, catalog.options())
            "GET suggestions" -> Reply(200, catalog.suggestions(query["lang"] ?: "tr"))
            "GET conversations" -> Reply(200, JsonArray(user.conversations.values.sortedByDescending { it.updatedAt }.map { it.summary() }))
            "POST conversations" -> Reply(200, Conversation(newId("c")).also { user.conversations[it.id] = it }.let { obj("id" to it.id, "title" to null) })
            "DELETE conversations" -> Reply(204).also { user.conversations.clear() }
            "POST compare" -> Reply(200, compare(user, body["product_ids"]!!.jsonArray.map { it.jsonPrimitive.content }))
            "GET saved" -> Reply(200, JsonArray(user.saved.mapNotNull { catalog.byId[it] }.map { card(it, user) }))
            "GET purchases" -> Reply(200, JsonArray(user.purchases.reversed().map { it.json() }))
            else -> when {
                route.startsWith("GET products/") -> catalog.byId[path[2]]?.let { Reply(200, card(it, user)) } ?: Reply(404, obj("detail" to "no such product"))
                route.startsWith("PUT saved/") -> if (catalog.byId[path[2]] == null) Reply(404) else Reply(204).also { user.saved += path[2] }
                route.startsWith("DELETE saved/") -> Reply(204).also { user.saved -= path[2] }
                route.startsWith("GET conversations/") -> user.conversations[path[2]]
                    ?.let { Reply(200, obj("id" to it.id, "title" to it.title, "messages" to JsonArray(it.messages))) } ?: Reply(404)
                route.startsWith("DELETE conversations/") -> if (user.conversations.remove(path[2]) != null) Reply(204) else Reply(404)
                else -> Reply(404, obj("detail" to "no route $route"))
            }
        }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = reply.body?.toString()?.toByteArray() ?: ByteArray(0)
        if (reply.body != null) ex.responseHeaders["Content-Type"] = "application/json"
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        ex.close()
    }

    private fun html(ex: HttpExchange, status: Int, title: String, text: String) {
        val bytes = "<!doctype html><meta charset=utf-8><title>$title</title><h1>$title</h1><p>$text</p>".toByteArray()
        ex.responseHeaders["Content-Type"] = "text/html; charset=utf-8"
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }

    // ---- auth ----------------------------------------------------------------------------------

    private fun tokens(user: User): JsonObject {
        val a = newId("a")
        val r = newId("r")
        access[a] = user.id to System.currentTimeMillis() + accessTtlMillis
        refresh[r] = user.id
        return obj("access_token" to a, "refresh_token" to r)
    }

    private fun startEmail(email: String): Reply {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return Reply(422, obj("detail" to "invalid email"))
        val now = System.currentTimeMillis()
        val recent = starts.getOrPut(email) { mutableListOf() }.apply { removeAll { it < now - 60_000 } }
        if (recent.size >= 3) return Reply(429, obj("detail" to "too many codes, wait a minute"))
        recent += now
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[email] = code
        log("sign-in code for $email: $code")
        return Reply(204)
    }

    /** The email in the payload of an ID token issued by the Google account stand-in. */
    private fun googleEmail(idToken: String?): String? = runCatching {
        // Takes the email from the token's middle dot-separated part, base64url-decoded as JSON,
        // and does not check a signature, issuer, audience or expiry. A Google ID token is a
        // signed JWT, and Google's verification checks all of these before the email is trusted.
        val payload = String(Base64.getUrlDecoder().decode(idToken!!.split('.')[1]))
        Json.parseToJsonElement(payload).jsonObject.str("email")!!.lowercase(TR)
    }.getOrNull()

    /** Binds the caller's data to the account of [email] and signs the caller in to it. */
    private fun bind(caller: User, provider: String, email: String): JsonObject = synchronized(lock) {
        val account = accounts[email]?.let { users[it] }?.takeIf { it !== caller }
        val target = if (account == null) caller else account.also { it.absorb(caller); deleteUser(caller) }
        target.anonymous = false
        if (target.methods.none { it.first == provider }) target.methods += provider to email
        accounts[email] = target.id
        log("${target.id} signed in with $provider as $email")
        tokens(target)
    }

    private fun deleteUser(user: User) {
        users.remove(user.id)
        accounts.values.removeAll { it == user.id }
        access.values.removeAll { it.first == user.id }
        refresh.values.removeAll { it == user.id }
    }

    // ---- me ------------------------------------------------------------------------------------

    private fun me(u: User) = obj(
        "user_id" to u.id,
        "anonymous" to u.anonymous,
        "sign_in_methods" to u.methods.map { obj("provider" to it.first, "email" to it.second) },
        "language" to "tr",
        "preferences" to obj(
            "sizes" to obj("tops" to u.sizes["tops"], "bottoms" to u.sizes["bottoms"], "shoes" to u.sizes["shoes"]),
            "favorite_brands" to obj("fashion" to u.brands["fashion"].orEmpty(), "electronics" to u.brands["electronics"].orEmpty()),
            "preferred_stores" to u.stores,
        ),
        "price_alerts" to u.priceAlerts,
        "push_tokens" to u.pushTokens.toList(),
    )

    private fun patch(u: User, body: JsonObject) {
        body["price_alerts"]?.jsonPrimitive?.booleanOrNull?.let { u.priceAlerts = it }
        val prefs = body["preferences"] as? JsonObject ?: return
        (prefs["sizes"] as? JsonObject)?.forEach { (slot, v) ->
            val size = (v as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
            if (size == null) u.sizes.remove(slot) else u.sizes[slot] = size
        }
        (prefs["favorite_brands"] as? JsonObject)?.forEach { (group, v) -> u.brands[group] = v.jsonArray.map { it.jsonPrimitive.content } }
        (prefs["preferred_stores"] as? JsonArray)?.let { stores -> u.stores = stores.map { it.jsonPrimitive.content } }
    }

    // ---- products ------------------------------------------------------------------------------

    private fun card(p: Product, user: User, reason: String? = null) = obj(
        "id" to p.id, "title" to p.title, "brand" to p.brand, "category" to p.categoryLabel,
        "image_url" to "$base/img/${p.id}/0.png",
        "images" to (0 until p.images).map { "$base/img/${p.id}/$it.png" },
        "rating" to p.rating, "reviews" to p.reviews, "attributes" to p.attributes,
        "price" to p.price, "old_price" to p.oldPrice, "currency" to "TRY", "store" to p.store,
        "offers" to p.offers.map { (store, price) -> obj("id" to "${p.id}-$store", "store" to store, "price" to price, "currency" to "TRY") },
        "reason" to reason, "sponsored" to false, "saved" to (p.id in user.saved),
        "buy_url" to "$base/go/${p.id}?user=${user.id}",
    )

    private fun compare(user: User, ids: List<String>): JsonObject {
        val products = ids.mapNotNull { catalog.byId[it] }
        // Rows for the attributes that every compared product has.
        val shared = products.firstOrNull()?.attributes?.keys.orEmpty()
            .filter { key -> key != "sizes" && products.all { key in it.attributes } }
        val rows = shared.map { key ->
            obj("label" to key.replaceFirstChar { it.titlecase(TR) }, "values" to products.map { (it.attributes[key] as? JsonPrimitive)?.contentOrNull })
        }
        val cheapest = products.minByOrNull { it.price }
        val best = products.maxByOrNull { it.rating }
        val verdict = when {
            cheapest == null || best == null -> null
            cheapest === best -> "${cheapest.title} hem en ucuz (${money(cheapest.price)}, ${cheapest.store}) hem de en yüksek puanlı (${best.rating})."
            else -> "En ucuzu ${cheapest.title} (${money(cheapest.price)}, ${cheapest.store}); en yüksek puanlısı ${best.title} (${best.rating})."
        }
        return obj("products" to products.map { card(it, user) }, "rows" to rows, "verdict" to verdict)
    }

    private fun followBuyLink(ex: HttpExchange, productId: String?, userId: String?) {
        val product = productId?.let { catalog.byId[it] }
        val user = userId?.let { users[it] }
        if (product == null || user == null) return html(ex, 404, "Bulunamadı", "Bu bağlantı geçerli değil.")
        val purchase = Purchase(newId("o"), product, product.store, product.price, OffsetDateTime.now(ZoneOffset.UTC).toString(), "$base/orders")
        user.purchases += purchase
        log("purchase ${purchase.id} of ${product.id} at ${product.store} for ${user.id} is pending; " +
            "approve: curl -X POST $base/admin/purchases/${purchase.id}/approved, cancel: .../cancelled")
        html(ex, 200, product.store, "${product.title}: ${money(product.price)}")
    }

    private fun image(ex: HttpExchange, path: List<String>) {
        // One solid colour per product photo, so each photo tells itself apart.
        val hue = ((path.getOrNull(1).orEmpty() + path.getOrNull(2)).hashCode() and 0xffff) / 65535f
        val img = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.getHSBColor(hue, 0.35f, 0.9f); fillRect(0, 0, 240, 240); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        ex.responseHeaders["Content-Type"] = "image/png"
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }

    // ---- chat ----------------------------------------------------------------------------------

    private fun chat(ex: HttpExchange, user: User, conversationId: String, text: String) {
        val conversation = user.conversations[conversationId] ?: return send(ex, Reply(404))
        synchronized(conversation) {
            if (conversation.streaming) return send(ex, Reply(409, obj("detail" to "a reply is in progress")))
            conversation.streaming = true
        }
        val drop = dropNextReply.also { dropNextReply = false }
        try {
            ex.responseHeaders["Content-Type"] = "text/event-stream"
            // A dropped reply promises more bytes than it sends, so closing it cuts the connection.
            ex.sendResponseHeaders(200, if (drop) 1_000_000 else 0)
            val out = ex.responseBody
            var cut = false
            fun frame(type: String, data: JsonObject) {
                if (!cut) {
                    out.write("event: $type\ndata: $data\n\n".toByteArray())
                    out.flush()
                }
                Thread.sleep(frameDelayMillis)
            }
            conversation.say("user", "text", "text" to JsonPrimitive(text))
            frame("status", obj("text" to "Mağazalar taranıyor"))
            val reply = compose(user, conversation, text)
            if (reply == null) {
                frame("error", obj("code" to "refused"))
                return
            }
            reply.text.split(' ').forEachIndexed { i, word ->
                frame("text_delta", obj("text" to if (i == 0) word else " $word"))
                // The connection is cut, but the reply is still composed and stored.
                if (drop && !cut) cut = runCatching { ex.close() }.let { true }
            }
            conversation.say("assistant", "text", "text" to JsonPrimitive(reply.text))
            if (reply.preferences) frame("preferences_updated", obj())
            if (reply.products.isNotEmpty()) {
                val items = JsonArray(reply.products.map { card(it, user, "En ucuz: ${it.store} · ${money(it.price)}") })
                conversation.productCount += reply.products.size
                conversation.say("assistant", "products", "items" to items)
                frame("products", obj("items" to items))
            }
            if (reply.groups.isNotEmpty()) {
                val groups = JsonArray(reply.groups)
                conversation.say("assistant", "quick_replies", "groups" to groups)
                frame("quick_replies", obj("groups" to groups))
            }
            frame("done", obj())
        } finally {
            conversation.streaming = false
            runCatching { ex.close() }
        }
    }

    private class Composed(val text: String, val products: List<Product>, val groups: List<JsonObject>, val preferences: Boolean)

    /** The reply to [text]: what it matches (within the last results when it narrows them), or null. */
    private fun compose(user: User, conversation: Conversation, text: String): Composed? {
        val lower = text.lowercase(TR)
        val preferences = learnPreferences(user, lower)
        val narrowed = conversation.lastResults.takeIf { it.isNotEmpty() }?.let { catalog.search(lower, it) }
            ?.takeIf { it.isNotEmpty() }
        val found = narrowed ?: catalog.search(lower, catalog.products)
        if (found.isEmpty()) {
            return if (preferences != null) Composed("Tercihini kaydettim: $preferences.", emptyList(), emptyList(), true) else null
        }
        conversation.lastResults = found
        val cheapest = found.minBy { it.price }
        val text1 = if (narrowed != null) "Seçimine göre ${found.size} ürün kaldı." else "${found.size} ürün buldum."
        val reply = "$text1 En uygun fiyatlısı ${cheapest.title}: ${money(cheapest.price)}, ${cheapest.store} mağazasında." +
            (preferences?.let { " Tercihini de kaydettim: $it." } ?: "")
        val brands = found.map { it.brand }.distinct()
        val groups = when {
            brands.size == 2 -> listOf(obj("options" to brands))
            brands.size > 2 -> listOf(
                obj("label" to "Marka", "options" to brands, "multi_select" to true),
                obj("label" to "Fiyat", "options" to priceChips(found)),
            )
            else -> emptyList()
        }
        return Composed(reply, found, groups, preferences != null)
    }

    private fun priceChips(found: List<Product>): List<String> {
        val low = found.minOf { it.price }
        val high = found.maxOf { it.price }
        val mid = ((low + high) / 2 / 500).toInt().coerceAtLeast(1) * 500
        return listOf("$mid TL altı", "$mid TL üstü")
    }

    /** Stores a size or a brand that the message states; returns what was stored. */
    private fun learnPreferences(user: User, lower: String): String? {
        val learned = mutableListOf<String>()
        Regex("\\b(xs|s|m|l|xl|xxl)\\s+beden").find(lower)?.let { user.sizes["tops"] = it.groupValues[1].uppercase(TR); learned += "beden ${it.groupValues[1].uppercase(TR)}" }
        Regex("\\b(\\d{2})\\s+numara").find(lower)?.let { user.sizes["shoes"] = it.groupValues[1]; learned += "${it.groupValues[1]} numara" }
        Regex("\\b(\\d{2})\\s+beden\\s+pantolon").find(lower)?.let { user.sizes["bottoms"] = it.groupValues[1]; learned += "pantolon ${it.groupValues[1]}" }
        if ("seviyorum" in lower || "favori" in lower) {
            catalog.products.filter { it.brand.lowercase(TR) in lower }.distinctBy { it.brand }.forEach { p ->
                val list = user.brands[p.group].orEmpty()
                if (p.brand !in list) user.brands[p.group] = list + p.brand
                learned += p.brand
            }
        }
        return learned.takeIf { it.isNotEmpty() }?.joinToString(", ")
    }

    companion object {
        private fun newId(prefix: String) = prefix + "-" + UUID.randomUUID().toString().take(8)

        fun money(amount: Double): String = NumberFormat.getNumberInstance(TR).format(amount) + " TL"

        /** Runs the stub on its own: `stubs/run` (port from the first argument). */
        @JvmStatic
        fun main(args: Array<String>) {
            BackendStub(args.firstOrNull()?.toInt() ?: 8765).start()
            Thread.currentThread().join()
        }
    }
}

// ---- model -------------------------------------------------------------------------------------

class User(val id: String) {
    @Volatile var anonymous = true
    val methods = mutableListOf<Pair<String, String>>()
    val sizes = ConcurrentHashMap<String, String>()
    val brands = ConcurrentHashMap<String, List<String>>()
    @Volatile var stores: List<String> = emptyList()
    @Volatile var priceAlerts = true
    val pushTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val saved: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val conversations = ConcurrentHashMap<String, Conversation>()
    val purchases = java.util.concurrent.CopyOnWriteArrayList<Purchase>()

    /** Takes over an anonymous caller's data when it signs in to this account. */
    fun absorb(other: User) {
        saved += other.saved
        conversations += other.conversations
        purchases += other.purchases
        pushTokens += other.pushTokens
    }
}

class Conversation(val id: String) {
    val messages = java.util.concurrent.CopyOnWriteArrayList<JsonObject>()
    @Volatile var streaming = false
    @Volatile var lastResults: List<Product> = emptyList()
    @Volatile var productCount = 0
    @Volatile var updatedAt: String = OffsetDateTime.now(ZoneOffset.UTC).toString()
    val title: String? get() = messages.firstOrNull()?.str("text")

    fun say(role: String, type: String, field: Pair<String, JsonElement>) {
        messages += JsonObject(mapOf("role" to JsonPrimitive(role), "type" to JsonPrimitive(type), field))
        updatedAt = OffsetDateTime.now(ZoneOffset.UTC).toString()
    }

    fun summary() = obj("id" to id, "title" to title, "updated_at" to updatedAt, "product_count" to productCount)
}

class Purchase(val id: String, val product: Product, val store: String, val value: Double, val at: String, ordersBase: String) {
    @Volatile var status = "pending"
    private val ordersUrl = "$ordersBase/$id"

    fun json() = obj(
        "id" to id, "title" to product.title, "image_url" to null, "store" to store, "order_value" to value,
        "currency" to "TRY", "status" to status, "purchased_at" to at, "orders_url" to ordersUrl,
    )
}

class Product(json: JsonObject, categories: JsonObject) {
    val id = json.str("id")!!
    val title = json.str("title")!!
    val brand = json.str("brand")!!
    val categoryKey = json.str("category")!!
    private val category = categories.getValue(categoryKey).jsonObject
    val categoryLabel = category.str("tr")!!
    val group = category.str("group")!!
    val slot = category.str("slot")
    val rating = json["rating"]!!.jsonPrimitive.doubleOrNull!!
    val reviews = json["reviews"]!!.jsonPrimitive.content.toInt()
    val attributes = json["attributes"]!!.jsonObject
    val offers = json["offers"]!!.jsonObject.mapValues { it.value.jsonPrimitive.doubleOrNull!! }.toList().sortedBy { it.second }
    val price = offers.first().second
    val store = offers.first().first
    val oldPrice = json["old_price"]?.jsonPrimitive?.doubleOrNull
    val images = json["images"]?.jsonPrimitive?.content?.toInt() ?: 1
    val sizes = (attributes["sizes"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()

    /** The words a message can match: title, brand, category (both languages) and attribute values. */
    val words: Set<String> = (listOf(title, brand, categoryLabel, category.str("en")!!) +
        attributes.filterKeys { it != "sizes" }.values.mapNotNull { (it as? JsonPrimitive)?.contentOrNull })
        .flatMap { words(it) }.toSet()
}

class Catalog(json: JsonObject) {
    private val categories = json["categories"]!!.jsonObject
    val products = json["products"]!!.jsonArray.map { Product(it.jsonObject, categories) }
    val byId = products.associateBy { it.id }

    /** Products that [lower]'s words match, within the price limits it states, best match first. */
    fun search(lower: String, pool: List<Product>): List<Product> {
        val below = Regex("(\\d+)\\s*(tl)?\\s*(altı|altında|under)").find(lower)?.groupValues?.get(1)?.toDouble()
        val above = Regex("(\\d+)\\s*(tl)?\\s*(üstü|üzeri|over)").find(lower)?.groupValues?.get(1)?.toDouble()
        val asked = words(lower).filter { it.length >= 3 && it !in STOP && it.any(Char::isLetter) }
        val scored = pool.map { p -> p to asked.count { w -> p.words.any { matches(w, it) } } }
            .filter { (p, score) ->
                (score > 0 || (asked.isEmpty() && (below != null || above != null))) &&
                    (below == null || p.price <= below) && (above == null || p.price >= above)
            }
        return scored.sortedWith(compareByDescending<Pair<Product, Int>> { it.second }.thenBy { it.first.price }).map { it.first }
    }

    fun options() = obj(
        "sizes" to obj(
            "tops" to sizesOf("tops"), "bottoms" to sizesOf("bottoms"), "shoes" to sizesOf("shoes"),
        ),
        "brands" to obj(
            "fashion" to products.filter { it.group == "fashion" }.map { it.brand }.distinct(),
            "electronics" to products.filter { it.group == "electronics" }.map { it.brand }.distinct(),
        ),
        "stores" to products.flatMap { p -> p.offers.map { it.first } }.distinct().sorted(),
    )

    private fun sizesOf(slot: String) = products.filter { it.slot == slot }.flatMap { it.sizes }.distinct()

    /** Starter questions built from the catalog: per category, its price level and its top brand. */
    fun suggestions(lang: String) = obj(
        "items" to categories.entries.flatMap { (key, c) ->
            val inCategory = products.filter { it.categoryKey == key }
            if (inCategory.isEmpty()) return@flatMap emptyList()
            val limit = ((inCategory.maxOf { it.price } / 500).toInt() + 1) * 500
            val label = c.jsonObject.str(if (lang == "en") "en" else "tr")
            val top = inCategory.maxBy { it.rating }.brand
            listOf(
                obj("text" to if (lang == "en") "$label under $limit TL" else "$limit TL altı $label", "kind" to "price"),
                obj("text" to "$top $label", "kind" to "brand"),
            )
        }.take(6),
    )

    private companion object {
        val STOP = setOf("için", "bir", "olan", "ile", "altı", "altında", "üstü", "üzeri", "under", "over", "the", "and", "for", "bana", "öner", "lütfen", "istiyorum", "arıyorum", "marka", "fiyat", "beden", "numara")

        /** Two words match when one starts with the other's stem (its first five letters). */
        fun matches(asked: String, word: String) =
            word.startsWith(asked.take(5)) || (word.length >= 3 && asked.startsWith(word.take(5)))
    }
}

private fun words(text: String) = text.lowercase(TR).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** A JSON object from Kotlin values: strings, numbers, booleans, lists, JSON, or null. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to json(v) })

private fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map(::json))
    else -> JsonPrimitive(v.toString())
}
