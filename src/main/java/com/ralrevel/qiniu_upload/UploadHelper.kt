/*
 * Uploads a file in two requests. A form post to host asks for a token, key and upload url, and a
 * multipart post then sends the file, token and key to that url. Tokens and urls are cached per
 * file key, so a later upload with an unexpired token skips the first request. Each running call
 * is stored by file path so cancel can stop it. The network work runs on OkHttp's threads, and
 * progress, success and failure reach the callback through the main handler.
 */
package com.ralrevel.qiniu_upload

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.privetor.net.ProgressRequestBody
import com.ralrevel.qiniu_upload.upload.UploadConfig
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.qiniu_upload.upload.UploadResponse
import com.ralrevel.qiniu_upload.util.JsonUtils
import com.ralrevel.qiniu_upload.util.PackageKeyResolver
import com.ralrevel.qiniu_upload.util.UrlUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * 七牛上传：先向服务器（host）取上传 token，再把文件连同 token、key 传到 token 回复给出的上传地址
 */
class UploadHelper private constructor(private val app: Application, private val host: String) {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun upload(uploadFile: UploadFile, callback: UploadCallback?) {
        // A cached, unexpired token goes straight to sendFile with the url stored beside it. An
        // empty stored url fails there with "no upload url".
        val cached = tokens[uploadFile.getFileKey()]
        if (cached != null && !cached.isExpired()) {
            sendFile(cached, uploadUrls[uploadFile.getFileKey()], uploadFile, callback)
            return
        }
        // The product key picks the secret and the token path: the pro product gets proSecretKey
        // and tokenPathPro, and any other key gets perSecretKey and tokenPathV288.
        val isPro = PackageKeyResolver.resolveProductKey(app) == UploadConfig.proProductId
        val body = FormBody.Builder()
            .add(UploadConfig.appKey, PackageKeyResolver.resolveProductKey(app))
            .add(UploadConfig.appSecret, if (isPro) UploadConfig.proSecretKey else UploadConfig.perSecretKey)
            .add("file_type", uploadFile.fileType.toString())
            .add("private", uploadFile.`private`.toString())
            .add("private_img_real_url", uploadFile.private_img_real_url.toString())
            .add("time", uploadFile.time.toString())
            .build()
        val request = Request.Builder()
            .url(host + if (isPro) UploadConfig.tokenPathPro else UploadConfig.tokenPathV288)
            .post(body)
            .build()
        enqueue(uploadFile, request, callback) { json ->
            val response = UploadResponse(json)
            val token = JsonUtils.getJsonString(response.data, "token")
            // A failed reply or a missing token reports the server's message, or the fallback
            // text, and caches nothing.
            if (!response.isSuccess() || token.isNullOrEmpty()) {
                fail(callback, IOException(response.message ?: "get token failed"))
            } else {
                val uploadToken = UploadToken(token, JsonUtils.getJsonString(response.data, "key"), uploadFile.path, uploadFile)
                // The token reply names where the file goes.
                val uploadUrl = JsonUtils.getJsonString(response.data, "upload_url")
                // Cached before sending so that repeat uploads of this file key reuse it. A
                // missing url is stored as empty text.
                tokens[uploadFile.getFileKey()] = uploadToken
                uploadUrls[uploadFile.getFileKey()] = uploadUrl ?: ""
                sendFile(uploadToken, uploadUrl, uploadFile, callback)
            }
        }
    }

    private fun sendFile(token: UploadToken, uploadUrl: String?, uploadFile: UploadFile, callback: UploadCallback?) {
        if (uploadUrl.isNullOrEmpty()) {
            fail(callback, IOException("no upload url"))
            return
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token.token ?: "")
        if (!token.key.isNullOrEmpty()) {
            // The object key is the server's key, a slash, the time in ms, an underscore and the
            // file name. For example, key "car" with a.jpg at 1700 ms gives "car/1700_a.jpg".
            // Without a server key, no key part is sent.
            builder.addFormDataPart("key", token.key + "/" + System.currentTimeMillis() + "_" + uploadFile.file.name)
        }
        builder.addFormDataPart(
            "file", uploadFile.file.name,
            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile.file)
        )
        // Progress is posted to the main thread as a Float.
        val body = ProgressRequestBody(builder.build()) { progress ->
            mainHandler.post { callback?.onProgress(progress.toFloat()) }
        }
        val request = Request.Builder().url(uploadUrl).post(body).build()
        enqueue(uploadFile, request, callback) { json ->
            mainHandler.post { callback?.onSuccess(json) }
        }
    }

    private fun enqueue(uploadFile: UploadFile, request: Request, callback: UploadCallback?, onBody: (String) -> Unit) {
        val call = client.newCall(request)
        // Keyed by path, so a newer request for the same file replaces the entry and cancel
        // reaches the newest call.
        calls[uploadFile.path] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The two-argument remove drops only this call, so a newer call stored under the
                // same path stays.
                calls.remove(uploadFile.path, call)
                // A cancelled call reports nothing, which keeps the promise made by cancel.
                if (!call.isCanceled()) fail(callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                calls.remove(uploadFile.path, call)
                // The body is read here on OkHttp's thread. An error status or an absent body
                // fails with the status code.
                val json = response.body()?.string()
                if (!response.isSuccessful || json == null) {
                    fail(callback, IOException("upload failed: " + response.code()))
                } else {
                    onBody(json)
                }
            }
        })
    }

    /**
     * Posting keeps every failure off OkHttp's threads.
     */
    private fun fail(callback: UploadCallback?, e: IOException) {
        mainHandler.post { callback?.onFailure(e) }
    }

    /**
     * Cancels the running request of this file; its callback is not called.
     */
    fun cancel(uploadFile: UploadFile?) {
        if (uploadFile == null) return
        // Removing and cancelling means the call's onFailure sees it as cancelled and stays
        // silent. An unknown path does nothing.
        calls.remove(uploadFile.path)?.cancel()
    }

    companion object {
        /**
         * The client and the maps live in the companion, so every helper from obtain shares them,
         * even with different hosts.
         */
        private val client = OkHttpClient()
        private val calls = ConcurrentHashMap<String, Call>()
        /**
         * Token per file key; the upload url sits in uploadUrls under the same key.
         */
        private val tokens = ConcurrentHashMap<String, UploadToken>()
        private val uploadUrls = ConcurrentHashMap<String, String>()

        /**
         * The host is stored without a trailing slash, and the token path is appended to it.
         */
        @JvmStatic
        fun obtain(app: Application, host: String): UploadHelper = UploadHelper(app, UrlUtils.trimTrailingSlash(host))
    }
}
