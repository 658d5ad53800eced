/*
 * Parses a script text file into At blocks of commands and plays them back. loadFile() reads the
 * file and processFileContents() splits it into name(parameters) lines. callMethod() turns each
 * line into a command object added to the current block, and every block is committed after
 * parsing. execute() runs every block against one start time, then waits for this script's running
 * effects to end. abort(), called from another thread, sets a flag, aborts the current block and
 * interrupts the executing thread.
 */
package com.dallelor.dmx;

import com.dallelor.dmx.actions.AbortCommand;
import com.dallelor.dmx.actions.AdjustChannelCommand;
import com.dallelor.dmx.actions.At;
import com.dallelor.dmx.actions.DelayCommand;
import com.dallelor.dmx.actions.DelayMillisCommand;
import com.dallelor.dmx.actions.FadeChannelCommand;
import com.dallelor.dmx.actions.SceneCommand;
import com.dallelor.dmx.actions.SetChannelCommand;
import com.dallelor.dmx.actions.TestCommand;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ScriptFile
{
  private static final QuickDateFormat QDF = new QuickDateFormat("hh:mm:ss.fff");
  /**
   * Taken at load time, before the file contents are read.
   */
  public long LastModifiedTime = 0;

  private final String _filename;
  private final File _file;

  /**
   * Filled by loading and never cleared here, so a reload uses a new ScriptFile instance.
   */
  private final ArrayList<At> _atCommands = new ArrayList<At>();
  /**
   * The block that newly parsed commands go into; each @ line replaces it.
   */
  private At _processorAt;
  /**
   * The block now running, kept so abort() can stop it midway.
   */
  private At _executingAt;

  /**
   * Volatile because abort() sets it from another thread while execute() polls it.
   */
  private volatile boolean _shouldAbort = false;
  private Thread _thread;
  int _line;

  public ScriptFile(String filename)
  {
    _filename = filename;
    _file = new File(filename);
  }

  public void execute() throws InterruptedException
  {
    // Reset so that an abort of an earlier pass does not stop this one.
    _shouldAbort = false;

    try
    {
      // Kept so abort() can interrupt a sleep or wait inside the blocks or the effect wait below.
      _thread = Thread.currentThread();
      AppLog.info(String.format("executing %s", _filename), true);
      // Every block is given this same start time.
      long startTime = System.currentTimeMillis();

      for (int i = 0; i < _atCommands.size(); i++)
      {

        if (_shouldAbort)
        {
          throw new InterruptedException("user aborted");
        }

        _executingAt = _atCommands.get(i);
        _executingAt.execute(startTime);
      }
      
      // Effects are looked up by this script's file name, and the check repeats every 250 ms until
      // none are left running.
      while (DmxMain.EFFECTS.scriptHasRunningEffect(_filename))
      {
        Thread.sleep(250);
      }

      if (_shouldAbort)
      {
        throw new InterruptedException("user aborted");
      }

      AppLog.info("executed " + _filename, true);
    }
    catch (InterruptedException ex)
    {
      AppLog.info("aborted " + _filename, true);
      throw ex;
    }
    catch (Exception ex)
    {
      AppLog.error(ex);
    }
  }

  public void abort()
  {
    AppLog.info("call to abort " + _filename);
    _shouldAbort = true;

    if (null != _executingAt)
    {
      _executingAt.abort();
    }

    if (null != _thread)
    {
      _thread.interrupt();
    }
  }

  public void loadFile()
  {
    try
    {
      LastModifiedTime = _file.lastModified();

      byte[] fileBytes = FileUtils.readAllBytes(_filename);

      String fileContentString = new String(fileBytes);
      processFileContents(fileContentString);

      for (int i = 0; i < _atCommands.size(); i++)
      {
        At at = _atCommands.get(i);
        // Commit runs only after the whole file is parsed, so each block already holds all its
        // commands.
        at.commit();
      }


      AppLog.info("loaded " + _filename);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AppLog.error("error loading " + _filename, ex);
    }
  }

  private void processFileContents(String fileContentString)
  {
    int pos = 0;

    for (_line = 1; pos < fileContentString.length(); _line++)
    {

      // A last line without a newline ends at the end of the text.
      int endOfLine = fileContentString.indexOf("\n", pos);
      if (-1 == endOfLine)
      {
        endOfLine = fileContentString.length();
      }

      int commentPos = fileContentString.indexOf("//", pos);
      // Only "//" at the very start of a line marks a comment, and that line is skipped.
      if (commentPos == pos)
      {
        pos = endOfLine;
      }

      if (endOfLine > pos)
      {
        int found = fileContentString.indexOf("(", pos);
        if (pos < found)
        {
          // For "fade(1, 255, 2)", methodName is "fade" and parameters is "1, 255, 2"; trim
          // removes surrounding spaces.
          String methodName = fileContentString.substring(pos, found);
          methodName = methodName.trim();
          pos = found + 1;

          found = fileContentString.indexOf(")", pos);
          if (pos <= found)
          {
            String parameters = fileContentString.substring(pos, found);
            parameters = parameters.trim();

            callMethod(methodName, parameters);

            pos = found + 1;
          }
        }
      }

      // Moves to the next line whatever was parsed, so any text after ")" on the same line is
      // ignored.
      pos = endOfLine + 1;
    }
  }

  private void callMethod(String methodName, String parameters)
  {
    // "@(1.5)" starts a new block at 1500 ms; the cast drops fractions of a millisecond.
    if ("@".equals(methodName))
    {
      double atTimeInSeconds = Double.valueOf(parameters);

      _processorAt = new At((long) (atTimeInSeconds * 1000));
      _atCommands.add(_processorAt);
    }
    else
    {
      // Commands that come before any @ line go into a block at 0 ms.
      if (null == _processorAt)
      {
        _processorAt = new At(0);
        _atCommands.add(_processorAt);
      }

      try
      {
        // Names match case-insensitively, and unknown names are skipped without logging.
        if ("scene".equalsIgnoreCase(methodName))
        {
          SceneCommand sceneCommand = new SceneCommand(parameters);
          _processorAt.Commands.add(sceneCommand);
        }
        else if ("delay".equalsIgnoreCase(methodName))
        {
          DelayCommand delayCommand = new DelayCommand(parameters);
          _processorAt.Commands.add(delayCommand);
        }
        else if ("delaymillis".equalsIgnoreCase(methodName))
        {
          DelayMillisCommand delayMillisCommand = new DelayMillisCommand(parameters);
          _processorAt.Commands.add(delayMillisCommand);
        }
        else if ("set".equalsIgnoreCase(methodName))
        {
          SetChannelCommand channelCommand = new SetChannelCommand(parameters);
          _processorAt.Commands.add(channelCommand);
        }
        else if ("adjust".equalsIgnoreCase(methodName))
        {
          AdjustChannelCommand channelCommand = new AdjustChannelCommand(parameters);
          _processorAt.Commands.add(channelCommand);
        }
        else if ("fade".equalsIgnoreCase(methodName))
        {
          // Fade and abort commands also get the script's file name, the same name execute()
          // passes when it checks for running effects.
          FadeChannelCommand fadeChannelCommand = new FadeChannelCommand(_filename, parameters);
          _processorAt.Commands.add(fadeChannelCommand);
        }
        else if ("abort".equalsIgnoreCase(methodName))
        {
          AbortCommand abortCommand = new AbortCommand(_filename, parameters);
          _processorAt.Commands.add(abortCommand);
        }
        else if ("test".equalsIgnoreCase(methodName))
        {
          TestCommand testCommand = new TestCommand(parameters);
          System.out.println("add " + testCommand);
          _processorAt.Commands.add(testCommand);
        }
      }
      catch (Exception ex)
      {
        // A command that fails to build is logged with its line number and skipped, and parsing
        // continues.
        AppLog.error("error processing " + methodName + " on line " + _line, ex);
      }
    }
  }

  public String getFilename()
  {
    return _filename;
  }

  public File getFile()
  {
    return _file;
  }
}
