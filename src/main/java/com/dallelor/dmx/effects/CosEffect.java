/*
 * Drives one channel on the first port with a raised cosine based on time since construction. The
 * value rises from 0 at the start of each period to 255 at mid-period and falls back again. It
 * runs until aborted.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.DmxMain;

public class CosEffect extends Effect {

  public CosEffect(int channelNumber, int periodInSeconds) {
    _channelNumber = channelNumber;
    _periodInSeconds = periodInSeconds;
  }


  @Override
  public void update() {
    long now = System.currentTimeMillis();
    long elapsed = now - _startTime;
    double value = -cosWave(elapsed, _periodInSeconds);
    // Example: at phase 0, -cos gives -1, so the value is 0. At half a period it gives 1, so the
    // value is 2 * 127.5 = 255.
    value = (int) ((value + 1.0) * 127.5);
    DmxMain.DMX_PORTS[0].setChannel(_channelNumber, (byte) value);
  }

  @Override
  public boolean isComplete(){
    return _abort;
  }

  private double cosWave(double elapsed, long periodInSeconds) {
    double period = (double) periodInSeconds * 1000;
    // x is the position within the current period, from 0 up to but not including 1.
    double x = (elapsed % period) / period;
    double rad = 2 * Math.PI * x;
    return Math.cos(rad);
  }

  private final int _channelNumber;
  private final int _periodInSeconds;
  private final long _startTime = System.currentTimeMillis();
}
