package com.privetor.net;

import com.ralrevel.toc.application.ClientInfo;
import com.ralrevel.toc.helper2.MessageRouter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于添加请求需要的标记头部
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        //增加 UA 标记
        Request original = chain.request();
        Request request = original.newBuilder()
                .addHeader("User-Agent", ClientInfo.getUserAgent())
                .build();
        Response response = proceedSafely(chain, request);
        // proceedSafely passes an IOException on as it is, and swallows any other failure and
        // returns null. This turns that back into an IOException carrying the URL, so the call
        // still fails.
        if (response == null) {
            throw new IOException(request.url().toString());
        }

        String code = response.header("Che300-Code");
        String msg = response.header("Che300-Msg");
        // Runs for every response, including non-2xx ones. Either header is null when absent.
        MessageRouter.handlePush(code, msg);
        return response;
    }

    private Response proceedSafely(Chain chain, Request request) throws IOException {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return response;
    }
}
