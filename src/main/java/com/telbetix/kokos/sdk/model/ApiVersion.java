/*
 * The two REST API versions, each with its own executeFun endpoint.
 */
package com.telbetix.kokos.sdk.model;

public enum ApiVersion {
    V1, V2
}
