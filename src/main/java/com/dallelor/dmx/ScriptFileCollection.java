/*
 * Keeps loaded scripts in a static table keyed by lowercase base file name, and starts or aborts
 * them by name. loadScript() parses a file and stores it, replacing any earlier version under the
 * same key. executeScript() and abortScript() strip the path and extension from the given name
 * before the lookup.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScriptFileCollection
{

  private static final Hashtable<String, ScriptFile> _scriptFiles = new Hashtable<String, ScriptFile>();
  
  static int size()
  {
    synchronized(_scriptFiles)
    {
      return _scriptFiles.size();
    }
  }
  
  static void put(String filename, ScriptFile scriptFile)
  {
    filename = filename.toLowerCase();
    
    synchronized(_scriptFiles)
    {
      _scriptFiles.put(filename, scriptFile);
    }
  }

  static boolean containsKey(String filename)
  {
    filename = filename.toLowerCase();
    
    synchronized(_scriptFiles)
    {
      return _scriptFiles.containsKey(filename);
    }
  }

  public static ScriptFile get(String filename)
  {
    filename = filename.toLowerCase();
    
    synchronized(_scriptFiles)
    {
      return _scriptFiles.get(filename);
    }
  }

  /**
   * Returns the table's own enumeration; the lock covers only its creation, not the iteration.
   */
  static Enumeration<String> keys()
  {
    synchronized(_scriptFiles)
    {
      return _scriptFiles.keys();
    }
  }

  
  static Enumeration<ScriptFile> elements()
  {
    synchronized(_scriptFiles)
    {
      return _scriptFiles.elements();
    }
  }

  static void remove(String scriptFilename)
  {
    synchronized(_scriptFiles)
    {
      _scriptFiles.remove(scriptFilename.toLowerCase());
    }
  }

  public static void loadScript(String filename)
  {
    AppLog.info(filename + " has changed");
    ScriptFile scriptFile = new ScriptFile(filename);
    scriptFile.loadFile();

    String scriptName = scriptFile.getFile().getName();
    // Expects an extension: the key is the name up to the first dot, e.g. "Show.txt" gives "Show",
    // which put() lowercases.
    scriptName = scriptName.substring(0, scriptName.indexOf("."));
    ScriptFileCollection.put(scriptName, scriptFile);

    AppLog.info(ScriptFileCollection.size() + " script files");
  }

  public static void executeScript(String scriptName, int repeatCount)
  {
    if (scriptName.contains("/"))
    {
      // "scripts/Show.A.txt" becomes "Show.A.txt" and then "Show"; the lookup lowercases it.
      scriptName = scriptName.substring(scriptName.lastIndexOf("/") + 1);
    }
    if (scriptName.contains("."))
    {
      scriptName = scriptName.substring(0, scriptName.indexOf("."));
    }

    if (ScriptFileCollection.containsKey(scriptName))
    {
      ScriptFile scriptFile = ScriptFileCollection.get(scriptName);

      if (null != scriptFile)
      {

        // Starts a new executor thread on every call, even if the same script is already running.
        ScriptExecutor scriptExecutor = new ScriptExecutor(scriptFile);
        scriptExecutor.setRepeatCount(repeatCount);
        scriptExecutor.start();
      }
    }
    else
    {
      // For an unknown name, logs the known keys and starts nothing.
      Enumeration<String> e = ScriptFileCollection.keys();
      while(e.hasMoreElements())
      {
        AppLog.info("scriptFilename: " + e.nextElement());
      }
      
    }
  }

  public static void abortScript(String scriptName)
  {
    if (null != scriptName)
    {
      AppLog.info("scriptName: " + scriptName);
      if (scriptName.contains("/"))
      {
        scriptName = scriptName.substring(scriptName.lastIndexOf("/") + 1);
      }
      AppLog.info("scriptName: " + scriptName);
      if (scriptName.contains("."))
      {
        scriptName = scriptName.substring(0, scriptName.indexOf("."));
      }
      AppLog.info("scriptName: " + scriptName);
      // Passed without lowercasing; ScriptExecutor keys are lowercase, and its lookup uses the
      // name exactly as given.
      ScriptExecutor.abort(scriptName);
    }
    else
    {
      // A null name aborts every running script.
      AppLog.info("Aborting all");
      ScriptExecutor.abortAll();
    }

  }
}
