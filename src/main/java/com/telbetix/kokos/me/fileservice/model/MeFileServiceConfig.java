package com.telbetix.kokos.me.fileservice.model;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;

import java.util.List;

/**
 * The configuration file of this micro executor: the base settings plus the shares, the path
 * prefixes that live on other servers (remotes) and whether GET.PATH tries every candidate
 * (fallback).
 */
public class MeFileServiceConfig extends MicroExecutorBaseConfiguration {

  private List<Share> shares;
  private List<String> remotes;
  private boolean fallback;

  public List<Share> getShares() {
    return shares;
  }

  public void setShares(List<Share> shares) {
    this.shares = shares;
  }

  public List<String> getRemotes() {
    return remotes;
  }

  public void setRemotes(List<String> remotes) {
    this.remotes = remotes;
  }

  public boolean isFallback() {
    return fallback;
  }

  public void setFallback(boolean fallback) {
    this.fallback = fallback;
  }
}
