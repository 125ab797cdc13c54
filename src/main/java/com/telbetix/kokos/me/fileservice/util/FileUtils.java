package com.telbetix.kokos.me.fileservice.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to manipulate java.nio.file.Path
 */
public class FileUtils {

  // reserved Windows file names
  private static final String[] INVALID_WINDOWS_PATH_NAME = new String[] {"CON", "PRN", "AUX",
      "NUL", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3",
      "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9",};
  /**
   * The order must match vReplaces in transformPathString, which substitutes by index.
   */
  private static final String[] INVALID_FILE_NAME_STRINGS =
      new String[] {"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};
  /**
   * Matches a ${...}$ placeholder anywhere in a segment; such segments are kept untouched.
   */
  private static final Pattern telbetixVariablePattern = Pattern.compile("[$][{].+[}][$]");

  /**
   * Transform a complete path string to be used as a path name,
   * 
   * @param aCompletePath
   * @param aCheckRemoteVariable
   * @return a name wihout invalid characters
   */
  public static String transformCompletePathString(String aCompletePath,
      boolean aCheckRemoteVariable) {
    // Lookarounds split before and after each \, / or :, so separators become their own elements:
    // "C:\a" gives "C", ":", "\", "a".
    String[] vSplitted = aCompletePath.split("((?<=[\\\\/:])|(?=[\\\\/:]))");
    StringBuilder vRet = new StringBuilder();
    for (int i = 0; i < vSplitted.length; i++) {
      if (vSplitted[i].equals("\\") || vSplitted[i].equals("/") || vSplitted[i].equals(":")) {
        vRet.append(vSplitted[i]);
      } else {
        if (aCheckRemoteVariable) {
          Matcher m = telbetixVariablePattern.matcher(vSplitted[i]);
          if (m.find()) {
            vRet.append(vSplitted[i]);
          } else {
            vRet.append(transformPathString(vSplitted[i]));
          }
        } else {
          vRet.append(transformPathString(vSplitted[i]));
        }
      }
    }
    return vRet.toString();
  }

  /**
   * Transform a string to be used as a path name,
   * 
   * @param aStr
   * @return a name wihout invalid characters
   */
  public static String transformPathString(String aStr) {
    return transformPathString(aStr, "-");
  }

  /**
   * Transform a string to be used as a path name,
   * 
   * @param aStr
   * @param aSubStr
   * @return a name wihout invalid characters
   */
  public static String transformPathString(String aStr, String aSubStr) {
    if (aStr == null)
      return null;
    int vPosDot = aStr.indexOf('.');
    String vStr = aStr;
    // The base name ends at the first dot; a dot at index 0 does not split, so ".con" is checked
    // whole.
    if (vPosDot > 0) {
      vStr = aStr.substring(0, vPosDot);
    }
    // nome file NUL
    if (vStr.toUpperCase().equals("NUL")) {
      if (vPosDot > 0) {
        return aSubStr + vStr + aSubStr + (aStr.substring(vPosDot));
      } else {
        return aSubStr + vStr + aSubStr;
      }
    }
    // windows path name check
    for (int i = 0; i < INVALID_WINDOWS_PATH_NAME.length; i++) {
      // Reserved names compare ignoring case, on the part before the first dot: "com1.log" becomes
      // "-com1-.log".
      if (INVALID_WINDOWS_PATH_NAME[i].equalsIgnoreCase(vStr)) {
        if (vPosDot > 0) {
          return aSubStr + vStr + aSubStr + (aStr.substring(vPosDot));
        } else {
          return aSubStr + vStr + aSubStr;
        }
      }
    }
    // windows invalid file name check
    String[] vReplaces = new String[] {aSubStr, aSubStr, aSubStr, aSubStr, aSubStr, aSubStr,
        aSubStr, aSubStr, aSubStr};
    String vRes = aStr;
    try {
      for (int i = 0; i < INVALID_FILE_NAME_STRINGS.length; i++) {
        // With the default "-", "a:b?c" becomes "a-b-c".
        vRes = vRes.replace(INVALID_FILE_NAME_STRINGS[i], vReplaces[i]);
      }
    } catch (Exception e) {
      // errors are ignored and the partially transformed name is returned
    }
    return vRes;
  }

  /**
   * Get a path from the path haldled by file system
   * 
   * @param fileSystem
   * @param sPath
   * @return a Path
   */
  public static Path getPath(FileSystem fileSystem, String sPath) {
    return fileSystem.getPath(sPath);
  }

  /**
   * Get a file extension from a resource path
   * 
   * @param path
   * @return a file extension
   */
  public static String getFileExtension(Path path) {

    // Directories report no extension even when their name has a dot.
    if (Files.isDirectory(path)) {
      return "";
    }

    String extension = "";

    // Only the last dot of the file name counts: "a.tar.gz" gives "gz", "v1.2/README" none.
    String fileName = path.getFileName().toString();
    int dotIndex = fileName.lastIndexOf(".");
    if (dotIndex > -1) {
      extension = fileName.substring(dotIndex + 1);
    }

    return extension;
  }

  /**
   * Check if a file is hidden one
   * 
   * @param path
   * @return true if it ends with .sys or the file system reports it as hidden
   */
  public static boolean isHidden(Path path) throws IOException {
    // Names ending in .sys count as hidden without querying the file system.
    return path.getFileName().toString().endsWith(".sys") || Files.isHidden(path);
  }

  /**
   * The last time the resource was modified
   * 
   * @param path
   * @return the last modified time in the system default time zone
   */
  public static LocalDateTime getLastModified(Path path) throws IOException {
    // Uses the JVM default zone, so the same instant reads differently on servers in other zones.
    return LocalDateTime.ofInstant(Files.getLastModifiedTime(path).toInstant(),
        ZoneId.systemDefault());
  }



  /**
   * private method to delete a file from file system
   * 
   * @param file
   */
  private static void deleteFile(Path file) throws IOException {
    Files.delete(file);
  }

  public static String readFileToString(Path file, Charset charset) throws IOException {
    return new String(readFile(file), charset);
  }

  public static byte[] readFile(Path file) throws IOException {
    return Files.readAllBytes(file);
  }

  public static void writeFile(Path file, byte[] bytes, StandardOpenOption standardOpenOption)
      throws IOException {
    Files.write(file, bytes, standardOpenOption);
  }

  public static void writeFile(Path file, byte[] bytes) throws IOException {
    // Without options, Files.write creates the file or truncates an existing one.
    Files.write(file, bytes);
  }

  /**
   * Returns the charset with the given name, or the default one when the name is null
   * 
   * @param charsetName
   * @param defaultCharset
   * @return a charset
   */
  public static Charset toCharset(String charsetName, Charset defaultCharset) {
    Charset charset = defaultCharset;
    if (charsetName != null)
      charset = Charset.forName(charsetName.toUpperCase());
    return charset;
  }

  /**
   * Method that deletes directory
   * 
   * @param path
   * @throws IOException
   */
  private static void deleteDirectory(Path path) throws IOException {
    Files.walkFileTree(path, new DeleteDirVisitor());
  }

  /**
   * Method that deletes path directory or file
   * 
   * @param path
   * @throws IOException
   */
  public static void deletePath(Path path) throws IOException {

    // A path that does not exist is not a directory, so it reaches Files.delete, which throws.
    if (Files.isDirectory(path)) {
      deleteDirectory(path);
    } else {
      deleteFile(path);
    }

  }

  /**
   * Method that copies a directory from source to destination
   * 
   * @param pathFrom
   * @param pathTo
   * @throws IOException
   */
  public static void copyDirectory(Path pathFrom, Path pathTo) throws IOException {

    // following links
    Files.walkFileTree(pathFrom, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE,
        new CopyDirVisitor(pathFrom, pathTo));
  }
}
