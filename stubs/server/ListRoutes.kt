// Stand-in for the app's list back end: the ListApi, DownloadApi and ShareApi paths as routes of SlistServer, state in memory per account.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.GZIPInputStream

/**
 * Tags, lists (the elements as the app uploads them: the first is the list's root, its uuid the
 * list's), files and shares of each account. A list's version goes up by one on each upload;
 * elements sent with createTime 0 get the server's time, returned in "updates". Downloads are
 * served raw from "/1/slist/file/data?id=…" (the URLs the upload and file lookup return) and, as
 * the image host, from "/i/slist/<list>/<file uuid>".
 */
class ListRoutes(private val server: SlistServer) {

    class Tag(val id: String, var name: String, var public: Boolean)
    class Stored(val uuid: String, val createTime: Long) {
        var items: List<JsonObject> = emptyList()
        var version = 0L
        var tagId = "inbox"
        var updateTime = 0L
    }
    class StoredFile(val uuid: String, val name: String, val type: String, val bytes: ByteArray, val key: String)
    class Account {
        val tags = linkedMapOf<String, Tag>()
        val lists = linkedMapOf<String, Stored>()
        val files = linkedMapOf<String, StoredFile>()
    }
    class Share(val owner: SlistServer.User, val listId: String?, val tagId: String?)

    /** By user id. */
    val accounts = mutableMapOf<Long, Account>()
    /** By download key. */
    val downloads = mutableMapOf<String, StoredFile>()
    val shares = mutableMapOf<String, Share>()
    private val gson = Gson()

    init {
        server.route("GET /1/slist/tag") { c -> account(c).tags.values.map { tag(it) } }
        server.route("POST /1/slist/tag/save") { c ->
            val f = form(c)
            val id = f.getValue("tag_id")
            val tag = account(c).tags.getOrPut(id) { Tag(id, "", false) }
            tag.name = f.getValue("name")
            tag.public = f["public"] == "true"
            tag(tag)
        }
        server.route("POST /1/slist/tag/delete") { c ->
            val account = account(c)
            val ids = form(c).getValue("tag_id").split(",").map { it.trim() }
            ids.forEach { account.tags.remove(it) }
            account.lists.values.filter { it.tagId in ids }.forEach { it.tagId = "inbox" }
            "ok"
        }
        server.route("GET /1/slist/list") { c ->
            val user = server.user(c.need("access_token"))
            mapOf("lists" to account(user).lists.values.map { resp(it, user) })
        }
        server.route("GET /1/slist/list/checkout") { c ->
            val user = server.user(c.need("access_token"))
            val list = account(user).lists[c.need("list_id")] ?: throw SlistServer.Failure(12544, "喵单不存在")
            resp(list, user) + ("items" to list.items)
        }
        server.route("POST /1/slist/list") { c ->
            val user = server.user(c.need("access_token"))
            val account = account(user)
            var bytes = c.request.body.clone().readByteArray()
            if (bytes.size > 1 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) bytes = GZIPInputStream(bytes.inputStream()).readBytes()
            val items = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonArray.map { it.asJsonObject }
            val uuid = items[0].get("uuid").asString
            if (account.lists.containsKey(uuid) && c.q("overwrite") != "true") throw SlistServer.Failure(400, "该喵单已存在")
            val now = System.currentTimeMillis()
            val updates = mutableMapOf<String, Long>()
            for (item in items) {
                if ((item.get("createTime")?.asLong ?: 0L) == 0L) {
                    item.addProperty("createTime", now)
                    updates[item.get("uuid").asString] = now
                }
            }
            val list = account.lists.getOrPut(uuid) { Stored(uuid, now) }
            list.items = items
            list.version++
            list.updateTime = now
            // The tag is not the upload's business (it is set by /1/slist/list/tag/add): no tagId here.
            resp(list, user) - "tagId" + ("updates" to updates)
        }
        server.route("POST /1/slist/list/delete") { c ->
            val account = account(c)
            form(c).getValue("ids").split(",").forEach { account.lists.remove(it.trim()) }
            "ok"
        }
        server.route("POST /1/slist/list/tag/add") { c ->
            val account = account(c)
            val f = form(c)
            val list = account.lists[f.getValue("list_id")] ?: throw SlistServer.Failure(12544, "喵单不存在")
            val tagId = f.getValue("tag_id")
            val name = f["tag_name"]
            if (tagId != "inbox" && !account.tags.containsKey(tagId)) {
                if (name == null) throw SlistServer.Failure(12569, "喵盒不存在")
                account.tags[tagId] = Tag(tagId, name, f["public"] == "true")
            }
            list.tagId = tagId
            "ok"
        }
        server.route("POST /1/slist/file") { c ->
            val account = account(c)
            val uuid = c.need("uuid")
            if (account.files.containsKey(uuid)) throw SlistServer.Failure(12543, "附件已经存在")
            val file = store(c, uuid, c.q("name"))
            account.files[uuid] = file
            fileResp(c, file, null) + ("size" to file.bytes.size)
        }
        server.route("POST /1/slist/file/temp") { c -> mapOf("url" to url(c, store(c, UUID.randomUUID().toString(), null))) }
        server.route("POST /1/slist/file/get") { c ->
            val f = form(c)
            val account = account(server.user(f.getValue("access_token")))
            f.getValue("uuid").split(",").mapNotNull { account.files[it.trim()] }.map { fileResp(c, it, f["list_id"]) }
        }
        server.route("GET /1/slist/file/data") { c -> raw(downloads[c.need("id")]) }
        // The image host ("slist.img.baseUrl"): /i/slist/<list>/<file uuid>.
        server.route("GET /i/slist") { c -> raw(accounts.values.firstNotNullOfOrNull { it.files[c.url.pathSegments().last()] }) }
        server.route("POST /1/slist/share") { c ->
            val user = server.user(c.need("access_token"))
            val account = account(user)
            val listId = c.q("list_id")
            val tagId = c.q("tag_id")
            if (listId != null && !account.lists.containsKey(listId)) throw SlistServer.Failure(12544, "喵单不存在")
            if (listId == null && tagId != "inbox" && !account.tags.containsKey(tagId)) throw SlistServer.Failure(12569, "喵盒不存在")
            val id = UUID.randomUUID().toString().substring(0, 8)
            shares[id] = Share(user, listId, tagId)
            mapOf("url" to "meow://share?id=$id&author=" + URLEncoder.encode(user.nickname, "UTF-8"))
        }
        server.route("GET /1/slist/share") { c ->
            c.need("client_id")
            val share = shares[c.need("id")] ?: throw SlistServer.Failure(404, "分享不存在")
            val list = share.listId?.let { account(share.owner).lists[it] } ?: throw SlistServer.Failure(12544, "喵单不存在")
            // Read with the importer's token, the share is imported: his account holds the list, in
            // his inbox, under its uuid and version, as the app keeps it after the import.
            c.q("access_token")?.let { token ->
                account(server.user(token)).lists.getOrPut(list.uuid) {
                    Stored(list.uuid, list.createTime).apply { items = list.items.map { it.deepCopy() }; version = list.version; updateTime = list.updateTime }
                }
            }
            resp(list, share.owner) + ("items" to list.items)
        }
    }

    fun account(user: SlistServer.User): Account = accounts.getOrPut(user.id) { Account() }

    private fun account(c: SlistServer.Call) = account(server.user(c.q("access_token") ?: form(c).getValue("access_token")))

    private fun raw(file: StoredFile?) = if (file == null) MockResponse().setResponseCode(404)
            else MockResponse().setHeader("Content-Type", file.type).setBody(Buffer().write(file.bytes))

    private fun tag(tag: Tag) = mapOf("tag_id" to tag.id, "name" to tag.name, "public" to tag.public, "default" to false)

    private fun resp(list: Stored, user: SlistServer.User) = mapOf(
            "uuid" to list.uuid, "title" to (list.items.firstOrNull()?.get("plain")?.asString ?: ""),
            "version" to list.version, "itemCount" to list.items.size,
            "createTime" to list.createTime.toString(), "updateTime" to list.updateTime.toString(),
            "tagId" to list.tagId, "authorId" to user.id, "authorName" to user.nickname,
            "md5" to md5(gson.toJson(list.items).toByteArray()))

    private fun fileResp(c: SlistServer.Call, file: StoredFile, listId: String?) = mapOf("url" to url(c, file),
            "type" to file.type, "name" to file.name, "uuid" to file.uuid, "list_id" to listId, "size" to file.bytes.size,
            "hash" to md5(file.bytes))

    fun url(c: SlistServer.Call, file: StoredFile) = c.url.newBuilder().encodedPath("/1/slist/file/data")
            .query(null).addQueryParameter("id", file.key).build().toString()

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The form fields of a url-encoded body. */
    private fun form(c: SlistServer.Call): Map<String, String> = c.request.body.clone().readUtf8().split("&")
            .filter { it.isNotEmpty() }.associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    /** Keeps the multipart body's file part (any part with a filename) for download. */
    fun store(c: SlistServer.Call, uuid: String, name: String?): StoredFile {
        val boundary = c.request.getHeader("Content-Type").substringAfter("boundary=").trim('"')
        val body = c.request.body.clone().readByteArray()
        val text = String(body, Charsets.ISO_8859_1)
        val head = text.indexOf("filename=\"")
        if (head < 0) throw SlistServer.Failure(400, "缺少文件")
        val filename = text.substring(head + 10, text.indexOf('"', head + 10))
        val type = Regex("Content-Type: *([^\r\n]+)").find(text, head)?.groupValues?.get(1) ?: "application/octet-stream"
        val start = text.indexOf("\r\n\r\n", head) + 4
        val file = StoredFile(uuid, name ?: filename, type, body.copyOfRange(start, text.indexOf("\r\n--$boundary", start)), UUID.randomUUID().toString())
        downloads[file.key] = file
        return file
    }
}
