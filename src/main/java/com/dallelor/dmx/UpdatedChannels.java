/*
 * Tracks the lowest and highest channel changed since the last reset, next to the channel bytes.
 */
package com.dallelor.dmx;

public class UpdatedChannels
{

  public byte[] Channels;
  /**
   * Min 513 above max -1 marks an empty range; updates (5,10) then (3,7) give 3 to 10.
   */
  private int MinChannel = 513;
  private int MaxChannel = -1;
  
  public int getMinChannel()
  {
    return MinChannel;
  }

  public int getMaxChannel()
  {
    return MaxChannel;
  }
  
  void updateChannelRange(int minChannel, int maxChannel)
  {
    synchronized(this)
    {
      if (MinChannel > minChannel)
        MinChannel = minChannel;

      if (MaxChannel < maxChannel)
        MaxChannel = maxChannel;
    }
  }

  void reset()
  {
    synchronized(this)
    {
      MinChannel = 513;
      MaxChannel = -1;
    }
  }
}
