/*
 * Handles two FUN methods. LST resolves a folder through PathValidationService and writes each of
 * its direct entries as a node, and it can create a missing folder or offer a prompt to create it.
 * REN hands renaming to FileOperationsService. Both take the app id and variables from the static
 * helpers of JASER_12.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.fileservice.util.FileServiceConstants;
import com.telbetix.kokos.me.fileservice.util.FileServiceMethodType;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.me.fileservice.util.PathUtils;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * The remote file service: lists a folder as J8 (folder) and J9 (file) nodes and renames.
 */
public class JASER_12R extends KokosService {

	@ServiceMethod("LST")
	public void lst(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.REMOTE_LST_METHOD);
		PathValidationService pathValidationService = new PathValidationService(fun, FileServiceMethodType.REMOTE_LST_METHOD,
				printer, JASER_12.app(context), JASER_12.variables(context));
		Path path = pathValidationService.validateAndResolvePath();
		// A missing folder follows one of three courses: it is created at once with POPCRE, a PM
		// prompt is queued with ASKCRE, or otherwise it is left for checkExists below.
		if (!Files.exists(path)) {
			if (FunUtils.isRemoteLstPopCre(fun)) {
				Files.createDirectories(path);
			} else if (FunUtils.isRemoteLstAskCre(fun)) {
				// The button re-runs the same FUN with POPCRE set, which creates the folder.
				Fun createFun = FunUtils.withParam(fun, "POPCRE", FileServiceConstants.REMOTE_LST_PARAM_POPCRE_YES[0]);
				// The prompt's single button carries the rewritten FUN. The return after it ends
				// the call without any listing, so a missing folder is only listed once that FUN
				// runs.
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.PM)
						.message("Directory " + path.getFileName() + " does not exist. Would you like to create it?")
						.buttons(List.of(TelbetixDataNodeBuilder.builder().obj("J1", "KEY", "").fun(createFun.toString()).build()))
						.build());
				return;
			}
		}
		PathUtils.checkExists(path);
		PathUtils.checkIsDir(path);

		// The key of the validated FUN object, passed to getOutputPath together with the resolved
		// folder and each entry to form that entry's node key.
		String originalPath = pathValidationService.getObj().getK();
		try (Stream<Path> paths = Files.list(path)) {
			// toList gathers the sorted entries first, and every node is written while the
			// directory stream stays open inside the try block.
			for (Path entry : paths.sorted().toList()) {
				String outputPath = PathUtils.getOutputPath(path.toString(), originalPath, entry.toString());
				// Each node's value is the bare file name; its type comes from getRemotePathType
				// and its parameter is empty.
				writeDataNode(TelbetixDataNodeBuilder.builder().value(entry.getFileName().toString())
						.obj(PathUtils.getRemotePathType(entry), "", outputPath).build(), false);
			}
		}
	}

	/**
	 * Renaming uses copyOrMove with REMOTE_REN_METHOD, the same path as the local REN but with its
	 * own method type.
	 */
	@ServiceMethod("REN")
	public void ren(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).copyOrMove(fun, FileServiceMethodType.REMOTE_REN_METHOD, JASER_12.app(context),
				JASER_12.variables(context));
	}

}
