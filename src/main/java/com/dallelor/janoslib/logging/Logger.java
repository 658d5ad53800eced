/*
 * Abstract base for line-oriented loggers: each severity method adds a prefix to its message and
 * passes it to println, which writes to the PrintStream a subclass sets through setPrintStream.
 * Loading the class starts FileLogService, and getLogger gets instances from FileLog. Error calls
 * that carry a Throwable also pass it to AppLog.
 */
package com.dallelor.janoslib.logging;

import java.io.PrintStream;

public abstract class Logger
{
  static
  {
    FileLogService.start();
  }

  public static Logger getLogger(String filename)
  {
    return FileLog.getHalfBackupLog(filename);
  }

  protected PrintStream _printStream;

  public long getNextFlushTime()
  {
    return _nextFlushTime;
  }

  /**
   * Volatile, so a read from another thread sees the latest value; it stays Long.MAX_VALUE until a
   * subclass sets it.
   */
  protected volatile long _nextFlushTime = Long.MAX_VALUE;

  protected abstract void flush();

  public abstract Logger setMaxSizeKB(int maxSizeKB);

  protected boolean _finalized = false;

  protected void setPrintStream(PrintStream printStream)
  {
    _printStream = printStream;
  }

  public PrintStream getPrintStream()
  {
    return _printStream;
  }

  public void vital(String vitalString)
  {
    println(String.format("## %s", vitalString));
  }

  public void info(String infoString)
  {
    println(infoString);
  }

  public void debug(String debugString)
  {
    println(String.format("?? %s", debugString));
  }

  public void warn(String warningString)
  {
    println(String.format(" * %s", warningString));
  }

  /**
   * A null exception falls back to error(String). For example, error("load", new IOException())
   * prints "** load: java.io.IOException".
   */
  public void error(String errorString, Throwable ex)
  {
    if (null != ex)
    {
      AppLog.error(errorString, ex);

      // fall back to the exception class name when there is no message
      String exceptionMessage = ex.getMessage();
      if (null == exceptionMessage)
      {
        exceptionMessage = ex.getClass().getName();
      }

      println(String.format("** %s: %s", errorString, exceptionMessage));
    }
    else
    {
      error(errorString);
    }
  }

  public void error(String errorString)
  {
    println(String.format("** %s", errorString));
  }

  public void error(Throwable ex)
  {
    println(String.format("** %s", ex.getMessage()));
    AppLog.error(ex);
  }

  public void fatal(String fatalString)
  {
    println(String.format("*** %s", fatalString));
  }

  public void printf(String format, Object... args)
  {
    println(String.format(format, args));
  }

  /**
   * setPrintStream must have been called before this runs.
   */
  protected void println(String s)
  {
    _printStream.println(s);
  }

  protected void print(String s)
  {
    _printStream.print(s);
  }
}
