// Stand-in for the app's sign-in server: answers the AccountApi paths on 127.0.0.1 in the envelope the app reads ({"r":0,"d":...}), state in memory.
package server

import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * The [Dispatcher] of an okhttp MockWebServer (test scope: the test starts the server on 127.0.0.1
 * with this dispatcher and sets "slist.api.baseUrl" and "slist.img.baseUrl" to its URL). Accounts by mobile, tokens, devices. Routes are "METHOD /path" → handler; more endpoints are
 * added with [route]. A handler returns the "d" payload or throws [Failure] for a non-zero "r",
 * its message in the app's language.
 * Error numbers are the app's own (SlistException): 12507 wrong password, 12509 no such user,
 * 12512 mobile already registered, 12514 mobile not registered, 10520 bad token,
 * 12518 third-party account needs a mobile, 12583 a new mobile needs a password,
 * 12520 the account logs in from another device, 12508 an expired token.
 */
class SlistServer : Dispatcher() {

    class User(val id: Long, var mobile: String, var password: String, var nickname: String) {
        val devices = mutableSetOf<String>()
        /** The URL that serves the uploaded avatar. */
        var avatarUrl = ""
        fun info() = mapOf("user_id" to id, "login" to mobile, "display_name" to nickname,
                "avatar" to listOf(avatarUrl, avatarUrl).filter { it.isNotEmpty() })
    }

    class Failure(val r: Int, message: String) : Exception(message)

    class Call(val request: RecordedRequest) {
        val url: HttpUrl = request.requestUrl
        fun q(name: String): String? = url.queryParameter(name)
        fun need(name: String): String = q(name) ?: throw Failure(400, "缺少参数 $name")
    }

    val users = mutableMapOf<String, User>()
    /** Third-party ids ("weibo:" + uid) → mobile. */
    val connects = mutableMapOf<String, String>()
    val tokens = mutableMapOf<String, User>()
    /** Tokens that have run out: calls with them get 12508, the app then fetches a new one. */
    val expired = mutableSetOf<String>()
    /** Authorization codes given for an SMS login (type 3) → mobile; /1/slist/auth takes them as a password login's code. */
    val grants = mutableMapOf<String, String>()
    /** Each feedback received (its query holds mobile or token, subject, content; its body the pictures). */
    val feedbacks = mutableListOf<RecordedRequest>()
    /** Routes ("METHOD /path") that are down: they answer r=500. */
    val down = mutableSetOf<String>()
    private val ids = AtomicLong(1000)
    private val routes = mutableMapOf<String, (Call) -> Any>()
    private val gson = Gson()
    /** The list back end's routes and state (tags, lists, files, shares). */
    val lists = ListRoutes(this)

    init {
        route("POST /1/active_client") { mapOf("device_id" to "dev-${ids.incrementAndGet()}") }
        route("POST /1/slist/auth") { c ->
            grants[c.need("code")]?.let { return@route token(users.getValue(it)) }
            val (mobile, password) = decode(c.need("code"))
            val user = users[mobile] ?: throw Failure(12509, "用户不存在")
            if (user.password != password) throw Failure(12507, "密码错误")
            token(user)
        }
        route("POST /1/slist/user/mobile/verify") { c ->
            val mobile = c.need("mobile")
            when (c.need("type")) {
                "0" -> if (users.containsKey(mobile)) throw Failure(12512, "该手机号已注册")
                "1", "3" -> if (!users.containsKey(mobile)) throw Failure(12514, "该手机号未注册")
            }
            "sent"
        }
        route("POST /1/slist/user/mobile/verifycode") { c ->
            c.need("code")
            if (c.q("type") != "3") "ok" else UUID.randomUUID().toString().also { grants[it] = c.need("mobile") }
        }
        route("POST /1/slist/user/create") { c ->
            val mobile = c.need("mobile")
            if (users.containsKey(mobile)) throw Failure(12512, "该手机号已注册")
            c.need("code")
            register(mobile, decode(c.need("auth_code")).second)
            "ok"
        }
        route("POST /1/slist/user/password") { c ->
            val access = c.q("access_token")
            if (access != null) {
                val user = user(access)
                if (decode(c.need("old_code")).second != user.password) throw Failure(12507, "密码错误")
                user.password = decode(c.need("auth_code")).second
            } else {
                val user = users[c.need("mobile")] ?: throw Failure(12514, "该手机号未注册")
                c.need("code")
                user.password = decode(c.need("auth_code")).second
            }
            "ok"
        }
        route("POST /1/slist/user/app") { c ->
            val user = user(c.need("access_token"))
            val device = c.need("device_id")
            // A blank device id is no device: nothing to check or bind.
            if (device.isBlank()) return@route "ok"
            if (c.q("mobile") == null && user.devices.isNotEmpty() && device !in user.devices) {
                throw Failure(12520, "账号在其他设备登录，需要验证手机")
            }
            user.devices.add(device)
            "ok"
        }
        route("GET /1/slist/user") { c -> user(c.need("access_token")).info() }
        route("POST /1/slist/user") { c ->
            val user = user(c.need("access_token"))
            val type = c.request.getHeader("Content-Type").orEmpty()
            if (type.startsWith("multipart/")) {
                // The "avatar-file" part, kept and served as the list back end keeps a file.
                user.avatarUrl = lists.url(c, lists.store(c, UUID.randomUUID().toString(), null))
            } else {
                user.nickname = c.need("display_name")
            }
            "ok"
        }
        route("POST /1/slist/feedback") { c -> feedbacks.add(c.request); "ok" }
        route("POST /1/slist/user/mobile") { c ->
            val user = user(c.need("access_token"))
            val mobile = c.need("mobile")
            if (users.containsKey(mobile)) throw Failure(12512, "该手机号已注册")
            c.need("code")
            users.remove(user.mobile)
            connects.entries.filter { it.value == user.mobile }.forEach { it.setValue(mobile) }
            user.mobile = mobile
            users[mobile] = user
            "ok"
        }
        route("POST /1/slist/user/connect") { c ->
            val key = c.need("connect_type") + ":" + decode(c.need("connect_code")).first
            val bound = connects[key]
            val mobile = c.q("mobile")
            val user = when {
                bound != null -> users.getValue(bound)
                mobile == null -> throw Failure(12518, "请先绑定手机号")
                users.containsKey(mobile) -> users.getValue(mobile)
                c.q("auth_code") == null -> throw Failure(12583, "请设置密码")
                else -> register(mobile, decode(c.need("auth_code")).second)
            }
            connects[key] = user.mobile
            token(user)
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val key = "${request.method} ${request.requestUrl.encodedPath()}"
        // A route also answers the paths under it.
        val handler = routes[key] ?: routes.entries.firstOrNull { key.startsWith(it.key + "/") }?.value
                ?: return reply(404, "接口不存在")
        if (key in down) return reply(500, "服务器异常")
        return try {
            synchronized(this) { handler(Call(request)) }.let { it as? MockResponse ?: reply(0, it) }
        } catch (e: Failure) {
            reply(e.r, e.message)
        }
    }

    fun route(key: String, handler: (Call) -> Any) {
        routes[key] = handler
    }

    fun register(mobile: String, password: String): User =
            User(ids.incrementAndGet(), mobile, password, mobile).also { users[mobile] = it }

    /** The user the access token was given to. */
    fun user(access: String): User = if (access in expired) throw Failure(12508, "登录已过期") else tokens[access] ?: throw Failure(10520, "登录信息无效")

    private fun token(user: User): Map<String, Any> {
        val access = UUID.randomUUID().toString()
        tokens[access] = user
        return mapOf("access_token" to access, "expire_in" to System.currentTimeMillis() / 1000 + 3600, "user_id" to user.id)
    }

    /** The app's credential pair: Base64 of "a:b". */
    private fun decode(code: String): Pair<String, String> {
        val text = String(java.util.Base64.getDecoder().decode(code), Charsets.UTF_8)
        return text.substringBefore(':') to text.substringAfter(':', "")
    }

    private fun reply(r: Int, d: Any?) = MockResponse().setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(mapOf("r" to r, "d" to d)))
}
