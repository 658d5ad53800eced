/*
 * Pauses a script step for a number of seconds, measured from when the previous command started
 * rather than from now.
 */
package com.dallelor.dmx.actions;

import com.dallelor.janoslib.logging.AppLog;

public class DelayCommand extends Command
{

   private final int _duration;

   public DelayCommand(final String parameters)
   {
      final double seconds = Double.valueOf(parameters);
      // Seconds become whole milliseconds: "1.5" gives 1500. If the previous command started 200
      // ms ago, execute then sleeps 1300 ms.
      _duration = (int) (seconds * 1000);
   }

   public void execute(final At at)
   {
      try
      {
         final long sleepDuration = at.getLastActionTime() + _duration - System.currentTimeMillis();
         if (0 < sleepDuration)
         {
            Thread.sleep(sleepDuration);
         }
      }
      catch (final InterruptedException ex)
      {
         AppLog.info("delay has been interrupted");
      }

   }

}
