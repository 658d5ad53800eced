/*
 * Holds the F9 dimmer module's data block; read moves the block and then checks it for a change,
 * while commit only moves it.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.utils.HexUtils;

/**
 * the F9 dimmer module: a command byte, then the 16 bit levels the dimmer takes
 */
public class TypeF9 extends ExternalModule {

    public TypeF9(long address) {
        super(address, -1, "typeF9");
        // 17 bytes: one command byte and eight 2 byte levels.
        _dataBlock = new byte[17];
    }

    public static TypeF9[] getDeviceArray() {
        return ExternalDeviceOrder.getTypeF9Array();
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
        // Every name gives null.
        return null;
    }
}
