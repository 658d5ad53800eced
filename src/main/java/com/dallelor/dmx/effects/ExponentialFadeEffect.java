/*
 * Fades a set of channels on the first port from their current values to target values over a
 * duration in milliseconds, along a squared-time curve. The constructor takes a snapshot of the
 * starting values from the port and sizes a byte block that covers the channels. Each update works
 * out every channel's value for the elapsed time and writes the whole block, with a bit mask when
 * the channels are not contiguous. isComplete returns true once an update has run past the
 * duration, or on abort.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.DmxMain;
import com.dallelor.janoslib.logging.AppLog;

public class ExponentialFadeEffect extends Effect {

  private long _lastUpdate = 0;

  public ExponentialFadeEffect(int[] channels, int[] newValues, int duration) {
    _channels = channels;
    _newValues = newValues;
    int channelsLength = channels.length;
    int startingChannel = channels[0];
    // Uses the first and last entries as the span. Example: {5, 6, 7} spans 3, equal to its
    // length, so it is written as one run. {5, 9} spans 5, more than 2, so it gets a 5-byte block
    // and a mask.
    int channelRange = (channels[channels.length-1]- startingChannel) + 1;
    if(channelRange > channelsLength){
      channelsLength = channelRange;
      _sequential = false;
      for(int channel : channels){
        int channelOffset = (channel-1) / 8;
        // Channel c sets bit (c-1)%8 of mask byte (c-1)/8. For example, channel 9 sets bit 0 of
        // byte 1. 64 bytes cover 512 channels.
        _channelMask[channelOffset] |= 1 << ((channel - 1) % 8);
      }
    }
    _bytes = new byte[channelsLength];
    _channelDelta = new int[channelsLength];
    _descending = new boolean[channelsLength];
    _lastValue = new int[channelsLength];
    _duration = duration;

    _initialValues = new int[newValues.length];
    byte[] dmxChannels = DmxMain.DMX_PORTS[0].getChannels();
    for(int i=0; i<_channels.length; i++){
      if(_minChannel > _channels[i]){
        _minChannel = _channels[i];
      }
      // The snapshot is indexed by channel minus one. & 0xff turns the signed byte into 0 to 255.
      _initialValues[i] = dmxChannels[channels[i]-1] & 0xff;
      _bytes[channels[i] - startingChannel] = (byte)_initialValues[i];
      _descending[i] = _initialValues[i] > newValues[i];
      _channelDelta[i] = newValues[i] - _initialValues[i];
    }
    _startTime = System.currentTimeMillis();
  }

  @Override
  public void update() {
    _lastUpdate = System.currentTimeMillis();
    long elapsed = (_lastUpdate - _startTime);
    if (elapsed > _duration) {
      // Clamping makes an update after the duration write exactly the end values.
      elapsed = _duration;
    }

    double ascendingFadePercentage = exponentialFade(elapsed);
    // Descending channels use mirrored time. With a duration of 0, the ascending factor is 1.0 and
    // the descending factor is 0.0, and both give the target at once.
    double descendingFadePercentage = 0 == _duration ? 0.0 : exponentialFade(_duration - elapsed);

    for(int i=0; i<_channels.length; i++){
      if (0 != _channelDelta[i]) {
        try {
          double channelFadePercentage = _descending[i] ? descendingFadePercentage : ascendingFadePercentage;

          // Ascending 0 to 200 over 1000 ms, at 500 ms: 0.25 * 200 gives 50. Descending 200 to 0,
          // at 250 ms: fade(750) is 0.5625, ceil(-112.5) is -112, and -200 + 112 = -88, giving
          // 112. The drop is fastest at the start.
          int channelDelta = (int)Math.ceil((channelFadePercentage * _channelDelta[i]));
          if (_descending[i]) {
            channelDelta = _channelDelta[i] - channelDelta;
          }
          int value = _initialValues[i] + channelDelta;
          if (elapsed == _duration) {
            // A mismatch at the end is only logged, and the computed value is written anyway.
            if ( _newValues[i] != value ) {
              AppLog.error(String.format("Channel %d not at correct end value: init: %d, new: %d, val %d: %s",
                  _channels[i],
                  _initialValues[i],
                  _newValues[i],
                  value,
                  Thread.currentThread().getName()));
            }
          }

          int channelOffset = _channels[i] - _minChannel;
          _bytes[channelOffset] = (byte) value;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    // _minChannel starts at 512 and the constructor lowers it to the smallest channel. The write
    // is skipped while it still holds 512.
    if( 512 != _minChannel ){
      if(_sequential){
        DmxMain.DMX_PORTS[0].setChannels(_minChannel, _bytes);
      } else{
        DmxMain.DMX_PORTS[0].setChannels(_minChannel, _bytes, _channelMask);
      }
    }
    _updates++;
  }

  @Override
  public boolean isComplete(){
    if( _abort ){
      return true;
    }
    long elapsed = (_lastUpdate - _startTime);
    // The test is strictly greater, so completion needs an update stamped after the duration. That
    // update has already written the clamped end values.
    boolean complete = _duration < elapsed;
    if (complete) {
      System.out.println(String.format("%d updates", _updates));
    }
    return complete;
  }
  private double exponentialFade(long elapsed) {
    double value = 1.0;
    if (0 != _duration) {
      // x runs from 0 to 1 and the result is x squared. For example, halfway gives 0.25.
      double x = (double) elapsed / _duration;
      value = Math.pow(x, 2.0);
    }
    return value;
  }
  private final int[] _channels;
  private final int[] _initialValues;
  private final int[] _newValues;
  private final int[] _channelDelta;
  private final byte[] _bytes;
  private final boolean[] _descending;
  private final int[] _lastValue;
  private final int _duration;
  private final boolean _repeat = false;
  private final long _startTime;
  private int _updates = 0;
  private int _minChannel = 512;
  private boolean _sequential = true;
  private byte[] _channelMask = new byte[64];
}
