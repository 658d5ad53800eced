/*
 * Holds the application's settings: init loads the attached F9 and FD device lists, wraps each
 * present device, reads the registry-backed settings, then registers a message-pump listener. That
 * listener reacts to registry-change messages under RegistryRoot by updating either the fade limit
 * or the DMX start address of the dimmer whose address matches the key. The getters for ports,
 * termination bytes and fade duration read the registry on each call, while the device arrays stay
 * null until init runs.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.externalio.TypeF9;
import com.dallelor.janoslib.externalio.TypeFD;
import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.messagepump.MessagePumpListener;
import com.dallelor.janoslib.utils.RegistryUtils;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.system.JANOS;
import com.dallelor.system.SystemMsg;

public class Config
{
  public static String RegistryRoot = String.format("AppData/%s/", AssemblyInfo.getName());

  private static double MAX_FADE_DURATION = 1.0;

  private static TypeF9[] F9_DEVICES;
  private static DmxDimmer[] DMX_DIMMERS;
  private static TypeFD[] FD_DEVICES;
  private static TenVoltModule[] TEN_VOLT_MODULES;

  public static void init()
  {
    // Runs before the listener is added, so DMX_DIMMERS exists before any change message indexes
    // it.
    loadDefaultKeys();

    MessagePumpEngine.addListener(new MessagePumpListener()
    {
      @Override
      public void messageReceived(SystemMsg systemMsg)
      {
        // registry change notification
        if (64 == systemMsg.type) {
          String registryKey = new String(systemMsg.msg);
          if (registryKey.startsWith(RegistryRoot)) {
            int applicationRegistryRootLength = RegistryRoot.length();
            String applicationRegistryKey = registryKey.substring(applicationRegistryRootLength);
            if ("MaxFadeDuration".equalsIgnoreCase(applicationRegistryKey)) {
              MAX_FADE_DURATION = JANOS.getRegistryDouble(registryKey, MAX_FADE_DURATION);
              System.out.println("MAX_FADE_DURATION: " + MAX_FADE_DURATION);
            }
            else if (applicationRegistryKey.toLowerCase().endsWith("dmxstartaddress")) {
              // The text before the first slash names the dimmer, so a key of the form
              // <address>/DmxStartAddress selects that address.
              String dmxDimmerAddress = applicationRegistryKey.substring(0, applicationRegistryKey.indexOf("/"));
              for (int i = 0; i < DMX_DIMMERS.length; i++) {
                if (null != DMX_DIMMERS[i] && DMX_DIMMERS[i].TypeF9.AddressString.equalsIgnoreCase(dmxDimmerAddress)) {
                  DMX_DIMMERS[i].StartAddress = JANOS.getRegistryInt(registryKey, DMX_DIMMERS[i].StartAddress);
                  // Marks the dimmer so the next DmxDimmers.updateDimmers call rewrites it using
                  // the new start address.
                  DMX_DIMMERS[i].Dirty = true;
                }
              }
            }
            else {
              String registryValue = JANOS.getRegistryString(registryKey, "");
              System.out.println("unhandled registry key: " + registryKey + " = " + registryValue);
            }
          }
        }
      }
    });
  }

  @SuppressWarnings("NestedAssignment")
  private static void loadDefaultKeys()
  {
    System.out.println("Get F9 devices");
    F9_DEVICES = TypeF9.getDeviceArray();
    // Same length as the device array, leaving a null slot wherever no device is present.
    DMX_DIMMERS = new DmxDimmer[F9_DEVICES.length];
    for (int i = 0; i < F9_DEVICES.length; i++) {
      TypeF9 f9 = F9_DEVICES[i];
      if (null != f9) {
        DMX_DIMMERS[i] = new DmxDimmer(f9);
      }
    }
    System.out.println("Get FD devices");
    FD_DEVICES = TypeFD.getDeviceArray();
    TEN_VOLT_MODULES = new TenVoltModule[FD_DEVICES.length];
    for (int i = 0; i < FD_DEVICES.length; i++) {
      TypeFD fd = FD_DEVICES[i];
      if (null != fd) {
        TEN_VOLT_MODULES[i] = new TenVoltModule(fd);
      }
    }

    getMaxFadeDuration();
    getTcpServerPort();
    getTerminationBytes();
    getWebServerPort();
  }

  public static TypeF9[] getF9Devices()
  {
    return F9_DEVICES;
  }

  public static DmxDimmer[] getDmxDimmers()
  {
    return DMX_DIMMERS;
  }

  public static TenVoltModule[] getTenVoltModules()
  {
    return TEN_VOLT_MODULES;
  }

  public static double getMaxFadeDuration()
  {
    // -1 is the default passed when no value is set.
    return RegistryUtils.getRegistryKey("AppData/Dmx/MaxFadeDuration", -1);
  }

  public static byte[] getTerminationBytes()
  {
    // The default is the escaped text for CR LF, which getEscapedBytes turns into bytes.
    String terminationBytesString = RegistryUtils.getRegistryKey("AppData/Dmx/TerminationBytes", "\\r\\n");
    return StringUtils.getEscapedBytes(terminationBytesString);
  }

  public static int getTcpServerPort()
  {
    return RegistryUtils.getRegistryKey("AppData/Dmx/TcpServerPort", 10000);
  }
  
  public static int getWebServerPort()
  {
    return RegistryUtils.getRegistryKey("AppData/Dmx/WebServerPort", 8080);
  }
}
