/*
 * Implemented by whatever wants each channel change a digital I/O monitor reports.
 */
package com.dallelor.janoslib.iolog;

public interface IoChannelLogListener {
    void onIoChannelEvent(IoChannelEvent ioEvent);
}
