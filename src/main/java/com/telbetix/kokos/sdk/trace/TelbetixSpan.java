package com.telbetix.kokos.sdk.trace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's tracing server: a span only logs its name and the elapsed
 * milliseconds at debug level.
 */
public class TelbetixSpan implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixSpan.class);

    private String name;
    private long start;

    public void startSpan(String name) {
        this.name = name;
        this.start = System.nanoTime();
    }

    public void endSpan() {
        if (name != null) {
            LOGGER.debug("{}: {} ms", name, (System.nanoTime() - start) / 1_000_000);
            name = null;
        }
    }

    @Override
    public void close() {
        endSpan();
    }
}
