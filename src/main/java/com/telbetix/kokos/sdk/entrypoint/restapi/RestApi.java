package com.telbetix.kokos.sdk.entrypoint.restapi;

import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.dto.ExecuteFunPayloadDTO;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.io.File;
import java.io.OutputStream;
import java.util.function.Consumer;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The REST entry point of a micro executor: POST /api/v1/executeFun and /api/v2/executeFun, plus
 * the endpoints the program adds before starting.
 */
public class RestApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestApi.class);

    public static final String CONFIG_PROPERTY = "me.config";
    private static final PathMappingsHandler HANDLERS = new PathMappingsHandler();

    public static void addEndpoint(PathSpec pathSpec, Handler handler) {
        HANDLERS.addMapping(pathSpec, handler);
    }

    /**
     * Loads the configuration named by the system property me.config (default config.json), hands
     * it to the callback and starts the server on its port; returns once the server has started.
     */
    public static <T extends MicroExecutorBaseConfiguration> void startServer(String microExecutorId,
            Class<T> configClass, Consumer<T> callback) throws Exception {
        File configFile = new File(System.getProperty(CONFIG_PROPERTY, "config.json"));
        T config = ObjectMapperWrapper.getReader().readValue(configFile, configClass);
        config.setMicroExecutorId(microExecutorId);
        MicroExecutorBaseConfiguration.setInstance(config);
        callback.accept(config);

        addEndpoint(PathSpec.from("/api/v1/executeFun"), new ExecuteFunHandler(ApiVersion.V1));
        addEndpoint(PathSpec.from("/api/v2/executeFun"), new ExecuteFunHandler(ApiVersion.V2));

        Server server = new Server(config.getPort());
        server.setHandler(HANDLERS);
        server.start();
        LOGGER.info("Micro executor {} listening on port {}", microExecutorId, config.getPort());
    }

    /**
     * Runs the posted FUN and streams its output document as the response body. An exception that
     * escapes before anything is written answers 500 with its message.
     */
    private static class ExecuteFunHandler extends Handler.Abstract {

        private final ApiVersion version;

        ExecuteFunHandler(ApiVersion version) {
            this.version = version;
        }

        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            response.setStatus(200);
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json");
            OutputStream out = Content.Sink.asOutputStream(response);
            try {
                ExecuteFunPayloadDTO payload = ObjectMapperWrapper.getReader()
                        .readValue(Content.Source.asInputStream(request), ExecuteFunPayloadDTO.class);
                new ServiceCaller(version).dispatch(payload.getFun().getFun(), payload.getContext(), out);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                if (response.isCommitted()) {
                    callback.failed(e);
                    return true;
                }
                response.setStatus(500);
                response.getHeaders().put(HttpHeader.CONTENT_TYPE, "text/plain;charset=utf-8");
                // Strips one wrapper layer, as ServiceCaller does when it prints an exception.
                Content.Sink.write(response, true,
                        ExceptionUtils.concatenateAllCause(e.getCause() != null ? e.getCause() : e), callback);
                return true;
            }
            out.close();
            callback.succeeded();
            return true;
        }
    }
}
