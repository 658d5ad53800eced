/*
 * Reads the unit hostname from the registry, defaulting to an empty string.
 */
package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

public class UnitConfig {

    public static String getHostname() {
        return JANOS.getRegistryString("IpConfig/Hostname", "");
    }
}
