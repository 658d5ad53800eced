/*
 * Starts the DMX application. It initialises configuration and the single DMX port, makes sure the
 * flash directories exist, and loads scripts, fixture types, fixtures, scenes and triggers. It
 * then opens the Art-Net UDP listener, the command TCP server, the message-pump listeners, the
 * channel updater, the web server and the effect executor. Commands from TCP clients, from the
 * message pump and from the first program argument all end up in DmxCommandLine.process. The Panel
 * thread refreshes the watchdog on every pass and run() refreshes it every 30 seconds. DMX_PORTS
 * and EFFECTS are static, so other classes reach the same port and executor.
 */
package com.dallelor.dmx;

import com.dallelor.dmx.client.ClientConnection;
import com.dallelor.dmx.client.ClientConnectionListener;
import com.dallelor.dmx.effects.EffectExecutor;
import com.dallelor.dmx.fixtures.FixtureManager;
import com.dallelor.dmx.fixtures.FixtureTypeManager;
import com.dallelor.dmx.scenes.SceneManager;
import com.dallelor.dmx.web.ChaseWebHandler;
import com.dallelor.dmx.web.SceneWebHandler;
import com.dallelor.dmx.web.ScriptWebHandler;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.janoslib.net.IClient;
import com.dallelor.janoslib.net.NullClient;
import com.dallelor.janoslib.net.http.server.WebHandlerServer;
import com.dallelor.janoslib.net.tcp.TcpServer;
import com.dallelor.janoslib.net.tcp.TcpServerEvent;
import com.dallelor.janoslib.net.tcp.TcpServerListener;
import com.dallelor.janoslib.system.JanosApplication;
import com.dallelor.janoslib.threading.ThreadPool;
import com.dallelor.system.JANOS;
import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;
import com.dallelor.system.Watchdog;

import java.io.File;
import java.net.Socket;

public class DmxMain extends JanosApplication implements TcpServerListener, ClientConnectionListener
{
    /**
     * Both the Panel thread and run() call refresh on this without a null check, so they rely on
     * initWatchdog having set it first.
     */
    private Watchdog _watchdog = null;
    /**
     * Holds one port; slot 0 is filled in init, and every reference in this file uses
     * DMX_PORTS[0].
     */
    public final static DmxPort[] DMX_PORTS = new DmxPort[1];
    public final static EffectExecutor EFFECTS = new EffectExecutor();

    public static void main(final String args[]) 
    {
        try{
            // exec receives this application, its assembly info and the raw arguments; any
            // exception that escapes is logged and the process exits with status -1.
            exec(new DmxMain(), new AssemblyInfo(), args);
        }catch(Exception ex){
            AppLog.error(ex);
            System.exit(-1);
        }
    }
    
    @Override
    public boolean shouldPreventDuplicateInstance() {
        return true;
    }

    @Override
    public void initWatchdog() {
        _watchdog = new Watchdog(AssemblyInfo.getName());
        _watchdog.setAction(0);
        _watchdog.setDuration(120000); //2 minutes = 120000ms
        // run() refreshes every 30 s, well inside this 120 s window.
        _watchdog.activate();
    }

    @Override
    public void init(final String args[]) 
    {
        // Config is initialised first because DmxPort.setChannel and the server start-up below
        // read settings from it.
        Config.init();
        // The port is created before any thread below that writes to DMX_PORTS[0] is started.
        DMX_PORTS[0] = new DmxPort();
        
        // File.mkdir creates only one level, so /flash/dmx is made before its fixtures and scripts
        // subdirectories.
        File dmxDirectory = new File("/flash/dmx");
        if(false == dmxDirectory.exists()){
            AppLog.info("create " + dmxDirectory);
            dmxDirectory.mkdir();
        }
        File dmxFixturesDirectory = new File("/flash/dmx/fixtures");
        if(false == dmxFixturesDirectory.exists()){
            AppLog.info("create " + dmxFixturesDirectory);
            dmxFixturesDirectory.mkdir();
        }
        File scriptsDirectory = new File("/flash/dmx/scripts");
        if(false == scriptsDirectory.exists()){
            AppLog.info("create " + scriptsDirectory);
            scriptsDirectory.mkdir();
        }

        long scriptLoadStart = JANOS.uptimeMillis();
        String fileNames[] = scriptsDirectory.list();
        for(final String filename : fileNames){
            // Only .script files are loaded, and names starting with '~' are skipped.
            if(filename.endsWith(".script") && !filename.startsWith("~")){  
                ScriptFile scriptFile = new ScriptFile("/flash/dmx/scripts/" + filename);
                scriptFile.loadFile();
                String scriptName = scriptFile.getFile().getName(); 
                // The key is the name up to its first dot, lower-cased: 'Show.Intro.script' is
                // stored as 'show'.
                scriptName = scriptName.substring(0, scriptName.indexOf("."));
                ScriptFileCollection.put(scriptName.toLowerCase(), scriptFile);
            }            
        }

        long scriptLoadElapsed = (JANOS.uptimeMillis() - scriptLoadStart);
        // Elapsed milliseconds are logged as seconds, so 1530 ms prints as 1.53.
        AppLog.info(String.format("took %.2f to load %d script files", scriptLoadElapsed / 1000D, ScriptFileCollection.size()));

        FixtureTypeManager.loadFixtureTypes();
        FixtureManager.loadFixtures();
        SceneManager.loadScenes();
        startUdpServer();
        startTcpServer();
        TriggerManager.load();

        final Thread thd = new Thread(new Runnable()
        {   public void run()
            {   
                MessagePump msgpump = new MessagePump();
                // The pump is opened once and the loop never exits; each pass refreshes the
                // watchdog and prints a dot before taking the next message.
                for(msgpump.open();;)
                {   
                    _watchdog.refresh();
                    System.out.print(".");
                    try
                    {   
                        final SystemMsg msg = msgpump.getMessage(1400);
                        // The message taken off the pump is posted back onto it before its text is
                        // read.
                        msgpump.postMessage(msg);
                        final String text = new String(msg.msg);
                        // Expects text of the form 'channel,value': '12,200' sets channel 12 to
                        // (byte)200. Text without a comma is ignored, and a value over 255 wraps
                        // when cast to byte.
                        final int pos = text.indexOf(",");
                        if(-1 != pos)
                        {
                            final String sliderChannelString = text.substring(0, pos);
                            final int val = Integer.parseInt(text.substring(pos + 1));

                            System.out.println("sliderChannelString: " + sliderChannelString);
                            int chan = Integer.parseInt(sliderChannelString);
                            System.out.println("chan: " + chan);
                            // Only channels 1 to 512 are written, matching the 1-based setChannel
                            // and the 512-byte buffer.
                            if(0 < chan && 512 >= chan)
                            {
                                DMX_PORTS[0].setChannel(chan, (byte) val);
                            }
                        }
                    }
                    catch(final Exception ex)
                    {   
                        // A non-numeric part throws NumberFormatException; it is logged here so
                        // the loop keeps running.
                        AppLog.error(ex);
                    }
                }
            }
        });
        thd.setName("Panel");
        thd.start();
        
        
        MessagePumpEngine.addListener(new PingHandler());
        MessagePumpEngine.addListener(new WebPageListener());
        MessagePumpEngine.addListener(new JniorProtocolListener());
        MessagePumpEngine.start();
        
        ChannelUpdater channelUpdater = new ChannelUpdater();
        channelUpdater.start();
        
        initWebServer();

        EFFECTS.start();
        
        AppLog.info("DMX ready...", true);
        
        // The first argument, if any, runs as a command only after every service above is up, with
        // NullClient as its reply target.
        if(0 < args.length){
            System.out.println("args[0] = " + args[0]);
            DmxCommandLine.process(NullClient.getInstance(), args[0]);
        }
    }
    
    private void startUdpServer(){
        // 6454 is the standard Art-Net UDP port; incoming packets go to the ArtNet listener.
        UdpServer udpServer = new UdpServer(6454);
        udpServer.setListener(new ArtNet());
        udpServer.start();
    }

    private void startTcpServer()
    {
        try{
            Config.getTerminationBytes();
            int tcpServerPort = Config.getTcpServerPort();
            
            TcpServer tcpServer = new TcpServer("DMX Tcp Server", tcpServerPort);
            tcpServer.setTcpServerListener(this);
            tcpServer.start();
        }catch(Exception ex){
            // A start-up failure is logged to the app log and to errors.log, prefixed with the
            // assembly name, and init carries on without the TCP server.
            AppLog.error(ex);
            JANOS.logfile("errors.log", String.format("[%s] %s", AssemblyInfo.getName(), ex.getMessage()));
        }
    }
    
    public void clientConnected(TcpServerEvent evt)
    {
        Socket socket = evt.getSocket();
        Logger.getLogger("test").info(String.format("dmx client connected: %s:%d", socket.getInetAddress().getHostAddress(), socket.getPort()));
        
        // Each client runs on the shared thread pool and reports its lines back through
        // processMessage on this object.
        ClientConnection clientConnection = new ClientConnection(socket);
        clientConnection.setListener(this);
        ThreadPool.execute(clientConnection);
    }
    
    @Override
    public void processMessage(IClient client, final String message)
    {
        // TCP client lines go to the same command processor as message-pump and start-up commands,
        // with replies sent to the given client.
        DmxCommandLine.process(client, message);
    }
    
    @Override
    public void run() throws InterruptedException
    {
        System.out.println("run...");
        // Never returns normally; it only keeps the watchdog alive.
        for(;;)
        {   
            _watchdog.refresh();
            Thread.sleep(30000);
        }
    }
    
    private void initWebServer()
    {
        WebHandlerServer webHandlerServer = new WebHandlerServer();
        
        webHandlerServer.addWebHandler("/chase", new ChaseWebHandler());
        webHandlerServer.addWebHandler("/scene", new SceneWebHandler());
        webHandlerServer.addWebHandler("/script", new ScriptWebHandler());
        
        final int webServerPort = Config.getWebServerPort();
        webHandlerServer.start(webServerPort);
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        try{
            // Only logs a notice; super.finalize still runs if logging throws.
            AppLog.notice("DMX terminating...");
        }finally{
            super.finalize();
        }
    }    
}
