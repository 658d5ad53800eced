/*
 * Serves one JSON client socket. run reads length-prefixed JSON frames through JsonReceiver,
 * dispatches them by their Message field and answers through JsonSender. Each handler sits in the
 * static CLIENT_HANDLERS list from construction until run finishes, which lets updateScriptList
 * push the macro list to every connected client. The loop ends when the receiver returns null, a
 * read throws, or a send fails. The streams and socket are then closed and the handler removes
 * itself from the list.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.Logger;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Json;
import java.util.Vector;

public class JsonClientHandler implements Runnable
{
    public static Logger JSON_SERVER_LOG = Logger.getLogger("/temp/" + AssemblyInfo.getName() + "_jsonserver.log").setMaxSizeKB(32);
    private final static Vector<JsonClientHandler> CLIENT_HANDLERS = new Vector<JsonClientHandler>();
 
    private final Socket _socket;
    private final String _clientInfo;
    /**
     * Also set by send when a write fails, so the read loop stops at its next check.
     */
    private boolean _quit = false;
    
    private final JsonReceiver _jsonReceiver;
    private final JsonSender _jsonSender;  
    
    public JsonClientHandler(Socket socket) throws IOException
    {
        _socket = socket;
        _clientInfo = _socket.getInetAddress().getHostAddress() + ":" + _socket.getPort();
        _jsonReceiver = new JsonReceiver(_socket);
        _jsonSender = new JsonSender(_socket);
        // Registered in the constructor, before run starts, so a broadcast can reach a handler
        // whose thread has not begun reading.
        CLIENT_HANDLERS.addElement(this);
    }
	
    public void run()
    {
        JSON_SERVER_LOG.info("Client Connected: " + _clientInfo);

        try{
            while(false == _quit)
            {
                Json jsonMessage = _jsonReceiver.getJson();
                if(null != jsonMessage){
                    messageReceived(jsonMessage);
                }else{
                    JSON_SERVER_LOG.info(_clientInfo + " disconnected");
                    _quit = true;
                }
            }
        }catch(Exception ex){
            JSON_SERVER_LOG.error(ex);
        }
        
        try{
            _jsonReceiver.close();
            _jsonSender.close();
            if(_socket != null){
                _socket.close();
            }
        }catch(IOException ex){
            JSON_SERVER_LOG.error(ex);
        }
        
        // Removal happens even when closing fails, because that IOException is caught above.
        CLIENT_HANDLERS.removeElement(this);
        JSON_SERVER_LOG.info("Client Disconnected: " + _clientInfo);
    }

    public boolean messageReceived(Json json) throws IOException
    {
        boolean result = false;

        JSON_SERVER_LOG.info(" <- " + json);
        // Dispatch is case-insensitive, and unknown or missing Message values are ignored. The
        // method always returns false.
        String message = json.getString("Message");
        if("GetInfo".equalsIgnoreCase(message)){
            Json jsonResponse = new Json();
            jsonResponse.put("Message", "GetInfoResponse");
            jsonResponse.put("Information", "Cinema v" + AssemblyInfo.getVersion());
            String hostname = JANOS.getRegistryString("IpConfig/Hostname", "");
            jsonResponse.put("Ident", hostname);
            send(jsonResponse);        	
        }else
        if("GetMacroList".equalsIgnoreCase(message)){
            sendScriptList();
        }else
        if("RunMacro".equalsIgnoreCase(message)){
            String scriptName = json.getString("MacroName");
            ScriptFileCollection.executeScript(scriptName, 1);
        }else 
        if("MacroAbort".equalsIgnoreCase(message)){
            String scriptName = json.getString("MacroName");
            ScriptFileCollection.abortScript(scriptName);
        }
        
        return result;
    }

    public static void updateScriptList(){
        // Sends the current macro list to every registered client.
        for(int i = 0 ; i < CLIENT_HANDLERS.size() ; i++){
            JsonClientHandler client = CLIENT_HANDLERS.elementAt(i);
            client.sendScriptList();
        }
    }
    
    private void sendScriptList(){
        try{
            String[] scriptArray = new String[ScriptFileCollection.size()];
            int i = 0;
            Enumeration<ScriptFile> e = ScriptFileCollection.elements();
            while(e.hasMoreElements()){
                ScriptFile scriptFile = e.nextElement();
                String scriptFilename = scriptFile.getFilename();
                // Drops everything up to and including 'dmx/scripts/' (11 characters plus the
                // slash) and the last extension: '/flash/dmx/scripts/show.script' becomes 'show'.
                scriptFilename = scriptFilename.substring(scriptFilename.indexOf("dmx/scripts") + 12);
                scriptArray[i++] = scriptFilename.substring(0, scriptFilename.lastIndexOf("."));
            }
                        
            Json jsonResponse = new Json();
            jsonResponse.put("Message", "GetMacroListResponse");
            jsonResponse.put("MacroList", scriptArray);
            send(jsonResponse);
        }catch(IOException ex){
            JSON_SERVER_LOG.error(ex);
        } 
    }
    
    /**
     * Synchronized so that broadcasts from updateScriptList and replies from run do not interleave
     * on the socket. A failure is logged and stops the handler instead of reaching the caller.
     */
    public synchronized void send(Json json) throws IOException
    {
        JSON_SERVER_LOG.info(" -> " + json.toString());
        try{
            _jsonSender.send(json);    		
        }catch(IOException ex){
            JSON_SERVER_LOG.error(ex);
            _quit = true;
        }
    }
}
