/*
 * Pushes DMX channel values to dimmer modules on the F9 bus through one shared sensor port. Each
 * updateDimmers call starts a thread that holds the port's lock and writes every dimmer that has a
 * start address and is marked dirty. It then sends a fixed three-byte sequence after a bus reset.
 * The 17-byte buffer is also shared and is only touched under that lock.
 */
package com.dallelor.dmx;

import com.dallelor.sensor.SensorPort;
import com.dallelor.system.ArrayUtils;

import java.io.IOException;

/**
 * writes to the F9 bus to command the dimmers
 */
public class DmxDimmers
{
  private static final SensorPort _sensorPort = new SensorPort();
  private static final byte[] _sensorPortRaw = new byte[17];

  /**
   * todo: needs to write the dimmers based off if any of their channels are dirtied.
   */
  public static void updateDimmers(final byte[] dmxChannels)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (_sensorPort) {
          try {
            for (DmxDimmer dmxDimmer : Config.getDmxDimmers()) {
              if (-1 != dmxDimmer.StartAddress && dmxDimmer.Dirty) {
                writeToDimmer(dmxDimmer, dmxChannels);
              }
            }

            _sensorPortRaw[0] = (byte) 0xe1;
            _sensorPortRaw[1] = (byte) 0xcc;
            _sensorPortRaw[2] = (byte) 0x96;

            _sensorPort.open();
            _sensorPort.reset();
            _sensorPort.data(_sensorPortRaw, 0, 3);
            _sensorPort.close();
          }
          catch (Exception ex) {
            ex.printStackTrace();
            try {
              _sensorPort.close();
            }
            catch (Exception ex1) {
              ex1.printStackTrace();
            }
          }
        }
      }
    }).start();
  }

  private static void writeToDimmer(DmxDimmer dmxDimmer, byte[] dmxChannels)
    throws IOException
  {
    // Cleared before writing, so a write that throws leaves the dimmer marked clean until it is
    // dirtied again.
    dmxDimmer.Dirty = false;

    // The first three channels are scaled from 0..255 to 1..65535: 0 gives 1, 128 gives 32896 and
    // 255 gives 65535.
    ArrayUtils.setShort(_sensorPortRaw, 1, ArrayUtils.swapEndian((short) (((dmxChannels[dmxDimmer.StartAddress - 1] & 0xFF) / 255d * 65534) + 1)));
    ArrayUtils.setShort(_sensorPortRaw, 3, ArrayUtils.swapEndian((short) (((dmxChannels[dmxDimmer.StartAddress] & 0xFF) / 255d * 65534) + 1)));
    ArrayUtils.setShort(_sensorPortRaw, 5, ArrayUtils.swapEndian((short) (((dmxChannels[dmxDimmer.StartAddress + 1] & 0xFF) / 255d * 65534) + 1)));

    // The next three channels are scaled by ten plus one, so 0 gives 1 and 255 gives 2551.
    ArrayUtils.setShort(_sensorPortRaw, 11, ArrayUtils.swapEndian((short) ((dmxChannels[dmxDimmer.StartAddress + 2] & 0xFF) * 10 + 1)));
    ArrayUtils.setShort(_sensorPortRaw, 13, ArrayUtils.swapEndian((short) ((dmxChannels[dmxDimmer.StartAddress + 3] & 0xFF) * 10 + 1)));
    ArrayUtils.setShort(_sensorPortRaw, 15, ArrayUtils.swapEndian((short) ((dmxChannels[dmxDimmer.StartAddress + 4] & 0xFF) * 10 + 1)));

    // start sending data to the dimmer module
    _sensorPortRaw[0] = 0x5a;
    _sensorPort.open();
    _sensorPort.select(dmxDimmer.TypeF9.Address);
    _sensorPort.data(_sensorPortRaw, 0, _sensorPortRaw.length);
    _sensorPort.close();
  }
}
