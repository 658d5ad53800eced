/*
 * Reads length-prefixed JSON messages from a socket: a two-byte big-endian unsigned length
 * followed by that many bytes, for example 00 0F then 15 bytes.
 */
package com.dallelor.dmx;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Json;

public class JsonReceiver
{
    private final Socket _socket;
    private final DataInputStream _din;
    private byte[] _inBuffer = new byte[1024];
    
    public JsonReceiver(Socket socket) throws IOException
    {
        _socket = socket;
        _din = new DataInputStream(_socket.getInputStream());
    }

    public Json getJson() throws IOException
    {
        final int len = _din.readUnsignedShort();
        if(_inBuffer.length < len)
        {
            _inBuffer = new byte[len];
        }
        
        // readFully blocks until every byte arrives and throws EOFException if the stream ends
        // first.
        _din.readFully(_inBuffer, 0, len);
        return new Json(new String(_inBuffer, 0, len));
    }
    
    void close() throws IOException
    {
        _din.close();
    }
}
