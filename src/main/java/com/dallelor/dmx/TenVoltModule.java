/*
 * Pairs a TypeFD device with the DMX start address stored for it in the registry, or -1 when none
 * is set.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.externalio.TypeFD;
import com.dallelor.janoslib.utils.RegistryUtils;

class TenVoltModule
{

  public final TypeFD TypeFD;
  public boolean Dirty = true;
  public int StartAddress;
  
  public TenVoltModule(TypeFD typeFD)
  {
    this.TypeFD = typeFD;
    StartAddress = RegistryUtils.getRegistryKey(Config.RegistryRoot + TypeFD.AddressString + "/DmxStartAddress", -1);
    System.out.println("StartAddress: " + StartAddress);
  }

  public int getEndAddress()
  {
    // Start plus four, e.g. start 10 gives 14.
    return StartAddress + 4;
  }
}
