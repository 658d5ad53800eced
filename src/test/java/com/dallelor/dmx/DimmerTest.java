/*
 * Checks the F9 dimmer that DmxProgram puts in the registry at DIMMER_ADDRESS, starting at channel
 * 480. A change to its channels must show up on the captured console as a sensor port select line
 * and a data line. The module list must follow a change of externals/$present, and a change of its
 * DmxStartAddress key must move the dimmer without a restart.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallelor.janoslib.externalio.ExternalDeviceOrder;
import com.dallelor.system.JANOS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the F9 dimmer the registry lists, at channel 480 (DmxProgram): its channels are written to it
 * over the sensor port, and a change of its DmxStartAddress key moves it
 */
public class DimmerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Test
  public void changeOfTheDimmersChannelsIsWrittenToItsModule() throws Exception
  {
    // Zeroes the dimmer's channels and waits, so the write caused by this change is printed before
    // the clear. Only the next write is left to match.
    DmxMain.DMX_PORTS[0].setChannels(480, new byte[7]);
    Thread.sleep(100);
    DmxProgram.clear();

    DmxMain.DMX_PORTS[0].setChannels(480, new byte[]{(byte) 255, 0, 0, 10});

    assertTrue(DmxProgram.awaitOutput("sensor port select " + DmxProgram.DIMMER_ADDRESS, 1000));
    // levels low byte first: 255 -> 65535, 0 -> 1, the fourth channel 10 -> 10 x 10 + 1
    assertTrue(DmxProgram.awaitOutput("sensor port data 5A FF FF 01 00 01 00 00 00 00 00 65 00 01 00 01 00", 1000));
  }

  @Test
  public void changeOfThePresentModulesListsThemAll() throws Exception
  {
    // Registers a second F9 module. The $present change then has to make the list be read again,
    // so the list is polled for up to 100 x 10 ms.
    JANOS.setRegistryString("Externals/DeviceOrder/typeF9_2", "5B00000012345AF9");
    JANOS.setRegistryString("externals/$present", "2");
    for (int i = 0; 100 > i && 2 != ExternalDeviceOrder.getAllDevices().length; i++) {
      Thread.sleep(10);
    }

    assertEquals(2, ExternalDeviceOrder.getAllDevices().length);
  }

  @Test
  public void startAddressKeyChangeMovesTheDimmer() throws Exception
  {
    String key = "AppData/Dmx/" + DmxProgram.DIMMER_ADDRESS + "/DmxStartAddress";

    JANOS.setRegistryString(key, "490");
    try {
      // Polls up to 1 s for the new start address to be taken from the registry.
      for (int i = 0; 100 > i && 490 != Config.getDmxDimmers()[0].StartAddress; i++) {
        Thread.sleep(10);
      }
      assertEquals(490, Config.getDmxDimmers()[0].StartAddress);
      DmxMain.DMX_PORTS[0].setChannels(490, new byte[7]);
      Thread.sleep(100);
      DmxProgram.clear();

      // 491 is now the dimmer's second channel. The data shows the command byte 5A, then 01 00 for
      // the zero first channel, then FF FF for 255.
      DmxMain.DMX_PORTS[0].setChannel(491, (byte) 255);

      assertTrue(DmxProgram.awaitOutput("sensor port data 5A 01 00 FF FF", 1000));
    }
    finally {
      // Puts 480 back even when the test fails, because the other tests expect the dimmer at 480.
      JANOS.setRegistryString(key, "480");
    }
  }
}
