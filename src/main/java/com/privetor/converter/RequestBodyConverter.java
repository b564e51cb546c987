/*
 * Turns a request value, which must be a String, into an OkHttp body typed as UTF-8 JSON by
 * encoding it into an in-memory okio buffer.
 */
package com.privetor.converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class RequestBodyConverter implements Converter<Object, RequestBody> {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    @Override public RequestBody convert(Object value) throws IOException {
        // The cast makes any non-String argument fail with ClassCastException before a body is
        // built.
        return toRequestBody((String) value);
    }

    RequestBodyConverter() {}

    public RequestBody toRequestBody(String value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), utf8Charset);
        writer.write(value);
        // Closing flushes the writer's encoded bytes into the buffer; reading the buffer before
        // this could yield an incomplete body.
        writer.close();
        return RequestBody.create(mediaType, buffer.readByteString());
    }

}
