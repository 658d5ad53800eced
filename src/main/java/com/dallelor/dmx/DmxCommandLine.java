package com.dallelor.dmx;

import com.dallelor.dmx.actions.At;
import com.dallelor.dmx.actions.Command;
import com.dallelor.dmx.actions.FadeChannelCommand;
import com.dallelor.dmx.actions.SetChannelCommand;
import com.dallelor.dmx.effects.SceneEffect;
import com.dallelor.dmx.scenes.SceneFile;
import com.dallelor.dmx.scenes.SceneManager;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.janoslib.net.IClient;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * simple callback to process script commands and script command messages
 */
public class DmxCommandLine
{
  private static final Logger LOG = Logger.getLogger(AssemblyInfo.getName() + "_commandline.log").setMaxSizeKB(32);

  /**
   * parses a command line and runs the script, scene, abort or channel command it names
   */
  static void process(IClient client, String commandString)
  {
    LOG.info(commandString);

    try {
      // Splits on spaces and parentheses. "-r N" sets a repeat count and "-f" repeats forever. Any
      // other token becomes the lowercased name, and the last such token wins. An empty line or a
      // non-numeric count throws and is logged by the outer catch.
      StringTokenizer tokenizer = new StringTokenizer(commandString, " ()");
      String command = tokenizer.nextToken();
      boolean shouldRepeat = false;
      boolean repeatForever = false;
      int repeatCount = 0;
      String scriptName = null;
      while (tokenizer.hasMoreTokens()) {
        String argument = tokenizer.nextToken();
        if ("-r".equalsIgnoreCase(argument)) {
          shouldRepeat = true;
          if (!tokenizer.hasMoreTokens()) {
            throw new RuntimeException("Missing repeat count argument");
          }
          repeatCount = Integer.valueOf(tokenizer.nextToken());
        }
        else if ("-f".equalsIgnoreCase(argument)) {
          shouldRepeat = true;
          repeatForever = true;
        }
        else {
          scriptName = argument.toLowerCase();
        }
      }

      LOG.info("command: " + command + ", scriptName: " + scriptName);

      // is it a script file
      if ("script".equalsIgnoreCase(command) || "go".equalsIgnoreCase(command)) {
        // is it a valid one?
        if (ScriptFileCollection.containsKey(scriptName)) {
          // get the script file
          ScriptFile scriptFile = ScriptFileCollection.get(scriptName);
          if (null != scriptFile) {
            // if its not already executing we can just go straight to work here
            if (!ScriptExecutor.isScriptExecuting(scriptName)) {
              LOG.info(String.format("shouldRepeat: %s, repeatForever: %s, repeatCount: %d", String.valueOf(shouldRepeat), String.valueOf(repeatForever), repeatCount));
              ScriptExecutor scriptExecutor = new ScriptExecutor(scriptFile);
              if (repeatForever) {
                // A repeat count of -1 means forever.
                scriptExecutor.setRepeatCount(-1);
                client.send("executing " + scriptName + " forever");
              }
              // repeat it the number of times or go Forever?
              else if (0 != repeatCount) {
                // its either repeat a certain number of times or forever
                // but we already handled forever
                scriptExecutor.setRepeatCount(repeatCount);
                client.send("executing " + scriptName + " script " + repeatCount + " times");
              }
              else {
                client.send(String.format("executing %s script", scriptName));
              }

              // its good to go
              scriptExecutor.start();
            }
            // ok it already exists.  Now what?
            else {
              // The script is already running, so a repeat option changes the running executor
              // instead of starting another.
              ScriptExecutor scriptExecutor = ScriptExecutor.getByName(scriptName);
              // I didnt get one, scripts likely terminating
              if (null != scriptExecutor) {
                // support forever
                if (repeatForever) {
                  scriptExecutor.setRepeatCount(-1);
                  client.send("executing " + scriptName + " forever");
                  LOG.info("Setting " + scriptName + " to repeat forever");
                }
                // repeat x amount of times
                else if (0 != repeatCount) {
                  LOG.info("Setting repeat count for " + scriptName + " to " + repeatCount);
                  scriptExecutor.setRepeatCount(repeatCount);
                }
                // a script with the same name is running and we aren't trying to tell it to run forever
                // so assume someone is spamming GO <Scriptname>
                // but we do actually want it to run one more time
                else {
                  // create a new instance  so one can be queued up
                  LOG.info(String.format("new script executor for %s", scriptName));
                  ScriptExecutor newScriptExecutor = new ScriptExecutor(scriptFile);
                  // repeatCount is 0 here, so the queued copy runs once.
                  newScriptExecutor.setRepeatCount(repeatCount);
                  newScriptExecutor.start();
                }
              }
              else {
                LOG.warn(String.format("could not get script executor for %s", scriptName));
              }
            }
          }
        }
        // maybe its a script command
        else {
          System.out.println("commandString: " + commandString);
          Pattern pattern = Pattern.compile("(\\w*)\\((.*)\\)");
          // Drops the first three characters, the length of "go ", then expects name(args). Group
          // 1 is the method and group 2 the argument text. Only set and fade are handled; any
          // other name does nothing.
          Matcher matcher = pattern.matcher(commandString.substring(3));
          boolean found = matcher.find();
          System.out.println(pattern.pattern() + " matched: " + found);
          if (found) {
            for (int i = 0; i < matcher.groupCount(); i++) {
              System.out.println(i + " = " + matcher.group(i));
            }

            String methodName = matcher.group(1);
            String parameters = matcher.group(2);
            try {
              if ("set".equalsIgnoreCase(methodName)) {
                Command channelCommand = new SetChannelCommand(parameters);
                channelCommand.execute(At.IMMEDIATE);
              }
              else if ("fade".equalsIgnoreCase(methodName)) {
                FadeChannelCommand fadeChannelCommand = new FadeChannelCommand("", parameters);
                fadeChannelCommand.execute(At.IMMEDIATE);
              }
            }
            catch (Exception ex) {
              AppLog.error("error processing " + command, ex);
            }
          }
        }
      }

      // is it a scene?
      if ("scene".equalsIgnoreCase(command)) {
        // is it a valid one?
        if (SceneManager.containsKey(scriptName)) {
          // get the scene file
          SceneFile sceneFile = SceneManager.getSceneByName(scriptName.toLowerCase());
          if (null != sceneFile) {
            LOG.info("shouldRepeat: " + shouldRepeat);
            LOG.info("repeatForever: " + repeatForever);
            LOG.info("repeatCount: " + repeatCount);
            // The scene runs with the parsed repeat count. The -f flag is only logged here, not
            // applied.
            SceneEffect sceneEffect = new SceneEffect(scriptName, 1, repeatCount);
            DmxMain.EFFECTS.addEffect(sceneEffect);
            client.send("executing " + scriptName + " scene " + repeatCount + " times");
          }
        }
        else {
          // command file does not exist..
          System.out.println("command file not found for: " + scriptName);
          client.send("scene file not found for " + scriptName);
        }
      }
      else if ("abort".equalsIgnoreCase(command)) {
        // With a name, stops that script's executor and any effects started from its file. Without
        // a name, only script executors are aborted.
        if (null != scriptName) {
          if (ScriptExecutor.isScriptExecuting(scriptName)) {
            ScriptExecutor.abort(scriptName);
          }
          ScriptFile scriptFile = ScriptFileCollection.get(scriptName);
          if (null != scriptFile) {
            DmxMain.EFFECTS.abortEffectFromScript(scriptFile.getFilename());
          }
        }
        else {
          // abort all
          // stop any script threads executing
          LOG.info("Aborting all");
          client.send("aborting all running scripts");
          ScriptExecutor.abortAll();
        }
      }
    }
    catch (Exception ex) {
      // Any parse or dispatch failure ends here, and nothing is sent back to the client.
      LOG.error("Error processing GO <Command File> message", ex);
    }
  }
}
