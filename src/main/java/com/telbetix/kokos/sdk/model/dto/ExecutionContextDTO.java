package com.telbetix.kokos.sdk.model.dto;

import com.telbetix.kokos.sdk.model.ExecutionContext;

/**
 * An execution context as it travels in JSON, with the same shape as ExecutionContext.
 */
public class ExecutionContextDTO extends ExecutionContext {

    public ExecutionContextDTO() {
    }

    public ExecutionContextDTO(ExecutionContext context) {
        setUser(context.getUser());
        setApp(context.getApp());
        setVariableContext(context.getVariableContext());
        setBatch(context.isBatch());
    }
}
