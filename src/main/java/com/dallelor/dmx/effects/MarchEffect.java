/*
 * Rotates a byte pattern along consecutive channels from a given start on the first port. It moves
 * _stepIncrement positions every 250 ms. Each new step writes the pattern in two pieces, so the
 * part pushed past the end wraps round to the start channel. It never completes on its own.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.DmxMain;

public class MarchEffect extends Effect {

  public MarchEffect(int channelNumber, byte[] bytes) {
    _channelNumber = channelNumber;
    _bytes = bytes;
    _stepIncrement = 1;
  }
  
  public MarchEffect(int channelNumber, byte[] bytes, int stepIncrement) {
    _channelNumber = channelNumber;
    _bytes = bytes;
    _stepIncrement = stepIncrement;
  }
  
  @Override
  public void update() {
    long now = System.currentTimeMillis();
    long elapsed = now - _startTime;
    int steps = (int)(elapsed / 250);
    // Writes only when the 250 ms step number changes, not on every executor pass.
    if( _lastStep != steps ){
      _lastStep = steps;
      // The modulo uses a double. Example: 7 bytes with increment 3 gives steps % 2.33, so the
      // offsets cycle through 0, 3 and 6.
      steps = (int) (steps % ((double) _bytes.length / _stepIncrement));
      steps *= _stepIncrement;
      if (0 != steps) {
        // The tail of the pattern, as long as the shift, goes at the start channel.
        DmxMain.DMX_PORTS[0].setChannels(_channelNumber, _bytes, _bytes.length - steps, steps);
      }
      // The head of the pattern fills the channels after the shift, up to the original length.
      DmxMain.DMX_PORTS[0].setChannels(_channelNumber + steps, _bytes, 0, _bytes.length - steps);
    }
  }

  @Override
  public boolean isComplete(){
    return false;
  }
  
  private final int _channelNumber;
  private final byte[] _bytes;
  private final int _stepIncrement;
  private final long _startTime = System.currentTimeMillis();
  private int _lastStep = -1;
}
