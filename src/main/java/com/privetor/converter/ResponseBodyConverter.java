/*
 * Reads a response body fully into a String and always closes it, even when reading throws.
 */
package com.privetor.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter implements Converter<ResponseBody, Object> {

	@Override
	public Object convert(ResponseBody value) throws IOException {
		return readBodyString(value);
	}


	public String readBodyString(ResponseBody value) throws IOException {
		try{
			return value.string();
		} finally {
			value.close();
		}
	}
}
