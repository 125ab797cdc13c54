package com.telbetix.kokos.me.fileservice.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileServiceConfig {

  // Longest alias first, so that a path meets the longest alias it starts with first.
  Map<String, String> sharesMap = new TreeMap<>(
      Comparator.comparingInt(String::length).reversed().thenComparing(Comparator.naturalOrder()));
  List<String> remotes = new ArrayList<>();

  boolean fallback = false;

  private static FileServiceConfig instance;

  public static FileServiceConfig getInstance() {
    if (instance == null) {
      instance = new FileServiceConfig();
    }
    return instance;
  }

  public void initConfiguration(MeFileServiceConfig meConfiguration) throws Exception {
    if (meConfiguration.getShares() != null) {
      for (Share share : meConfiguration.getShares()) {
        for (String alias : share.getAlias()) {
          // An alias listed under several shares maps to the share read last, because each put
          // overwrites the previous one.
          sharesMap.put(alias, share.getName());
        }
      }
    } else {
      throw new Exception("No Shares defined");
    }

    this.fallback = meConfiguration.isFallback();

    if (meConfiguration.getRemotes() != null) {
      // A null remotes list keeps the value already held, empty if never set.
      this.remotes = meConfiguration.getRemotes();
    }
  }

  public Map<String, String> getSharesMap() {
    return sharesMap;
  }

  public boolean isFallback() {
    return fallback;
  }

  public List<String> getRemotes() {
    return remotes;
  }
}
