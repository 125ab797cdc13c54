/*
 * Holds a map from variable names to string values, which starts as an empty HashMap. The getter
 * returns that same map, so entries added through it change the context itself.
 */
package com.telbetix.kokos.sdk.model;

import java.util.HashMap;
import java.util.Map;

public class VariableContext {

    private Map<String, String> variables = new HashMap<>();

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }
}
