/*
 * Every public constant refers to the same YES array, so editing one entry changes the accepted
 * values of all these params.
 */
package com.telbetix.kokos.me.fileservice.util;

/**
 * The values that switch a param on, compared ignoring case.
 */
public class FileServiceConstants {

    /**
     * Callers match a param value against these entries, ignoring case.
     */
    private static final String[] YES = {"1", "SI", "YES"};

    public static final String[] LISTYPE_PARAM_POPCRE_YES = YES;
    public static final String[] REMOTE_LST_PARAM_POPCRE_YES = YES;
    public static final String[] REMOTE_LST_PARAM_ASKCRE_YES = YES;
    public static final String[] CPY_MOV_TYPE_PARAM_CPYROOT_YES = YES;
    public static final String[] CPY_MOV_TYPE_PARAM_OVERW_YES = YES;
    public static final String[] CPY_MOV_TYPE_PARAM_DELDEST_YES = YES;
    public static final String[] WRI_PARAM_OVERW_YES = YES;
    public static final String[] PUT_B64_PARAM_OVERW_YES = YES;
}
