package com.dallelor.janoslib.net;

/**
 * a client for commands that have nobody to answer: what is sent to it is dropped
 */
public class NullClient implements IClient {
    private static final NullClient INSTANCE = new NullClient();

    public static NullClient getInstance() {
        return INSTANCE;
    }

    @Override
    public void send(String message) {
    }

    @Override
    public String getSocketInfo() {
        return "NullClient";
    }
}
