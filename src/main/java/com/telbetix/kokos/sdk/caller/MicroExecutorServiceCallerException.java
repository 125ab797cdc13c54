package com.telbetix.kokos.sdk.caller;

/**
 * A call to another micro executor that cannot be made, such as a handler missing from the
 * registry; ServiceCaller prints it as a message.
 */
public class MicroExecutorServiceCallerException extends Exception {

    public MicroExecutorServiceCallerException(String message) {
        super(message);
    }
}
