/*
 * Resolves the key of a FunObject to a file-system path. It swaps a leading share alias for the
 * base configured in the FileServiceConfig singleton's shares map, and keeps the result only if it
 * stays under that base. The constructor does this once and stores the path with the object. The
 * static getActualPathFromMap returns null instead of throwing when nothing resolves.
 */
package com.telbetix.kokos.me.fileservice.model;

import com.telbetix.kokos.sdk.fun.FunObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelbetixPathObject {

  Path actualPath;
  FunObject obj;

  /**
   * Throws NullPointerException when the key matches no alias and does not start with "public", or
   * when the result leaves its base, so an instance built here never holds a null path.
   */
  public TelbetixPathObject(FunObject obj) {
    this.obj = obj;
    this.actualPath = Paths.get(Objects.requireNonNull(
        getActualPathFromMap(obj.getK(), FileServiceConfig.getInstance().getSharesMap())));
  }

  public FunObject getObj() {
    return obj;
  }

  public void setObj(FunObject obj) {
    this.obj = obj;
  }

  public Path getActualPath() {
    return actualPath;
  }

  public void setActualPath(Path actualPath) {
    this.actualPath = actualPath;
  }

  /**
   * Every case-insensitive occurrence of alias is replaced, not only a leading one, and the
   * matched text gives way to replacement whatever its case.
   */
  public static String replacePreservingCase(String input, String alias, String replacement) {
    Pattern pattern = Pattern.compile(Pattern.quote(alias), Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(input);
    return matcher.replaceAll(match -> replacement);
  }

  public static String getActualPathFromMap(String input, Map<String, String> sharesMap) {
    for (Map.Entry<String, String> entry : sharesMap.entrySet()) {
      String alias = entry.getKey();
      // Aliases match case-insensitively in the map's order; FileServiceConfig yields the longest
      // alias first, so with overlapping aliases the longest one that matches wins.
      if (input.toLowerCase().startsWith(alias.toLowerCase())) {
        // only the leading alias is replaced
        return resolveInsideBase(entry.getValue(), input.substring(alias.length()));
      }
    }
    if (input.toLowerCase().startsWith("public")) {
      return resolveInsideBase("/mnt/public", input.substring("public".length()));
    }
    return null;
  }

  /**
   * Normalization decides, but the returned string is not normalized: with base "/mnt/s", rest
   * "/a/../b" returns "/mnt/s/a/../b", while rest "/../etc" normalizes to "/etc" and gives null.
   * Path.startsWith compares whole name elements, so "/mnt/s2" counts as outside "/mnt/s".
   */
  private static String resolveInsideBase(String base, String rest) {
    String actual = base + rest;
    Path basePath = Paths.get(base).toAbsolutePath().normalize();
    Path resolvedPath = Paths.get(actual).toAbsolutePath().normalize();
    return resolvedPath.startsWith(basePath) ? actual : null;
  }
}
