package com.dallelor.dmx;

import com.dallelor.system.JANOS;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program once for the whole test run, the way DmxMain starts it: with the script
 * "start-test" in /flash/dmx/scripts, "script start-test" as its command and an F9 dimmer in the
 * registry. Plays the host around it: a message pump of its own, and the console kept for reading.
 */
public class DmxProgram
{
  static final String DIMMER_ADDRESS = "9A00000012345AF9";

  private static final MessagePump PUMP = new MessagePump();
  private static final LinkedBlockingQueue<String> MESSAGES = new LinkedBlockingQueue<String>();
  private static final StringBuffer OUTPUT = new StringBuffer();
  /**
   * This is guarded by the class lock of start. It is set before the work, so a start that threw
   * is not tried again.
   */
  private static boolean Started = false;

  static synchronized void start() throws Exception
  {
    if (Started) {
      return;
    }
    Started = true;
    // The console is kept before DmxMain runs, so nothing it prints is missed.
    System.setOut(keep(System.out));
    System.setErr(keep(System.err));
    write(new File("/flash/dmx/scripts/start-test.script"), "set(512=42)\n");
    // The dimmer and its start address 480 are in the registry before the program reads it.
    JANOS.setRegistryString("Externals/DeviceOrder/typeF9_1", DIMMER_ADDRESS);
    JANOS.setRegistryString("AppData/Dmx/" + DIMMER_ADDRESS + "/DmxStartAddress", "480");
    PUMP.open();
    daemon(new Runnable()
    {
      public void run()
      {
        try {
          // Each message taken is kept in MESSAGES for awaitMessage, then posted again.
          for (;;) {
            SystemMsg msg = PUMP.getMessage();
            MESSAGES.add(msg.type + ":" + new String(msg.msg));
            PUMP.postMessage(msg);
          }
        }
        catch (InterruptedException ex) {
          // the run ends
        }
      }
    });
    daemon(new Runnable()
    {
      public void run()
      {
        // Both threads are daemons, so the run can end while main and the pump loop still go on.
        DmxMain.main(new String[]{"script start-test"});
      }
    });
    // the web server, on its default port, is the last server to start; Config is left alone
    // until DmxMain has set the application's name
    long deadline = System.currentTimeMillis() + 15000;
    // Port 8080 is polled every 50 ms for up to 15 s. Any response code counts; only an
    // IOException means not yet.
    while (true) {
      try {
        ((HttpURLConnection) new URL("http://localhost:8080/").openConnection()).getResponseCode();
        break;
      }
      catch (IOException ex) {
        if (System.currentTimeMillis() > deadline) {
          throw ex;
        }
        Thread.sleep(50);
      }
    }
    Thread.sleep(200);
  }

  private static void daemon(Runnable runnable)
  {
    Thread thread = new Thread(runnable);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * the console as before, with what is printed kept for awaitOutput
   */
  private static PrintStream keep(final PrintStream console)
  {
    return new PrintStream(new OutputStream()
    {
      public void write(int b)
      {
        console.write(b);
        // Each byte is kept as one char, so ASCII output reads as printed and other bytes do not.
        OUTPUT.append((char) b);
      }
    }, true);
  }

  static void write(File file, String text) throws IOException
  {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
    // The file is removed when the JVM exits.
    file.deleteOnExit();
  }

  /**
   * writes /flash/dmx/scripts/NAME.script and loads it as the program does when a script changes
   */
  static ScriptFile script(String name, String text) throws IOException
  {
    File file = new File("/flash/dmx/scripts/" + name + ".script");
    write(file, text);
    ScriptFileCollection.loadScript(file.getPath());
    return ScriptFileCollection.get(name);
  }

  static int channel(int channel)
  {
    // Channels count from 1. & 0xff gives 0 to 255, for example byte -1 becomes 255.
    return DmxMain.DMX_PORTS[0].getChannels()[channel - 1] & 0xff;
  }

  /**
   * waits up to the timeout for the channel to hold the value, and returns what it holds
   */
  static int awaitChannel(int channel, int value, long timeoutMillis) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    // This polls every 5 ms. On timeout the value returned differs from the one asked for, so
    // callers assert it.
    while (value != channel(channel) && System.currentTimeMillis() < deadline) {
      Thread.sleep(5);
    }
    return channel(channel);
  }

  /**
   * forgets what was printed and what the program posted so far
   */
  static void clear()
  {
    OUTPUT.setLength(0);
    MESSAGES.clear();
  }

  /**
   * whether the program prints the text within the timeout, since the last clear
   */
  static boolean awaitOutput(String text, long timeoutMillis) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    // OUTPUT is a StringBuffer, so the printing threads and this search share it under its lock. A
    // timeout of 0 checks once.
    while (-1 == OUTPUT.indexOf(text) && System.currentTimeMillis() < deadline) {
      Thread.sleep(5);
    }
    return -1 != OUTPUT.indexOf(text);
  }

  static void post(int type, byte[] bytes)
  {
    SystemMsg msg = new SystemMsg();
    msg.type = type;
    msg.msg = bytes;
    PUMP.postMessage(msg);
  }

  /**
   * the next message the program posts, as "type:text", that starts with the prefix and holds the
   * text; null when none comes within three seconds
   */
  static String awaitMessage(String prefix, String text) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + 3000;
    // The time left is worked out again after each poll, so messages that do not match neither
    // extend the three seconds nor stay queued.
    for (long left = 3000; 0 < left; left = deadline - System.currentTimeMillis()) {
      String message = MESSAGES.poll(left, TimeUnit.MILLISECONDS);
      if (null != message && message.startsWith(prefix) && message.contains(text)) {
        return message;
      }
    }
    return null;
  }
}
