package com.dallelor.dmx.client;

public interface ClientConnectionListener {
  public void processMessage(com.dallelor.janoslib.net.IClient client, String message);
}
