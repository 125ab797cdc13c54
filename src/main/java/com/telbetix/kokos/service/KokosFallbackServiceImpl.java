/*
 * Turns a FUN whose service could not be routed into a single error message naming that service.
 * It writes nothing to the output stream directly and ignores the context and micro executor id,
 * so only the printer decides what the caller receives.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosFallbackService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.OutputStream;

/**
 * Answers a FUN whose service has no class here.
 */
public class KokosFallbackServiceImpl extends KokosFallbackService {

	@Override
	public void execute(Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter printer,
			String microExecutorId) throws Exception {
		// The message has ERROR gravity and PN mode, and its text is built from the FUN's service.
		// For the service NOSUCH it reads "Service NOSUCH not found", which the tests compare
		// exactly.
		printer.printMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
				.mode(TelbetixMessage.TelbetixMessageMode.PN).message("Service " + fun.getService() + " not found").build());
	}

}
