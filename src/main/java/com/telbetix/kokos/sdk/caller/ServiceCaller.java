/*
 * Routes a fun to the service that runs it, either on this micro executor or on another one.
 * dispatch resolves service aliases and the handler through the app registry and runs an optional
 * authorization fun. handleFun then either forwards the call over HTTP or loads the service class
 * by reflection from servicePackage and invokes its execute method. Results and errors go to the
 * output stream through a TelbetixDataStructurePrinter, whose initialization and finalization
 * output frame each reply, and each service run is bounded by TimedExecutor with a batch or normal
 * timeout.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunCatalogue;
import com.telbetix.kokos.sdk.model.ApiVersion;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.Registry;
import com.telbetix.kokos.sdk.model.data.TelbetixFeedback;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.trace.TelbetixSpan;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.batch.BatchUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceCaller.class.getName());

    public static final String DEFAULT_SERVICES_PACKAGE = "com.telbetix.kokos.service";
    public static final String KOKOS_PROXY_SERVICE = "KokosFallbackServiceImpl";

    /**
     * Package searched both for service classes and for the fallback class; changeServicePackage
     * replaces it for later calls on this instance.
     */
    private String servicePackage = DEFAULT_SERVICES_PACKAGE;
    private final ApiVersion version;

    public ServiceCaller() {
        this.version = ApiVersion.V2;
    }

    public ServiceCaller(ApiVersion version) {
        this.version = version;
    }

    public void dispatch(Fun fun, ExecutionContext context, OutputStream out) throws Exception {
        dispatch(fun, context, out, false);
    }

    /**
     * Handler choice falls through three steps: the service's registry entry, then a non-blank
     * registry default handler, then this executor's own id, which handleFun treats as run here.
     * So the handler passed on from this method is never null.
     */
    public void dispatch(Fun fun, ExecutionContext context, OutputStream out, Boolean async) throws Exception {
        String handler = null;
        TelbetixDataStructurePrinter printer = new TelbetixDataStructurePrinter(version);
        try (TelbetixSpan span = new TelbetixSpan()) {
            span.startSpan("Get Handler from Registry");
            Registry registry = context.getApp().getRegistry();
            // An alias key mapped to null is an error, while a name that is not an alias keeps its
            // own name; the rewritten name stays on fun for the later lookups and for the service
            // class name.
            if (registry.getAliases().containsKey(fun.getService())) {
                String serviceName = registry.getAliases().get(fun.getService());
                if (serviceName == null) {
                    throw new Exception("Mapping between alias (" + fun.getService() + ") and service not exist");
                }

                fun.setService(serviceName);
            }

            handler = registry.getServices().get(fun.getService());
            if (handler == null) {
                if (registry.getDefaultHandler() != null && !registry.getDefaultHandler().isBlank()) {
                    handler = registry.getDefaultHandler();
                } else {
                    handler = MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId();
                }
            }
        }

        // Authorization runs after the handler is chosen but before any service output, so a
        // refusal writes only a framed error message and the service is not called.
        String authResult = checkServiceAuthorization(fun, context, printer);
        if (!authResult.equals("OK")) {
            printer.printTelbetixDataStructureInitialization(out, fun);

            printer.printMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PN).message(authResult).build());

            printer.printTelbetixDataStructureFinalization(out, fun);
            return;
        }

        handleFun(fun, context, out, printer, handler, async);
    }

    /**
     * Any handler other than this executor's id, including a configured default handler, sends the
     * call out; a null handler, which can come from checkServiceAuthorization, runs it here.
     */
    private void handleFun(Fun fun, ExecutionContext context, OutputStream out, TelbetixDataStructurePrinter printer,
            String handler, boolean async) throws Exception {
        int timeout;
        // Batch contexts get their own timeout, which applies to the whole remote or reflective
        // call handed to TimedExecutor.
        if (BatchUtils.isBatch(context)) {
            timeout = MicroExecutorBaseConfiguration.getInstance().getFunBatchExecutionTimeout();
        } else {
            timeout = MicroExecutorBaseConfiguration.getInstance().getFunExecutionTimeout();
        }
        if (handler != null && !handler.equals(MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId())) {
            // Delegate to external ME
            try (TelbetixSpan externalServiceSpan = new TelbetixSpan()) {
                externalServiceSpan.startSpan("Handle Service Calling External ME");
                TimedExecutor.execute(() -> {
                    try {

                        // async only chooses the batch caller on the remote route; the internal
                        // route ignores it.
                        if (async) {
                            new MicroExecutorBatchServiceCaller(this.version).dispatch(handler, fun, context, out);
                        } else {
                            new MicroExecutorServiceCaller(this.version).dispatch(handler, fun, context, out);
                        }
                    } catch (MicroExecutorServiceCallerException e) {
                        // A checked caller failure, such as an undefined handler, is reported in a
                        // full frame of its own because the remote route prints nothing before
                        // calling out; other failures leave the lambda as RuntimeException.
                        try {
                            printer.printTelbetixDataStructureInitialization(out, fun);
                            printException(printer, e.getCause() != null ? e.getCause() : e);
                            printer.printTelbetixDataStructureFinalization(out, fun);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }, timeout);
            }
        } else {
            // Handle internally by this ME
            try (TelbetixSpan internalServiceSpan = new TelbetixSpan()) {
                internalServiceSpan.startSpan("Handle Service Internally");
                // Initialization is printed before the service starts so the service's own output
                // lands inside the frame, and finalization sits in finally so the frame is closed
                // even when the service or the fallback fails.
                try (TelbetixSpan printInitSpan = new TelbetixSpan()) {
                    printInitSpan.startSpan("Print TelbetixDS Initialization");
                    printer.printTelbetixDataStructureInitialization(out, fun);
                }
                try {
                    try (TelbetixSpan classForNameSpan = new TelbetixSpan();
                            TelbetixSpan executeWithReflectionSpan = new TelbetixSpan()) {
                        classForNameSpan.startSpan("Service Class.forName()");
                        // The class name is servicePackage plus the service name, as
                        // "com.telbetix.kokos.service.MyService" for service "MyService"; a fresh
                        // instance is made through its no-argument constructor on every call.
                        Class<?> serviceClass = Class
                                .forName(this.servicePackage + "." + fun.getService());
                        classForNameSpan.endSpan();
                        executeWithReflectionSpan.startSpan("Call execute method with reflection");
                        // The service must expose a public execute(Fun, ExecutionContext,
                        // OutputStream, TelbetixDataStructurePrinter, String); the last argument
                        // receives this executor's id.
                        Method method = serviceClass.getMethod("execute", Fun.class, ExecutionContext.class, OutputStream.class,
                                TelbetixDataStructurePrinter.class, String.class);
                        Object instance = serviceClass.getDeclaredConstructor().newInstance();

                        TimedExecutor.execute(() -> {
                            try {
                                method.invoke(instance, fun, context, out, printer,
                                        MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId());
                            } catch (Exception ex) {
                                throw new RuntimeException(ex);
                            }
                        }, timeout);
                        executeWithReflectionSpan.endSpan();
                    }
                } catch (ClassNotFoundException e) {
                    // A missing service class falls back to KokosFallbackServiceImpl in the same
                    // package with the same execute signature; exceptions thrown here are not
                    // caught by the sibling catch below, so they leave handleFun after
                    // finalization runs.
                    Class<?> serviceClass = Class
                            .forName(this.servicePackage + "." + KOKOS_PROXY_SERVICE);
                    Method method = serviceClass.getMethod("execute", Fun.class, ExecutionContext.class,
                            OutputStream.class, TelbetixDataStructurePrinter.class, String.class);
                    Object instance = serviceClass.getDeclaredConstructor().newInstance();
                    TimedExecutor.execute(() -> {
                        try {
                            method.invoke(instance, fun, context, out, printer,
                                    MicroExecutorBaseConfiguration.getInstance().getMicroExecutorId());
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                    }, timeout);
                } catch (Exception e) {
                    // Reflective and timed calls wrap the real error, so one level of cause is
                    // unwrapped before printing.
                    printException(printer, e.getCause() != null ? e.getCause() : e);
                } finally {
                    try (TelbetixSpan printFinalizationSpan = new TelbetixSpan()) {
                        printFinalizationSpan.startSpan("Print TelbetixDS Finalization");
                        printer.printTelbetixDataStructureFinalization(out, fun);
                    }
                }
            }
        }
    }

    public void changeServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    /**
     * The authorizations map names, per service, an authorization service; none or blank means
     * allowed. Otherwise a fun is built from the catalogue template with that service, the trimmed
     * upper-cased user name, the target service and the original fun. It runs through handleFun
     * into a memory buffer, and its first feedback message is returned, where "OK" allows the
     * call; a user " ab " is sent as "AB".
     */
    private String checkServiceAuthorization(Fun fun, ExecutionContext context, TelbetixDataStructurePrinter printer)
            throws Exception {
        String service = fun.getService();
        Registry registry = context.getApp().getRegistry();
        String authService = registry.getAuthorizations().get(service);
        if (authService == null || authService.trim().isEmpty()) {
            return "OK";
        }

        String username = context.getUser().getUsername().trim().toUpperCase();
        // A missing entry gives a null handler, which makes handleFun run the authorization
        // service on this executor.
        String authServiceHandler = registry.getServices().get(authService);
        Fun authFun = Fun
                .fromString(String.format(FunCatalogue.SERVICE_AUTHORIZATION_FUN.getFun(), authService, username, service,
                        fun));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The shared printer frames this output too, and the buffer is then read back below as one
        // TelbetixFeedback.
        handleFun(authFun, context, stream, printer, authServiceHandler, false);

        TelbetixFeedback fbk = ObjectMapperWrapper.getReader().readValue(stream.toByteArray(), TelbetixFeedback.class);
        return fbk.getMessages().getFirst().getMessage();
    }

    /**
     * Adds an ERROR message in PN mode holding the text of the whole cause chain, and logs the
     * throwable with its stack trace.
     */
    private void printException(TelbetixDataStructurePrinter printer, Throwable e) {
        printer.printMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                .mode(TelbetixMessage.TelbetixMessageMode.PN).message(ExceptionUtils.concatenateAllCause(e)).build());
        LOGGER.error(e.getMessage(), e);
    }
}
