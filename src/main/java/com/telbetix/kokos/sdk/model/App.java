/*
 * An application id with its registry; the registry starts as a new empty Registry, not null.
 */
package com.telbetix.kokos.sdk.model;

public class App {

    private String id;
    private Registry registry = new Registry();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }
}
