package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.utils.HexUtils;

/**
 * the FD 10 V module: a command byte, then a 16 bit level for each of its five channels
 */
public class TypeFD extends ExternalModule {

    public TypeFD(long address) {
        super(address, -1, "typeFD");
        _dataBlock = new byte[11];
    }

    public static TypeFD[] getDeviceArray() {
        return ExternalDeviceOrder.getTypeFDArray();
    }

    @Override
    public void read() {
        moveDataBlock();
        checkForChange();
    }

    @Override
    public void commit() {
        moveDataBlock();
    }

    @Override
    public void printValues() {
        System.out.println(TypeString + " " + AddressString + ": " + HexUtils.bytesToHex(_dataBlock));
    }

    @Override
    public Object get(String name) {
        return null;
    }
}
