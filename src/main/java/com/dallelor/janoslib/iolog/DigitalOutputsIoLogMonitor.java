package com.dallelor.janoslib.iolog;

import com.dallelor.system.JANOS;

/**
 * watches the controller's digital outputs and hands each change to the listeners
 */
public class DigitalOutputsIoLogMonitor extends DigitalInputsIoLogMonitor {

    @Override
    protected int getStates() {
        return JANOS.getOutputStates();
    }
}
