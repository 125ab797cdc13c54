package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;

import java.io.OutputStream;

/**
 * Runs a FUN whose service has no class in the services package.
 */
public abstract class KokosFallbackService {

    public abstract void execute(Fun fun, ExecutionContext context, OutputStream out,
            TelbetixDataStructurePrinter printer, String microExecutorId) throws Exception;
}
