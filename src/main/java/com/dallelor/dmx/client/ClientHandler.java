/*
 * Splits a byte stream into messages that end in a set termination sequence. Unused bytes are kept
 * in a 1024-byte buffer between calls. getMessage first searches what is buffered and returns the
 * text before the terminator. It shifts the rest to the front, or else reads more and searches
 * again. setTerminationBytes must be given at least one byte before getMessage, because the search
 * reads the sequence's first byte.
 */
package com.dallelor.dmx.client;

import com.dallelor.system.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;

public class ClientHandler {

  public ClientHandler(InputStream in, boolean isSocket) {
    _in = in;
    _isSocket = isSocket;
  }
  public void setTerminationBytes(byte[] terminationBytes){
      _terminationBytes = terminationBytes;
  }
  public String getMessage() throws IOException {
    try {
      while (true) {
        if (_inBufferPos > 0) {
          int terminationIndex = getTerminationIndex();
          if (terminationIndex >= 0) {
            // new String uses the platform default charset.
            String message = new String(_inBuffer, 0, terminationIndex);
            int bytesConsumed = terminationIndex + _terminationBytes.length;
            // Example: a buffer holding "ab\r\ncd" (pos 6) with terminator "\r\n" gives index 2.
            // That consumes 4 bytes, returns "ab", moves "cd" to the front and leaves pos at 2.
            ArrayUtils.arraycopy(_inBuffer, bytesConsumed, _inBuffer, 0, _inBufferPos - bytesConsumed);
            _inBufferPos -= bytesConsumed;
            return message;
          }
        }
        if (false == _isSocket) {
          // A stream that is not a socket is polled every 250 ms until available() reports data,
          // and only then read.
          waitForNewData();
        }
        // a full buffer without a terminator is dropped so the read can go on
        if (_inBufferPos == _inBuffer.length) {
          _inBufferPos = 0;
        }
        int bytesRead = _in.read(_inBuffer, _inBufferPos, _inBuffer.length - _inBufferPos);
        // end of stream: report no message so the caller stops reading
        if (bytesRead < 0) {
          // A read of -1 means the stream has ended.
          return "";
        }
        _inBufferPos += bytesRead;
      }
    } catch (InterruptedException e) {
    } catch (IOException ex) {
      throw ex;
    }

    // Reached only when the polling sleep is interrupted, which the caller sees the same way as
    // end of stream.
    return "";
  }

  private boolean isDataAvailable() throws IOException {
    return _in.available() > 0;
  }

  private void waitForNewData() throws IOException, InterruptedException {
    while (false == isDataAvailable()) {
      Thread.sleep(250);
    }
  }

  private int getTerminationIndex() {
    // scenario: "asdf\r\n" valid term == "\r\n"

    for (int i = 0; i < _inBufferPos; i++) {
      if (_inBuffer[i] == _terminationBytes[0]) {
        int j = 1;
        for (j = 1; j < _terminationBytes.length; j++) {
          // A terminator cut off at the end of the buffer (only "\r" so far) does not match yet.
          // It is found on a later pass once more bytes arrive.
          if (!(i + j < _inBufferPos && _inBuffer[i + j] == _terminationBytes[j])) {
            break;
          }
        }
        if (j == _terminationBytes.length) {
          return i;
        }
      }
    }
    return -1;
  }
  private final byte[] _inBuffer = new byte[1024];
  private int _inBufferPos = 0;
  private final InputStream _in;
  private byte[] _terminationBytes = new byte[0];
  private boolean _isSocket;
}
