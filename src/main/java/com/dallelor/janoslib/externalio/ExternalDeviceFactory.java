/*
 * Maps a 64-bit device address to one shared ExternalModule wrapper. It picks the subclass from
 * the address and caches the wrapper, so repeated lookups of the same address return the same
 * object.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.utils.HexUtils;

import java.util.Hashtable;

public class ExternalDeviceFactory {
    private static final Hashtable<Long, ExternalModule> Modules_By_Address = new Hashtable<Long, ExternalModule>();

    public static ExternalModule createFromAddressString(final String addressString) {
        // Parses the hex text with HexUtils, then goes through the same cache.
        final long address = HexUtils.parseHexAsLong(addressString);
        return createFromAddress(address);
    }

    public static ExternalModule createFromAddress(final long address) {
        synchronized (Modules_By_Address) {
            if (Modules_By_Address.containsKey(address)) {
                return Modules_By_Address.get(address);
            }

            ExternalModule externalModule = null;
            // the low byte of the address is the device type
            final int type = (int) (address & 0xff);
            // E.g. an address whose low byte is F9 gives a TypeF9; any other low byte leaves null,
            // which is not cached, so the lookup is retried on every call.
            switch (type) {
                case (0xf9):
                    externalModule = new TypeF9(address);
                    break;
                case (0xfd):
                    externalModule = new TypeFD(address);
                    break;
            }

            if (null != externalModule) {
                Modules_By_Address.put(address, externalModule);
            }
            return externalModule;
        }
    }
}
