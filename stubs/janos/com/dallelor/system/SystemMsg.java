package com.dallelor.system;

/**
 * Stand-in for the JANOS system message: a type and its bytes.
 */
public class SystemMsg {
    public int type;
    public byte[] msg;

    // set once the message has gone round the pumps, so passing it on adds no new copy
    boolean _delivered = false;
}
