/*
 * Splits a request target at the first ? into the path and the query, and decodes each name=value
 * pair as UTF-8 into a table.
 */
package com.dallelor.janoslib.net.http.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * the requested path and its decoded query parameters
 */
public class HttpRequest {
    private final Socket _socket;
    private final String _requestedResource;
    private final Hashtable<String, String> _queryParams = new Hashtable<String, String>();

    HttpRequest(Socket socket, String uri) throws UnsupportedEncodingException {
        _socket = socket;
        int queryPos = uri.indexOf('?');
        _requestedResource = -1 == queryPos ? uri : uri.substring(0, queryPos);
        if (-1 != queryPos) {
            for (String param : uri.substring(queryPos + 1).split("&")) {
                int equalsPos = param.indexOf('=');
                // Pairs without = or with an empty name are skipped, a repeated name keeps its
                // last value, and the path itself stays undecoded. Example: /io?a=1&b=x%20y&c
                // gives path /io with a=1 and b=x y.
                if (0 < equalsPos) {
                    _queryParams.put(URLDecoder.decode(param.substring(0, equalsPos), "UTF-8"), URLDecoder.decode(param.substring(equalsPos + 1), "UTF-8"));
                }
            }
        }
    }

    public String getRequestedResource() {
        return _requestedResource;
    }

    public Hashtable<String, String> getQueryParams() {
        return _queryParams;
    }

    public void close() throws IOException {
        _socket.close();
    }
}
