package com.telbetix.kokos.service;

import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;
import com.telbetix.kokos.me.fileservice.util.FileServiceMethodType;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.me.fileservice.util.PathUtils;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;

import java.nio.file.Path;
import java.util.Map;

/**
 * Resolves object 1 or 2 of a FUN to the path on disk that it names, once it is authorized. The
 * method type and the printer are taken for the callers' sake; neither changes the path.
 */
public class PathValidationService {

	private final Fun fun;
	private final int objIndex;
	private final String app;
	private final Map<String, String> variables;
	private FunObject obj;

	public PathValidationService(Fun fun, FileServiceMethodType methodType, TelbetixDataStructurePrinter printer,
			String app, Map<String, String> variables) {
		this(fun, methodType, 1, printer, app, variables);
	}

	public PathValidationService(Fun fun, FileServiceMethodType methodType, int objIndex,
			TelbetixDataStructurePrinter printer, String app, Map<String, String> variables) {
		this.fun = fun;
		this.objIndex = objIndex;
		this.app = app;
		this.variables = variables;
	}

	/**
	 * The [VAR]s in K are taken from the variables, then K is normalized and checked against the
	 * shares and the application; the object keeps that code as its K.
	 * 
	 * @return the actual path of the object
	 * @throws Exception when the path is not authorized
	 */
	public Path validateAndResolvePath() throws Exception {
		FunObject given = objIndex == 2 ? fun.getObj2() : fun.getObj1();
		String code = FunUtils.normalizeTelbetixObjectCode(PathUtils.resolveVariablesFromContext(given.getK(), variables));
		PathUtils.isAuthorized(code, app);
		obj = new FunObject(given.getT(), given.getP(), code);
		return new TelbetixPathObject(obj).getActualPath();
	}

	public FunObject getObj() {
		return obj;
	}

}
