/*
 * Delays like the seconds form, but the parameter is already in milliseconds and may be
 * fractional. The wait ends that many milliseconds after the previous command began.
 */
package com.dallelor.dmx.actions;

public class DelayMillisCommand extends Command
{

   private final double _duration;

   public DelayMillisCommand(final String parameters)
   {
      System.out.println("delaymillis command: " + parameters);
      _duration = Double.valueOf(parameters);
   }

   public void execute(final At at)
   {
      try
      {
         // The fraction is dropped when the sum is cast: 250.7 after a start at T ends at T+250.
         final long sleepDuration = (long) (at.getLastActionTime() + _duration) - System.currentTimeMillis();
         if (0 < sleepDuration)
         {
            Thread.sleep(sleepDuration);
         }
      }
      catch (final InterruptedException ex)
      {
         ex.printStackTrace(System.err);
      }

   }

}
