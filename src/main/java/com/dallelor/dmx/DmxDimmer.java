package com.dallelor.dmx;

import com.dallelor.janoslib.externalio.TypeF9;
import com.dallelor.janoslib.utils.RegistryUtils;

/**
 * One F9 dimmer and its DMX start channel, read from the registry. A value of -1 means unassigned.
 */
class DmxDimmer
{
  public final TypeF9 TypeF9;
  public int StartAddress;
  /**
   * Starts true so the first update writes every assigned dimmer.
   */
  public boolean Dirty = true;

  public DmxDimmer(TypeF9 typeF9)
  {
    TypeF9 = typeF9;
    StartAddress = RegistryUtils.getRegistryKey(Config.RegistryRoot + TypeF9.AddressString + "/DmxStartAddress", -1);
    System.out.println("StartAddress: " + StartAddress);
  }

  /**
   * 7 channels exist for each dimmer so get the last channel for the dimmer
   *
   * @return the starting channel + 6
   */
  public int getEndAddress()
  {
    return StartAddress + 6;
  }
}
