/*
 * Script command that stops one named script. When its parameter is null or "*", it instead stops
 * every running script except the one issuing the command.
 */
package com.dallelor.dmx.actions;

import com.dallelor.dmx.ScriptExecutor;
import com.dallelor.janoslib.logging.AppLog;

public class AbortCommand extends Command
{

   private final String _thisScriptName;
   private final String _scriptToAbort;
   private final boolean _abortAll;

   public AbortCommand(final String scriptName, final String parameters)
   {
      _thisScriptName = scriptName;
      _scriptToAbort = parameters;
      _abortAll = (null == _scriptToAbort || "*".equals(_scriptToAbort));
   }

   /**
    * Failures from ScriptExecutor are logged and swallowed, and "abort complete" is logged either
    * way, so this method never throws to its At.
    */
   public void execute(final At at)
   {
      try
      {
         if (_abortAll)
         {
            ScriptExecutor.abortAllExcept(_thisScriptName);
         }
         else
         {
            ScriptExecutor.abort(_scriptToAbort);
         }
      }
      catch (final Exception ex)
      {
         ex.printStackTrace(System.err);
         AppLog.error(String.format("error executing abort command(%s)", _scriptToAbort), ex);
      }
      AppLog.info("abort complete");

   }
}
