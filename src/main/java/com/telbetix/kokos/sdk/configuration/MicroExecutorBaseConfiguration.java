/*
 * Keeps the base settings in one process-wide instance. The static field starts as a default
 * object and setInstance replaces it, so reads made before the configuration is loaded see the
 * defaults. The instance may be a subclass carrying more settings.
 */
package com.telbetix.kokos.sdk.configuration;

/**
 * Settings every micro executor reads from its configuration file. Timeouts of FUNs are in
 * seconds, the connect timeout of calls to other micro executors in milliseconds.
 */
public class MicroExecutorBaseConfiguration {

    /**
     * The default has no micro executor id, so getMicroExecutorId returns null until a loaded
     * configuration replaces it.
     */
    private static MicroExecutorBaseConfiguration instance = new MicroExecutorBaseConfiguration();

    private String microExecutorId;
    private int port = 8080;
    /**
     * 120 seconds, that is two minutes.
     */
    private int funExecutionTimeout = 120;
    /**
     * 3600 seconds, that is one hour.
     */
    private int funBatchExecutionTimeout = 3600;
    /**
     * 5000 milliseconds, that is five seconds.
     */
    private long timeoutRequestOnExternalCall = 5000;

    public static MicroExecutorBaseConfiguration getInstance() {
        return instance;
    }

    public static void setInstance(MicroExecutorBaseConfiguration configuration) {
        // Objects returned earlier keep their old values, so read getInstance at each use instead
        // of keeping its result.
        instance = configuration;
    }

    public String getMicroExecutorId() {
        return microExecutorId;
    }

    public void setMicroExecutorId(String microExecutorId) {
        this.microExecutorId = microExecutorId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getFunExecutionTimeout() {
        return funExecutionTimeout;
    }

    public void setFunExecutionTimeout(int funExecutionTimeout) {
        this.funExecutionTimeout = funExecutionTimeout;
    }

    public int getFunBatchExecutionTimeout() {
        return funBatchExecutionTimeout;
    }

    public void setFunBatchExecutionTimeout(int funBatchExecutionTimeout) {
        this.funBatchExecutionTimeout = funBatchExecutionTimeout;
    }

    public long getTimeoutRequestOnExternalCall() {
        return timeoutRequestOnExternalCall;
    }

    public void setTimeoutRequestOnExternalCall(long timeoutRequestOnExternalCall) {
        this.timeoutRequestOnExternalCall = timeoutRequestOnExternalCall;
    }
}
