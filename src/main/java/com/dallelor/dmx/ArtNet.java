/*
 * Handles Art-Net datagrams handed over by a UDP listener: processMessage checks the 8-byte
 * header, reads the opcode and dispatches on it. A poll is answered with a fixed-layout 300-byte
 * reply, sent back to the poller on port 6454. A DMX data packet is copied into a per-instance
 * 512-byte buffer, which is then passed to the first DMX port starting at channel 1. Other opcodes
 * are ignored.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.net.IClient;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.system.UnitConfig;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ArtNet implements UdpConnectionListener
{
  // 7 bytes + null terminator...
  private static final byte[] ArtNet = "Art-Net\0".getBytes();

  // 512 bytes of DMX data
  private byte[] dmxBytes = new byte[512];

  @Override
  public void processMessage(IClient client, DatagramSocket datagramSocket, DatagramPacket udpPacket)
  {
    byte[] messageData = udpPacket.getData();
    // Compares all eight bytes including the terminator; a mismatch throws to the caller rather
    // than being ignored.
    if (!ArrayUtils.arrayComp(ArtNet, 0, messageData, 0, 8)) {
      throw new RuntimeException("Not Art-Net");
    }
    int opCode = ArrayUtils.getShort(messageData, 8);
    // Art-Net carries the opcode low byte first, so it is byte-swapped before being matched
    // against the case values.
    opCode = ArrayUtils.swapEndian((short) opCode);
    switch (opCode) {
      case 0x2000:
        processArtNetPoll(datagramSocket, udpPacket);
        break;

      // DMX Data
      case 0x5000: {
        // Channel data starts after the 18-byte header; for example a 530-byte packet yields 512
        // channels, while an 18-byte packet yields 0 and nothing is copied.
        int length = Math.min(udpPacket.getLength() - 18, dmxBytes.length);
        if (0 < length) {
          ArrayUtils.arraycopy(messageData, 18, dmxBytes, 0, length);
          processArtNetDmx(dmxBytes);
        }
        break;
      }
    }
  }

  private void processArtNetPoll(DatagramSocket datagramSocket, DatagramPacket pollPacket)
  {
    try {
      System.out.println("artnet poll");
      ByteArrayOutputStream baos = new ByteArrayOutputStream(300);
      DataOutputStream dos = new DataOutputStream(baos);

      dos.write(ArtNet);
      // opcode OpPollReply
      dos.writeShort(ArrayUtils.swapEndian((short) 0x2100));
      // our IP Address
      InetAddress address = InetAddress.getLocalHost();
      System.out.println("address: " + address.getHostAddress());
      // Writes the raw address bytes of the local host, four for an IPv4 address.
      dos.write(address.getAddress());
      // port
      dos.writeShort(ArrayUtils.swapEndian((short) 0x1936));
      // VersionInfo
      dos.writeShort(0x0101);
      // net switch
      dos.write(0x00);
      // sub switch
      dos.write(0x00);
      // oem
      dos.writeShort(ArrayUtils.swapEndian((short) 0x0000));
      // ubea version
      dos.write(0x00);
      // status
      dos.write(0x00);
      // estaMan
      dos.writeShort(0x0000);
      byte[] shortName = "JNIOR DMX Control\0".getBytes();
      dos.write(shortName);
      byte[] longName = new byte[64];
      String longNameString = UnitConfig.getHostname() + "\0";
      ArrayUtils.arraycopy(longNameString.getBytes(), 0, longName, 0, longNameString.length());
      dos.write(longName);
      byte[] nodeReport = new byte[64];
      String nodeReportString = "Up and running\0";
      ArrayUtils.arraycopy(nodeReportString.getBytes(), 0, nodeReport, 0, nodeReportString.length());
      dos.write(nodeReport);

      // number of ports
      dos.writeShort(1);
      // finish outputting 0's to pad out the buffer size until its 300 bytes
      byte[] filler = new byte[300 - baos.size()];
      dos.write(filler, 0, filler.length);

      // send the packet
      byte[] bytes = baos.toByteArray();
      System.out.println(HexUtils.hexDump(bytes));
      System.out.println("send to " + pollPacket.getAddress());
      // The reply goes to the poller's address on the fixed Art-Net port, not to the source port
      // of the poll packet.
      datagramSocket.send(new DatagramPacket(bytes, bytes.length, pollPacket.getAddress(), 6454));
    }
    catch (IOException ex) {
      AppLog.error("Error durring artnet poll", ex);
    }
  }

  private void processArtNetDmx(byte[] dmxBytes)
  {
    DmxMain.DMX_PORTS[0].setChannels(1, dmxBytes);
  }
}
