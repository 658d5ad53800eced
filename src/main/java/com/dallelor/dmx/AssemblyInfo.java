/*
 * Supplies the application's identity to the shared base class: a static initializer fills in its
 * name, version text, build time and release notes, and a fixed id marks this application's
 * messages.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.system.AssemblyInfoBase;
import com.dallelor.janoslib.system.ReleaseInfo;

/**
 * The fields set below are static ones inherited from the base class and are assigned when this
 * class is initialized; nothing here is instance state.
 */
public class AssemblyInfo extends AssemblyInfoBase
{
  static {
    NAME = "Dmx";
    VERSION = "5.0./*//*/1185";
    BUILD_TIME = "build-time:06/25/24 12:45 EDT";
    // Each entry pairs a version label with a date, and addNote returns the entry so notes can be
    // chained; an entry may carry no notes. Entries run from oldest to newest.
    RELEASE_NOTES = new ReleaseInfo[]{
        new ReleaseInfo("1.0", "20 jul 2017")
          .addNote("Initial write"),
        new ReleaseInfo("1.1", "31 jul 2017")
          .addNote("kick new thread for one wire write."),
        new ReleaseInfo("1.2", "29 nov 2017")
          .addNote("At script file commands"),
        new ReleaseInfo("1.3", "29 mar 2018")
          .addNote("Updates at Cinemacon"),
        new ReleaseInfo("1.4", "01 jun 2018")
          .addNote("Cleaned up updates for release"),
        new ReleaseInfo("1.5", "14 jun 2018")
          .addNote("optimizations"),
        new ReleaseInfo("1.6", "12 jul 2018")
          .addNote("optimize trying to start multiple scripts with the same name at the same time"),
        new ReleaseInfo("2.0", "26 nov 2018")
          .addNote("implement transitions so that channels can be faded for example"),
        new ReleaseInfo("2.1", "01 feb 2019")
          .addNote("update fading logic"),
        new ReleaseInfo("2.2", "05 mar 2019")
          .addNote("script web handler on port 8080"),
        new ReleaseInfo("2.3", "10 sep 2019")
          .addNote("allow the io to execute a script again immediately")
          .addNote("bug in executing trigger actions from IO changes"),
        new ReleaseInfo("3.0", "18 sep 2020")
          .addNote("add adjust action to change channel levels +/- their current value"),
        new ReleaseInfo("3.2", "01 jul 2021")
          .addNote("[!] testing number of fader issue"),
        new ReleaseInfo("3.3", "20 aug 2021")
          .addNote("[!] fix arithmetic device by 0 bug when a fade command has a duration of zero.  thats basically a set.  but we need to handle it"),
        new ReleaseInfo("3.4", "07 sep 2021")
          .addNote("[!] make web server port configurable"),
        new ReleaseInfo("3.5", "12 nov 2021")
          .addNote("[*] updates for janoslib changes")
          .addNote("[!] the termination string was configurable but the string was not properly being unescaped"),
        new ReleaseInfo("3.6", "07 mar 2023")
          .addNote("[+] adding abort() command to script files")
          .addNote("[!] fixed an issue fading to zero.  some channels wouldnt end at zero")
          .addNote("[*] checking to see if channels will be effected before calculating the new values to assign to them"),
        new ReleaseInfo("3.7", "04 sep 2023"),
        new ReleaseInfo("4.0", "08 feb 2024")
          .addNote("[+] now allowing non sequential channels in fade commands"),
        new ReleaseInfo("5.0", "25 jun 2024")
          .addNote("[+] now allowing commands to be executed from an ascii command connection")
    };
  }

  /**
   * Used as the SystemMsg type when ChannelUpdater posts channel updates, so listeners on the
   * message pump can tell those messages apart from others, such as the type-64 registry notices
   * that Config handles.
   */
  public static final int APP_ID = 1401;
}
