/*
 * Writes the response for requests to its registered path.
 */
package com.dallelor.janoslib.net.http.server;

public interface WebHandler {
    void processRequest(HttpContext httpContext);
}
