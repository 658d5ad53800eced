package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScriptFileCollection
{

  private static final Hashtable<String, ScriptFile> _scriptFiles = new Hashtable<String, ScriptFile>();
  
  static int size()
  {
    int size;
    synchronized(_scriptFiles)
    {
      size = _scriptFiles.size();
    }
    return size;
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
    
    boolean containsKey;
    synchronized(_scriptFiles)
    {
      containsKey = _scriptFiles.containsKey(filename);
    }
    
    return containsKey;
  }

  public static ScriptFile get(String filename)
  {
    filename = filename.toLowerCase();
    
    ScriptFile file;
    synchronized(_scriptFiles)
    {
      file = _scriptFiles.get(filename);
    }
    
    return file;
  }

  static Enumeration<String> keys()
  {
    Enumeration<String> enumeration;
    synchronized(_scriptFiles)
    {
      enumeration = _scriptFiles.keys();
    }
    
    return enumeration;
  }

  
  static Enumeration<ScriptFile> elements()
  {
    Enumeration<ScriptFile> enumeration;
    synchronized(_scriptFiles)
    {
      enumeration = _scriptFiles.elements();
    }
    
    return enumeration;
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
    scriptName = scriptName.substring(0, scriptName.indexOf("."));
    ScriptFileCollection.put(scriptName, scriptFile);

    AppLog.info(ScriptFileCollection.size() + " script files");
  }

  public static void executeScript(String scriptName, int repeatCount)
  {
    if (scriptName.contains("/"))
    {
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

        ScriptExecutor scriptExecutor = new ScriptExecutor(scriptFile);
        scriptExecutor.setRepeatCount(repeatCount);
        scriptExecutor.start();
      }
    }
    else
    {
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
      ScriptExecutor.abort(scriptName);
    }
    else
    {
      AppLog.info("Aborting all");
      ScriptExecutor.abortAll();
    }

  }
}
