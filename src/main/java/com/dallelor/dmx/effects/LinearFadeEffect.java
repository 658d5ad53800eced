/*
 * Ramps one channel on the first port in proportion to elapsed time over a period. Time comes from
 * System.nanoTime in milliseconds, so changes to the wall clock do not affect it. It runs until
 * aborted.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.DmxMain;

public class LinearFadeEffect extends Effect {

  public LinearFadeEffect(int channelNumber, int periodInSeconds) {
    _channelNumber = channelNumber;
    _periodInSeconds = periodInSeconds;
    _period = _periodInSeconds * 1000;
  }
  
  @Override
  public void update() {
    long now = System.nanoTime() / 1000000;
    long elapsed = (now - _startTime);
    if (elapsed < _lastElapsed) {
      System.out.println("elapsed decreasing");
      // Ends the whole process with status -99 if elapsed time ever goes backwards.
      System.exit(-99);
    }
    _lastElapsed = elapsed;
    double value = linearFade(elapsed);
    // Example with a 10 s period: at 5000 ms, 0.5 * 255 = 127.5, which is cast to 127.
    value *= 255;
    DmxMain.DMX_PORTS[0].setChannel(_channelNumber, (byte) value);
  }
  
  @Override
  public boolean isComplete(){
    return _abort;
  }
  
  private double linearFade(long elapsed) {
    return (double) elapsed / _period;
  }
  private final int _channelNumber;
  private final int _periodInSeconds;
  private final long _period;
  private final long _startTime = System.nanoTime() / 1000000;
  private long _lastElapsed = 0;
}
