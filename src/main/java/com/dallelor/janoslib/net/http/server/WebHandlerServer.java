/*
 * Accepts connections on one listener thread and serves each on the shared pool: it reads the
 * request line, skips the headers, looks up the handler by exact path, then sends one HTTP/1.0
 * response and closes the connection.
 */
package com.dallelor.janoslib.net.http.server;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.threading.ThreadPool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * answers HTTP GET requests: a request whose path is registered goes to its handler, any other
 * path is answered 404
 */
public class WebHandlerServer {
    /**
     * Keyed by path without the query string, and adding a path again replaces its handler.
     */
    private final Hashtable<String, WebHandler> _webHandlers = new Hashtable<String, WebHandler>();

    public void addWebHandler(String path, WebHandler webHandler) {
        _webHandlers.put(path, webHandler);
    }

    public void start(final int port) {
        new Thread(new Runnable() {
            public void run() {
                // An accept error ends the loop and closes the listening socket, while connections
                // already handed to the pool carry on.
                try (ServerSocket serverSocket = new ServerSocket(port)) {
                    AppLog.info("web server listening on port " + port);
                    for (;;) {
                        final Socket socket = serverSocket.accept();
                        ThreadPool.execute(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException ex) {
                    AppLog.error("web server stopped", ex);
                }
            }
        }, "WebHandlerServer").start();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = in.readLine();
            // Reading stops at the blank line that ends the headers, or at the end of the stream.
            for (String header = in.readLine(); null != header && !header.isEmpty(); header = in.readLine()) {
                // the headers are not used
            }
            String[] parts = null == requestLine ? new String[0] : requestLine.split(" ");
            // Example: GET /status?x=1 HTTP/1.1 gives the target /status?x=1, while a missing or
            // one-word request line falls back to /, and the method is not checked.
            HttpRequest request = new HttpRequest(socket, 2 <= parts.length ? parts[1] : "/");
            WebHandler webHandler = _webHandlers.get(request.getRequestedResource());
            HttpResponse response = new HttpResponse();
            String status = "200 OK";
            if (null == webHandler) {
                status = "404 Not Found";
                response.getWriter().println(status);
            } else {
                webHandler.processRequest(new HttpContext(request, response));
            }
            // Content-Length counts UTF-8 bytes, which differ from the character count for
            // non-ASCII text.
            byte[] content = response.getContent().getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(String.format("HTTP/1.0 %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                    status, response.getContentType(), content.length).getBytes("UTF-8"));
            out.write(content);
            out.flush();
        } catch (IOException ex) {
            AppLog.error("web request failed", ex);
        } finally {
            // The socket is closed on every path, including a handler that throws.
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
