/*
 * Answers a type 64000 message whose text is 'ping', in any case, by posting 'ping-resp' with the
 * same type. Its own reply comes back here too but does not match, so no loop forms.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.messagepump.MessagePumpListener;
import com.dallelor.system.SystemMsg;

class PingHandler implements MessagePumpListener
{
    @Override
    public void messageReceived(final SystemMsg systemMsg)
    {
        if(64000 == systemMsg.type){
            String messageString = new String(systemMsg.msg);
            System.out.println("messageString: " + messageString);
            if("ping".equalsIgnoreCase(messageString)){
                final SystemMsg responseMsg = new SystemMsg();
                responseMsg.type = 64000;
                responseMsg.msg = "ping-resp".getBytes();
                MessagePumpEngine.postMessage(responseMsg);
            }
        }
    }
}
