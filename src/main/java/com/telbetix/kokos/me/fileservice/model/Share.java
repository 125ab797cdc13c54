package com.telbetix.kokos.me.fileservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the server (name) and the aliases that FUN paths reach it by.
 */
public class Share {

  private String name;
  private List<String> alias = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getAlias() {
    return alias;
  }

  public void setAlias(List<String> alias) {
    this.alias = alias;
  }
}
