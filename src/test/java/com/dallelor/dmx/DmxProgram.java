package com.dallelor.dmx;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Starts the program once for the whole test run, the way DmxMain starts it, with the script
 * "start-test" in /flash/dmx/scripts and "script start-test" as its command.
 */
public class DmxProgram
{
  static final File START_SCRIPT = new File("/flash/dmx/scripts/start-test.script");

  private static boolean Started = false;

  static synchronized void start() throws Exception
  {
    if (Started) {
      return;
    }
    Started = true;
    write(START_SCRIPT, "set(512=42)\n");
    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        DmxMain.main(new String[]{"script start-test"});
      }
    });
    thread.setDaemon(true);
    thread.start();
    // the web server is the last server to start
    long deadline = System.currentTimeMillis() + 15000;
    while (true) {
      try {
        ((HttpURLConnection) new URL("http://localhost:" + Config.getWebServerPort() + "/").openConnection()).getResponseCode();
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

  static void write(File file, String text) throws IOException
  {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes());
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
    return DmxMain.DMX_PORTS[0].getChannels()[channel - 1] & 0xff;
  }

  /**
   * waits up to the timeout for the channel to hold the value, and returns what it holds
   */
  static int awaitChannel(int channel, int value, long timeoutMillis) throws InterruptedException
  {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    while (value != channel(channel) && System.currentTimeMillis() < deadline) {
      Thread.sleep(5);
    }
    return channel(channel);
  }
}
