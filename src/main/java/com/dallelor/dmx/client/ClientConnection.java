/*
 * Serves one accepted socket on its own thread. run greets the client and names the thread after
 * the remote address. It then loops, reading messages that end in the configured terminator
 * through ClientHandler and passing each one to the listener. send writes replies, each followed
 * by the same terminator. Replies are gated by _sendResponses, and setListener must be called
 * before run, or each message is logged as an error and dropped.
 */
package com.dallelor.dmx.client;

import com.dallelor.dmx.Config;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.net.IClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientConnection implements Runnable, IClient {

  private ClientConnectionListener _listener;
  private Socket _socket;
  private InputStream _inStream;
  private OutputStream _outStream;
  /**
   * Starts true and nothing here sets it back once cleared, so after a greeting failure, a quick
   * message or the end of run, send stays silent for the rest of the connection.
   */
  private boolean _sendResponses;
  /**
   * Remote host address and port in host:port form. It is used for log lines and as the reading
   * thread's name.
   */
  public String _socketInfo;

  public ClientConnection(Socket socket) {
    _sendResponses = true;
    try {
      _socket = socket;
      _socketInfo = _socket.getInetAddress().getHostAddress() + ":" + _socket.getPort();
      _inStream = socket.getInputStream();
      _outStream = socket.getOutputStream();
    } catch (IOException ex) {
      // If getting a stream fails, the error is only logged and that stream stays null. send
      // checks _outStream before writing.
      AppLog.error(ex);
    }
  }

  @Override
  public String getSocketInfo(){
      return _socketInfo;
  }
  
  /**
   * Closes the input stream, then the output stream, then the socket, nulling each one. An
   * IOException part way through skips the closes that follow.
   */
  private void closeSocket() {
    try {
      if (null != _inStream) {
        _inStream.close();
        _inStream = null;
      }
      if (null != _outStream) {
        _outStream.close();
        _outStream = null;
      }
      if (null != _socket) {
        _socket.close();
        _socket = null;
      }
    } catch (IOException ex1) {
      ex1.printStackTrace();
    }
  }
  public void setListener(ClientConnectionListener listener){
      _listener = listener;
  }
  
  @Override
  public void run() {
    try {
      AppLog.info(_socketInfo + " is connected");
      try {
        // A failed greeting turns replies off, but the connection still goes on reading messages.
        send("Client Connected");
      } catch (Exception ex) {
        _sendResponses = false;
        ex.printStackTrace();
      }
      Thread.currentThread().setName(_socketInfo);
      // The flag is true whenever the socket exists, so ClientHandler blocks on read instead of
      // polling available().
      ClientHandler ch = new ClientHandler(_inStream, _socket != null);
      byte[] terminationBytes = Config.getTerminationBytes();
      ch.setTerminationBytes(terminationBytes);
      while (_socket != null) {
        long startGetMessage = System.currentTimeMillis();
        String message = ch.getMessage();
        long elapsed = (System.currentTimeMillis() - startGetMessage);
        // responses stay enabled only while every wait for a message took longer than 1000ms
        _sendResponses &= 1000 < elapsed;

        if (_listener != null) {
          // ClientHandler returns an empty string at end of stream. An empty message, such as two
          // terminators in a row, also ends the loop.
          if (!message.equals("")) {
            _listener.processMessage(this, message);
          } else{
            break;
          }
        } else {
          AppLog.error("Client listener not defined");
        }
      }
    } catch (Exception ex) {
      _sendResponses = false;
      String message = ex.getMessage();
      // A socket closed elsewhere makes the blocked read throw with this message, which is logged
      // as an ordinary disconnect. Any other exception is printed.
      if ( message != null && message.equalsIgnoreCase("socket closed") ){
        AppLog.info(_socketInfo + " has disconnected");
      } else {
          ex.printStackTrace();
      }
    } finally {
      closeSocket();
    }
  }

  @Override
  public synchronized void send(String s) {
    try {
      if (null != _outStream && _sendResponses) {
        _outStream.write(s.getBytes());
        _outStream.write(Config.getTerminationBytes());
        _outStream.flush();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
