/*
 * Receives the registry key text for each registry change message.
 */
package com.dallelor.janoslib.messagepump;

public interface RegistryModifiedListener {
    void registryModifiedEvent(String registryKey);
}
