/*
 * Wraps another handler and stamps each response with this micro executor's id before delegating,
 * so the header is in place before the wrapped handler writes anything.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

/**
 * Adds the header X-ME-ID, the id of this micro executor, then calls the wrapped handler.
 */
public class CustomHeaderHandler extends Handler.Wrapper {

    public static final String ME_ID_HEADER = "X-ME-ID";

    public CustomHeaderHandler(Handler handler) {
        super(handler);
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        // Read from the shared configuration on each request; put replaces any earlier value of
        // this header.
        response.getHeaders().put(ME_ID_HEADER, MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId());
        return super.handle(request, response, callback);
    }
}
