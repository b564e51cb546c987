/*
 * Loads message type definitions from the `msg_config.xml` asset into in-memory maps and answers
 * lookups by code. `init` records the context and parses the file only while the key map is empty,
 * so later calls reuse the first result. The parser makes a single pass. A `child` start tag opens
 * a `MessageType`, and nested `event`, `notify`, `list`, `view` and `params` tags fill it. `view`
 * and `params` build separate objects that are attached at their own end tags, and the child's end
 * tag registers the finished type by its `key` and its `a` attribute. The lookup methods are not
 * synchronized and read whatever `init` has stored.
 */
package com.ralrevel.toc.module.message

import android.annotation.SuppressLint
import android.content.Context
import com.privetor.data.message.MessageType
import com.ralrevel.toc.util.NumberUtils
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

@SuppressLint("StaticFieldLeak")
object MessageConfigHelper {
    private const val TAG = "MessageConfigHelper"

    /**
     * Maps each child's `key` attribute to its type. A later child with the same key replaces the
     * earlier one.
     */
    private val messageTypes = HashMap<String, MessageType>()
    /**
     * Maps each child's `a` attribute (stored as `extra`) to its type, so a type can also be found
     * by that second code.
     */
    private val aliasTypes = HashMap<String, MessageType>()
    private lateinit var appContext: Context


    @Synchronized
    fun init(context: Context) {
        appContext = context;
        // Parsing runs only while no type is registered. If the file yields no `child` entries,
        // the next `init` parses it again.
        if (messageTypes.isNotEmpty()) return
        loadConfig(context)
    }

    @JvmStatic
    fun findMessageType(keyOrA: String): MessageType? {
        // The key map is checked first. If a string is one type's key and another type's alias,
        // the key's type wins.
        return messageTypes[keyOrA] ?: aliasTypes[keyOrA]
    }

    @JvmStatic
    fun getAllMessageKeys(): List<String> {
        // Returns a copy of the primary keys only. Alias codes are not included.
        return messageTypes.keys.toList()
    }

    @Synchronized
    private fun loadConfig(context: Context) {
        var inputStream: InputStream? = null
        try {
            val resources = context.resources
            inputStream = resources.assets.open("msg_config.xml")

            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(inputStream, "UTF-8")

            // These three variables hold the element being built. Each is null outside its tag
            // pair and is reset at that tag's end.
            var eventType = parser.eventType
            var messageType: MessageType? = null
            var viewConfig: MessageType.ViewConfig? = null
            var params: MessageType.Params? = null

            // Reads the four event attributes from the current tag. Any attribute that is absent
            // is stored as null.
            val parseEvent: (XmlPullParser) -> MessageType.Event? = {
                MessageType.Event().apply {
                    name = it.getAttributeValue(null, "name")
                    key = it.getAttributeValue(null, "key")
                    value = it.getAttributeValue(null, "value")
                    umeng = it.getAttributeValue(null, "umeng")
                }
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name

                when (eventType) {
                    XmlPullParser.START_TAG -> when (tagName) {
                        "root" -> {
                            messageTypes.clear()
                        }
                        "child" -> {
                            messageType = MessageType()
                            messageType.key = parser.getAttributeValue(null, "key")
                            messageType.extra = parser.getAttributeValue(null, "a")
                            // 解析ignoreColor属性
                            val ignoreColorStr = parser.getAttributeValue(null, "ignore_color")
                            // A comma list such as `ignore_color="1,3"` becomes the array [1, 3].
                            // Each piece goes through `NumberUtils.parseInt`.
                            if (ignoreColorStr != null) {
                                messageType.setIgnoreColor(
                                    ignoreColorStr.split(",").map { NumberUtils.parseInt(it) }.toIntArray())
                            }
                        }
                        "event" -> if (parser.attributeCount > 0) {
                            // One event object is assigned to both notify and list. A later
                            // `notify` or `list` tag inside the same child replaces only its own
                            // side.
                            val event = parseEvent(parser)
                            messageType?.notifyEvent = event
                            messageType?.listEvent = event
                        }
                        "view" -> {
                            // `String.toBoolean` is true only for "true" in any case. A flag
                            // attribute that is absent leaves the `ViewConfig` default untouched.
                            viewConfig = MessageType.ViewConfig()
                            viewConfig.readMore = parser.getAttributeValue(null, "read_more")
                            parser.getAttributeValue(null, "show_divider")
                                ?.toBoolean()?.let { viewConfig?.isShowDivider = it }
                            parser.getAttributeValue(null, "show_img")
                                ?.toBoolean()?.let { viewConfig?.isShowImg = it }
                            parser.getAttributeValue(null, "show_read_more")
                                ?.toBoolean()?.let { viewConfig?.isShowReadMore = it }
                        }
                        "notify" -> {
                            messageType?.notifyEvent = parseEvent(parser)
                        }
                        "list" -> {
                            messageType?.listEvent = parseEvent(parser)
                        }
                        "params" -> {
                            // Each `params` block starts with fresh maps, so items from one child
                            // never leak into the next.
                            params = MessageType.Params()
                            params.list = HashMap()
                            params.notify = HashMap()
                        }
                        "item" -> parser.getAttributeValue(null, "key")?.let { key ->
                                val value = parser.getAttributeValue(null, "value")
                                // An item with no `type`, or an unknown one, goes into both maps.
                                // For example, `<item key="id" value="5"/>` puts id→5 in notify
                                // and in list. Items outside a `params` block are dropped because
                                // `params` is null.
                                when (parser.getAttributeValue(null, "type") ?: "") {
                                    "notify" -> params?.notify?.put(key, value)
                                    "list" -> params?.list?.put(key, value)
                                    else -> params?.notify?.put(key, value).also { params?.list?.put(key, value) }
                                }
                            }
                    }

                    XmlPullParser.END_TAG -> when (tagName) {
                        "child" -> {
                            messageType?.apply {
                                messageTypes[key] = this
                                extra?.let { aliasTypes[it] = this }
                            }
                            // Clearing the current type stops tags that follow this child from
                            // attaching to it.
                            messageType = null
                        }
                        "view" -> {
                            // A `view` closed outside any child is discarded, because
                            // `messageType` is null there.
                            messageType?.viewConfig = viewConfig
                            viewConfig = null
                        }
                        "params" -> {
                            messageType?.params = params
                            params = null
                        }
                    }
                }
                // Moves to the next parser event. The tag name read at the top of the loop is null
                // for text events, which match no branch.
                eventType = parser.next()
            }
        } catch (e: IOException) {
            // On a read or parse error the loop stops. Types registered before the error stay in
            // the maps.
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } finally {
            try {
                // The asset stream is closed on every path, and a failure to close is ignored.
                inputStream?.close()
            } catch (ignored: IOException) {
            }
        }
    }
}
