package com.dallelor.dmx;

import com.dallelor.system.SystemMsg;

public interface MessagePumpListener
{
    void messageReceived(SystemMsg msg);
}
