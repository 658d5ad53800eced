/*
 * Accepts JSON clients on the given port, creating a JsonClientHandler for each connection and
 * running it on its own daemon thread.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.janoslib.net.tcp.TcpServer;
import com.dallelor.janoslib.net.tcp.TcpServerEvent;
import com.dallelor.janoslib.net.tcp.TcpServerListener;

import java.io.IOException;
import java.util.ArrayList;

public class JsonClientTcpServer implements TcpServerListener
{
    public static Logger JSON_SERVER_LOG = Logger.getLogger(AssemblyInfo.getName() + "_jsonserver.log");
    
    private final int _port;
    private TcpServer _tcpServer;
    private ArrayList clients = new ArrayList();
    
    public JsonClientTcpServer(int port)
    {
        _port = port;
    }
    
    public void start()
    {
        // Only the first call creates and starts the server; later calls do nothing.
        if(null == _tcpServer)
        {	_tcpServer = new TcpServer("JsonClientServer", _port);
            _tcpServer.setTcpServerListener(this);
            _tcpServer.start();
        }
    }

    public void clientConnected(TcpServerEvent evt)
    {
        try{
            // If opening the socket streams fails, the error is logged and no thread is started.
            final JsonClientHandler handler = new JsonClientHandler(evt.getSocket());
            clients.add(handler);

            Thread thd = new Thread(handler, "JsonClientHandler");
            // Daemon threads do not keep the JVM alive on their own.
            thd.setDaemon(true);            
            thd.start();
        }catch(IOException ex){
            AppLog.error(ex);
        }catch(Exception ex){
            AppLog.error(ex);
        }
    }
}
