package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestPeer;
import com.telbetix.kokos.TestSupport;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JASER_12WTest {

    private static final String GET_PATH = "F(X;JASER_12W;GET.PATH) 1(J1;PATHFILE;doc1)";

    private volatile String candidates = "{\"value\":\"gpshare/[USER]/missing.txt\"},{\"value\":\"gpshare/[USER]/a.txt\"}";
    private TestPeer peer;
    private final ExecutionContext context = TestSupport.context("app1");

    @BeforeEach
    void startPeer() throws Exception {
        peer = new TestPeer(body -> "{\"fun\":\"F(TRE;ASSET;PATH.LIST)\",\"children\":[" + candidates + "],\"messages\":[]}");
        context.getApp().getRegistry().setHandlers(Map.of("PEER", peer.url()));
        context.getApp().getRegistry().setServices(Map.of("ASSET", "PEER"));
    }

    @AfterEach
    void stopPeer() {
        peer.close();
    }

    @Test
    void firstCandidateModeReturnsTheFirstCandidate() throws Exception {
        Path dir = TestSupport.share("gpshare", false, null);
        JsonNode doc = TestSupport.dispatch(GET_PATH, context);
        String expected = dir.resolve("mario/missing.txt").toString();
        assertOnlyNode(expected, doc);
        assertTrue(peer.requests.get(0).contains("\"F(TRE;ASSET;PATH.LIST) 1(J1;PATHFILE;doc1)\""), peer.requests.get(0));
    }

    @Test
    void fallbackModeSkipsAMissingCandidate() throws Exception {
        Path dir = TestSupport.share("gpshare", true, List.of("srv/"));
        Path file = createFile(dir);
        assertOnlyNode(file.toString(), TestSupport.dispatch(GET_PATH, context));
    }

    @Test
    void fallbackModeReturnsARemoteCandidateAsItIs() throws Exception {
        Path dir = TestSupport.share("gpshare", true, List.of("srv/"));
        createFile(dir);
        candidates = "{\"value\":\"srv/[USER]/r.txt\"},{\"value\":\"gpshare/[USER]/a.txt\"}";
        assertOnlyNode("srv/mario/r.txt", TestSupport.dispatch(GET_PATH, context));
    }

    @Test
    void fallbackModeWorksWithoutRemotes() throws Exception {
        // A null remotes list once made PathUtils.isRemote throw NullPointerException.
        Path dir = TestSupport.share("gpshare", true, null);
        Path file = createFile(dir);
        assertOnlyNode(file.toString(), TestSupport.dispatch(GET_PATH, context));
    }

    private static Path createFile(Path dir) throws Exception {
        Path file = dir.resolve("mario/a.txt");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, "a");
    }

    private static void assertOnlyNode(String path, JsonNode doc) {
        assertEquals(List.of(), TestSupport.messages(doc));
        assertEquals(1, doc.path("children").size(), doc.toString());
        JsonNode node = doc.path("children").path(0);
        assertEquals(path, node.path("value").asText());
        assertEquals("J1", node.path("obj").path("t").asText());
        assertEquals("PATHFILE", node.path("obj").path("p").asText());
        assertEquals(path, node.path("obj").path("k").asText());
    }
}
