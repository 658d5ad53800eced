/*
 * Keeps the external modules named in the registry under Externals/DeviceOrder: an all-devices
 * list, a map by address, and per-type lists ordered by the index in each entry's name. The lists
 * are rebuilt when the class loads and again whenever the registry listener sees
 * externals/$present change. Rebuilds run under the lock on the single instance, and the getters
 * take the same lock, so they never see a half-built list. Modules come from
 * ExternalDeviceFactory, so an address keeps the same object across rebuilds.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.debug.ThreadElapsed;
import com.dallelor.janoslib.messagepump.RegistryModifiedHandler;
import com.dallelor.janoslib.messagepump.RegistryModifiedListener;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.JANOS;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalDeviceOrder implements RegistryModifiedListener {


    /**
     * Created first, before the lists, but its construction touches none of them.
     */
    private final static ExternalDeviceOrder INSTANCE = new ExternalDeviceOrder();
    private static final String PRESENT_DEVICES_REGISTRY_STRING = "externals/$present";
    private static final String DEVICE_ORDER_REGISTRY_STRING = "Externals/DeviceOrder";
    /**
     * Matches entry names such as "typeF9_2", giving type F9 and the 1-based index 2.
     */
    private static final Pattern DEVICE_ORDER_PATTERN = Pattern.compile("type(\\w+)_(\\d+)", Pattern.UNIX_LINES);

    // lists for each device type
    private final static ArrayList<ExternalModule> TypeF9List = new ArrayList<>(2);
    private final static ArrayList<ExternalModule> TypeFDList = new ArrayList<>(2);
    private final static ArrayList<ExternalModule> AllModules = new ArrayList<>(2);

    // modules keyed by address string
    private final static Hashtable<String, ExternalModule> All_Modules_By_Address = new Hashtable<>();

    // timing
    private static long Last_Enumeration_time;

    static {
        // Runs after the list fields above are initialized, which enumerateDevices relies on.
        RegistryModifiedHandler.addListener(INSTANCE);
        Last_Enumeration_time = 0;

        // enumerate the devices in case they exist, this will happen automatically
        // if the externals/$present is changed
        enumerateDevices();
    }


    /**
     * Returns a copy; slots for indexes with no entry hold null.
     */
    public static TypeF9[] getTypeF9Array() {
        synchronized (INSTANCE) {
            return TypeF9List.toArray(new TypeF9[0]);
        }
    }


    public static TypeFD[] getTypeFDArray() {
        synchronized (INSTANCE) {
            return TypeFDList.toArray(new TypeFD[0]);
        }
    }


    public static ExternalModule[] getAllDevices() {
        synchronized (INSTANCE) {
            return AllModules.toArray(new ExternalModule[0]);
        }
    }


    private static void enumerateDevices() {
        // get time since last enumeration
        final long now = System.currentTimeMillis();
        final long timeSinceLastEnumeration = now - Last_Enumeration_time;

        // if it's been more than one second, go
        if (1000 < timeSinceLastEnumeration) {
            System.out.println(ThreadElapsed.getElapsed() + "RegistryDeviceOrder.enumerateDevices(), timeSinceLastEnumeration = " + timeSinceLastEnumeration);
            doRegistryDeviceEnumeration();
            System.out.println(ThreadElapsed.getElapsed() + "RegistryDeviceOrder.enumerateDevices() complete");
        }
    }


    private static void doRegistryDeviceEnumeration() {
        // lock
        synchronized (INSTANCE) {
            // set last check time
            Last_Enumeration_time = System.currentTimeMillis();

            // clear modules array
            AllModules.clear();
            TypeF9List.clear();
            TypeFDList.clear();
            All_Modules_By_Address.clear();

            // get list string for present devices
            getPresentDevices();

            // iterate through all devices
            final String[] deviceOrderRegistryStrings = JANOS.getRegistryList(DEVICE_ORDER_REGISTRY_STRING);

            for (String deviceOrderRegistryString : deviceOrderRegistryStrings) {

                final Matcher match = DEVICE_ORDER_PATTERN.matcher(deviceOrderRegistryString);
                // find() accepts the pattern anywhere in the name; entries that do not match are
                // skipped.
                final boolean found = match.find();
                if (found) {

                    // get the type and index
                    final String type = match.group(1);
                    final int index = Integer.valueOf(match.group(2));

                    // get address string from registry
                    final String deviceRegistryString = String.format("%s/%s", DEVICE_ORDER_REGISTRY_STRING, deviceOrderRegistryString);
                    final String addressString = JANOS.getRegistryString(deviceRegistryString, null);
                    if (null != addressString) {

                        // convert to address
                        final long address = HexUtils.parseHexAsLong(addressString);

                        // create the device wrapper given the address
                        final ExternalModule externalModule = ExternalDeviceFactory.createFromAddress(address);
                        if (null != externalModule) {
                            All_Modules_By_Address.put(externalModule.AddressString, externalModule);
                            AllModules.add(externalModule);

                            // add to proper type list
                            ArrayList<ExternalModule> deviceList = null;

                            if ("f9".equalsIgnoreCase(type)) {
                                deviceList = TypeF9List;
                            } else if ("fd".equalsIgnoreCase(type)) {
                                deviceList = TypeFDList;
                            }

                            if (null != deviceList) {
                                // Pads with null up to the index so set(index - 1) lands in place,
                                // e.g. entries typeF9_1 and typeF9_3 give [m1, null, m3]. Indexes
                                // start at 1: an index of 0 would reach set(-1) and throw.
                                deviceList.ensureCapacity(index);
                                // grow the list so the 1-based index can be set
                                while (deviceList.size() < index) {
                                    deviceList.add(null);
                                }
                                deviceList.set(index - 1, externalModule);
                            }
                        }
                    }
                }
            }
        }
    }

    public static String getPresentDevices() {
        return JANOS.getRegistryString(PRESENT_DEVICES_REGISTRY_STRING, "");
    }

    public static long getDeviceAddressForDeviceString(String deviceTypeIndex) {
        final String addressString = JANOS.getRegistryString(String.format("%s/%s", DEVICE_ORDER_REGISTRY_STRING, deviceTypeIndex), "0000000000000000");
        final int len = addressString.length();
        // Parses the high and low 32-bit halves separately because Long.parseLong rejects 16 hex
        // digits with the top bit set. E.g. "00000012345678F9" gives 0x12 << 32 plus 0x345678F9.
        // The value needs more than 8 digits, or the high substring is empty or out of range and
        // parsing throws.
        long address = Long.parseLong(addressString.substring(0, len - 8), 16);
        address <<= 32;
        address += Long.parseLong(addressString.substring(len - 8), 16);
        return address;
    }


    /**
     * Scans every DeviceOrder entry for one whose address equals the given text, ignoring case,
     * and returns the index from its name, or 0 if none matches.
     */
    public static int getIndexForAddress(final String addressString) {
        // iterate through all devices
        final String[] externalDeviceOrderKeys = JANOS.getRegistryList(DEVICE_ORDER_REGISTRY_STRING);

        for (String externalDeviceKey : externalDeviceOrderKeys) {
            // Do any device types match
            final String deviceOrderRegistryKey = String.format("%s/%s", DEVICE_ORDER_REGISTRY_STRING, externalDeviceKey);
            final String addressStringFromRegistry = JANOS.getRegistryString(deviceOrderRegistryKey, "");
            if (addressStringFromRegistry.equalsIgnoreCase(addressString)) {
                // extract index
                final Matcher match = DEVICE_ORDER_PATTERN.matcher(deviceOrderRegistryKey);
                final boolean found = match.find();
                if (found) {
                    return Integer.valueOf(match.group(2));
                }
            }
        }
        return 0;
    }


    @Override
    public void registryModifiedEvent(String registryKey) {
        // The key test ignores case. Restarting the thread's timer makes the log lines that follow
        // show the time spent on this rebuild.
        if (PRESENT_DEVICES_REGISTRY_STRING.equalsIgnoreCase(registryKey)) {
            ThreadElapsed.setStartTime(Thread.currentThread());
            System.out.println(ThreadElapsed.getElapsed() + "present devices changed");
            doRegistryDeviceEnumeration();
            System.out.println(ThreadElapsed.getElapsed() + "doRegistryDeviceEnumeration() complete");
        }
    }
}
