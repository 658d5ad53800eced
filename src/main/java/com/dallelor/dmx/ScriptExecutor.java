/*
 * Runs one loaded script on its own thread, once, a set number of times or until aborted. It also
 * keeps a static registry of running executors, keyed by lowercase script name. A caller creates
 * an executor, sets the repeat count and calls start(). run() registers the executor, calls
 * ScriptFile.execute() in a loop and unregisters when done or aborted. The static abort methods
 * find entries under the registry lock, zero their repeat count and abort their script file, whose
 * interrupt ends the loop through InterruptedException.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScriptExecutor implements Runnable
{
  private static final Logger LOG = Logger.getLogger(AssemblyInfo.getName() + "_script_executor.log");

  /**
   * Keyed by lowercase base file name; run() puts each entry and removes it when it ends.
   */
  private static final Hashtable<String, ScriptExecutor> _executingScripts = new Hashtable<String, ScriptExecutor>();

  private final ScriptFile _scriptFile;
  private final String _fullScriptName;
  private final String _scriptName;


  private Thread _thread;

  /**
   * 1 runs once and -1 repeats until aborted; abort() sets it to 0 so the loop stops after the
   * current pass.
   */
  private int _repeatCount = 1;

  public ScriptExecutor(ScriptFile scriptFile)
  {
    _scriptFile = scriptFile;
    _fullScriptName = scriptFile.getFile().getPath();
    
    // The key is the name without its path, cut at the first dot and lowercased, e.g.
    // "/x/Show.A.txt" gives "show".
    String scriptName = scriptFile.getFile().getName();
    if (scriptName.contains("."))
    {
      scriptName = scriptName.substring(0, scriptName.indexOf("."));
    }
    
    _scriptName = scriptName.toLowerCase();
  }

  public void start()
  {
    _thread = new Thread(this);
    _thread.setName("ScriptExecutor:" + _scriptFile.getFilename());
    _thread.start();
  }

  public static boolean isScriptExecuting(String scriptName)
  {
    synchronized (_executingScripts)
    {
      return _executingScripts.containsKey(scriptName);
    }
  }

  public static ScriptExecutor getByName(String scriptName)
  {
    synchronized (_executingScripts)
    {
      return _executingScripts.get(scriptName);
    }
  }

  public void setRepeatCount(int repeatCount)
  {
    _repeatCount = repeatCount;
  }

  @Override
  public void run()
  {
    try
    {
      synchronized (_executingScripts)
      {
        // Registration happens on the new thread, so isScriptExecuting can still return false just
        // after start() returns.
        _executingScripts.put(_scriptName, this);
      }

      if (-1 == _repeatCount)
      {
        LOG.info(_scriptName + " execute forever");
      }
      
      do
      {
        // The count drops before each pass: 3 logs 2, 1, 0 remaining and runs three times. 0, -1
        // and other negatives are never decremented, and the do-while always runs at least once.
        if (0 < _repeatCount)
        {
          _repeatCount--;
          LOG.info(_scriptName + ": " + _repeatCount + " executions remaining");
        }
        
        System.out.println("_repeatCount = " + _repeatCount);
        _scriptFile.execute();
      }
      while (_repeatCount > 0 || -1 == _repeatCount);
      LOG.info(String.format("execution completed for %s", _scriptName));
    }
    catch (InterruptedException ex)
    {
      LOG.info(_scriptFile.getFilename() + " aborted");
      // NOOP - abort thread.
    }

    // Reached after both normal completion and abort, so the name is freed for later lookups.
    synchronized (_executingScripts)
    {
      _executingScripts.remove(_scriptName);
    }
  }

  public static void abortAll()
  {
    synchronized (_executingScripts)
    {
      Enumeration<ScriptExecutor> e = _executingScripts.elements();
      while(e.hasMoreElements())
      {
        ScriptExecutor scriptExecutor = e.nextElement();
        scriptExecutor.abort();
      }
    }
  }

  public static void abortAllExcept(final String scriptName)
  {
    LOG.info(String.format("aborting all other scripts except %s", scriptName));
    synchronized (_executingScripts)
    {
      Enumeration<ScriptExecutor> e = _executingScripts.elements();
      while(e.hasMoreElements())
      {
        ScriptExecutor scriptExecutor = e.nextElement();
        // Compares the full path, not the registry key, so scriptName must be the path of the
        // script to keep.
        if (!scriptExecutor._fullScriptName.equalsIgnoreCase(scriptName))
        {
          scriptExecutor.abort();
          
          DmxMain.EFFECTS.abortEffectsNotFromScript(scriptName);
        }
      }
    }
    
    // Polls every 50 ms until at most one executor is still registered.
    while(1 < _executingScripts.size())
    {
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        // NOOP
      }
    }
    
    LOG.info(String.format("aborting all other scripts except %s has completed", scriptName));
  }

  public static void abort(String scriptName)
  {
    synchronized (_executingScripts)
    {
      if (_executingScripts.containsKey(scriptName))
      {
        ScriptExecutor scriptExecutor = _executingScripts.get(scriptName);
        scriptExecutor.abort();
      }
    }
  }

  private void abort()
  {
    LOG.info("aborting " + _scriptFile.getFilename());
    // Zeroing the count stops further repetitions, and ScriptFile.abort() interrupts the pass in
    // progress.
    _repeatCount = 0;
    _scriptFile.abort();
  }
  
}
