/*
 * Writes a triggers file, loads it and flips the stub's input and output bits. It checks that a
 * rising bit runs the command lines listed for that bit, while a falling bit, or one whose entry
 * is empty, runs nothing. It also checks that an update-triggers message posted on 1401 makes the
 * file be read again. The last test loads the starting file again, since all tests share it.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;

import com.dallelor.system.JANOS;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /flash/dmx/triggers.json: an input or output turning on runs its command lines
 */
public class TriggerTest
{
  private static final File TRIGGERS = new File("/flash/dmx/triggers.json");

  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
    triggers("go set(300=1)", "go set(298=2),go set(299=3)");
    TriggerManager.load();
  }

  /**
   * Input 1 gets input1, input 2 always gets go set(297=4) and output 2 gets output2; the other
   * inputs and outputs, four and twelve entries in all, stay empty.
   */
  private static void triggers(String input1, String output2) throws Exception
  {
    DmxProgram.write(TRIGGERS, "{\"Triggers\": {\"InputTriggers\": [\"" + input1 + "\", \"go set(297=4)\", \"\", \"\"],"
        + " \"OutputTriggers\": [\"\", \"" + output2 + "\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\"]}}");
  }

  @Test
  public void risingInputOrOutputRunsItsCommandLines() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannels(298, new byte[3]);

    // Bit 0 is input 1; clearing it before the next step leaves it ready to rise again later.
    JANOS.setInputStates(1);
    assertEquals(1, DmxProgram.awaitChannel(300, 1, 1000));
    JANOS.setInputStates(0);
    JANOS.setOutputStates(2);
    assertEquals(2, DmxProgram.awaitChannel(298, 2, 1000));
    assertEquals(3, DmxProgram.awaitChannel(299, 3, 1000));
    JANOS.setOutputStates(0);
  }

  @Test
  public void fallingOrUnlistedChangesRunNothing() throws Exception
  {
    JANOS.setInputStates(2);
    assertEquals(4, DmxProgram.awaitChannel(297, 4, 1000));
    // Zeroes 297 to 300 after input 2's run, so any later command would show up.
    DmxMain.DMX_PORTS[0].setChannels(297, new byte[4]);

    // input 2 turns off, output 1 (an empty string) turns on and off
    JANOS.setInputStates(0);
    JANOS.setOutputStates(1);
    Thread.sleep(100);
    JANOS.setOutputStates(0);
    Thread.sleep(100);

    // 297 to 300 cover every channel the file's commands touch, so zeros everywhere mean nothing
    // ran.
    for (int channel = 297; 300 >= channel; channel++) {
      assertEquals(0, DmxProgram.channel(channel));
    }
  }

  @Test
  public void updateTriggersMessageReloadsTheFile() throws Exception
  {
    triggers("go set(300=5)", "");
    DmxProgram.post(1401, "{\"Command\":\"update-triggers\"}".getBytes());
    // Gives the reload time before the input is raised again.
    Thread.sleep(300);

    JANOS.setInputStates(1);
    assertEquals(5, DmxProgram.awaitChannel(300, 5, 1000));
    JANOS.setInputStates(0);
    // output 2's string is empty now: its earlier commands are gone
    DmxMain.DMX_PORTS[0].setChannels(298, new byte[2]);
    JANOS.setOutputStates(2);
    Thread.sleep(100);
    JANOS.setOutputStates(0);
    // Still 0 after output 2 rose, so the reload dropped its earlier commands.
    assertEquals(0, DmxProgram.channel(298));
    // Restores the starting file so the other tests, in whatever order they run, still find their
    // triggers.
    triggers("go set(300=1)", "go set(298=2),go set(299=3)");
    TriggerManager.load();
  }
}
