/*
 * Checks that starting the program creates the fixtures and scenes folders under /flash/dmx, loads
 * the start-test script, and runs it through the "script start-test" argument, waiting up to 2 s
 * for channel 512.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class DmxMainTest
{
  @Test
  public void startCreatesItsFoldersLoadsTheScriptsAndRunsTheCommand() throws Exception
  {
    // Returns at once if another test class has already started the program, and the checks hold
    // in either case.
    DmxProgram.start();

    assertTrue(new File("/flash/dmx/fixtures").isDirectory());
    assertTrue(new File("/flash/dmx/scenes").isDirectory());
    assertTrue(ScriptFileCollection.containsKey("start-test"));
    // "script start-test", the program's first argument, ran the loaded script
    assertEquals(42, DmxProgram.awaitChannel(512, 42, 2000));
  }
}
