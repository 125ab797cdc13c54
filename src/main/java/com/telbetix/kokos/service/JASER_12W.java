/*
 * Answers a GET.PATH request by asking the platform for the paths registered for obj1, turning a
 * chosen entry into a concrete output path, and writing it as a data node. Each candidate goes
 * through the same chain: context variables are substituted, the object code is normalised, and
 * the result is mapped to an actual path through the configured shares. The fallback setting
 * chooses between using only the first entry and scanning entries until one is usable.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.fileservice.model.FileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.me.fileservice.util.PathUtils;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunCatalogue;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTree;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JASER_12W extends KokosService {

	protected static final Logger LOGGER = LoggerFactory.getLogger(JASER_12W.class);
	

	@ServiceMethod("GET.PATH")
	public void getPath(Fun fun, ExecutionContext context) throws Exception {
		// obj1's canonical form fills the catalogue template, and the resulting Fun is run through
		// the V2 API to obtain a tree whose children carry path strings as values.
		final String funString = String.format(FunCatalogue.ASSET_PATH_LIST_FUN.getFun(), fun.getObj1().getCanonicalForm());
		Fun f = Fun.fromString(funString);
		TelbetixDataTree tree = executeFun(f, TelbetixDataTree.class, ApiVersion.V2);

		// In fallback mode every returned path is tried in turn. Otherwise only the first child is
		// used, and an empty tree, as in fallback mode, gives no node.
		if(FileServiceConfig.getInstance().isFallback()) 
			manageFallback(tree);
		else if (!tree.getChildren().isEmpty()) {
			TelbetixDataNode node = tree.getChildren().get(0);
			String resolvedPath = PathUtils.resolveVariablesFromContext(node.getValue(), context.getVariableContext().getVariables());
			String normalizedPath = FunUtils.normalizeTelbetixObjectCode(resolvedPath);
			String actualPathString = TelbetixPathObject.getActualPathFromMap(normalizedPath, FileServiceConfig.getInstance().getSharesMap());
			// A path with no share mapping writes nothing, so the caller gets no node. Unlike
			// fallback mode, the mapped path is not checked for existence here.
			if (actualPathString != null) {
				Path actualPath = Paths.get(actualPathString);
				actualPathString = PathUtils.getNoMountOutputPath(actualPath);
				LOGGER.info("Returning path: " + actualPathString);
				writeDataNode(TelbetixDataNodeBuilder.builder().value(actualPathString)
						.obj("J1", "PATHFILE", actualPathString).build(), false);
			}
		}
	}
	
	/**
	 * Stops at the first usable entry. A remote path is written as normalised, with no mapping or
	 * existence check, while a local one must map to a share and exist on disk. If no entry
	 * qualifies, nothing is written.
	 */
	private void manageFallback(TelbetixDataTree tree) throws Exception {
		String resolvedPath;
		for (TelbetixDataNode node : tree.getChildren()) {
			resolvedPath = PathUtils.resolveVariablesFromContext(node.getValue(), context.getVariableContext().getVariables());
			String normalizedPath = FunUtils.normalizeTelbetixObjectCode(resolvedPath);
			if(PathUtils.isRemote(normalizedPath)) {
				writeDataNode(TelbetixDataNodeBuilder.builder().value(normalizedPath)
						.obj("J1", "PATHFILE", normalizedPath).build(), false);
				break;
			} else {
				String actualPathString = TelbetixPathObject.getActualPathFromMap(normalizedPath, FileServiceConfig.getInstance().getSharesMap());
				if (actualPathString != null) {
					Path actualPath = Paths.get(actualPathString);
					//Check if actual path exists. If it does return it.
					LOGGER.info("Checking if actual path exist: " + actualPath);
					if (Files.exists(actualPath)) {
						actualPathString = PathUtils.getNoMountOutputPath(actualPath);
						LOGGER.info("Returning path: " + actualPathString);
						writeDataNode(TelbetixDataNodeBuilder.builder().value(actualPathString)
								.obj("J1", "PATHFILE", actualPathString).build(), false);
						break;
					}
					
				}
			}
		}

	}
	
}
