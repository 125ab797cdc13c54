/*
 * Each method marked with ServiceMethod handles one FUN method. Most of them first call
 * FunUtils.checkImplementedParams for their method type, then build a PathValidationService from
 * the FUN, the app id and the context variables, resolve the path, check that it exists and what
 * kind it is, and finally report through the inherited writeDataTable or writeDataNode, or through
 * messages on the shared printer. Copy, move, rename, new folder and find-check hand the whole job
 * to FileOperationsService with that same printer. Messages are only queued, and they appear once
 * the printer finalizes the document.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.fileservice.builder.Base64ContentTelbetixTableBuilder;
import com.telbetix.kokos.me.fileservice.builder.FileTypesTelbetixTableBuilder;
import com.telbetix.kokos.me.fileservice.builder.PathListTelbetixTableBuilder;
import com.telbetix.kokos.me.fileservice.builder.PathNamesListTelbetixTableBuilder;
import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;
import com.telbetix.kokos.me.fileservice.util.FileServiceConstants;
import com.telbetix.kokos.me.fileservice.util.FileServiceMethodType;
import com.telbetix.kokos.me.fileservice.util.FileUtils;
import com.telbetix.kokos.me.fileservice.util.FunUtils;
import com.telbetix.kokos.me.fileservice.util.PathUtils;
import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixDataNodeBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The file service: lists, reads, writes, copies, moves, renames and deletes the paths of the
 * shares.
 */
public class JASER_12 extends KokosService {

	/**
	 * Lists the direct entries of one folder as a table. The column set depends on the
	 * isLisTypeDet flag, and the same columns are passed on to the row builder so that rows match
	 * them.
	 */
	@ServiceMethod("LIS")
	public void lis(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.LIS_METHOD);
		PathValidationService pathValidationService = validation(fun, FileServiceMethodType.LIS_METHOD, context);
		// Path resolution comes before any file access, so every later step works on the resolved
		// path rather than on the raw FUN value.
		Path path = pathValidationService.validateAndResolvePath();
		// A missing folder is created only when POPCRE asks for it.
		if (!Files.exists(path) && FunUtils.isLisTypePopCre(fun))
			Files.createDirectories(path);
		// Checked after the optional creation, so a folder made just above passes, while a missing
		// folder without POPCRE is caught here.
		PathUtils.checkExists(path);
		PathUtils.checkIsDir(path);

		List<TelbetixDataColumn> columns = PathListTelbetixTableBuilder.buildColumns(FunUtils.isLisTypeDet(fun));
		// Files.list holds the folder open until the stream is closed, which try-with-resources
		// does even when writing the table throws.
		try (Stream<Path> paths = Files.list(path)) {
			// Entries are filtered by the include and exclude values read from the FUN, then
			// sorted in natural Path order before the rows are built; the object from the
			// validated FUN goes along with them.
			writeDataTable(columns, PathListTelbetixTableBuilder.buildRows(fun,
					paths.filter(PathUtils.applyFilters(FunUtils.getLisTypeFilt(fun), FunUtils.getLisTypeExcl(fun))).sorted(),
					columns, new TelbetixPathObject(pathValidationService.getObj())));
		}
	}

	/**
	 * Walks the whole tree below the folder, at any depth, and writes the matching paths as a
	 * single table of names.
	 */
	@ServiceMethod("LIS.RIC")
	public void lisRic(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.LIS_RIC_METHOD);
		Path path = validation(fun, FileServiceMethodType.LIS_RIC_METHOD, context).validateAndResolvePath();
		PathUtils.checkExists(path);
		PathUtils.checkIsDir(path);

		// GetFi(1) lists the files below the folder, otherwise its subfolders.
		boolean getFiles = FunUtils.isLisRicGetFi(fun);
		List<TelbetixDataColumn> columns = PathNamesListTelbetixTableBuilder.buildColumns();
		// Files.walk yields the start folder itself first, which is why the equality test drops
		// it; the stream also holds directory handles open until it is closed.
		try (Stream<Path> paths = Files.walk(path)) {
			writeDataTable(columns, PathNamesListTelbetixTableBuilder.buildRows(fun,
					paths.filter(p -> !p.equals(path) && (getFiles ? Files.isRegularFile(p) : Files.isDirectory(p)))
							.filter(PathUtils.applyFilters(FunUtils.getLisTypeFilt(fun), FunUtils.getLisTypeExcl(fun))).sorted(),
					columns));
		}
	}

	/**
	 * Only regular files directly inside the folder reach the builder, which makes the file-type
	 * table from them; subfolders and anything deeper are ignored.
	 */
	@ServiceMethod("LIS.TYP")
	public void lisTyp(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.LIS_TYP_METHOD);
		Path path = validation(fun, FileServiceMethodType.LIS_TYP_METHOD, context).validateAndResolvePath();
		PathUtils.checkExists(path);
		PathUtils.checkIsDir(path);

		try (Stream<Path> paths = Files.list(path)) {
			writeDataTable(FileTypesTelbetixTableBuilder.buildColumns(),
					FileTypesTelbetixTableBuilder.buildRows(paths.filter(Files::isRegularFile)));
		}
	}

	/**
	 * Keeps the validation instance because the rows need its validated object alongside the file
	 * path.
	 */
	@ServiceMethod("GET.B64")
	public void getB64(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.GET_B64_METHOD);
		PathValidationService pathValidationService = validation(fun, FileServiceMethodType.GET_B64_METHOD, context);
		Path path = pathValidationService.validateAndResolvePath();
		PathUtils.checkExists(path);
		// The path must exist and be a regular file before its content is handed to the Base64
		// table builder.
		PathUtils.checkIsFile(path);

		writeDataTable(Base64ContentTelbetixTableBuilder.buildColumns(), Base64ContentTelbetixTableBuilder.buildRows(fun,
				path, new TelbetixPathObject(pathValidationService.getObj())));
	}

	@ServiceMethod("PUT.B64")
	public void putB64(Fun fun, ExecutionContext context) throws Exception {
		// The content is taken out of INPUT before the params are read.
		String content = FunUtils.extractBase64ContentAndMaskFun(fun);
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.PUT_B64_METHOD);
		// Resolution happens after the content has been removed from the FUN, so validation sees
		// the FUN without it.
		Path path = validation(fun, FileServiceMethodType.PUT_B64_METHOD, context).validateAndResolvePath();

		// With FILEDES the file is made inside the folder of obj1, otherwise obj1 is the file.
		String fileDes = FunUtils.getPutB64FileDes(fun);
		// Example: with obj1 resolving to /data/in and FILEDES set to a.txt, the target is
		// /data/in/a.txt, after transformPathString has rewritten the FILEDES string.
		Path file = fileDes == null ? path : path.resolve(FileUtils.transformPathString(fileDes));
		// The target is checked as a file before the existence test, so this check also applies
		// when the file does not exist yet.
		PathUtils.checkIsFile(file);
		// An existing file is replaced only when OVERW is one of the PUT_B64_PARAM_OVERW_YES
		// values, compared exactly as given with no case change, unlike WRI. Otherwise an ERROR
		// message is queued and nothing is written.
		if (Files.exists(file)
				&& !Arrays.asList(FileServiceConstants.PUT_B64_PARAM_OVERW_YES).contains(FunUtils.getPutB64Overw(fun))) {
			message(TelbetixMessage.TelbetixMessageGravity.ERROR, "File " + file.getFileName() + " already exists!");
			return;
		}
		// The Base64 text is decoded only here. Missing content raises NullPointerException with
		// the text FILECONTENT is missing, and malformed Base64 makes the decoder throw
		// IllegalArgumentException.
		FileUtils.writeFile(file, Base64.getDecoder().decode(Objects.requireNonNull(content, "FILECONTENT is missing")));
		message(TelbetixMessage.TelbetixMessageGravity.INFO, "File " + file.getFileName() + " has been correctly written.");
	}

	@ServiceMethod("WRI")
	public void wri(Fun fun, ExecutionContext context) throws Exception {
		// The text is taken out of INPUT before the params are read.
		String txt = FunUtils.extractTxtAndMaskFun(fun);
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.WRI_METHOD);
		Path path = validation(fun, FileServiceMethodType.WRI_METHOD, context).validateAndResolvePath();
		PathUtils.checkIsFile(path);

		// A missing text writes zero bytes. The charset comes from the encoding param, with UTF-8
		// passed to toCharset as the fallback.
		byte[] bytes = (txt == null ? "" : txt).getBytes(FileUtils.toCharset(FunUtils.getWriEnc(fun), StandardCharsets.UTF_8));
		// Example: an existing file with OVERW unset gets the new bytes appended. If OVERW,
		// upper-cased, matches a WRI_PARAM_OVERW_YES value, the file is written without APPEND. A
		// missing file always goes through the plain write.
		String overw = FunUtils.getWriOverw(fun);
		// An existing file is appended to unless OVERW asks to replace it.
		if (Files.exists(path) && (overw == null
				|| !Arrays.asList(FileServiceConstants.WRI_PARAM_OVERW_YES).contains(overw.toUpperCase())))
			FileUtils.writeFile(path, bytes, StandardOpenOption.APPEND);
		else
			FileUtils.writeFile(path, bytes);
		message(TelbetixMessage.TelbetixMessageGravity.INFO, "File " + path.getFileName() + " has been correctly written.");
	}

	@ServiceMethod("REA")
	public void rea(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.REA_METHOD);
		// Keeps the validation instance because the node repeats its validated object.
		PathValidationService pathValidationService = validation(fun, FileServiceMethodType.REA_METHOD, context);
		Path path = pathValidationService.validateAndResolvePath();
		PathUtils.checkExists(path);
		PathUtils.checkIsFile(path);

		// The whole file is read into one string, in the requested encoding or UTF-8.
		String text = FileUtils.readFileToString(path, FileUtils.toCharset(FunUtils.getReaTxtEncod(fun), StandardCharsets.UTF_8));
		FunObject obj = pathValidationService.getObj();
		// Sent as a single node whose value is the text and whose object repeats the validated FUN
		// object, which ties the content to the path that was asked for.
		writeDataNode(TelbetixDataNodeBuilder.builder().value(text).obj(obj.getT(), obj.getP(), obj.getK()).build(), false);
	}

	@ServiceMethod("DEL")
	public void del(Fun fun, ExecutionContext context) throws Exception {
		FunUtils.checkImplementedParams(fun, FileServiceMethodType.DEL_METHOD);
		Path path = validation(fun, FileServiceMethodType.DEL_METHOD, context).validateAndResolvePath();
		// Deletion runs before any message is queued, so if it throws, no confirmation is queued.
		FileUtils.deletePath(path);

		// CONFDEL 0 confirms as INFO, 2 as ERROR, any other value says nothing.
		String deleted = path.getFileName() + " has been correctly deleted.";
		if (FunUtils.isDelTypeConfDelInfoMsg(fun))
			message(TelbetixMessage.TelbetixMessageGravity.INFO, deleted);
		else if (FunUtils.isDelTypeConfDelErrorMsg(fun))
			message(TelbetixMessage.TelbetixMessageGravity.ERROR, deleted);
	}

	/**
	 * CPY, MOV and REN all call copyOrMove and differ only in the method type they pass, which
	 * selects the behaviour inside FileOperationsService.
	 */
	@ServiceMethod("CPY")
	public void cpy(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).copyOrMove(fun, FileServiceMethodType.CPY_METHOD, app(context), variables(context));
	}

	@ServiceMethod("MOV")
	public void mov(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).copyOrMove(fun, FileServiceMethodType.MOV_METHOD, app(context), variables(context));
	}

	@ServiceMethod("REN")
	public void ren(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).copyOrMove(fun, FileServiceMethodType.REN_METHOD, app(context), variables(context));
	}

	/**
	 * Folder creation also goes to FileOperationsService, which takes the same printer, app id and
	 * variables as the path methods here.
	 */
	@ServiceMethod("NEW.DIR")
	public void newDir(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).newDir(fun, FileServiceMethodType.NEW_DIR_METHOD, app(context), variables(context));
	}

	/**
	 * Unlike the other delegating methods, this one also passes the inherited output stream out to
	 * FileOperationsService.
	 */
	@ServiceMethod("FND.CHK")
	public void fndChk(Fun fun, ExecutionContext context) throws Exception {
		new FileOperationsService(printer).fndChk(fun, out, FileServiceMethodType.FND_CHK_METHOD, app(context),
				variables(context));
	}

	/**
	 * Builds one PathValidationService per call from the FUN, method type, shared printer, app id
	 * and variables. Methods that need the validated object keep the instance; the others take
	 * only the resolved path.
	 */
	private PathValidationService validation(Fun fun, FileServiceMethodType methodType, ExecutionContext context) {
		return new PathValidationService(fun, methodType, printer, app(context), variables(context));
	}

	/**
	 * Every message from this service is a TN notice; it is queued on the printer and appears only
	 * when the document is finalized.
	 */
	private void message(TelbetixMessage.TelbetixMessageGravity gravity, String text) {
		printer.printMessage(TelbetixMessageBuilder.builder().mode(TelbetixMessage.TelbetixMessageMode.TN).gravity(gravity)
				.message(text).build());
	}

	/**
	 * Package-level, so JASER_12R reuses it; a context without an app throws NullPointerException.
	 */
	static String app(ExecutionContext context) {
		return context.getApp().getId();
	}

	/**
	 * Returns the context's own variable map, not a copy.
	 */
	static Map<String, String> variables(ExecutionContext context) {
		return context.getVariableContext().getVariables();
	}

}
