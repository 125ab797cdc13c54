/*
 * Starts the file service's REST server. It registers one upload endpoint, wrapped in a
 * CustomHeaderHandler, and then gives RestApi the service id, the configuration class and a
 * callback that passes each configuration it receives to the FileServiceConfig singleton.
 */
package com.telbetix.kokos.me.fileservice;

import com.telbetix.kokos.me.fileservice.handler.FileUploadHandler;
import com.telbetix.kokos.me.fileservice.model.FileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.MeFileServiceConfig;
import com.telbetix.kokos.sdk.entrypoint.restapi.RestApi;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.CustomHeaderHandler;

import java.util.function.Consumer;

import org.eclipse.jetty.http.pathmap.RegexPathSpec;

public class Main {

    public static final String ME_ID = "me-java-fileservice";

    private static final String V2 = "v2";
    private static final String UPLOAD_FILE = "/upload";
    /**
     * Matches paths such as /api/my_app-1/v2, so the upload endpoint is /api/my_app-1/v2/upload.
     * The group captures an id made only of letters, digits, underscores and hyphens.
     */
    private static final String APPLICATION_ID_V2_REGEX_PATTERN = "^/api/([a-zA-Z0-9_\\-]+)/" + V2;

    public static void main(String[] args) throws Exception {

        // Consumer cannot throw checked exceptions, so a failing initConfiguration is rethrown as
        // a RuntimeException.
        Consumer<MeFileServiceConfig> callback = (MeFileServiceConfig config) -> {
            try {
                FileServiceConfig.getInstance().initConfiguration(config);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };

        RestApi.addEndpoint(new RegexPathSpec(APPLICATION_ID_V2_REGEX_PATTERN + UPLOAD_FILE),
                new CustomHeaderHandler(new FileUploadHandler()));

        RestApi.startServer(ME_ID, MeFileServiceConfig.class, callback);
    }

}
