/*
 * Declares a one-method callback interface through which implementers receive SystemMsg objects.
 */
package com.dallelor.janoslib.messagepump;

import com.dallelor.system.SystemMsg;

public interface MessagePumpListener
{
    void messageReceived(SystemMsg msg);
}
