package com.telbetix.kokos.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Where services run: handlers (name to base URL of a micro executor), services (service to
 * handler), aliases (service to service), the default handler and the authorization service of
 * each service.
 */
public class Registry {

    private Map<String, String> handlers = new HashMap<>();
    private Map<String, String> services = new HashMap<>();
    private Map<String, String> aliases = new HashMap<>();
    private String defaultHandler = "";
    private Map<String, String> authorizations = new HashMap<>();

    public Map<String, String> getHandlers() {
        return handlers;
    }

    public void setHandlers(Map<String, String> handlers) {
        this.handlers = handlers;
    }

    public Map<String, String> getServices() {
        return services;
    }

    public void setServices(Map<String, String> services) {
        this.services = services;
    }

    public Map<String, String> getAliases() {
        return aliases;
    }

    public void setAliases(Map<String, String> aliases) {
        this.aliases = aliases;
    }

    public String getDefaultHandler() {
        return defaultHandler;
    }

    public void setDefaultHandler(String defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public Map<String, String> getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(Map<String, String> authorizations) {
        this.authorizations = authorizations;
    }
}
