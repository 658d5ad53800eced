/*
 * Turns a WAV file's samples into a brightness envelope and plays it as a lightning flash on a DMX
 * port. processData keeps the peak of each block of 1025 samples, scaled to one byte. flash lights
 * channels 2 to 4 and then steps through those bytes on channel 1, one every 20 ms.
 */
package com.dallelor.dmx;

import com.dallelor.janoslib.messagepump.MessagePumpEngine;
import com.dallelor.system.SystemMsg;

class Lightning
{
    private WavFile _wav;
    private byte[] _lightning;
    
    Lightning(WavFile wav){
        _wav = wav;
        processData(_wav.getBytes(), 16);
    }

    private void processData(final byte[] data, final int bitsPerSample)
    {
        try{
            _lightning = new byte[(data.length / 2050) + 1];
            int lightningIndex = 0;
            int val, max = 0;
            for(int pos = 0, count = 0, dataLength = data.length ; pos < dataLength ; )
            {
                // Reads a 16-bit little-endian sample; the high byte is signed, so the result
                // ranges from -32768 to 32767.
                int sample = (data[pos++] & 0x00FF);
                sample += (data[pos++] << 8);
                // Branch-free absolute value: temp is -1 for a negative sample, so xor followed by
                // +1 negates it, and -300 becomes 300.
                int temp = (sample >> 31);
                sample ^= temp;
                sample += (temp & 0x0001);
                
                if(max < sample){
                    max = sample;
                }
                if(++count == 1025){
                    count = 0;
                    // The block peak divided by 128: a peak of 32767 gives 255.
                    val = max >> 7;
                    _lightning[lightningIndex++] = (byte) val;
                    max = 0;
                }
            }

            // Stores the peak of the final, partial block.
            val = max >> 7;
            _lightning[lightningIndex++] = (byte) val;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public void flash(final DmxPort dmxPort)
    {
        byte[] b = _lightning;
        
        SystemMsg msg = new SystemMsg();
        msg.type = 1400;
        msg.msg = "{\"lightning\":0}".getBytes();
        MessagePumpEngine.postMessage(msg);
        
        
        //set the sky channels to full
        dmxPort.setChannel(2, (byte) 255);
        dmxPort.setChannel(3, (byte) 255);
        dmxPort.setChannel(4, (byte) 255);

        //play the flash envelope on channel 1, one value every 20ms
        long nextSampleTime = System.currentTimeMillis();
        for(int i = 0 ; i < b.length ; i++){
            dmxPort.setChannel(1, b[i]);
            nextSampleTime += 20;
            while(nextSampleTime > System.currentTimeMillis()){
                Thread.yield();
            }
        }

        dmxPort.setChannel(1, (byte) 0);
    }
}
