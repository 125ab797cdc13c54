package com.telbetix.kokos;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.me.fileservice.model.FileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.MeFileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.Share;
import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: running a FUN as the REST handler does, a context and a share folder.
 */
public class TestSupport {

    /** Runs the FUN through ServiceCaller.dispatch and reads the output document. */
    public static JsonNode dispatch(String fun, ExecutionContext context) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ServiceCaller(ApiVersion.V2).dispatch(Fun.fromString(fun), context, out);
        return ObjectMapperWrapper.getReader().readTree(out.toByteArray());
    }

    /** A context of user mario in the given application, with the variable USER=mario. */
    public static ExecutionContext context(String app) {
        ExecutionContext context = new ExecutionContext();
        context.getApp().setId(app);
        context.getUser().setUsername("mario");
        context.getVariableContext().setVariables(new HashMap<>(Map.of("USER", "mario")));
        return context;
    }

    /** A new temporary folder configured as a share reachable by the alias. */
    public static Path share(String alias, boolean fallback, List<String> remotes) throws Exception {
        Path dir = Files.createTempDirectory(alias);
        Share share = new Share();
        share.setName(dir.toString());
        share.setAlias(List.of(alias));
        MeFileServiceConfig config = new MeFileServiceConfig();
        config.setShares(List.of(share));
        config.setFallback(fallback);
        config.setRemotes(remotes);
        FileServiceConfig.getInstance().initConfiguration(config);
        return dir;
    }

    public static Path share(String alias) throws Exception {
        return share(alias, false, null);
    }

    /** The texts of the document's messages. */
    public static List<String> messages(JsonNode document) {
        List<String> texts = new ArrayList<>();
        document.path("messages").forEach(message -> texts.add(message.path("message").asText()));
        return texts;
    }
}
