/*
 * Runs command-line actions when digital inputs or outputs switch on. The single instance is
 * created when the class loads; it subscribes to both I/O log monitors and starts them. load()
 * fills the static per-channel action tables from a JSON file. On an event with State true, that
 * channel's comma-separated actions are passed one by one to DmxCommandLine.process.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.iolog.DigitalInputsIoLogMonitor;
import com.dallelor.janoslib.iolog.DigitalOutputsIoLogMonitor;
import com.dallelor.janoslib.iolog.IoChannelEvent;
import com.dallelor.janoslib.iolog.IoChannelLogListener;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.janoslib.net.NullClient;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.File;
import java.util.Json;

class TriggerManager
{

  /**
   * Built when the class loads, so the first use of the class starts both monitors listening.
   */
  private static final TriggerManager INSTANCE = new TriggerManager();
  /**
   * Four input and twelve output channels; entry n-1 holds the actions for channel n, or null when
   * it has none.
   */
  private static String[][] InputTriggerActions = new String[4][];
  private static String[][] OutputTriggerActions = new String[12][];

  private TriggerManager()
  {

    // Digital Inputs
    DigitalInputsIoLogMonitor inputLogMonitor = new DigitalInputsIoLogMonitor();
    inputLogMonitor.addIoChannelLogEventListener(new IoChannelLogListener()
    {
      public void onIoChannelEvent(IoChannelEvent ioEvent)
      {
        // Only switching on fires actions; a change to off is ignored.
        if (ioEvent.State)
        {
          Logger.getLogger("test").info("dmx input trigger");

          // Channels are numbered from 1, so channel 1 uses index 0.
          String[] triggerActions = InputTriggerActions[ioEvent.Channel - 1];
          if (null != triggerActions)
          {
            executeTriggerActions(triggerActions);
          }
        }
      }
    });

    inputLogMonitor.start();


    // Digital Outputs
    DigitalOutputsIoLogMonitor outputLogMonitor = new DigitalOutputsIoLogMonitor();
    outputLogMonitor.addIoChannelLogEventListener(new IoChannelLogListener()
    {
      public void onIoChannelEvent(IoChannelEvent ioEvent)
      {
        if (ioEvent.State)
        {
          String[] triggerActions = OutputTriggerActions[ioEvent.Channel - 1];

          if (null != triggerActions)
          {
            executeTriggerActions(triggerActions);
          }
        }
      }
    });

    outputLogMonitor.start();

  }

  static void load()
  {
    AppLog.info("Loading Triggers");
    // If the file is missing, the tables stay as they were, all null at startup.
    File triggersFile = new File("/flash/dmx/triggers.json");

    if (triggersFile.exists())
    {
      try
      {
        String triggerFileContent = FileUtils.readAllText(triggersFile.getPath());

        Json triggersJson = new Json(triggerFileContent);

        triggersJson = (Json) triggersJson.get("Triggers");
        // New tables, so channels no longer listed lose their old actions.
        InputTriggerActions = new String[4][];
        OutputTriggerActions = new String[12][];

        // Entry i of the JSON array belongs to channel i+1. More than four inputs or twelve
        // outputs throws, which is logged and leaves the rest unloaded.
        String[] inputTriggerStrings = (String[]) triggersJson.get("InputTriggers");
        System.out.println("inputTriggerStrings: " + inputTriggerStrings);
        for (int i = 0; i < inputTriggerStrings.length; i++)
        {
          String inputTriggerString = inputTriggerStrings[i];
          if (!"".equals(inputTriggerString))
          {

            // E.g. "run a,run b" becomes two actions, run in that order; an empty string leaves
            // the channel with no actions.
            InputTriggerActions[i] = StringUtils.split(inputTriggerString, ",");

            System.out.println("inputTriggerString: " + inputTriggerString);
          }
        }

        String[] outputTriggerStrings = (String[]) triggersJson.get("OutputTriggers");
        System.out.println("outputTriggerStrings: " + outputTriggerStrings);
        for (int i = 0; i < outputTriggerStrings.length; i++)
        {
          String outputTriggerString = outputTriggerStrings[i];
          if (!"".equals(outputTriggerString))
          {

            OutputTriggerActions[i] = StringUtils.split(outputTriggerString, ",");

            System.out.println("outputTriggerString: " + outputTriggerString);
          }
        }


      }
      catch (Exception ex)
      {
        AppLog.error("error loading triggers", ex);
      }
      
      AppLog.info("Tiggers config loaded");
    }

  }

  public void executeTriggerActions(String[] triggerActions)
  {
    System.out.println("execute trigger actions");
    if (null != triggerActions)
    {
      for (String actionString : triggerActions)
      {
        System.out.println("execute trigger action " + actionString);
        // Processed like a command-line entry, with NullClient as the client because no connection
        // is involved.
        DmxCommandLine.process(NullClient.getInstance(), actionString);
      }
    }
  }
}
