/*
 * Base class for external device wrappers. It holds the address and its 16-digit text form, the
 * index taken from the device-order registry, and a byte data block passed through one shared
 * sensor port. It also provides helpers that detect data changes and scale 16-bit raw readings.
 * Subclasses supply read, commit, printValues and named value lookup.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.sensor.SensorPort;
import com.dallelor.system.ArrayUtils;

import java.io.IOException;

public abstract class ExternalModule {

    protected final static SensorPort SENSOR_PORT = new SensorPort();
    protected static QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("yyyy-MM-dd HH:mm:ss zzz");

    public long Address;
    public String AddressString;
    public int TypeIndex;
    public String TypeString;
    public long LastReadTime;
    public long LastWriteTime;

    protected byte[] _dataBlock;
    protected byte[] _savedDataBlock;
    protected boolean _hasChanged = false;
    protected static String[] _externalDevices;


    protected ExternalModule(long address, int index, String typeString) {
        setAddress(address);

        // if we don't have an index, we'll use the index found in the DeviceOrder registry
        if (0 > index) {
            index = ExternalDeviceOrder.getIndexForAddress(AddressString);
            System.out.println(AddressString + " index is now " + index);
        }
        TypeIndex = index;
        TypeString = typeString + "_" + index;
    }


    private void setAddress(long address) {
        Address = address;
        // Left-pads to 16 hex digits and upper-cases, e.g. 0x12F9 becomes "00000000000012F9".
        AddressString = "0000000000000000" + Long.toHexString(address);
        AddressString = AddressString.substring(AddressString.length() - 16);
        AddressString = AddressString.toUpperCase();
    }


    public long getMinReadInterval() {
        return 0;
    }
    
    
    protected boolean checkForChange() {
        // A new saved block starts as all zeros, so the first check reports a change whenever the
        // data holds a nonzero byte.
        if ((null == _savedDataBlock) || (_dataBlock.length != _savedDataBlock.length)) {
            _savedDataBlock = new byte[_dataBlock.length];
        }

        if (!ArrayUtils.arrayComp(_dataBlock, 0, _savedDataBlock, 0, _dataBlock.length)) {
            ArrayUtils.arraycopy(_dataBlock, 0, _savedDataBlock, 0, _dataBlock.length);
            // This method only sets the flag; it never clears it, so once true it stays true here.
            _hasChanged = true;
        }

        System.out.println(toString() + " changed: " + _hasChanged);
        return _hasChanged;
    }


    public boolean hasChanged() {
        return _hasChanged;
    }


    /**
     * moves the module's data block over the sensor port
     */
    protected void moveDataBlock() {
        // The port is a static shared by all modules, so locking it keeps one module's
        // open-select-transfer-close sequence from interleaving with another's.
        synchronized (SENSOR_PORT) {
            SENSOR_PORT.open();
            SENSOR_PORT.select(Address);
            SENSOR_PORT.data(_dataBlock, 0, _dataBlock.length);
            SENSOR_PORT.close();
        }
    }


    public abstract void read() throws Throwable;

    public abstract void commit() throws IOException;

    public byte[] getDataBlock() {
        return _dataBlock;
    }

    public abstract void printValues();

    public float getPercent(int raw) {
        return (float) (raw / 65535.0);
    }

    public float scaleValue(int raw, double min, double max) {
        // Maps raw 0..65535 linearly onto min..max, e.g. raw 32768 with min 4 and max 20 gives
        // about 12.0.
        double percent = (raw / 65535.0);
        return (float) ((percent * (max - min)) + min);
    }


    public abstract Object get(String name);

    public boolean isPresent() {
        String presentDevices = ExternalDeviceOrder.getPresentDevices();
        // The test is a case-sensitive substring match against the upper-case AddressString.
        return presentDevices.contains(AddressString);
    }

}
