/*
 * Declares five no-argument hooks for the stages of an HTTP request.
 */
package com.sysaren.linkme.lib.bisflow.net.http.port;

public interface IHttpRequest {
    void preGetRequestUrl();

    void prepareHeader();

    void preHttpRequest();

    void prePostRequestParams();

    void solveResponse();
}
