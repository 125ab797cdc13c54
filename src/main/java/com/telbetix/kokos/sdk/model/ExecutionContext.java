package com.telbetix.kokos.sdk.model;

/**
 * What a FUN runs with: the user, the application with its registry, the variables and whether it
 * runs as a batch. Each part defaults to empty.
 */
public class ExecutionContext {

    private User user = new User();
    private App app = new App();
    private VariableContext variableContext = new VariableContext();
    private boolean batch;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public VariableContext getVariableContext() {
        return variableContext;
    }

    public void setVariableContext(VariableContext variableContext) {
        this.variableContext = variableContext;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }
}
