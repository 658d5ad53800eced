package com.dallelor.janoslib.net.http.server;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * collects what a handler writes, sent with its content type once the handler returns
 */
public class HttpResponse {
    private String _contentType = "text/plain";
    private final StringWriter _content = new StringWriter();
    private final PrintWriter _writer = new PrintWriter(_content);

    public void setContentType(String contentType) {
        _contentType = contentType;
    }

    public PrintWriter getWriter() {
        return _writer;
    }

    String getContentType() {
        return _contentType;
    }

    String getContent() {
        _writer.flush();
        return _content.toString();
    }
}
