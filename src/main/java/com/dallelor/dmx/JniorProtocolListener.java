/*
 * Handles message-pump messages of type 112. It decodes a source address and a command name and,
 * for the 'dmx' command, a command string that it hands to DmxCommandLine. The same object acts as
 * the reply client for those commands, and its send discards every reply. Type 113 is only
 * printed.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.net.IClient;
import com.dallelor.janoslib.messagepump.MessagePumpListener;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.SystemMsg;

public class JniorProtocolListener implements MessagePumpListener, IClient
{
    public JniorProtocolListener(){
    }
    
    @Override
    public void messageReceived(final SystemMsg systemMsg)
    {
        if(112 == systemMsg.type)
        {
            // Each command is decoded and run on a new thread, so messageReceived returns at once.
            new Thread(new Runnable(){
                public void run()
                {
                    System.out.println("This is a Jnior Portocol Custom Command");
                    System.out.println(HexUtils.hexDump(systemMsg.msg));
                    byte[] source = new byte[6];
                    // Layout: bytes 0-3 hold the IPv4 source address, 4-5 the port and byte 6 the
                    // name length, then come the name, one unsigned length byte and the command
                    // string.
                    ArrayUtils.arraycopy(systemMsg.msg,0,source,0,6);
                    int port = ArrayUtils.getShort(source, 4) & 0xffff;
                    System.out.println("Message from "+(source[0] & 0xff)+'.'+(source[1] & 0xff)+'.'+(source[2] & 0xff)+'.'+(source[3] & 0xff)+":"+port);
                    int commandNameLength = systemMsg.msg[6];
                    String commandName = new String(systemMsg.msg, 7, commandNameLength);
                    System.out.println("commandName: " + commandName);
                    
                    if("dmx".equalsIgnoreCase(commandName))
                    {
                        // For the name 'dmx' the string length is at byte 10 and the string starts
                        // at byte 11.
                        int commandStringLength = systemMsg.msg[7 + commandNameLength] & 0xff;
                        String commandString = new String(systemMsg.msg, 8 + commandNameLength, commandStringLength);
                        System.out.println("commandString: " + commandString);
                        DmxCommandLine.process(JniorProtocolListener.this, commandString);
                    }
                }
            }).start();
        }
        else 
        if(113 == systemMsg.type)
        {
            System.out.println("This is a Jnior Portocol Custom Response");
        }
    }
    
    public void send(final String message)
    {
        
    }
    
    public String getSocketInfo()
    {
        return "MessagePump"; 
    }
}
