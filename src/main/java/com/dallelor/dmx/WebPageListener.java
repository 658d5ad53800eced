/*
 * Bridges the web page and the DMX engine over the message pump. messageReceived accepts only
 * messages whose type equals AssemblyInfo.APP_ID and decodes their bytes as a JSON object. On a
 * new thread for each message, it dispatches on the "Command" field to read port 0's channels, run
 * or reload a script, reload triggers or report application info. Replies go back to the pump
 * through sendMessage, tagged with the same type. Unrecognised commands get no reply.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.messagepump.MessagePumpListener;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.SystemMsg;

import java.util.Json;

public class WebPageListener implements MessagePumpListener
{

   /**
    * Built once by the static block below and serialised afresh for each get-app-info request.
    */
   private static final Json APP_INFO_JSON = new Json();
   static
   {
      APP_INFO_JSON.put("Message", "app-info");
      APP_INFO_JSON.put("Name", AssemblyInfo.getName());
      APP_INFO_JSON.put("Version", AssemblyInfo.getVersion());
      APP_INFO_JSON.put("BuildTime", AssemblyInfo.getBuildTime());
   }

   public WebPageListener()
   {
   }

   /**
    * Each matching message is handed to its own new thread and this method returns at once.
    * Several requests may therefore be processed at the same time, and their replies may be posted
    * in any order.
    */
   public void messageReceived(final SystemMsg systemMsg)
   {
      // 1401 is the web page message type
      if (AssemblyInfo.APP_ID == systemMsg.type)
      {
         new Thread(new Runnable() {
            public void run()
            {

               // The bytes are decoded with the platform default charset. The payload is read as a
               // JSON object whose "Command" key selects the branch below.
               final String contentJsonString = new String(systemMsg.msg);

               final Json contentJson = new Json(contentJsonString);
               final String commandString = contentJson.getString("Command");

               System.out.println("commandString: " + commandString);

               // Command names are compared ignoring case. The reply carries port 0's channel
               // block as a hex string, with Min and Max giving the 1-to-512 channel numbering.
               if ("get-channel-values".equalsIgnoreCase(commandString))
               {
                  final long start = System.currentTimeMillis();
                  final Json json = new Json();
                  json.put("Message", "channel-update");
                  json.put("Min", 1);
                  json.put("Max", 512);
                  json.put("Channels", HexUtils.bytesToHex(DmxMain.DMX_PORTS[0].getChannels()));
                  sendMessageString(json.toString());
                  final long elapsed = System.currentTimeMillis() - start;
                  System.out.println(commandString + " elapsed " + elapsed);
               }
               else if ("exec-script".equalsIgnoreCase(commandString))
               {

                  final String scriptNameString = contentJson.getString("ScriptName");
                  System.out.println("scriptNameString: " + scriptNameString);
                  // RepeatCount is optional; without it the script runs once.
                  int repeatCount = 1;
                  if (contentJson.containsKey("RepeatCount"))
                  {
                     repeatCount = contentJson.getInt("RepeatCount");
                  }
                  ScriptFileCollection.executeScript(scriptNameString, repeatCount);
               }
               else if ("update-script".equalsIgnoreCase(commandString))
               {

                  final String scriptNameString = contentJson.getString("ScriptName");
                  System.out.println("scriptNameString: " + scriptNameString);
                  // Only the file name comes from the request; it is appended to the fixed scripts
                  // directory to form the path that is reloaded.
                  ScriptFileCollection.loadScript("/flash/dmx/scripts/" + scriptNameString);
               }
               else if ("update-triggers".equalsIgnoreCase(commandString))
               {
                  TriggerManager.load();
               }
               else if ("get-app-info".equalsIgnoreCase(commandString))
               {
                  sendMessageString(APP_INFO_JSON.toString());
               }
            }
         }).start();
      }
   }

   /**
    * Encodes with the platform default charset, posts the bytes, then logs the full text.
    */
   private void sendMessageString(final String messageString)
   {
      sendMessage(messageString.getBytes());
      System.out.println(String.format("posted '%s' to the message pump", messageString));
   }

   private void sendMessageBytes(final byte[] messageBytes)
   {
      sendMessage(messageBytes);
      System.out.println("posted " + messageBytes.length + " bytes to the message pump");
   }

   /**
    * Replies reuse APP_ID as their type, the same type messageReceived filters on.
    */
   private void sendMessage(final byte[] messageBytes)
   {
      final SystemMsg responseMsg = new SystemMsg();
      responseMsg.type = AssemblyInfo.APP_ID;
      responseMsg.msg = messageBytes;
      MessagePumpEngine.postMessage(responseMsg);
   }

}
