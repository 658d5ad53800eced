/*
 * Holds one timed step of a script: the commands to run once an offset in milliseconds has passed
 * since a start time. Callers fill Commands, call commit to freeze them into an array, then call
 * execute. execute waits until the offset, runs each command in order, and can be stopped from
 * another thread through abort.
 */
package com.dallelor.dmx.actions;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;

import java.util.ArrayList;

public class At
{

   public static final At IMMEDIATE = new At(0);
   private final static QuickDateFormat QDF = new QuickDateFormat("hh:mm:ss.fff");

   /**
    * Offset in milliseconds added to the start time passed to execute; IMMEDIATE uses 0.
    */
   private final long _atTime;
   public final ArrayList<Command> Commands = new ArrayList<Command>();
   public Command[] _commands = null;
   private volatile boolean _shouldAbort = false;
   /**
    * Reference point for delay commands: the start time at first, then the moment just before the
    * latest command began.
    */
   private long _lastActionTime;

   public At(final long atTime)
   {
      _atTime = atTime;
   }

   public long getLastActionTime()
   {
      return _lastActionTime;
   }

   /**
    * Must run before execute, which iterates only this array; commands added afterwards are
    * ignored until commit runs again.
    */
   public void commit()
   {
      _commands = Commands.toArray(new Command[0]);
   }

   public void execute(final long startTime) throws InterruptedException
   {
      // Clears any abort requested before this run, so abort affects only a run in progress.
      _shouldAbort = false;
      _lastActionTime = startTime;
      try
      {
         final long executeTime = startTime + _atTime;
         // Polls every millisecond so an abort is noticed during the wait.
         while (System.currentTimeMillis() < executeTime)
         {
            if (_shouldAbort)
               throw new InterruptedException("user aborted");
            Thread.sleep(1);
         }
         if (_shouldAbort)
            throw new InterruptedException("user aborted");
         for (int i = 0; i < _commands.length; ++i)
         {
            if (_shouldAbort)
               throw new InterruptedException("user aborted");
            final long preCommandTime = System.currentTimeMillis();
            _commands[i].execute(this);
            // Updated after the command returns, so a following delay counts from when this
            // command started, absorbing its running time.
            _lastActionTime = preCommandTime;
         }
      }
      catch (final InterruptedException ex)
      {
         throw ex;
      }
      catch (final Exception ex)
      {
         AppLog.error(ex);
      }
   }

   public void abort()
   {
      AppLog.info("executing at abort");
      _shouldAbort = true;
   }

}
