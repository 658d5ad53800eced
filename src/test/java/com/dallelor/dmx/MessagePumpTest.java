/*
 * Posts messages to the program's pump as the host would, through DmxProgram.post, and reads what
 * the program posts back as "type:text" through awaitMessage. Type 1400 carries a panel
 * "channel,value" pair, 1401 carries web page JSON commands and their replies, 64000 carries the
 * ping, and 112 carries a custom command. The console and message captures are cleared before each
 * test, so the awaits see only that test's output.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the messages of the panel, the web page, the JNIOR protocol server and the ping, posted to the
 * program's message pump as the host does, and what the program posts back
 */
public class MessagePumpTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Before
  public void clear()
  {
    DmxProgram.clear();
  }

  @Test
  public void panelSetsTheChannelAndTheChangeIsPosted() throws Exception
  {
    // The clear after this set drops the update the set itself may post, so the await below can
    // only match the panel's change.
    DmxMain.DMX_PORTS[0].setChannel(290, (byte) 0);
    DmxProgram.clear();

    // "290,200" sets channel 290 to 200.
    DmxProgram.post(1400, "290,200".getBytes());

    assertEquals(200, DmxProgram.awaitChannel(290, 200, 1000));
    assertNotNull(DmxProgram.awaitMessage("1401:", "\"Message\":\"channel-update\""));
  }

  @Test
  public void panelLeavesChannelsOutside1To512Alone() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannel(291, (byte) 0);

    // Channels 0 and 513 fall outside 1 to 512. The valid 291 is posted last, so once it lands the
    // two messages before it have been handled.
    DmxProgram.post(1400, "0,9".getBytes());
    DmxProgram.post(1400, "513,9".getBytes());
    DmxProgram.post(1400, "291,9".getBytes());

    assertEquals(9, DmxProgram.awaitChannel(291, 9, 1000));
    // "Exception" printed since the clear would mean one of the out-of-range messages failed.
    assertFalse(DmxProgram.awaitOutput("Exception", 0));
  }

  @Test
  public void webPageGetsChannelValuesAndAppInfo() throws Exception
  {
    // Channel 292 is set to AB and channel 293 to CD.
    DmxMain.DMX_PORTS[0].setChannels(292, new byte[]{(byte) 0xAB, (byte) 0xCD});

    DmxProgram.post(1401, "{\"Command\":\"get-channel-values\"}".getBytes());
    String channelValues = DmxProgram.awaitMessage("1401:", "\"Max\":512");
    DmxProgram.post(1401, "{\"Command\":\"get-app-info\"}".getBytes());
    String appInfo = DmxProgram.awaitMessage("1401:", "app-info");

    assertTrue(channelValues, channelValues.contains("\"Min\":1"));
    // each channel as two hex digits, channel 292 at 2 x 291
    int channels = channelValues.indexOf("\"Channels\":\"") + 12;
    // Each channel takes two hex digits, so channel 292 starts at 2 x 291 = 582. The four
    // characters from there cover 292 and 293.
    assertEquals("ABCD", channelValues.substring(channels + 582, channels + 586));
    assertTrue(appInfo, appInfo.contains("\"Name\":\"Dmx\"") && appInfo.contains("\"Version\":\"5.0.1185\""));
  }

  @Test
  public void webPageExecutesAndReloadsScripts() throws Exception
  {
    DmxProgram.script("paged", "adjust(294=+1)\n");
    DmxMain.DMX_PORTS[0].setChannel(294, (byte) 0);

    // The name is accepted with the ".script" suffix, and without it below.
    DmxProgram.post(1401, "{\"Command\":\"exec-script\",\"ScriptName\":\"paged.script\"}".getBytes());
    assertEquals(1, DmxProgram.awaitChannel(294, 1, 1000));
    // RepeatCount 2 adds 1 twice, so 1 becomes 3.
    DmxProgram.post(1401, "{\"Command\":\"exec-script\",\"ScriptName\":\"paged\",\"RepeatCount\":2}".getBytes());
    assertEquals(3, DmxProgram.awaitChannel(294, 3, 1000));

    // The file is rewritten but not loaded. Only the update-script command makes the program read
    // it again, and the sleep lets that finish before the script is run.
    DmxProgram.write(new File("/flash/dmx/scripts/paged.script"), "set(294=50)\n");
    DmxProgram.post(1401, "{\"Command\":\"update-script\",\"ScriptName\":\"paged.script\"}".getBytes());
    Thread.sleep(200);
    DmxProgram.post(1401, "{\"Command\":\"exec-script\",\"ScriptName\":\"paged\"}".getBytes());
    assertEquals(50, DmxProgram.awaitChannel(294, 50, 1000));
  }

  @Test
  public void pingIsAnswered() throws Exception
  {
    // The ping is answered with "ping-resp" under the same type, 64000.
    DmxProgram.post(64000, "ping".getBytes());

    assertEquals("64000:ping-resp", DmxProgram.awaitMessage("64000:", "ping-resp"));
  }

  @Test
  public void dmxCustomCommandRunsItsCommandLine() throws Exception
  {
    DmxProgram.script("custom", "set(295=77)\n");
    DmxMain.DMX_PORTS[0].setChannel(295, (byte) 0);

    // A custom command named "dmx" runs its text as a command line.
    DmxProgram.post(112, customCommand("dmx", "script custom"));

    assertEquals(77, DmxProgram.awaitChannel(295, 77, 1000));
  }

  @Test
  public void customCommandForAnotherNameIsNotRun() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannel(296, (byte) 0);

    // A name other than "dmx" must not run. The "dmx" command posted after it acts as a marker:
    // once 297 changes and 50 ms pass, 296 must still be 0.
    DmxProgram.post(112, customCommand("dmy", "go set(296=1)"));
    DmxProgram.post(112, customCommand("dmx", "go set(297=1)"));

    assertEquals(1, DmxProgram.awaitChannel(297, 1, 1000));
    Thread.sleep(50);
    assertEquals(0, DmxProgram.channel(296));
  }

  /**
   * as the JNIOR protocol server posts it: source address and port, then the name and the
   * command, each as a length byte and its bytes
   */
  private static byte[] customCommand(String name, String command)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bytes.write(new byte[]{127, 0, 0, 1, 0x23, (byte) 0xF0}, 0, 6);
    // Each length is written as a single byte, so this helper builds only names and commands of at
    // most 255 single-byte characters.
    bytes.write(name.length());
    bytes.write(name.getBytes(), 0, name.length());
    bytes.write(command.length());
    bytes.write(command.getBytes(), 0, command.length());
    return bytes.toByteArray();
  }
}
