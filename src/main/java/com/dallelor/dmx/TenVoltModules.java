/*
 * Sends channel values to the configured modules on a new background thread for each call, so the
 * caller does not wait.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;

import java.io.IOException;

public class TenVoltModules
{

  public static void updateModules(final byte[] tenVoltChannels)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          for (TenVoltModule tenVoltModule : Config.getTenVoltModules())
          {
            // Skips modules with no start address (-1) and modules not marked dirty; any exception
            // is logged and ends the pass.
            if (-1 != tenVoltModule.StartAddress && tenVoltModule.Dirty)
            {
              writeToModule(tenVoltModule, tenVoltChannels);
            }
          }
        }
        catch (Exception ex)
        {
          AppLog.error(ex);
        }
      }
    }).start();
  }

  private static void writeToModule(TenVoltModule tenVoltModule, byte[] tenVoltChannels) throws IOException
  {


    tenVoltModule.Dirty = false;
  }
}
