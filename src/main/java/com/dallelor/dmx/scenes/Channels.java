package com.dallelor.dmx.scenes;

import com.dallelor.system.ArrayUtils;

/**
 * Collects channel values by 1-based channel number and tracks the lowest and highest channel set,
 * so the getters return only the span between them.
 */
public class Channels {
	private final byte[] _channelMask = new byte[64];
	private final byte[] _channelValues = new byte[512];

	/**
	 * Min and max start inverted so the first setChannel sets both. While max is below min nothing
	 * has been set, and both getters return empty arrays.
	 */
	private short _minChannel = Short.MAX_VALUE;
	private short _maxChannel = Short.MIN_VALUE;
	
	public void setChannel(int channel, int value) {
		if (_minChannel > channel) {
			_minChannel = (short)channel;
		}
		if (_maxChannel < channel) {
			_maxChannel = (short)channel;
		}

		// Valid channels are 1..512. They map to indexes 0..511 of the 512 values and of the
		// 64-byte mask (64 x 8 = 512 bits).
		--channel;	//assume channel index starts at 1
		
		// Only the low 8 bits are kept, so 255 is stored as 0xFF.
		_channelValues[channel] = (byte)value;
		// Example: channel 10 becomes index 9, which is byte 1, bit 1.
		int bytePos = channel / 8;
		int bitPos = channel % 8;
		_channelMask[bytePos] |= (byte)(1 << bitPos);
	}
	
	public short getStartChannel() {
		return _minChannel;
	}
	
	byte[] getChannelMask() {
		
		if (_maxChannel >= _minChannel) {
			//_minChannel will be less than or equal to _maxChannel, so calculate arraycopy for mask values..
			int startByte = (_minChannel - 1) / 8;	//assume min channel index starts at 1 so subtract 1
			int endByte = ((_maxChannel - 1) / 8);	//assume channel index starts at 1 so subtract 1
			
			int byteCount = endByte - startByte + 1;	//for example:  sB = 0, eB = 0 then bC = 1
			
			byte[] channelMask = new byte[byteCount];
			ArrayUtils.arraycopy(_channelMask, startByte, channelMask, 0, byteCount);
			
			return channelMask;
		} else {
			return new byte[0];
		}
	}
	
	byte[] getChannelValues() {
		
		if (_maxChannel >= _minChannel) {
			// Example: min 5, max 7 copies 3 values starting at index 4. Channels in that span
			// that were never set are 0.
			int channelCount = _maxChannel - _minChannel + 1;
			
			byte[] channelValues = new byte[channelCount];
			
			ArrayUtils.arraycopy(_channelValues, _minChannel -1, channelValues, 0, channelCount);
			
			return channelValues;
		} else {
			return new byte[0];
		}
	}
	
}
