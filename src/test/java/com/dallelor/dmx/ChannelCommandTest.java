/*
 * Tests the parsing and effect of the set, adjust and fade commands on port 0. Each test uses its
 * own block of channels (331-343, 345-348, 351-353, 355-364 and 359), so the single program shared
 * by all test classes does not carry values from one test into another. Channels are counted from
 * 1 and read back through DmxProgram.channel.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dallelor.dmx.actions.AdjustChannelCommand;
import com.dallelor.dmx.actions.At;
import com.dallelor.dmx.actions.FadeChannelCommand;
import com.dallelor.dmx.actions.SetChannelCommand;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the channel, range and value rules of set, adjust and fade
 */
public class ChannelCommandTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Test
  public void setTakesRangesListsAndRepeatingValues() throws Exception
  {
    // Thirteen zeroes cover channels 331 to 343, so any channel the commands skip reads 0.
    DmxMain.DMX_PORTS[0].setChannels(331, new byte[13]);

    // "331-333" is read as 331 and -333: a negative number after a channel ends a range
    new SetChannelCommand("331-333=9").execute(At.IMMEDIATE);
    new SetChannelCommand("334 - 335=8").execute(At.IMMEDIATE);
    // The two values repeat across the four listed channels: 337=1, 339=2, 341=1, 343=2. The
    // channels between them keep their 0.
    new SetChannelCommand("337,339,341,343=1,2").execute(At.IMMEDIATE);

    assertChannels(331, 9, 9, 9, 8, 8, 0, 1, 0, 2, 0, 1, 0, 2);
    try {
      // Only the constructor is called, so the value has to be checked while the text is parsed,
      // before any execute.
      new SetChannelCommand("331=");
      fail("a set without a value");
    }
    catch (RuntimeException ex) {
      // expected
    }
    try {
      new SetChannelCommand("331=x");
      fail("a set with a value that is no number");
    }
    catch (RuntimeException ex) {
      // expected
    }
  }

  @Test
  public void adjustAddsAndSubtractsWithinZeroTo255() throws Exception
  {
    // Sets channels 345 to 348 to 250, 5, 100 and 100.
    DmxMain.DMX_PORTS[0].setChannels(345, new byte[]{(byte) 250, 5, 100, 100});

    // Results are clamped to the byte range: 250 + 10 gives 255, not 260, and 5 - 10 gives 0, not
    // -5.
    new AdjustChannelCommand("345,346=+10,-10").execute(At.IMMEDIATE);
    // A single value after a range applies to every channel in it, so 347 and 348 each go from 100
    // to 99.
    new AdjustChannelCommand("347-348=-1").execute(At.IMMEDIATE);

    assertChannels(345, 255, 0, 99, 99);
  }

  @Test
  public void fadeReachesItsValuesOverItsDuration() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannels(351, new byte[3]);

    // A fade from 0 to 255 over 0.4 s. After 0.2 s, channel 352 must lie strictly between the
    // start and the target.
    new FadeChannelCommand("", "351-353=255:0.4").execute(At.IMMEDIATE);
    Thread.sleep(200);
    int halfway = DmxProgram.channel(352);

    assertTrue("halfway " + halfway, 0 < halfway && 255 > halfway);
    // Waits for the last channel of the range, then checks all three channels.
    assertEquals(255, DmxProgram.awaitChannel(353, 255, 1000));
    assertChannels(351, 255, 255, 255);
  }

  @Test
  public void fadeOfAChannelListLeavesTheChannelsBetweenAndThoseAlreadyThere() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannels(355, new byte[]{0, 77, 100});

    // Only 355 and 357 are faded. 356 must keep its 77, and 357 already holds the target of 100.
    new FadeChannelCommand("", "355,357=100:0.1").execute(At.IMMEDIATE);

    assertEquals(100, DmxProgram.awaitChannel(355, 100, 1000));
    // Gives a fade that wrongly covered 356 time to show on it before the check.
    Thread.sleep(50);
    assertChannels(355, 100, 77, 100);

    // a range followed by more channels
    DmxMain.DMX_PORTS[0].setChannels(361, new byte[]{0, 0, 77, 0});
    // The range 361-362 fades together with 364, while 363 keeps 77.
    new FadeChannelCommand("", "361-362,364=50:0.1").execute(At.IMMEDIATE);

    assertEquals(50, DmxProgram.awaitChannel(364, 50, 1000));
    Thread.sleep(50);
    assertChannels(361, 50, 50, 77, 50);
  }

  @Test
  public void fadeWithoutDurationSetsAtOnce() throws Exception
  {
    // A duration of 0 is awaited for only 100 ms, far less than any real fade.
    new FadeChannelCommand("", "359=33:0").execute(At.IMMEDIATE);

    assertEquals(33, DmxProgram.awaitChannel(359, 33, 100));
    new FadeChannelCommand("", "359=0:0").execute(At.IMMEDIATE);

    assertEquals(0, DmxProgram.awaitChannel(359, 0, 100));
  }

  /**
   * Compares each value with the channel firstChannel + i, naming that channel when a check fails.
   */
  private static void assertChannels(int firstChannel, int... values)
  {
    for (int i = 0; i < values.length; i++) {
      assertEquals("channel " + (firstChannel + i), values[i], DmxProgram.channel(firstChannel + i));
    }
  }
}
