/*
 * Carries out copy, move, rename, folder-creation and existence-check requests described by a Fun,
 * and reports each outcome through the shared printer. Each public entry point first checks the
 * Fun's parameters, then resolves its objects to filesystem paths through PathValidationService,
 * then acts. copyOrMove works out the real destination from whether the source and target objects
 * denote files or directories, then hands off to a file or directory routine. That routine either
 * prompts with a button that re-runs the Fun with OVERW set, or moves directly, or copies and then
 * deletes the source. Names given for renames and new folders pass through resolveInside so they
 * stay inside their parent.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.fileservice.util.FileServiceConstants;
import com.telbetix.kokos.me.fileservice.util.FileServiceMethodType;
import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileOperationsService {

	/**
	 * Receives every notification and confirmation prompt produced by the operations of this
	 * instance.
	 */
	private final TelbetixDataStructurePrinter printer;
	
	public FileOperationsService(TelbetixDataStructurePrinter printer) {
		this.printer = printer;
	}

	/**
	 * Copies, moves or renames the path given in obj1 to the destination
	 * resolved from obj2
	 * 
	 * @param fun
	 * @param fileServiceMethodType
	 * @param app
	 * @param variables
	 * @throws Exception
	 */
	public void copyOrMove(Fun fun, FileServiceMethodType fileServiceMethodType, String app, Map<String, String> variables) throws Exception {
		// Runs before any path is resolved or any filesystem call is made.
		FunUtils.checkImplementedParams(fun, fileServiceMethodType);

		// The constructor without an index resolves the source object, obj1 per the Javadoc;
		// getObj then returns the object that was resolved, used below for error texts and kind
		// checks.
		PathValidationService pathFromValidationService = new PathValidationService(fun, fileServiceMethodType, printer, app, variables);
		Path pathFrom = pathFromValidationService.validateAndResolvePath();
		FunObject pathFromObj = pathFromValidationService.getObj();
		
		if (!Files.exists(pathFrom))
			throw new Exception("Path " + pathFromObj.getK() + " doesn't exist");

		Path calculatedPathTo = null;
		
		// A full destination needs both a type and a path on obj2. Without them, only REN gets a
		// destination, built from obj2's key as a new name beside the source; for other methods
		// calculatedPathTo stays null.
		if (fun.getObj2().getT() != null && !fun.getObj2().getT().isEmpty() && fun.getObj2().getP() != null && !fun.getObj2().getP().isEmpty()) {
			
			PathValidationService pathToValidationService = new PathValidationService(fun, fileServiceMethodType, 2, printer, app, variables);
			Path pathTo = pathToValidationService.validateAndResolvePath();
			FunObject pathToObj = pathToValidationService.getObj();
			
			
			// The destination depends on both kinds. File to file keeps pathTo. File to directory
			// appends the source name, so /a/x.txt into /b gives /b/x.txt. Directory to directory
			// uses pathTo as the new location, or /b/x for source /a/x when the copy-root flag is
			// set. Any other pairing is rejected.
			if (FunUtils.isCoherentWithFileObject(pathFrom, pathFromObj)) {
				if (FunUtils.isCoherentWithFileObject(pathTo, pathToObj)) {
					calculatedPathTo = pathTo;
				} else if (FunUtils.isCoherentWithDirObject(pathTo, pathToObj)) {
					calculatedPathTo = pathTo.resolve(pathFrom.getFileName());
				} else {
					throw new Exception(String.format("Object %s is not valid for %s method", pathToObj.getCanonicalForm(),
							fileServiceMethodType.getLabel()));
				}
			} else if (FunUtils.isCoherentWithDirObject(pathFrom, pathFromObj)) {
				if (FunUtils.isCoherentWithDirObject(pathTo, pathToObj)) {
					calculatedPathTo = pathTo;
					
					if (FunUtils.isCpyOrMovCpyRoot(fun)) {
						calculatedPathTo = pathTo.resolve(pathFrom.getFileName());
					}
				} else {
					throw new Exception(String.format("Object %s is not valid for %s method", pathToObj.getCanonicalForm(),
							fileServiceMethodType.getLabel()));
				}
			} else {
				throw new Exception(String.format("Object %s is not valid for %s method", pathFromObj.getCanonicalForm(),
						fileServiceMethodType.getLabel()));
			}
		} else if (fileServiceMethodType.getLabel().equals("REN")) {
			String newName = fun.getObj2().getK();
			calculatedPathTo = resolveInside(pathFrom.getParent(), newName);
		}
		
		boolean isOverw = FunUtils.isCpyOrMovOverw(fun);
		// REN is treated as if the delete-destination flag were set, so a directory rename
		// replaces an existing target once overwriting is allowed.
		boolean isDelDest = FunUtils.isCpyOrMovDelDest(fun) || fileServiceMethodType.getLabel().equals("REN");
		
		copyOrMove(fileServiceMethodType, pathFrom, calculatedPathTo, isOverw, isDelDest, fun);
	}

	/**
	 * Dispatches on the source's kind alone; the destination's kind was already settled by the
	 * public copyOrMove.
	 */
	private void copyOrMove(FileServiceMethodType methodType,
			Path pathFrom, Path pathTo, boolean isOverw, boolean isDelDest, Fun f) throws Exception {
		if (!Files.isDirectory(pathFrom)) {
			copyOrMoveFile(methodType, pathFrom, pathTo, isOverw, isDelDest, f);

		} else {
			copyOrMoveDir(methodType, pathFrom, pathTo, isOverw, isDelDest, f);
		}
	}

	private void copyOrMoveDir(FileServiceMethodType methodType, Path pathFrom,
			Path pathTo, boolean isOverw, boolean isDelDest, Fun f) throws Exception {
		
		// Path.compareTo compares the path text lexicographically without normalising or touching
		// the disk, so only an identically spelled path is caught here.
		if (pathFrom.compareTo(pathTo) == 0) {
			throw new Exception("ERROR! Cannot copy directory into itself");
		}

		// startsWith compares whole name elements, so /a/b/c counts as inside /a/b but /a/bc does
		// not; copying into a descendant would make the tree copy reach into itself.
		if (pathTo.startsWith(pathFrom)) {
			throw new Exception("ERROR! Cannot copy directory into a child folder");
		} else if (Files.exists(pathTo) && !isOverw) {
			// The target exists and overwriting was not requested, so nothing on disk changes. The
			// user gets a prompt whose button re-runs the request with OVERW set, and the method
			// returns normally.
			List<TelbetixDataNode> buttons = getConfirmButton(f);
			printer.printMessage(TelbetixMessageBuilder.builder().buttons(buttons)
					.message("Directory " + pathTo.getFileName()
							+ " already exists. It will be completely overwritten. Would you like to proceed?")
					.mode(TelbetixMessage.TelbetixMessageMode.PM).build());
		} else {
			// Deleting before the move check means that, with the flag set, an existing target is
			// removed and the direct Files.move branch becomes reachable.
			if (isDelDest && Files.exists(pathTo)) {
				FileUtils.deletePath(pathTo);
			}
			boolean success = false;
			// A direct move is tried only when the target is absent, because Files.move without
			// options fails on an existing target. If the move itself throws, the exception
			// propagates and no copy is attempted.
			if (isAMoveFunction(methodType) && !Files.exists(pathTo)) {
				// Files.move does not create missing parent folders, so they are created first.
				Files.createDirectories(pathTo.getParent());
				Files.move(pathFrom, pathTo);
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
						.message("Directory " + pathFrom.getFileName()
								+ " has been correctly " + (methodType.getLabel().equals("MOV") ? "moved." : "renamed."))
						.build());
				success = true;
			}
			// Reached for copies, and for moves whose target still exists, meaning overwrite was
			// allowed without deletion. In that case the tree is copied into the existing target
			// and the source is deleted afterwards.
			if (!success) {
				Files.createDirectories(pathTo);
				FileUtils.copyDirectory(pathFrom, pathTo);
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
						.message("Directory " + pathFrom.getFileName() + " has been correctly copied.").build());
				if (isAMoveFunction(methodType)) {
					FileUtils.deletePath(pathFrom);
					printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
							.message("Directory " + pathFrom.getFileName()
									+ " has been correctly " + (methodType.getLabel().equals("MOV") ? "moved." : "renamed.")).build());
				}
			}
		}
	}

	private void copyOrMoveFile(FileServiceMethodType methodType, Path pathFrom,
			Path pathTo, boolean isOverw, boolean isDelDest, Fun f) throws Exception {

		if (pathFrom.compareTo(pathTo) == 0) {
			throw new Exception("Cannot copy file into itself");
		}
		// Files.copy below uses REPLACE_EXISTING, so an existing file is replaced only once the
		// prompt's re-run supplies OVERW.
		if (Files.exists(pathTo) && !isOverw) {
			List<TelbetixDataNode> buttons = getConfirmButton(f);
			printer.printMessage(TelbetixMessageBuilder.builder().buttons(buttons)
					.message("File " + pathTo.getFileName() + " already exists. It will be completely overwritten. Would you like to proceed?")
					.mode(TelbetixMessage.TelbetixMessageMode.PM).build());
		} else {
			boolean success = false;
			// Moves and renames use a direct move only when the target is absent. Otherwise the
			// file is copied over the target and the source is deleted.
			if (isAMoveFunction(methodType) && !Files.exists(pathTo)) {
				Files.createDirectories(pathTo.getParent());
				Files.move(pathFrom, pathTo);
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
						.message("File " + pathFrom.getFileName()
								+ " has been correctly " + (methodType.getLabel().equals("MOV") ? "moved." : "renamed."))
						.build());
				success = true;
			}
			if (!success) {
				Files.createDirectories(pathTo.getParent());
				Files.copy(pathFrom, pathTo, StandardCopyOption.REPLACE_EXISTING);
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
						.message("File " + pathFrom.getFileName() + " has been correctly copied.").build());
				if (isAMoveFunction(methodType)) {
					FileUtils.deletePath(pathFrom);
					printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
							.message("File " + pathFrom.getFileName()
									+ " has been correctly " + (methodType.getLabel().equals("MOV") ? "moved." : "renamed."))
							.build());
				}
				
			}
		}
	}

	public void newDir(Fun fun, FileServiceMethodType methodType, String app, Map<String, String> variables) throws Exception {
		FunUtils.checkImplementedParams(fun, methodType);

		Path dirToCreate = null;
		
		// There are two request shapes. If obj1 has an empty type and obj2 has a key, obj1's key
		// is a folder name to create inside the folder that obj2 resolves to. Otherwise obj1
		// itself resolves to the folder to create.
		if (fun.getObj1().getT().isEmpty() && !fun.getObj2().getK().isEmpty()) {
			
			if (!FunUtils.isGenericObject(fun.getObj1())) {
				throw new Exception("Object " + fun.getObj1().toString() + " is not valid for "
						+ methodType.getLabel() + " method");
			}
			
			// The converted name is joined to the parent only through resolveInside, which rejects
			// names that escape it.
			String dirName = FileUtils.transformCompletePathString(fun.getObj1().getK(), true);
			
			PathValidationService pathValidationService = new PathValidationService(fun, methodType, 2, printer, app, variables);
			Path pathParentDir = pathValidationService.validateAndResolvePath();
			FunObject objParentDir = pathValidationService.getObj();
			
			if (!FunUtils.isCoherentWithObject(pathParentDir, objParentDir))
				throw new Exception(String.format("Object %s is not valid for %s method", objParentDir.getCanonicalForm(),
						methodType.getLabel()));
			dirToCreate = resolveInside(pathParentDir, dirName);
		} 
		else {
			PathValidationService pathValidationService = new PathValidationService(fun, methodType, printer, app, variables);
			dirToCreate = pathValidationService.validateAndResolvePath();
		}
		// An existing folder or file of that name is reported as an error message rather than
		// thrown, so the call still completes normally.
		if (Files.exists(dirToCreate)) {
			if (Files.isDirectory(dirToCreate))
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
						.message("The folder " + dirToCreate.getFileName() + " already exists!").build());
			else
				printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
						.message("A file with the same name as " + dirToCreate.getFileName() + " already exists!").build());
		} else {
			// createDirectories also creates any missing parent folders along the way.
			Files.createDirectories(dirToCreate);
			printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
					.message("The folder " + dirToCreate.getFileName() + " has been correctly created.").build());
		}
	}
	
	public void fndChk(Fun fun, OutputStream out, FileServiceMethodType methodType, String app, Map<String, String> variables) throws Exception {

		FunUtils.checkImplementedParams(fun, methodType);
		
		PathValidationService pathValidationService = new PathValidationService(fun, methodType, printer, app, variables);
		Path path = pathValidationService.validateAndResolvePath();
		FunObject pathObj = pathValidationService.getObj();
		
		if(Files.exists(path)) {
			printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
					.message(path.getFileName() + " exists!").build());
			// Besides the message, a data node is written to out carrying the resolved object's
			// type, path and key; a missing path gives a node valued "Create <name>" instead.
			printer.printTelbetixDataNode(out, TelbetixDataNodeBuilder.builder().value(path.getFileName() + " exists")
					.obj(pathObj.getT(), pathObj.getP(), pathObj.getK()).build(), false);
		} else {
			printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
					.message(path.getFileName() + " does not exist!").build());
			printer.printTelbetixDataNode(out, TelbetixDataNodeBuilder.builder().value("Create " + path.getFileName())
					.obj(pathObj.getT(), pathObj.getP(), pathObj.getK()).build(), false);
		}
	}
	
	/**
	 * Confines name to base. Both sides are normalised so ".." segments are folded before the
	 * containment check. Base /data with sub/x gives /data/sub/x; ../etc gives /etc and is
	 * rejected; "." gives /data itself, also rejected, so any returned path is a strict descendant
	 * of base.
	 */
	private static Path resolveInside(Path base, String name) throws Exception {
		Path normalizedBase = base.normalize();
		Path resolved = normalizedBase.resolve(name).normalize();
		if (!resolved.startsWith(normalizedBase) || resolved.equals(normalizedBase))
			throw new Exception("Path " + name + " is not valid");
		return resolved;
	}
	
	/**
	 * Move-like methods take the direct-move branch or delete the source after a copy; in the
	 * messages, any label other than MOV is worded as renamed.
	 */
	private static boolean isAMoveFunction(FileServiceMethodType methodType) {
		return FileServiceMethodType.MOV_METHOD.equals(methodType) || FileServiceMethodType.REN_METHOD.equals(methodType) || FileServiceMethodType.REMOTE_REN_METHOD.equals(methodType);
	}
	
	private static List<TelbetixDataNode> getConfirmButton(Fun f) {
		List<TelbetixDataNode> buttons = new ArrayList<>();
		// The button re-runs a copy of f, its other params kept, with OVERW set to the first "yes"
		// value; f stays as it is.
		Fun overwriteFun = FunUtils.withParam(f, "OVERW", FileServiceConstants.CPY_MOV_TYPE_PARAM_OVERW_YES[0]);
		// The button holds the re-run Fun as its string form, attached to a J1/KEY object with an
		// empty key.
		buttons.add(TelbetixDataNodeBuilder.builder().obj("J1", "KEY", "").fun(overwriteFun.toString()).build());
		return buttons;
	}

}
