/*
 * Runs a background loop that once a second takes the range of channels changed on the first DMX
 * port and copies those channel bytes. It posts them as a JSON channel-update message on the
 * message pump and then resets the range.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.SystemMsg;

import java.util.Json;

public class ChannelUpdater implements Runnable
{
  /**
   * Each call starts another thread running the same loop.
   */
  public void start()
  {
    new Thread(this).start();
  }

  @Override
  public void run()
  {
    Json json = new Json();
    json.put("Message", "channel-update");

    while (true) {
      try {
        while (true) {
          UpdatedChannels updatedChannels = DmxMain.DMX_PORTS[0].getUpdatedChannelsStructure();
          synchronized (updatedChannels) {
            int min = updatedChannels.getMinChannel();
            int max = updatedChannels.getMaxChannel();
            int length = max - min + 1;
            if (0 < length) {
              updatedChannels.Channels = new byte[length];
              // Channels are numbered from 1, so channel min sits at index min - 1; for min 3 and
              // max 5, three bytes are copied starting at index 2.
              ArrayUtils.arraycopy(DmxMain.DMX_PORTS[0].getChannels(), min - 1, updatedChannels.Channels, 0, length);

              json.put("Min", min);
              json.put("Max", max);
              json.put("Channels", HexUtils.bytesToHex(updatedChannels.Channels));

              SystemMsg responseMsg = new SystemMsg();
              responseMsg.type = AssemblyInfo.APP_ID;
              responseMsg.msg = json.toString().getBytes();
              MessagePumpEngine.postMessage(responseMsg);

              updatedChannels.reset();
            }
          }
          Thread.sleep(1000);
        }
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }
}
