/*
 * Writes JSON messages to a socket in the frame JsonReceiver reads: a two-byte length followed by
 * the text.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Json;

public class JsonSender
{
    private final Socket _socket;
    private final OutputStream _outStream;
    private final ByteArrayOutputStream _baos = new ByteArrayOutputStream();
    private final DataOutputStream _dos = new DataOutputStream(_baos);
    
    public JsonSender(Socket socket) throws IOException
    {
        _socket = socket;
        _outStream = _socket.getOutputStream();
    }

    public synchronized void send(Json json) throws IOException
    {
        try{
            // The buffer is shared between calls and cleared on each one, which is why send is
            // synchronized.
            _baos.reset();
            String jsonString = json.toString();
            // The length is the char count, and writeBytes writes one byte per char (its low eight
            // bits), so the prefix matches the bytes written.
            _dos.writeShort(jsonString.length());
            _dos.writeBytes(jsonString);

            if(_outStream != null)
            {
                // The whole frame goes out in a single write.
                _outStream.write(_baos.toByteArray());
                _outStream.flush();
            }
        }catch(IOException ex){
            AppLog.error(ex);
            throw ex;
        }
    }
    
    void close() throws IOException
    {
        _outStream.close();
    }
}
