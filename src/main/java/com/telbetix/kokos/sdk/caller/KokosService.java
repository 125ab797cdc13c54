/*
 * Base of service classes. execute stores the context, output stream and printer in fields, then
 * uses reflection to find the public method whose @ServiceMethod value matches the FUN method,
 * ignoring case, and invokes it. writeDataNode, writeDataTable and executeFun read those fields,
 * so they work only inside a call that execute started.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A service class: each public method marked with @ServiceMethod runs one FUN method and takes
 * (Fun, ExecutionContext).
 */
public abstract class KokosService {

    protected ExecutionContext context;
    protected OutputStream out;
    protected TelbetixDataStructurePrinter printer;

    public void execute(Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter printer,
            String microExecutorId) throws Exception {
        this.context = context;
        this.out = out;
        this.printer = printer;
        // getMethods includes inherited public methods in no set order, so if two methods share a
        // value, which one runs is not fixed.
        for (Method method : getClass().getMethods()) {
            ServiceMethod serviceMethod = method.getAnnotation(ServiceMethod.class);
            if (serviceMethod != null && serviceMethod.value().equalsIgnoreCase(fun.getMethod())) {
                try {
                    // The method must take exactly (Fun, ExecutionContext), or invoke throws
                    // IllegalArgumentException.
                    method.invoke(this, fun, context);
                } catch (InvocationTargetException e) {
                    // Unwraps the service's own exception for the caller; an Error or other
                    // non-Exception cause stays wrapped.
                    if (e.getCause() instanceof Exception cause) {
                        throw cause;
                    }
                    throw e;
                }
                // Stops at the first match.
                return;
            }
        }
        throw new Exception("Method " + fun.getMethod() + " not implemented for service " + fun.getService());
    }

    /**
     * Runs another FUN with this service's context, here or on the micro executor the registry
     * names, and reads its output document as the given type.
     */
    protected <T> T executeFun(Fun f, Class<T> type, ApiVersion version) throws Exception {
        // The whole output of the nested FUN is held in memory before it is parsed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        new ServiceCaller(version).dispatch(f, context, buffer);
        // A document that does not map onto the type throws from the reader.
        return ObjectMapperWrapper.getReader().readValue(buffer.toByteArray(), type);
    }

    protected void writeDataNode(TelbetixDataNode node, boolean flush) throws IOException {
        printer.printTelbetixDataNode(out, node, flush);
    }

    protected void writeDataTable(List<TelbetixDataColumn> columns, List<TelbetixDataRow> rows) throws IOException {
        printer.printTelbetixDataTable(out, columns, rows);
    }
}
