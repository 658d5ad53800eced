/*
 * Rotates a fixed 27-byte pattern of nine three-byte groups along the channels from a given start
 * on the first port. It moves one group each second and writes in two pieces, so bytes pushed past
 * the end wrap round to the start. It never completes on its own.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.DmxMain;

public class MarchUsaEffect extends Effect {

  public MarchUsaEffect(int channelNumber) {
    _channelNumber = channelNumber;
  }

  @Override
  public void update() {
    long now = System.currentTimeMillis();
    long elapsed = now - _startTime;
    int steps = (int) (elapsed / 1000);
    steps %= (_bytes.length / 3);
    // Example: at 4 s, 4 % 9 = 4, giving an offset of 12. Bytes 15 to 26 go at the start channel
    // and bytes 0 to 14 at start + 12.
    steps *= 3;
    // The comparison is made after the wrap, so the same offset is written only once.
    if ( _lastStep != steps) {
      _lastStep = steps;
      if (0 != steps) {
        DmxMain.DMX_PORTS[0].setChannels(_channelNumber, _bytes, _bytes.length - steps, steps);
      }
      DmxMain.DMX_PORTS[0].setChannels(_channelNumber + steps, _bytes, 0, _bytes.length - steps);
    }
  }

  @Override
  public boolean isComplete(){
    return false;
  }
  
  private final int _channelNumber;
  private final byte[] _bytes = new byte[]{
    -1, 0, 0,
     -1, 0, 0,
     -1, -1, -1,
     -1, -1, -1, 
     0,0,-1,
     0,0,-1,
     0,0,0,
     0,0,0,
     0,0,0
   };
  private final long _startTime = System.currentTimeMillis();
  private int _lastStep = -1;
}
