/*
 * Writes a fixture type, one fixture and several scene files under /flash/dmx and loads them once
 * for the class. The scenes are then run directly through SceneManager, through the scene command
 * line, from scripts, and through the web handlers /script, /scene and /chase. Changes over time
 * are caught by record, which samples one channel and keeps each new value in turn.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallelor.dmx.fixtures.FixtureManager;
import com.dallelor.dmx.fixtures.FixtureTypeManager;
import com.dallelor.dmx.scenes.SceneManager;
import com.dallelor.janoslib.net.NullClient;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * scenes with fixtures, run by the scene command, a script and the web handlers
 */
public class SceneTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
    // A three-channel type with id 3, and fixture 7 of that type starting at channel 150. The
    // loaders below run only after the files are written.
    DmxProgram.write(new File("/flash/dmx/fixtures/fixture-types.json"),
        "{\"FixtureTypes\": [{\"Id\": 3, \"Name\": \"RGB\", \"ChannelCount\": 3, \"ChannelNames\": [\"r\", \"g\", \"b\"]}]}");
    DmxProgram.write(new File("/flash/dmx/fixtures/fixtures.json"),
        "{\"Fixtures\": [{\"Id\": 7, \"StartChannel\": 150, \"FixtureTypeId\": 3}]}");
    FixtureTypeManager.loadFixtureTypes();
    FixtureManager.loadFixtures();
    // One step sets 141 to 255, 143 to 145 to 10, 20 and 30, and 146 to 148 to 128. It also sets
    // fixture 7's channel index 2, which lands on 150 + 2 - 1 = 151.
    scene("look", "{\"channels\": [{\"channel\": 141, \"Value\": 255}, {\"channel\": 143, \"Values\": [10, 20, 30]},"
        + " {\"StartChannel\": 146, \"EndChannel\": 148, \"Value\": 128}],"
        + " \"fixtures\": [{\"id\": 7, \"channels\": [{\"index\": 2, \"Value\": 200}]}]}");
    // Two steps that set channel 140 to 1 and then to 2. The command below names this scene
    // "two-steps", with a hyphen for the space.
    scene("two steps", "{\"channels\": [{\"channel\": 140, \"Value\": 1}]}, {\"channels\": [{\"channel\": 140, \"Value\": 2}]}");
    scene("a", "{\"channels\": [{\"channel\": 160, \"Value\": 1}]}");
    scene("b", "{\"channels\": [{\"channel\": 160, \"Value\": 2}]}");
    scene("web", "{\"channels\": [{\"channel\": 161, \"Value\": 5}]}");
    SceneManager.loadScenes();
  }

  private static void scene(String name, String steps) throws Exception
  {
    // Each scene gets a 100 ms stepInterval, so two steps repeated twice fit easily within
    // record's 700 ms.
    DmxProgram.write(new File("/flash/dmx/scenes/" + name + ".json"),
        "{\"scene\": {\"name\": \"" + name + "\", \"stepInterval\": 100, \"steps\": [" + steps + "]}}");
  }

  @Test
  public void stepSetsItsChannelsRangesValueListsAndFixtureChannelsOnly() throws Exception
  {
    byte[] before = new byte[12];
    // 99 fills channels 141 to 152, so any channel the step does not name still reads 99.
    Arrays.fill(before, (byte) 99);
    DmxMain.DMX_PORTS[0].setChannels(141, before);

    SceneManager.executeScene("look");

    // Gaps at 142, 149, 150 and 152 keep their 99. Only 151, the fixture's index 2, becomes 200.
    int[] expected = {255, 99, 10, 20, 30, 128, 128, 128, 99, 99, 200, 99};
    for (int i = 0; i < expected.length; i++) {
      assertEquals("channel " + (141 + i), expected[i], DmxProgram.channel(141 + i));
    }
  }

  @Test
  public void sceneCommandShowsEachStepInTurnForItsRepeatCount() throws Exception
  {
    DmxMain.DMX_PORTS[0].setChannel(140, (byte) 0);

    DmxCommandLine.process(NullClient.getInstance(), "scene two-steps -r 2");

    assertEquals(Arrays.asList(1, 2, 1, 2), record(140, 700));
  }

  @Test
  public void chaseShowsItsScenesInTurnForItsRepeatCount() throws Exception
  {
    // Scenes a and b set channel 160 to 1 and then 2, shown for 100 ms each, twice.
    DmxMain.DMX_PORTS[0].setChannel(160, (byte) 0);

    get("/chase?sceneNames=a,b&duration=100&repeatCount=2");

    assertEquals(Arrays.asList(1, 2, 1, 2), record(160, 700));
  }

  @Test
  public void abortOfAllScriptsInAScriptStopsAChase() throws Exception
  {
    // "chased" only waits 50 ms. The stopper runs abort(*), which has to stop the chase started
    // just below as well.
    DmxProgram.script("chased", "delaymillis(50)\n");
    ScriptFile stopper = DmxProgram.script("chase-stopper", "abort(*)\n");
    get("/chase?sceneNames=a,b&duration=100&repeatCount=100");
    DmxCommandLine.process(NullClient.getInstance(), "go chased -f");
    Thread.sleep(300);

    // The stopper is run directly. After 100 ms, 160 is reset to 0, and a chase still running at
    // 100 ms steps would change it within the 400 ms record.
    stopper.execute();
    Thread.sleep(100);
    DmxMain.DMX_PORTS[0].setChannel(160, (byte) 0);

    assertEquals(new ArrayList<Integer>(), record(160, 400));
  }

  @Test
  public void webHandlersRunAScriptAndAScene() throws Exception
  {
    // The script runs scene "web", which sets 161 to 5, then sets 162 to 6.
    DmxProgram.script("web", "scene(web)\nset(162=6)\n");
    DmxMain.DMX_PORTS[0].setChannels(161, new byte[3]);

    get("/script?name=web");
    assertEquals(5, DmxProgram.awaitChannel(161, 5, 1000));
    assertEquals(6, DmxProgram.awaitChannel(162, 6, 1000));

    DmxMain.DMX_PORTS[0].setChannel(160, (byte) 0);
    get("/scene?name=b");
    // Read without waiting, so /scene must have applied the scene before the response was read.
    assertEquals(2, DmxProgram.channel(160));
  }

  @Test
  public void missingParametersAreAnsweredWithTheirErrorAndQueryTextIsEscaped() throws Exception
  {
    assertTrue(get("/script").contains("error: Script Name expected"));
    // %3Cb%3E decodes to <b>, which must come back escaped in the page.
    assertTrue(get("/scene?x=%3Cb%3E").contains("x = &lt;b&gt;"));
    assertTrue(get("/scene").contains("error: Scene Name expected"));
    assertTrue(get("/chase?duration=100").contains("error: Scene Names expected"));
    assertTrue(get("/chase?sceneNames=a").contains("error: Duration expected"));
  }

  /**
   * each value the channel, set to 0 before, takes in turn for the given time
   */
  private static List<Integer> record(int channel, long millis) throws InterruptedException
  {
    List<Integer> values = new ArrayList<Integer>();
    // Starting from 0 means the channel has to be 0 beforehand, or its first value is not
    // recorded.
    int last = 0;
    // Sampled every 2 ms, so a value held for less time than that may be missed.
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(2)) {
      int value = DmxProgram.channel(channel);
      if (value != last) {
        values.add(value);
        last = value;
      }
    }
    return values;
  }

  private static String get(String path) throws Exception
  {
    // Reads the whole body of the response from the web server's configured port.
    try (InputStream in = new URL("http://localhost:" + Config.getWebServerPort() + path).openStream()) {
      return new String(in.readAllBytes());
    }
  }
}
