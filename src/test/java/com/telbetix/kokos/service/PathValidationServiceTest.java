package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbetix.kokos.TestSupport;
import com.telbetix.kokos.me.fileservice.util.FileServiceMethodType;
import com.telbetix.kokos.sdk.fun.Fun;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PathValidationServiceTest {

    @Test
    void variablesInTheKeyAreResolvedBeforeThePathIsMade() throws Exception {
        Path share = TestSupport.share("pvshare");
        PathValidationService service = new PathValidationService(
                Fun.fromString("F(EXB;JASER_12;REA) 1(J1;PATHFILE;J1;PATHFILE;pvshare\\[USER]\\a.txt)"),
                FileServiceMethodType.REA_METHOD, null, "app1", Map.of("USER", "mario"));

        assertEquals(share.resolve("mario/a.txt"), service.validateAndResolvePath());
        assertEquals("pvshare/mario/a.txt", service.getObj().getK());
    }

    @Test
    void aPathThatClimbsOutOfItsShareIsRefused() throws Exception {
        TestSupport.share("pvshare");
        PathValidationService service = new PathValidationService(
                Fun.fromString("F(EXB;JASER_12;REA) 1(J1;PATHFILE;pvshare/../../etc/passwd)"),
                FileServiceMethodType.REA_METHOD, null, "app1", Map.of());

        Exception e = assertThrows(Exception.class, service::validateAndResolvePath);
        assertEquals("Not authorized to access path: pvshare/../../etc/passwd", e.getMessage());
    }
}
