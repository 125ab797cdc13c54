/*
 * Sends a fun and its execution context to another micro executor over HTTP and streams the reply
 * body into the caller's OutputStream. The handler name is resolved to a base URL through the app
 * registry, and the API version chosen at construction picks the endpoint path appended to it.
 * Response bytes are copied chunk by chunk as they arrive.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.dto.ExecuteFunPayloadDTO;
import com.telbetix.kokos.sdk.model.dto.ExecutionContextDTO;
import com.telbetix.kokos.sdk.model.dto.FunDTO;
import com.telbetix.kokos.sdk.trace.TelbetixSpan;
import com.telbetix.kokos.sdk.util.PayloadUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Consumer;

public class MicroExecutorServiceCaller {

    private static final String EXECUTE_FUN_V1 = "/api/v1/executeFun";
    private static final String EXECUTE_FUN_V2 = "/api/v2/executeFun";

    protected String path;

    public MicroExecutorServiceCaller() {
        this(ApiVersion.V2);
    }

    public MicroExecutorServiceCaller(ApiVersion version) {
        this.path = version.equals(ApiVersion.V2) ? EXECUTE_FUN_V2 : EXECUTE_FUN_V1;
    }

    /**
     * A handler missing from the registry raises the checked MicroExecutorServiceCallerException,
     * while any failure during sending becomes MicroExecutorServiceCallerUnhandledException. Only
     * the connect timeout comes from configuration here.
     */
    public void dispatch(String handler, Fun fun, ExecutionContext context, OutputStream out) throws MicroExecutorServiceCallerException, MicroExecutorServiceCallerUnhandledException {
        String handlerUrl = context.getApp().getRegistry().getHandlers().get(handler);
        if (handlerUrl == null) throw new MicroExecutorServiceCallerException("Handler " + handler + " not defined");
        String url = handlerUrl + path;
        int code;
        try (HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(MicroExecutorBaseConfiguration.getInstance().getTimeoutRequestOnExternalCall())).build()) {
            ExecuteFunPayloadDTO dto = new ExecuteFunPayloadDTO(new FunDTO(fun), new ExecutionContextDTO(context));
            String json = PayloadUtils.serialize(dto);
            HttpRequest request = HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(json)).uri(URI.create(url)).headers("Content-Type", "application/json").build();
            try (TelbetixSpan httpCallSpan = new TelbetixSpan()) {
                httpCallSpan.startSpan("Execute FUN over HTTP");
                HttpResponse<Void> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArrayConsumer(new MicroExecutorResponseConsumer(out)));
                code = response.statusCode();
            } catch (Exception e) {
                throw new MicroExecutorServiceCallerUnhandledException("Http request to '" + url + "' failed.", e);
            }
        }
        // The body has already been streamed to out before the status is checked, so a non-2xx
        // reply leaves its bytes in out and then raises an exception.
        if (code >= 200 && code < 300) {
            return;
        }
        throw new MicroExecutorServiceCallerUnhandledException("Http request to '" + url + "' failed. Response code: " + code + ".");
    }

    /**
     * Each non-empty chunk is written and flushed at once, so whoever reads out sees data while
     * the request is still running. An IOException is rethrown unchecked because Consumer cannot
     * throw checked exceptions.
     */
    private record MicroExecutorResponseConsumer(OutputStream out) implements Consumer<Optional<byte[]>> {

        @Override
        public void accept(Optional<byte[]> t) {
            if (t.isPresent()) {
                try {
                    out.write(t.get());
                    out.flush();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
