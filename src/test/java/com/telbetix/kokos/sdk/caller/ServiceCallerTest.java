/*
 * Drives ServiceCaller.dispatch with FUNs aimed at a test service, at unknown services and
 * methods, at registry aliases, and at remote handlers played by TestPeer. Each test checks the
 * output document that comes back. JUnit builds a new instance per test, so each test gets a fresh
 * app1 context, and it edits that context's registry (aliases, handlers, services, authorizations)
 * before dispatching. The remote cases also inspect the single request the peer received.
 */
package com.telbetix.kokos.sdk.caller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestPeer;
import com.telbetix.kokos.TestSupport;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceCallerTest {

    /**
     * The canned body the peer returns; the forwarding tests expect dispatch to output it as it
     * is.
     */
    private static final String PEER_BODY = "{\"fun\":\"F(X;REMSVC;DO)\",\"children\":[{\"value\":\"from peer\"}],\"messages\":[]}";

    private final ExecutionContext context = TestSupport.context("app1");
    /**
     * The registry of the context's application; changing it here changes how dispatch routes the
     * FUN.
     */
    private final Registry registry = context.getApp().getRegistry();

    @Test
    void serviceMethodAnnotationPicksTheMethod() throws Exception {
        // The lower-case method echo here and ECHO in later tests both reach the same method, and
        // the child's value is obj1's K.
        JsonNode doc = TestSupport.dispatch("F(X;TESTSVC;echo) 1(;;hello)", context);
        assertEquals("hello", doc.path("children").path(0).path("value").asText());
        assertEquals(List.of(), TestSupport.messages(doc));
    }

    @Test
    void unknownMethodIsReported() throws Exception {
        JsonNode doc = TestSupport.dispatch("F(X;TESTSVC;NOPE)", context);
        // The expected message names both the method and the service.
        assertEquals(List.of("Method NOPE not implemented for service TESTSVC"), TestSupport.messages(doc));
    }

    @Test
    void serviceWithoutClassIsNotFound() throws Exception {
        JsonNode doc = TestSupport.dispatch("F(X;NOSUCHSVC;ANY)", context);
        assertEquals(List.of("Service NOSUCHSVC not found"), TestSupport.messages(doc));
    }

    @Test
    void aliasRewritesTheService() throws Exception {
        registry.setAliases(Map.of("ALIASSVC", "TESTSVC"));
        // ALIASSVC maps to TESTSVC, so ECHO on the alias returns the K hi.
        JsonNode doc = TestSupport.dispatch("F(X;ALIASSVC;ECHO) 1(;;hi)", context);
        assertEquals("hi", doc.path("children").path(0).path("value").asText());
    }

    @Test
    void serviceWithoutEntryGoesToTheDefaultHandler() throws Exception {
        try (TestPeer peer = new TestPeer(body -> PEER_BODY)) {
            // NOSUCHSVC has no services entry, so dispatch should forward it to the handler named
            // by defaultHandler, whose URL is the peer.
            registry.setHandlers(Map.of("DEF", peer.url()));
            registry.setDefaultHandler("DEF");
            TestSupport.dispatch("F(X;NOSUCHSVC;ANY)", context);
            // Only the forwarded fun is checked here, not the document that comes back.
            assertEquals("F(X;NOSUCHSVC;ANY)", requestBody(peer).path("fun").asText());
        }
    }

    @Test
    void handlerMissingFromHandlersIsReported() throws Exception {
        // REMSVC points to the handler NOPE, which is missing from handlers, so an error message
        // is expected instead of a call.
        registry.setServices(Map.of("REMSVC", "NOPE"));
        JsonNode doc = TestSupport.dispatch("F(X;REMSVC;DO)", context);
        assertEquals(List.of("Handler NOPE not defined"), TestSupport.messages(doc));
    }

    @Test
    void forwardedFunComesBackAsThePeerBody() throws Exception {
        try (TestPeer peer = new TestPeer(body -> PEER_BODY)) {
            registry.setHandlers(Map.of("PEER", peer.url()));
            registry.setServices(Map.of("REMSVC", "PEER"));
            // A P section with nested parentheses must reach the peer unchanged.
            JsonNode doc = TestSupport.dispatch("F(X;REMSVC;DO) 1(;;k) P(A(1))", context);
            // The whole output must equal the peer body, compared as parsed JSON.
            assertEquals(ObjectMapperWrapper.getReader().readTree(PEER_BODY), doc);
            JsonNode sent = requestBody(peer);
            assertEquals("F(X;REMSVC;DO) 1(;;k) P(A(1))", sent.path("fun").asText());
            assertEquals("mario", sent.path("context").path("user").path("username").asText());
            // Synchronous forwarding sends batch as false in the context.
            assertFalse(sent.path("context").path("batch").asBoolean());
        }
    }

    @Test
    void asyncGoesThroughTheBatchCaller() throws Exception {
        try (TestPeer peer = new TestPeer(body -> PEER_BODY)) {
            registry.setHandlers(Map.of("PEER", peer.url()));
            registry.setServices(Map.of("REMSVC", "PEER"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A fourth argument of true takes the async path. The output is compared as raw text,
            // so the peer body must be passed through byte for byte.
            new ServiceCaller(ApiVersion.V2).dispatch(Fun.fromString("F(X;REMSVC;DO)"), context, out, true);
            assertEquals(PEER_BODY, out.toString());
            assertTrue(requestBody(peer).path("context").path("batch").asBoolean());
        }
    }

    @Test
    void authorizedUserRunsTheFun() throws Exception {
        // TESTSVC now requires TESTAUTH, yet the context's default user still runs it.
        registry.setAuthorizations(Map.of("TESTSVC", "TESTAUTH"));
        JsonNode doc = TestSupport.dispatch("F(X;TESTSVC;ECHO) 1(;;hello)", context);
        assertEquals("hello", doc.path("children").path(0).path("value").asText());
        assertEquals(List.of(), TestSupport.messages(doc));
    }

    @Test
    void unauthorizedUserGetsOnlyTheError() throws Exception {
        registry.setAuthorizations(Map.of("TESTSVC", "TESTAUTH"));
        // The username carries spaces and lower case; the expected message shows it trimmed and
        // upper-cased.
        context.getUser().setUsername(" luigi ");
        JsonNode doc = TestSupport.dispatch("F(X;TESTSVC;ECHO) 1(;;hello)", context);
        // The absence of any children shows the service never ran.
        assertTrue(doc.path("children").isMissingNode(), doc.toString());
        assertEquals(List.of("User LUIGI is not authorized to use service TESTSVC"), TestSupport.messages(doc));
        assertEquals("ERROR", doc.path("messages").path(0).path("gravity").asText());
    }

    @Test
    void funPastItsTimeLimitIsStopped() throws Exception {
        // The timeout, in seconds, is set on a shared singleton and restored to 120 in finally so
        // that later tests are unaffected.
        MicroExecutorBaseConfiguration.getInstance().setFunExecutionTimeout(1);
        try {
            long start = System.nanoTime();
            JsonNode doc = TestSupport.dispatch("F(X;TESTSVC;SLEEP)", context);
            assertEquals(List.of("Execution timed out after 1 seconds"), TestSupport.messages(doc));
            // Finishing in under 4 seconds shows dispatch returned at the limit rather than
            // waiting for SLEEP to end.
            assertTrue(System.nanoTime() - start < 4_000_000_000L, "waited for the sleeping service");
        } finally {
            MicroExecutorBaseConfiguration.getInstance().setFunExecutionTimeout(120);
        }
    }

    /**
     * Requires exactly one recorded request to /api/v2/executeFun and parses the text after the
     * first space, since TestPeer stores the path, a space, then the body.
     */
    private static JsonNode requestBody(TestPeer peer) throws Exception {
        assertEquals(1, peer.requests.size());
        String request = peer.requests.get(0);
        assertTrue(request.startsWith("/api/v2/executeFun "), request);
        return ObjectMapperWrapper.getReader().readTree(request.substring(request.indexOf(' ') + 1));
    }
}
