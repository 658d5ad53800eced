/*
 * Declares a two-method contract: send a string message and report socket info as a string.
 */
package com.dallelor.janoslib.net;

public interface IClient {
    public void send(String message);
    public String getSocketInfo();
}
