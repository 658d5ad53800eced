package com.dallelor.dmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Art-Net on UDP 6454: an ArtDmx packet sets the whole universe from Art-Net's own buffer, so the
 * other tests' channels are put back after each test
 */
public class ArtNetTest
{
  /**
   * These are the channels of port 0 as they were before each test.
   */
  private byte[] _channels;

  @BeforeClass
  public static void start() throws Exception
  {
    DmxProgram.start();
  }

  @Before
  public void keepChannels()
  {
    // The array is cloned so the kept values are those from before the test, whatever its packets
    // write.
    _channels = DmxMain.DMX_PORTS[0].getChannels().clone();
  }

  @After
  public void putChannelsBack()
  {
    // setChannels counts from channel 1, so the whole kept universe goes back.
    DmxMain.DMX_PORTS[0].setChannels(1, _channels);
  }

  @Test
  public void artDmxSetsTheChannelsFromOne() throws Exception
  {
    send(artNet(0x5000, 1, 2, 3, 4));

    // The packet is served on another thread, so the last channel is awaited first and the others
    // are checked after it.
    assertEquals(4, DmxProgram.awaitChannel(4, 4, 1000));
    assertChannels(1, 2, 3, 4);
  }

  @Test
  public void artPollIsAnsweredWithAPollReplyToThePoller() throws Exception
  {
    DmxProgram.clear();

    send(artNet(0x2000));

    assertTrue(DmxProgram.awaitOutput("send to /127.0.0.1", 1000));
    // "Art-Net", then the OpPollReply opcode 0x2100, low byte first
    assertTrue(DmxProgram.awaitOutput("41 72 74 2D 4E 65 74 00 00 21", 0));
  }

  @Test
  public void datagramThatIsNotArtNetIsDroppedAndTheNextIsServed() throws Exception
  {
    send("not Art-Net at all".getBytes());
    send(artNet(0x5000, 9, 8));

    // The datagram that is not Art-Net must leave the listener serving. Channel 2 is awaited, then
    // channel 1 is read.
    assertEquals(8, DmxProgram.awaitChannel(2, 8, 1000));
    assertEquals(9, DmxProgram.channel(1));
  }

  @Test
  public void otherOpcodesAndArtDmxWithoutDataChangeNothing() throws Exception
  {
    send(artNet(0x5000, 5, 6));
    assertEquals(6, DmxProgram.awaitChannel(2, 6, 1000));

    // 99 stands in channel 1 only if neither packet below is served as ArtDmx.
    DmxMain.DMX_PORTS[0].setChannel(1, (byte) 99);

    // the opcode with its bytes the wrong way round, then an ArtDmx header with no data
    send(artNet(0x0050, 7, 7));
    send(artNet(0x5000));
    // a poll after them: once it is answered, they were served
    DmxProgram.clear();
    send(artNet(0x2000));
    assertTrue(DmxProgram.awaitOutput("send to", 1000));
    assertChannels(99, 6);
  }

  /**
   * an Art-Net packet: the id, the opcode low byte first, then for ArtDmx the rest of its 18 byte
   * header and the channel data
   */
  private static byte[] artNet(int opCode, int... data)
  {
    // The header is 18 bytes: the 8 byte id, the 2 opcode bytes, bytes 10 to 16 left 0, and byte
    // 17 for the count. For example, artNet(0x5000, 9, 8) is 20 bytes, with byte 8 0x00, byte 9
    // 0x50 and byte 17 2.
    byte[] bytes = new byte[18 + data.length];
    System.arraycopy("Art-Net\0".getBytes(), 0, bytes, 0, 8);
    bytes[8] = (byte) opCode;
    bytes[9] = (byte) (opCode >> 8);
    // Only the low byte of the count is written, so more than 255 values would not be counted
    // right.
    bytes[17] = (byte) data.length;
    for (int i = 0; i < data.length; i++) {
      bytes[18 + i] = (byte) data[i];
    }
    return bytes;
  }

  private static void send(byte[] bytes) throws Exception
  {
    try (DatagramSocket socket = new DatagramSocket()) {
      // Each packet goes from a new socket to the Art-Net port 6454 on loopback.
      socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 6454));
    }
  }

  private static void assertChannels(int... values)
  {
    byte[] expected = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      expected[i] = (byte) values[i];
    }
    byte[] actual = new byte[values.length];
    System.arraycopy(DmxMain.DMX_PORTS[0].getChannels(), 0, actual, 0, values.length);
    assertArrayEquals(expected, actual);
  }
}
