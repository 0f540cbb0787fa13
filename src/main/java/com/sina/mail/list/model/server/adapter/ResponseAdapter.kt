/*
 * Wraps Gson's normal adapter for SlResponse. read parses the reply once into a JsonElement tree,
 * checks its r code, and either throws or hands the same tree to the delegate. Writing passes
 * straight through. FACTORY is the piece a Gson builder registers to install this wrapper.
 */
package com.sina.mail.list.model.server.adapter

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.pojo.SlResponse

/**
 * Reads a server reply {"r":code,"d":...}: a non-zero r becomes the matching [SlistException]
 * (d as its message); otherwise the reply is parsed as usual.
 */
class ResponseAdapter<T>(
        private val delegate: TypeAdapter<T>,
        private val elementAdapter: TypeAdapter<JsonElement>
) : TypeAdapter<T>() {

    override fun write(out: JsonWriter, value: T) {
        delegate.write(out, value)
    }

    override fun read(reader: JsonReader): T {
        val tree = elementAdapter.read(reader)
        if (tree != null && tree.isJsonObject) {
            val obj = tree.asJsonObject
            val r = obj.get("r")
            // A reply that is not an object, or has a missing or non-primitive r, is parsed
            // normally. For example, {"r":0,"d":{}} reaches the delegate.
            if (r != null && r.isJsonPrimitive) {
                val code = r.asInt
                if (code != 0) {
                    val d = obj.get("d")
                    // A null or absent d gives an empty message, a primitive d gives its string,
                    // and an object or array d gives its JSON text.
                    val msg = when {
                        d == null || d.isJsonNull -> ""
                        d.isJsonPrimitive -> d.asString
                        else -> d.toString()
                    }
                    throw SlistException.generate(code, msg)
                }
            }
        }
        return delegate.fromJsonTree(tree)
    }

    companion object {
        @JvmField
        val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
            override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                if (type.rawType != SlResponse::class.java) return null
                // getDelegateAdapter skips this factory, so the wrapper does not end up wrapping
                // itself.
                val delegate = gson.getDelegateAdapter(this, type)
                return ResponseAdapter(delegate, gson.getAdapter(JsonElement::class.java))
            }
        }
    }
}
