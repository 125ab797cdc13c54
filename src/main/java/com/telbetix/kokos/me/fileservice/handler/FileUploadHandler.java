/*
 * Receives a multipart upload as a Jetty handler: it reads the application id from the request
 * URI, parses the body with every part spooled to disk, and turns the destination field into a
 * folder through FileUploadUtils. It then writes each file part there. INFO messages gather during
 * the loop, and any exception replaces them with one ERROR message and status 400. The parsed
 * parts are closed in finally before the JSON feedback is written.
 */
package com.telbetix.kokos.me.fileservice.handler;

import com.telbetix.kokos.me.fileservice.util.FileUploadUtils;
import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.sdk.model.data.TelbetixFeedback;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.MultiPart;
import org.eclipse.jetty.http.MultiPartConfig;
import org.eclipse.jetty.http.MultiPartFormData;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a multipart/form-data upload to /api/{app}/v2/upload: the field "destination" names the
 * folder, each file part is spooled in the temporary folder and then moved there. Answers the
 * messages of an output document: one INFO a file, or one ERROR with status 400.
 */
public class FileUploadHandler extends Handler.Abstract {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadHandler.class);

    private static final String DESTINATION_FIELD = "destination";

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        // Cleared in the catch, so a failure midway answers only the error and not the INFO
        // messages of files already written.
        TelbetixFeedback feedback = new TelbetixFeedback();
        // Declared outside the try so finally can close it; it stays null when the failure comes
        // before parsing.
        MultiPartFormData.Parts parts = null;
        try {
            String app = FileUploadUtils.extractApplicationIdFromURI(request);
            // The folder must exist before the config below names it as the spool location.
            FileUploadUtils.ensureTempDirectoryExists();
            // A max memory part size of 0 keeps no part in memory: each one goes to a file in the
            // temporary folder.
            MultiPartConfig config = new MultiPartConfig.Builder().location(Paths.get(FileUploadUtils.FILE_UPLOAD_TEMP_DIR))
                    .maxMemoryPartSize(0).build();
            // The request is both the content source and the attributes; the Content-Type header
            // carries the multipart boundary.
            parts = MultiPartFormData.getParts(request, request, request.getHeaders().get(HttpHeader.CONTENT_TYPE), config);
            // Only the first part with this name counts; later duplicates are ignored.
            MultiPart.Part destinationPart = parts.getFirst(DESTINATION_FIELD);
            if (destinationPart == null) {
                throw new Exception("Field " + DESTINATION_FIELD + " is missing");
            }
            String destination = destinationPart.getContentAsString(StandardCharsets.UTF_8);
            // A null result means the application may not reach that path.
            String actualDestination = FileUploadUtils.getActualDestination(destination, app);
            if (actualDestination == null) {
                throw new Exception("Not authorized to access path: " + destination);
            }
            // Makes missing parents too and does not fail when the folder already exists.
            Path folder = Files.createDirectories(Paths.get(actualDestination));
            for (MultiPart.Part part : parts) {
                // Parts without a file name are plain form fields, the destination field among
                // them.
                if (part.getFileName() == null) {
                    continue;
                }
                Path file = folder.resolve(FileUtils.transformPathString(part.getFileName()));
                // Removes any earlier file of that name so the upload replaces it.
                Files.deleteIfExists(file);
                part.writeTo(file);
                feedback.getMessages().add(message(TelbetixMessage.TelbetixMessageGravity.INFO,
                        "File " + file.getFileName() + " has been correctly uploaded."));
            }
            // Set only after every file part has been written.
            response.setStatus(200);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            feedback.getMessages().clear();
            feedback.getMessages().add(message(TelbetixMessage.TelbetixMessageGravity.ERROR, e.getMessage()));
            response.setStatus(400);
        } finally {
            if (parts != null) {
                // Runs on success and failure alike.
                parts.close();
            }
        }
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json");
        Content.Sink.write(response, true, ObjectMapperWrapper.getWriter().writeValueAsString(feedback), callback);
        return true;
    }

    /**
     * Every message is built in mode PN.
     */
    private static TelbetixMessage message(TelbetixMessage.TelbetixMessageGravity gravity, String text) {
        return TelbetixMessageBuilder.builder().gravity(gravity).mode(TelbetixMessage.TelbetixMessageMode.PN)
                .message(text).build();
    }
}
