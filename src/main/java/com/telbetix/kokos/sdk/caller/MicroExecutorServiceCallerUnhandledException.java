package com.telbetix.kokos.sdk.caller;

/**
 * A call to another micro executor that failed on the way: transport error or failing status.
 */
public class MicroExecutorServiceCallerUnhandledException extends Exception {

    public MicroExecutorServiceCallerUnhandledException(String message) {
        super(message);
    }

    public MicroExecutorServiceCallerUnhandledException(String message, Throwable cause) {
        super(message, cause);
    }
}
