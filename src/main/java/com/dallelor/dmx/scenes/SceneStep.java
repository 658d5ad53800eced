package com.dallelor.dmx.scenes;

class SceneStep {
	/**
	 * ChannelOffset is the 1-based channel of ChannelValues[0]. ChannelMask bits follow absolute
	 * channel numbers.
	 */
	public int ChannelOffset = 1;	//this is the channel that the start byte array corresponds to
	public byte[] ChannelMask = new byte[0];	//mask of the channels that are going to be updated
	public byte[] ChannelValues = new byte[0];	//the values that are set for the active channels
	
	//TODO need to revisit this class.  May only need the offset and byte[] of the values
}
