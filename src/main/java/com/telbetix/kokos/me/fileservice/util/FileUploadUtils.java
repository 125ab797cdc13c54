package com.telbetix.kokos.me.fileservice.util;

import com.telbetix.kokos.me.fileservice.model.FileServiceConfig;
import com.telbetix.kokos.me.fileservice.model.TelbetixPathObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Request;

public class FileUploadUtils {

  // Pattern per estrarre application_id dall'URI: /api/{application_id}/v2/...
  private static final String APPLICATION_ID_PATTERN = "^/api/([^/]+)/v2";
  public static final String FILE_UPLOAD_TEMP_DIR = "/mnt/local/uploads_tmp/";

  /**
   * Estrae l'application_id dall'URI. L'URI deve seguire il pattern:
   * /api/{application_id}/v2/{resto del path}
   * 
   * @param request la richiesta HTTP
   * @return l'application_id estratto o null se non presente
   */
  public static String extractApplicationIdFromURI(Request request) {
    // The pattern is anchored: "/api/app1/v2/files" gives "app1", while "/x/api/app1/v2" gives
    // null.
    Pattern pattern = Pattern.compile(APPLICATION_ID_PATTERN);
    Matcher matcher = pattern.matcher(request.getHttpURI().getPath());
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  /**
   * Valida la destinazione dell'upload e restituisce il path reale
   * 
   * @param destinationFolder folder di destinazione dell'upload
   * @param app application_id
   * @return il path reale di destinazione
   * @throws Exception se il path non e' autorizzato
   */
  public static String getActualDestination(String destinationFolder, String app)
      throws Exception {
    // Correzione dell'URI se necessario
    destinationFolder = FunUtils.normalizeTelbetixObjectCode(destinationFolder);
    if (!destinationFolder.endsWith("/") && !destinationFolder.endsWith("\\")) {
      // The slash is added before the authorization check, so the check and alias resolution see
      // the same folder string.
      destinationFolder += "/";
    }
    // Controllo autorizzazioni
    PathUtils.isAuthorized(destinationFolder, app);

    // Null when no alias matches or the path leaves its share base.
    return TelbetixPathObject.getActualPathFromMap(destinationFolder,
        FileServiceConfig.getInstance().getSharesMap());
  }

  public static void ensureTempDirectoryExists() throws IOException {
    Path tempDir = Paths.get(FILE_UPLOAD_TEMP_DIR);
    // createDirectories does nothing when the directory already exists, so repeated calls are
    // harmless.
    Files.createDirectories(tempDir);
  }
}
