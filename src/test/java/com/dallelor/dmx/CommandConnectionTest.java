/*
 * Opens TCP connections to the command server on Config's port and sends lines ending in CRLF.
 * Replies are read line by line with a 1.5 s timeout. The script "conn", written and loaded once
 * for the class, sets channel 282 to 7, so a run of it can be seen on the port.
 */
package com.dallelor.dmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommandConnectionTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
    DmxProgram.script("conn", "set(282=7)\n");
  }

  @Test
  public void commandLinesAreRunAndAnswered() throws Exception
  {
    try (Socket socket = connect()) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      // The server greets every new connection before any command is sent.
      assertEquals("Client Connected", in.readLine());

      // Each line in this test waits 1100 ms first, more than a second, so the server keeps
      // answering (see the next test).
      send(socket, 1100, "script conn");
      assertEquals("executing conn script", in.readLine());
      assertEquals(7, DmxProgram.awaitChannel(282, 7, 1000));

      send(socket, 1100, "go set(281=128)");
      assertEquals(128, DmxProgram.awaitChannel(281, 128, 1000));

      send(socket, 1100, "scene nothing -r 1");
      assertEquals("scene file not found for nothing", in.readLine());
    }
  }

  @Test
  public void repliesStopOnceALineCameWithinASecond() throws Exception
  {
    // Clears channel 282, which the previous test left at 7, so the wait below sees the script run
    // again.
    DmxMain.DMX_PORTS[0].setChannel(282, (byte) 0);
    try (Socket socket = connect()) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      assertEquals("Client Connected", in.readLine());

      // Sent with no wait, right after the greeting. From then on neither this line nor the next
      // one gets a reply.
      send(socket, 0, "script conn");
      assertEquals(7, DmxProgram.awaitChannel(282, 7, 1000));
      send(socket, 1100, "scene nothing");
      try {
        // The read has to time out after the socket's 1500 ms. Any line that arrives fails the
        // test.
        fail("answered: " + in.readLine());
      }
      catch (SocketTimeoutException ex) {
        // no reply
      }
    }
  }

  private static Socket connect() throws Exception
  {
    Socket socket = new Socket("localhost", Config.getTcpServerPort());
    // Without this timeout, the test that expects no reply would block forever.
    socket.setSoTimeout(1500);
    return socket;
  }

  private static void send(Socket socket, long waitMillis, String line) throws Exception
  {
    Thread.sleep(waitMillis);
    OutputStream out = socket.getOutputStream();
    out.write((line + "\r\n").getBytes());
    out.flush();
  }
}
