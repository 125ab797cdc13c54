/*
 * Reads the batch flag of an execution context; a null context throws NullPointerException.
 */
package com.telbetix.kokos.sdk.util.batch;

import com.telbetix.kokos.sdk.model.ExecutionContext;

public class BatchUtils {

    public static boolean isBatch(ExecutionContext context) {
        return context.isBatch();
    }
}
