package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.caller.KokosService;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

/** A test authorization service: only MARIO is authorized. */
public class TESTAUTH extends KokosService {

    @ServiceMethod("AUT.CHK")
    public void check(Fun fun, ExecutionContext context) {
        String user = fun.getObj1().getK();
        if (user.equals("MARIO")) {
            printer.printMessage(TelbetixMessageBuilder.builder().message("OK").build());
        } else {
            printer.printMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .message("User " + user + " is not authorized to use service " + fun.getObj2().getK()).build());
        }
    }
}
