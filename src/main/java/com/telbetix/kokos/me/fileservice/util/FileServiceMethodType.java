/*
 * Lists each FUN method label with the file service it belongs to and its params. The constructor
 * parses the params once per constant into a map from param name to allowed values. A label can
 * appear under both services, as REN does, so finding a constant takes the label and the service
 * type together.
 */
package com.telbetix.kokos.me.fileservice.util;

import static com.telbetix.kokos.me.fileservice.util.FileServiceType.FILE_SERVICE;
import static com.telbetix.kokos.me.fileservice.util.FileServiceType.REMOTE_FILE_SERVICE;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FUN methods of the file services with the params each implements. A param is written as
 * "NAME" (any value) or "NAME=V1,V2" (only those values); in the map any value is a null list.
 */
public enum FileServiceMethodType {

    LIS_METHOD("LIS", FILE_SERVICE, "DET=SI,NO", "POPCRE", "ShwDi=0,1", "ShwAt=0,1", "Filt", "EXCL"),
    LIS_RIC_METHOD("LIS.RIC", FILE_SERVICE, "GetFi=0,1", "Filt", "EXCL"),
    LIS_TYP_METHOD("LIS.TYP", FILE_SERVICE),
    GET_B64_METHOD("GET.B64", FILE_SERVICE),
    PUT_B64_METHOD("PUT.B64", FILE_SERVICE, "FILECONTENT", "FILEDES", "OVERW"),
    WRI_METHOD("WRI", FILE_SERVICE, "TXT", "ENC", "OVERW"),
    REA_METHOD("REA", FILE_SERVICE, "Encod"),
    DEL_METHOD("DEL", FILE_SERVICE, "CONFDEL=0,1,2"),
    CPY_METHOD("CPY", FILE_SERVICE, "CPYROOT", "OVERW", "DELDEST"),
    MOV_METHOD("MOV", FILE_SERVICE, "CPYROOT", "OVERW", "DELDEST"),
    REN_METHOD("REN", FILE_SERVICE, "OVERW"),
    NEW_DIR_METHOD("NEW.DIR", FILE_SERVICE),
    FND_CHK_METHOD("FND.CHK", FILE_SERVICE),
    REMOTE_LST_METHOD("LST", REMOTE_FILE_SERVICE, "POPCRE", "ASKCRE"),
    REMOTE_REN_METHOD("REN", REMOTE_FILE_SERVICE, "OVERW");

    private final String label;
    private final FileServiceType fileServiceType;
    private final Map<String, List<String>> implementedParams = new HashMap<>();

    /**
     * Example: "ShwDi=0,1" becomes key ShwDi with [0, 1], and "Filt" becomes key Filt with null; a
     * repeated name keeps the last entry.
     */
    FileServiceMethodType(String label, FileServiceType fileServiceType, String... params) {
        this.label = label;
        this.fileServiceType = fileServiceType;
        for (String param : params) {
            // A limit of 2 leaves any further '=' inside the values part.
            String[] nameAndValues = param.split("=", 2);
            implementedParams.put(nameAndValues[0],
                    nameAndValues.length > 1 ? Arrays.asList(nameAndValues[1].split(",")) : null);
        }
    }

    public String getLabel() {
        return label;
    }

    public FileServiceType getFileServiceType() {
        return fileServiceType;
    }

    public Map<String, List<String>> getImplementedParams() {
        // Wrapped anew on each call. A missing key means the method does not take that param,
        // while a key mapped to null accepts any value.
        return Collections.unmodifiableMap(implementedParams);
    }
}
