/*
 * Drives scripts through the command line handler with a client that records its replies, then
 * reads channels of the first DMX port back to check three things. A repeat count runs a script
 * exactly that many times. A forever run keeps going until it is aborted. An abort, from the
 * command line or from inside a script, halts a running script and its fade. Each test uses its
 * own channels, 371 to 376, so tests sharing the one started program do not disturb each other.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallelor.janoslib.net.IClient;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * repeat counts, forever, and aborting running scripts and their fades, as the command line asks
 */
public class ScriptExecutorTest
{
  /**
   * Replies in the order they were sent. The assertions read indexes 0 and 1, which works because
   * JUnit 4 makes a new instance, and so an empty list, for each test method.
   */
  private final Vector<String> _replies = new Vector<String>();
  private final IClient _client = new IClient()
  {
    public void send(String message)
    {
      _replies.add(message);
    }

    public String getSocketInfo()
    {
      return "test";
    }
  };

  /**
   * Runs once before all the tests of the class, so everything it starts is shared by them.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Test
  public void repeatCountRunsTheScriptThatManyTimes() throws Exception
  {
    DmxProgram.script("count", "adjust(371=+1)\n");
    DmxMain.DMX_PORTS[0].setChannel(371, (byte) 0);

    DmxCommandLine.process(_client, "go count -r 3");

    assertEquals("executing count script 3 times", _replies.get(0));
    assertEquals(3, DmxProgram.awaitChannel(371, 3, 2000));
    // Reaching 3 is not enough; the pause then shows that no fourth pass follows.
    Thread.sleep(200);
    assertEquals(3, DmxProgram.channel(371));
  }

  @Test
  public void foreverRunsUntilAllAreAborted() throws Exception
  {
    DmxProgram.script("forever", "adjust(372=+1)\ndelaymillis(50)\n");
    DmxMain.DMX_PORTS[0].setChannel(372, (byte) 0);

    DmxCommandLine.process(_client, "go forever -f");
    assertEquals(4, DmxProgram.awaitChannel(372, 4, 2000));
    DmxCommandLine.process(_client, "abort");
    // Waits for any step already under way to finish before sampling; an unchanged value after a
    // further wait shows the loop stopped.
    Thread.sleep(200);
    int value = DmxProgram.channel(372);
    Thread.sleep(300);

    assertEquals(value, DmxProgram.channel(372));
    assertFalse(ScriptExecutor.isScriptExecuting("forever"));
    assertEquals("executing forever forever", _replies.get(0));
    assertEquals("aborting all running scripts", _replies.get(1));
  }

  @Test
  public void abortStopsARunningScriptAndItsFades() throws Exception
  {
    // The five-second delay keeps set(374=1) from running before the abort, so 374 must stay 0.
    DmxProgram.script("fader", "fade(373=255:2)\ndelay(5)\nset(374=1)\n");
    DmxMain.DMX_PORTS[0].setChannels(373, new byte[2]);

    DmxCommandLine.process(_client, "go fader");
    // Half a second into the two-second fade to 255, the value lies strictly between 0 and 255. If
    // it stays there, the fade was halted rather than completed.
    Thread.sleep(500);
    DmxCommandLine.process(_client, "abort fader");
    Thread.sleep(100);
    int value = DmxProgram.channel(373);
    Thread.sleep(400);

    assertTrue(0 < value && 255 > value);
    assertEquals(value, DmxProgram.channel(373));
    assertEquals(0, DmxProgram.channel(374));
    assertFalse(ScriptExecutor.isScriptExecuting("fader"));
  }

  @Test
  public void abortAllInAScriptStopsTheOtherScripts() throws Exception
  {
    DmxProgram.script("victim", "adjust(375=+1)\ndelaymillis(50)\n");
    ScriptFile stopper = DmxProgram.script("stopper", "abort(*)\nset(376=1)\n");
    DmxMain.DMX_PORTS[0].setChannels(375, new byte[2]);
    DmxCommandLine.process(_client, "go victim -f");
    assertEquals(2, DmxProgram.awaitChannel(375, 2, 1000));

    // execute returns only when stopper ends. Its abort(*) stops victim, yet its own next step
    // still runs, as 376 being 1 shows.
    stopper.execute();
    int value = DmxProgram.channel(375);
    Thread.sleep(300);

    assertEquals(value, DmxProgram.channel(375));
    assertEquals(1, DmxProgram.channel(376));
    assertFalse(ScriptExecutor.isScriptExecuting("victim"));
  }
}
