/*
 * Static helpers that read the P and INPUT parameter strings of a Fun request and the type and
 * parameter fields of a FunObject to enforce file-service rules. checkImplementedParams checks the
 * merged parameters against the values a method type allows. Most getters re-parse P through
 * RegexManager and turn one key into a flag or value. The type predicates sort objects into local
 * or remote files and directories, and the coherence checks compare that with what exists on disk.
 * The two extract methods also rewrite INPUT to hide the content they return, and withParam builds
 * a changed copy.
 */
package com.telbetix.kokos.me.fileservice.util;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Fun utils contains methods that are to assert service specific rules about fun requests.
 *
 */
public class FunUtils {

  /**
   * Throws RuntimeException at the first parameter that breaks the rules; when both P and INPUT
   * are empty nothing is checked.
   */
  public static void checkImplementedParams(
                                            Fun f, FileServiceMethodType methodType)
                                                                                            throws IOException {
    Map<String, String> parameters = new HashMap<>();
    // first get in P then in INPUT, so INPUT values override P values
    if (!f.getP().isEmpty()) {
      parameters.putAll(RegexManager.parseKeyValueBetweenBrackets(f.getP()));
    }
    if (!f.getINPUT().isEmpty()) {
      parameters.putAll(RegexManager.parseKeyValueBetweenBrackets(f.getINPUT()));
    }
    // check if all parameters are implemented
    parameters.forEach((key, value) -> {
      Map<String, List<String>> implementedParams = methodType.getImplementedParams();
      // A null map rejects every parameter, and a key missing from the map or mapped to an empty
      // list is rejected, while a key mapped to null accepts any value.
      if (implementedParams == null
          || !implementedParams.containsKey(key)
          || (implementedParams.get(key) != null && implementedParams.get(key).isEmpty())) {
        throw new RuntimeException("Param " + key + " not implemented for method "
            + methodType.getLabel() + " of service " + methodType.getFileServiceType().getLabel());
      }
      // A non-empty list is matched exactly, case included: with K mapped to [A], the value a is
      // rejected.
      if (implementedParams.get(key) != null && !implementedParams.get(key).contains(value)) {
        throw new RuntimeException("Param " + key + " with value " + value
            + " not implemented for method " + methodType.getLabel() + " of service "
            + methodType.getFileServiceType().getLabel());
      }
    });

  }

  /**
   * Example: "X;Y;\\srv\dir\f" becomes "srv/dir/f". Without ';' the whole string is kept, since
   * lastIndexOf gives -1 and the substring starts at 0. A doubled backslash is dropped wherever it
   * occurs, before single ones turn into slashes.
   */
  public static String normalizeTelbetixObjectCode(String objCode) {
    // in order to manage Windows paths we get only the second half of Telbetix Object Keys delimited
    // by ';'
    String code = objCode.substring(objCode.lastIndexOf(';') + 1);
    // we remove double backslashes
    code = code.replace("\\\\", "");
    // we replace backslash with slash
    code = code.replace("\\", "/");

    return code;
  }

  /**
   * A directory is type J1 with parameter PATHDIR, or type J6, both compared ignoring case;
   * isPathFileObject mirrors this with PATHFILE and J7, and the remote checks use J8 for
   * directories and J9 for files.
   */
  public static boolean isPathDirObject(FunObject telbetixObject) {
    if ("J1".equalsIgnoreCase(telbetixObject.getT())
        && "PATHDIR".equalsIgnoreCase(telbetixObject.getP())) {
      return true;
    } else if ("J6".equalsIgnoreCase(telbetixObject.getT())) {
      return true;
    }
    return false;
  }

  public static boolean isPathFileObject(FunObject telbetixObject) {
    if ("J1".equalsIgnoreCase(telbetixObject.getT())
        && "PATHFILE".equalsIgnoreCase(telbetixObject.getP())) {
      return true;
    } else if ("J7".equalsIgnoreCase(telbetixObject.getT())) {
      return true;
    }
    return false;
  }

  public static boolean isRemotePathFileObject(FunObject telbetixObject) {
    if ("J9".equalsIgnoreCase(telbetixObject.getT())) {
      return true;
    }
    return false;
  }

  public static boolean isRemotePathDirObject(FunObject telbetixObject) {
    if ("J8".equalsIgnoreCase(telbetixObject.getT())) {
      return true;
    }
    return false;
  }

  /**
   * A path that does not exist always passes; otherwise a file-type object must not be a
   * directory, a directory-type object must be one, and objects of neither kind pass.
   */
  public static boolean isCoherentWithObject(Path path, FunObject telbetixObject) {
    if (!Files.exists(path)) {
      return true;
    }
    // incoerenza path-oggetto
    boolean objectIsAFile = isPathFileObject(telbetixObject) || isRemotePathFileObject(telbetixObject);
    if (objectIsAFile && Files.isDirectory(path)) {
      return false;
    }
    boolean objectIsADir = isPathDirObject(telbetixObject) || isRemotePathDirObject(telbetixObject);
    if (objectIsADir && !Files.isDirectory(path)) {
      return false;
    }
    return true;
  }

  /**
   * Unlike isCoherentWithObject, this needs a file-type object: a missing path with a J7 object
   * gives true, any path with a J6 object gives false, and an existing directory gives false.
   */
  public static boolean isCoherentWithFileObject(Path path, FunObject telbetixObject) {
    boolean isAFile = isPathFileObject(telbetixObject) || isRemotePathFileObject(telbetixObject);
    // incoerenza path-oggetto
    if (Files.exists(path) && Files.isDirectory(path)) {
      return false;
    }
    return isAFile;
  }

  /**
   * Mirrors the file check: an existing non-directory gives false, otherwise the result is whether
   * the object is a directory type.
   */
  public static boolean isCoherentWithDirObject(Path path, FunObject telbetixObject) {
    boolean isADirectory = isPathDirObject(telbetixObject) || isRemotePathDirObject(telbetixObject);
    // incoerenza path-oggetto
    if (Files.exists(path) && !Files.isDirectory(path)) {
      return false;
    }
    return isADirectory;
  }

  /**
   * Each getter parses P afresh, so they can be called in any order. A missing key gives false, or
   * "*" for Filt and "" for EXCL. DET must be SI ignoring case, ShwDi and ShwAt must be 1, and
   * GetFi must be exactly "1".
   */
  public static boolean isLisTypeDet(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("DET");
    if (param != null) {
      return "SI".equalsIgnoreCase(param);
    }
    return false;
  }

  public static boolean isLisTypePopCre(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("POPCRE");
    if (param != null) {
      // Both the value and the accepted list are uppercased, so the match ignores case; the same
      // holds for the later checks against FileServiceConstants arrays.
      return Arrays
          .stream(FileServiceConstants.LISTYPE_PARAM_POPCRE_YES).map(String::toUpperCase).toList()
          .contains(param.toUpperCase());
    }
    return false;
  }

  public static boolean isLisTypeShwDi(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("ShwDi");
    if (param != null) {
      return "1".equalsIgnoreCase(param);
    }
    return false;
  }

  public static boolean isLisTypeShwAt(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("ShwAt");
    if (param != null) {
      return "1".equalsIgnoreCase(param);
    }
    return false;
  }

  public static String getLisTypeFilt(Fun f) {
    String filt = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("Filt");
    if (filt == null) {
      filt = "*";
    }
    return filt;
  }

  public static String getLisTypeExcl(Fun f) {
    String filt = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("EXCL");
    if (filt == null) {
      filt = "";
    }
    return filt;
  }

  public static boolean isLisRicGetFi(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("GetFi");
    if (param != null) {
      return "1".equals(param);
    }
    return false;
  }

  public static boolean isRemoteLstPopCre(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("POPCRE");
    if (param != null) {
      return Arrays
          .stream(FileServiceConstants.REMOTE_LST_PARAM_POPCRE_YES).map(String::toUpperCase)
          .toList().contains(param.toUpperCase());
    }
    return false;
  }

  public static boolean isRemoteLstAskCre(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("ASKCRE");
    if (param != null) {
      return Arrays
          .stream(FileServiceConstants.REMOTE_LST_PARAM_ASKCRE_YES).map(String::toUpperCase)
          .toList().contains(param.toUpperCase());
    }
    return false;
  }

  /**
   * CONFDEL 2 selects the error message and 0 the info message; any other value makes both checks
   * false.
   */
  public static boolean isDelTypeConfDelErrorMsg(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("CONFDEL");
    if (param != null) {
      return "2".equalsIgnoreCase(param);
    }
    return false;
  }

  public static boolean isDelTypeConfDelInfoMsg(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("CONFDEL");
    if (param != null) {
      return "0".equalsIgnoreCase(param);
    }
    return false;
  }

  public static boolean isCpyOrMovCpyRoot(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("CPYROOT");
    if (param != null) {
      return Arrays
          .stream(FileServiceConstants.CPY_MOV_TYPE_PARAM_CPYROOT_YES).map(String::toUpperCase)
          .toList().contains(param.toUpperCase());
    }
    return false;
  }

  public static boolean isCpyOrMovOverw(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("OVERW");
    if (param != null) {
      return Arrays.stream(FileServiceConstants.CPY_MOV_TYPE_PARAM_OVERW_YES)
          .map(String::toUpperCase).toList().contains(param.toUpperCase());
    }
    return false;
  }

  public static boolean isCpyOrMovDelDest(Fun f) {
    String param = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("DELDEST");
    if (param != null) {
      return Arrays
          .stream(FileServiceConstants.CPY_MOV_TYPE_PARAM_DELDEST_YES).map(String::toUpperCase)
          .toList().contains(param.toUpperCase());
    }
    return false;
  }

  /**
   * Only the first two characters of T count: "**" and "**ABC" are generic, as is an empty T,
   * while a null T is not.
   */
  public static boolean isGenericObject(FunObject so) {
    String aTipo = so.getT();
    if (aTipo == null)
      return false;
    String vTipo = (aTipo.length() > 2 ? aTipo.substring(0, 2) : aTipo);
    if (vTipo.equalsIgnoreCase("**") || vTipo.isEmpty()) {
      return true;
    }
    return false;
  }

  /**
   * Returns the text between "TXT(" and the last ")" of INPUT, so it may hold parentheses, and
   * masks it in f: INPUT "A(1) TXT(x(y))" gives "x(y)" and becomes "A(1) TXT(...)". Without "TXT("
   * it returns null and leaves f unchanged.
   */
  public static String extractTxtAndMaskFun(Fun f) {
    String txt = null;
    int txtStartIndex = f.getINPUT().indexOf("TXT(");
    if (txtStartIndex >= 0) {
      int txtEndIndex = f.getINPUT().lastIndexOf(")");
      txt = f.getINPUT().substring(txtStartIndex + "TXT(".length(), txtEndIndex);
      String newInput = f.getINPUT().substring(0, txtStartIndex) + "TXT(..."
          + f.getINPUT().substring(txtEndIndex);
      f.setINPUT(newInput);
    }
    return txt;
  }

  public static String getWriEnc(Fun f) {
    return RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("ENC");
  }

  public static String getWriOverw(Fun f) {
    return RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("OVERW");
  }

  public static String getReaTxtEncod(Fun f) {
    return RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("Encod");
  }

  /**
   * Here the content ends at the first ")" after "FILECONTENT(", so INPUT "FILECONTENT(abc)
   * FILEDES(a)" yields "abc" and becomes "FILECONTENT(...) FILEDES(a)".
   */
  public static String extractBase64ContentAndMaskFun(Fun f) {
    String base64Content = null;
    int fileContentStartIndex = f.getINPUT().indexOf("FILECONTENT(");
    if (fileContentStartIndex >= 0) {
      int fileContentEndIndex = f.getINPUT().indexOf(")", fileContentStartIndex);
      base64Content = f.getINPUT().substring(fileContentStartIndex + "FILECONTENT(".length(),
          fileContentEndIndex);
      String newInput = f.getINPUT().substring(0, fileContentStartIndex) + "FILECONTENT(..."
          + f.getINPUT().substring(fileContentEndIndex);
      f.setINPUT(newInput);
    }
    return base64Content;
  }

  /**
   * FILEDES is read from INPUT, while the other getters read P.
   */
  public static String getPutB64FileDes(Fun f) {
    return RegexManager.parseKeyValueBetweenBrackets(f.getINPUT()).get("FILEDES");
  }

  public static String getPutB64Overw(Fun f) {
    String overW = RegexManager.parseKeyValueBetweenBrackets(f.getP()).get("OVERW");
    return overW == null ? null : overW.toUpperCase();
  }

  /**
   * A copy of f whose P sets the given param to the given value and keeps the other params; f
   * stays as it is.
   */
  public static Fun withParam(Fun f, String key, String value) {
    Map<String, String> params = RegexManager.parseKeyValueBetweenBrackets(f.getP());
    params.put(key, value);
    Fun copy = Fun.fromString(f.toString());
    // P is rebuilt as KEY(value) pairs joined by single spaces in the parsed map's iteration
    // order, so order and spacing can differ from the original. The copy is obtained by parsing
    // the string form of f.
    copy.setP(params.entrySet().stream().map(e -> e.getKey() + "(" + e.getValue() + ")")
        .collect(Collectors.joining(" ")));
    return copy;
  }
}
