/*
 * Pairs a request with the response its handler writes into; only this package can create one.
 */
package com.dallelor.janoslib.net.http.server;

public class HttpContext {
    private final HttpRequest _request;
    private final HttpResponse _response;

    HttpContext(HttpRequest request, HttpResponse response) {
        _request = request;
        _response = response;
    }

    public HttpRequest getRequest() {
        return _request;
    }

    public HttpResponse getResponse() {
        return _response;
    }
}
