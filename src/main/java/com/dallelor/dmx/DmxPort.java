/*
 * Holds the 512 DMX channel values in a named platform byte array, and its setters write them.
 * Channel numbers passed to the setters are 1-based, while getChannels(start, length) takes a
 * zero-based index. Each setter records the touched range in UpdatedChannels. When the write
 * overlaps a configured dimmer, the setter marks that dimmer dirty and passes the whole buffer to
 * DmxDimmers. A static LOCK guards the buffer and the range record.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.logging.Logger;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Immutable;

public class DmxPort
{   
    private static final Logger LOG = Logger.getLogger("/temp/" + AssemblyInfo.getName() + "_dmxport.log").setMaxSizeKB(128);
    /**
     * Static, so it is shared by every DmxPort. Some methods take it again on the same thread,
     * which Java's reentrant monitors allow.
     */
    private static final Object LOCK = new Object();
    
    private byte[] _dmxChannels;
    private UpdatedChannels _updatedChannels = new UpdatedChannels();

    public DmxPort(){
        // Reuses the byte array named DMX512_1 if it exists, otherwise creates one of 512 bytes;
        // either way the dimmers then receive its current contents.
        _dmxChannels = Immutable.getByteArray("DMX512_1");
        if(null == _dmxChannels){
            AppLog.info("create dmx immutable buffer");
            _dmxChannels = Immutable.createByteArray("DMX512_1", 512);
        }else{
            AppLog.info("opened dmx immutable buffer");
        }
        DmxDimmers.updateDimmers(_dmxChannels);
    }

    public byte[] getChannels(int startChannel, int length)
    {
        // The range is checked before allocating; the index is zero-based, so channel 1 is index
        // 0.
        checkRange(_dmxChannels.length, startChannel, length);
        byte channels[] = new byte[length];
        synchronized(LOCK){
            ArrayUtils.arraycopy(_dmxChannels, startChannel, channels, 0, length);
        }
        return channels;
    }
    
    public void setChannel(int channel, byte val)
    {
        synchronized(LOCK){
            // There is no range check here: channel 0 or 513 throws
            // ArrayIndexOutOfBoundsException.
            _dmxChannels[channel - 1] = val;
            _updatedChannels.updateChannelRange(channel, channel);
        }

        if(0 < Config.getDmxDimmers().length)
        {
            boolean writeToDimmers = false;
            for(DmxDimmer dmxDimmer : Config.getDmxDimmers())
            {
                if(-1 != dmxDimmer.StartAddress)
                {
                    // A dimmer covers StartAddress up to, but not including, getEndAddress();
                    // dimmers whose StartAddress is -1 are skipped.
                    if(channel < dmxDimmer.getEndAddress() && channel >= dmxDimmer.StartAddress)
                    {
                        dmxDimmer.Dirty = true;
                        writeToDimmers = true;
                    }
                }
            }
            if(writeToDimmers)
            {
                // The whole buffer is passed once, however many dimmers were marked.
                DmxDimmers.updateDimmers(_dmxChannels);
            }
        }
    }
        
    public void setChannels(int startChannel, byte[] bytes)
    {
        setChannels(startChannel, bytes, 0, bytes.length);
    }
    
    public void setChannels(int startChannel, byte[] bytes, int offset, int length)
    {
        checkRange(bytes.length, offset, length);
        // The 1-based start becomes an index: start 510 with length 3 ends at index 511 and
        // passes, while length 4 throws.
        checkRange(_dmxChannels.length, startChannel - 1, length);
        final int endChannel = (startChannel + length - 1);
        synchronized(LOCK){
            ArrayUtils.arraycopy(bytes, offset, _dmxChannels, startChannel - 1, length);
            _updatedChannels.updateChannelRange(startChannel, endChannel);
        }

        if(0 < Config.getDmxDimmers().length){
            boolean writeToDimmers = false;
            for(DmxDimmer dmxDimmer : Config.getDmxDimmers()){
                if(-1 != dmxDimmer.StartAddress){
                    // Overlap test between startChannel..endChannel and the dimmer's range:
                    // writing 5..12 marks a dimmer that starts at 10 and ends at 20.
                    if(startChannel < dmxDimmer.getEndAddress() && endChannel >= dmxDimmer.StartAddress)
                    {
                        dmxDimmer.Dirty = true;
                        writeToDimmers = true;
                    }
                }
            }
            if(writeToDimmers){
                DmxDimmers.updateDimmers(_dmxChannels);
            }
        }
    }

    public void setChannels(int startChannel, byte[] channelStates, byte channelMask[]){

        synchronized(LOCK){
            for(int i = 0 ; i < channelStates.length ; i++){
                int channelOffset = i + startChannel - 1;
                // Bit (offset mod 8) of mask byte offset/8 selects the channel: start 10 with i 0
                // gives offset 9, byte 1, bit 1. Channels whose bit is clear keep their current
                // value.
                int channelMaskBit = channelMask[channelOffset / 8] >> channelOffset % 8 & 1;
                if(1 != channelMaskBit){
                    // This overwrites the caller's channelStates array in place.
                    channelStates[i] = _dmxChannels[i + startChannel - 1];
                }
            }
            // LOCK is still held, so the merge and the write happen as one step.
            setChannels(startChannel, channelStates);
        }
    }

    public void adjustChannels(int startChannel, int[] channelDelta, byte channelMask[]){
        byte channelStates[] = new byte[channelDelta.length];
        
        synchronized(LOCK){
            for(int i = 0 ; i < channelDelta.length ; i++){
                int channelOffset = i + startChannel - 1;
                int channelMaskBit = channelMask[channelOffset / 8] >> channelOffset % 8 & 1;
                if(1 == channelMaskBit){
                    // The unsigned current value plus the delta is clamped to 0..255: 250 + 10
                    // gives 255, and 5 - 10 gives 0.
                    int newValue = (_dmxChannels[i + startChannel - 1] & 0xFF) + channelDelta[i];
                    if(0 > newValue){
                        newValue = 0;
                    }
                    if(255 < newValue){
                        newValue = 255;
                    }
                    channelStates[i] = (byte) newValue;                    
                }else{
                    channelStates[i] = _dmxChannels[i + startChannel - 1];
                }
            }
            setChannels(startChannel, channelStates);
        }
    }
    
    public byte[] getChannels(){
        // Returns the backing array itself, so writes through it bypass LOCK, the updated-range
        // record and the dimmer updates.
        return _dmxChannels;
    }
    
    public UpdatedChannels getUpdatedChannelsStructure(){
        return _updatedChannels;
    }

    private static void checkRange(int arrayLength, int index, int length){
        // Written as index > size - length so that index + length cannot overflow: size 512, index
        // 500, length 20 throws.
        if(0 > index || 0 > length || index > arrayLength - length){
            throw new IndexOutOfBoundsException("index " + index + ", length " + length + ", size " + arrayLength);
        }
    }
}
