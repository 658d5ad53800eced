package com.dallelor.dmx.client;

public interface IClient {
    public void send(String message);
    public String getSocketInfo();
}
