package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.io.OutputStream;

/**
 * Forwards a FUN as a batch: the other micro executor runs it with its batch time limit.
 */
public class MicroExecutorBatchServiceCaller extends MicroExecutorServiceCaller {

    public MicroExecutorBatchServiceCaller(ApiVersion version) {
        super(version);
    }

    @Override
    public void dispatch(String handler, Fun fun, ExecutionContext context, OutputStream out)
            throws MicroExecutorServiceCallerException, MicroExecutorServiceCallerUnhandledException {
        context.setBatch(true);
        super.dispatch(handler, fun, context, out);
    }
}
