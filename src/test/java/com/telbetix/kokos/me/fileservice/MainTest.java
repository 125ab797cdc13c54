/*
 * Boots the whole program in-process once for the class and drives it with the JDK HTTP client.
 * @BeforeAll picks a port, writes a JSON config naming one temp-folder share with the alias
 * upshare, points the me.config system property at that file, then calls Main.main. The tests then
 * post JSON or hand-built multipart bodies and check the status, headers, output document and
 * files on disk. All tests share the same running server and share folder.
 */
package com.telbetix.kokos.me.fileservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestSupport;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the program as its start command does, with a test configuration, and calls it over HTTP.
 */
class MainTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * Must match the boundary named in the Content-Type header, because multipart() uses it to
     * separate the parts.
     */
    private static final String BOUNDARY = "testboundary";
    private static int port;
    private static Path share;

    @BeforeAll
    static void startMain() throws Exception {
        // Opening a ServerSocket on port 0 and closing it at once yields a port that was free at
        // that moment; the program is then configured to bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        share = Files.createTempDirectory("upshare");
        Path config = Files.createTempFile("config", ".json");
        // The config holds the chosen port and one share whose name is the temp folder and whose
        // only alias is upshare, so FUN paths under upshare/ land in that folder.
        Files.writeString(config, "{\"port\": " + port + ", \"shares\": [{\"name\": \"" + share
                + "\", \"alias\": [\"upshare\"]}]}");
        // Set before Main.main so that startup reads this file.
        System.setProperty("me.config", config.toString());
        Main.main(new String[0]);
    }

    @Test
    void executeFunAnswersTheOutputDocument() throws Exception {
        // NOSUCH has no service class, so the fallback's error is the only message expected, and
        // the fun text comes back unchanged in the document.
        HttpResponse<String> response = post("/api/v2/executeFun", "application/json",
                "{\"fun\": \"F(EXB;NOSUCH;RUN) 1(J1;PATHDIR;upshare)\", \"context\": {}}");

        assertEquals(200, response.statusCode());
        JsonNode document = ObjectMapperWrapper.getReader().readTree(response.body());
        assertEquals("F(EXB;NOSUCH;RUN) 1(J1;PATHDIR;upshare)", document.path("fun").asText());
        assertEquals(List.of("Service NOSUCH not found"), TestSupport.messages(document));
    }

    @Test
    void uploadPutsEachFileInTheDestinationFolder() throws Exception {
        // app1 in the URL is the application. The destination J1;PATHDIR;upshare/in is the folder
        // that every file part goes to.
        HttpResponse<String> response = post("/api/app1/v2/upload", "multipart/form-data; boundary=" + BOUNDARY,
                multipart("J1;PATHDIR;upshare/in", "one.txt", "first", "two.txt", "second"));

        assertEquals(200, response.statusCode());
        // The program tags its responses with its id in the X-ME-ID header.
        assertEquals("me-java-fileservice", response.headers().firstValue("X-ME-ID").orElse(null));
        JsonNode document = ObjectMapperWrapper.getReader().readTree(response.body());
        assertEquals(List.of("File one.txt has been correctly uploaded.", "File two.txt has been correctly uploaded."),
                TestSupport.messages(document));
        // upshare/in maps to share/in on disk.
        assertEquals("first", Files.readString(share.resolve("in/one.txt")));
        assertEquals("second", Files.readString(share.resolve("in/two.txt")));
    }

    @Test
    void uploadToAnotherApplicationsPublicFolderIsRefused() throws Exception {
        // app2 writing into public/app1/x is expected to be refused with status 400 and an ERROR
        // message; the path in the message gains a trailing slash.
        HttpResponse<String> response = post("/api/app2/v2/upload", "multipart/form-data; boundary=" + BOUNDARY,
                multipart("public/app1/x", "one.txt", "first"));

        assertEquals(400, response.statusCode());
        JsonNode document = ObjectMapperWrapper.getReader().readTree(response.body());
        assertEquals("ERROR", document.path("messages").path(0).path("gravity").asText());
        assertEquals(List.of("Not authorized to access path: public/app1/x/"), TestSupport.messages(document));
    }

    private static HttpResponse<String> post(String path, String contentType, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** A multipart body: the destination field, then a file part for each name and content pair. */
    private static String multipart(String destination, String... files) {
        // Each part is --boundary and CRLF, its headers, a blank line, then the content and CRLF;
        // the body ends with --boundary--.
        StringBuilder body = new StringBuilder("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"destination\"\r\n\r\n"
                + destination + "\r\n");
        // files alternates name and content, so i steps by two; an odd count would index past the
        // end.
        for (int i = 0; i < files.length; i += 2) {
            body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(files[i]).append("\"\r\nContent-Type: text/plain\r\n\r\n").append(files[i + 1]).append("\r\n");
        }
        return body.append("--").append(BOUNDARY).append("--\r\n").toString();
    }
}
