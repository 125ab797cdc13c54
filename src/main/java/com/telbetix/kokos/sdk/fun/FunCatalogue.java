package com.telbetix.kokos.sdk.fun;

/**
 * FUNs this micro executor sends to other services, as String.format patterns.
 */
public enum FunCatalogue {

    ASSET_PATH_LIST_FUN("F(TRE;ASSET;PATH.LIST) 1(%s)"),
    SERVICE_AUTHORIZATION_FUN("F(FBK;%s;AUT.CHK) 1(;;%s) 2(;;%s) INPUT(%s)");

    private final String fun;

    FunCatalogue(String fun) {
        this.fun = fun;
    }

    public String getFun() {
        return fun;
    }
}
