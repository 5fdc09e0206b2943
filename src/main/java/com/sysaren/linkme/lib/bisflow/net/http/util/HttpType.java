/*
 * Lists the HTTP methods a request can return from getRequestType.
 */
package com.sysaren.linkme.lib.bisflow.net.http.util;

public enum HttpType {
    OPTIONS,
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    TRACE;
}
