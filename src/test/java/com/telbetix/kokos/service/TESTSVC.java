package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;

/** A test service: ECHO writes a node with obj1 K, SLEEP outlasts a short time limit. */
public class TESTSVC extends KokosService {

    @ServiceMethod("ECHO")
    public void echo(Fun fun, ExecutionContext context) throws Exception {
        writeDataNode(TelbetixDataNodeBuilder.builder().value(fun.getObj1().getK()).build(), false);
    }

    @ServiceMethod("SLEEP")
    public void sleep(Fun fun, ExecutionContext context) throws Exception {
        Thread.sleep(5000);
    }
}
