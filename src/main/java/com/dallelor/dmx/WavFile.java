/*
 * Loads a WAV file's sample data into memory and prints its header fields and load times.
 * readFile() opens the file and checks the RIFF tag. readRiff() then reads the header fields in
 * order and stores the data chunk bytes, which getBytes() returns.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.debug.Stopwatch;
import com.dallelor.system.ArrayUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WavFile
{

  private final String _filename;
  /**
   * Stays null if the file is missing, is not RIFF, or reading fails.
   */
  private byte[] _bytes;
  private Stopwatch stopwatch = new Stopwatch("load wav");

  public WavFile(String filename)
  {
    _filename = filename;
  }

  public byte[] getBytes()
  {
    return _bytes;
  }

  public void readFile()
  {
    stopwatch.start();

    File file = new File(_filename);

    // Declared outside the try so finally can close it; IO errors are printed and swallowed.
    FileInputStream fis = null;
    try
    {
      if (file.exists())
      {
        fis = new FileInputStream(file.getPath());
        DataInputStream dis = new DataInputStream(fis);

        byte[] chunkIdBytes = new byte[4];
        dis.read(chunkIdBytes);

        String chunkIdString = new String(chunkIdBytes);
        System.out.println("chunkIdString: " + chunkIdString);
        
        // Any other tag leaves _bytes unset, and only the timing is printed.
        if ("RIFF".equals(chunkIdString))
        {
          readRiff(dis);
        }
      }
    }
    catch (FileNotFoundException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (null != fis)
        {
          fis.close();
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    stopwatch.split("load wav " + file);

    stopwatch.stop();
    System.out.println(stopwatch.toString());
  }

  /**
   * Expects the canonical layout: RIFF size and WAVE tag, a fmt chunk, then the data chunk
   * straight after. WAV numbers are little-endian but DataInputStream reads big-endian, so each
   * value goes through swapEndian.
   */
  public void readRiff(DataInputStream dis) throws IOException
  {
    // read rest of header

    int chunkSize = ArrayUtils.swapEndian(dis.readInt());
    System.out.println("chunkSize: " + chunkSize);

    byte[] formatBytes = new byte[4];
    dis.read(formatBytes);

    String formatString = new String(formatBytes);
    System.out.println("formatString: " + formatString);

    byte[] subChunkId1Bytes = new byte[4];
    dis.read(subChunkId1Bytes);

    String subChunkId1String = new String(subChunkId1Bytes);
    System.out.println("subChunkId1String: " + subChunkId1String);

    int subChunk1Size = ArrayUtils.swapEndian(dis.readInt());
    System.out.println("subChunk1Size: " + subChunk1Size);

    // Format, channel count, block align and bits per sample are two-byte fields, so they are read
    // with readShort.
    int audioFormat = ArrayUtils.swapEndian(dis.readShort());
    System.out.println("audioFormat: " + audioFormat);

    int numChannels = ArrayUtils.swapEndian(dis.readShort());
    System.out.println("numChannels: " + numChannels);

    int sampleRate = ArrayUtils.swapEndian(dis.readInt());
    System.out.println("sampleRate: " + sampleRate);

    int byteRate = ArrayUtils.swapEndian(dis.readInt());
    System.out.println("byteRate: " + byteRate);

    int blockAlign = ArrayUtils.swapEndian(dis.readShort());
    System.out.println("blockAlign: " + blockAlign);

    int bitsPerSample = ArrayUtils.swapEndian(dis.readShort());
    System.out.println("bitsPerSample: " + bitsPerSample);

    byte[] subChunkId2Bytes = new byte[4];
    dis.read(subChunkId2Bytes);

    String subChunkId2String = new String(subChunkId2Bytes);
    System.out.println("subChunkId2String: " + subChunkId2String);

    int subChunk2Size = ArrayUtils.swapEndian(dis.readInt());
    System.out.println("subChunk2Size: " + subChunk2Size);

    stopwatch.split("read block header");

    // Sized from the data chunk's length, e.g. 88200 bytes is one second of 16-bit stereo at 22050
    // Hz.
    _bytes = new byte[subChunk2Size];
    dis.read(_bytes);

    stopwatch.split("read block data");
  }
}
