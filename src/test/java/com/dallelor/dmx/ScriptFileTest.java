/*
 * Checks how a script file runs and loads. It covers timed @(...) blocks with set, adjust, fade
 * and delays, and a broken line that is logged while the other lines still run. It also covers the
 * test command walking a marker across fixtures and restoring them. Each case writes its script
 * through the test program helper and reads channels of the first DMX port back.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptFileTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Test
  public void scriptRunsEachBlockOnceAndOnTime() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannels(301, new byte[8]);
    ScriptFile scriptFile = DmxProgram.script("blocks",
        "// blocks\n"
        + "@(0)\n"
        + "set(301-303=255)\n"
        + "adjust(301,302=-55,+10)\n"
        + "adjust(308=+1)\n"
        + "fade(304=100:0.2)\n"
        + "delaymillis(100)\n"
        + "set(305=1)\n"
        + "@(0.4)\n"
        + "set(306=2)\n"
        + "delay(0.2)\n"
        + "set(307=3)\n");

    // execute blocks until the script ends; the @(0.4) block plus its 0.2 s delay mean at least
    // 600 ms must pass.
    long start = System.currentTimeMillis();
    scriptFile.execute();
    long elapsed = System.currentTimeMillis() - start;

    assertTrue("took " + elapsed, 600 <= elapsed && 1500 > elapsed);
    // Both start at 255 from the set: 255 - 55 gives 200, while 255 + 10 must read back as 255, so
    // adjust stops at the top instead of wrapping.
    assertEquals(200, DmxProgram.channel(301));
    assertEquals(255, DmxProgram.channel(302));
    assertEquals(255, DmxProgram.channel(303));
    assertEquals(100, DmxProgram.channel(304));
    assertEquals(1, DmxProgram.channel(305));
    assertEquals(2, DmxProgram.channel(306));
    assertEquals(3, DmxProgram.channel(307));
    // the commands before the next @(...) ran once
    assertEquals(1, DmxProgram.channel(308));
  }

  @Test
  public void lineWithAMistakeIsLoggedWithItsLineNumberAndTheRestLoads() throws Exception
  {
    // Clears the recorded output first, so the awaited message is one logged by this load; the
    // second script line, set(312=), is the broken one.
    DmxProgram.clear();
    ScriptFile scriptFile = DmxProgram.script("mistake", "set(311=1)\nset(312=)\nset(313=3)\n");
    assertTrue(DmxProgram.awaitOutput("error processing set on line 2", 0));

    scriptFile.execute();
    assertEquals(1, DmxProgram.channel(311));
    assertEquals(3, DmxProgram.channel(313));
  }

  @Test
  public void testCommandStepsAMarkerAcrossAndPutsTheChannelsBack() throws Exception
  {
    // Channels 400 to 459 hold 100 to 159, so every channel's value is its number minus 300, which
    // the final loop checks again.
    byte[] before = new byte[60];
    for (int i = 0; i < before.length; i++) {
      before[i] = (byte) (100 + i);
    }
    DmxMain.DMX_PORTS[0].setChannels(400, before);
    ScriptFile scriptFile = DmxProgram.script("marker", "test(400)\n");

    ScriptExecutor scriptExecutor = new ScriptExecutor(scriptFile);
    scriptExecutor.start();
    // the green marker reaches the third fixture, channels 407 to 409
    assertEquals(64, DmxProgram.awaitChannel(408, 64, 1000));
    // 405 is the middle channel of the fixture before, already back to its own 105 while the
    // marker sits one fixture on.
    assertEquals(105, DmxProgram.channel(405));
    // and the last, 455 to 457, then puts that one back too, each fixture to its own values
    assertEquals(64, DmxProgram.awaitChannel(456, 64, 3000));
    // 156 is 456 - 300: once the marker leaves the last fixture, its green channel goes back too.
    assertEquals(156, DmxProgram.awaitChannel(456, 156, 1000));
    for (int channel = 400; 460 > channel; channel++) {
      assertEquals(channel - 300, DmxProgram.channel(channel));
    }
  }
}
