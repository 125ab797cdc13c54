/*
 * The body of a request pairs a FUN, written as a plain string through FunDTO, with an execution
 * context. The no-argument constructor starts with an empty context, so a bare payload still
 * carries one.
 */
package com.telbetix.kokos.sdk.model.dto;

/**
 * The body of an executeFun request: {"fun": "...", "context": {...}}.
 */
public class ExecuteFunPayloadDTO {

    private FunDTO fun;
    private ExecutionContextDTO context = new ExecutionContextDTO();

    public ExecuteFunPayloadDTO() {
    }

    /**
     * Both values are stored as passed; a null context stays null, and the shared mapper then
     * leaves it out.
     */
    public ExecuteFunPayloadDTO(FunDTO fun, ExecutionContextDTO context) {
        this.fun = fun;
        this.context = context;
    }

    public FunDTO getFun() {
        return fun;
    }

    public void setFun(FunDTO fun) {
        this.fun = fun;
    }

    public ExecutionContextDTO getContext() {
        return context;
    }

    public void setContext(ExecutionContextDTO context) {
        this.context = context;
    }
}
