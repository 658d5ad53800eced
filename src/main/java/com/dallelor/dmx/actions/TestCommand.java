/*
 * Walks a green value (0, 64, 0) across 19 three-channel groups on the first port in
 * DmxMain.DMX_PORTS, moving one group every 100 ms. The constructor parses the starting address
 * from the parameter string. On each step, execute saves the values of the next group, paints that
 * group green and puts the saved values back on the group it just left.
 */
package com.dallelor.dmx.actions;

import com.dallelor.dmx.DmxMain;
import com.dallelor.system.ArrayUtils;

/**
 * Steps a green marker across 19 three-channel fixtures starting at the given address.
 */
public class TestCommand extends Command {

  public TestCommand(String parameters) {
    System.out.println("test command: " + parameters);
    // Integer.parseInt throws NumberFormatException on text that is not a whole number, so
    // construction fails before execute can run.
    _startingAddress = Integer.parseInt(parameters);
  }

  @Override
  public void execute(At at) {
    try {
      byte[] newPreviousChannelValues;
      int previousChannelOffset = 0;
      byte[] previousChannelValues = null;
      byte[] green = new byte[]{  0,64,0};
      for(int j=0; j<19; j++){
          // The offsets are three apart. For example, a start of 10 gives 11, 14, 17 and so on.
          int newChannelOffset = _startingAddress + (j*3+1);
          newPreviousChannelValues = DmxMain.DMX_PORTS[0].getChannels(newChannelOffset - 1, 3);
          // After the first step, the new offset is always the old one plus 3. This branch then
          // restores and paints in one 6-byte write: the saved 3 bytes first, then green.
          if(previousChannelOffset + 3 == newChannelOffset){
              byte[] channelValues = new byte[6];
              ArrayUtils.arraycopy(previousChannelValues, 0, channelValues, 0, 3);
              ArrayUtils.arraycopy(green, 0, channelValues, 3, 3);
              DmxMain.DMX_PORTS[0].setChannels(previousChannelOffset, channelValues);
          } else{
              // On the first step nothing has been saved yet, so there is nothing to restore.
              if(null != previousChannelValues){
                  DmxMain.DMX_PORTS[0].setChannels(previousChannelOffset, previousChannelValues);
              }
              DmxMain.DMX_PORTS[0].setChannels(newChannelOffset, green);
          }
          previousChannelValues = newPreviousChannelValues;
          previousChannelOffset = newChannelOffset;
          Thread.sleep(100);
      }
      // Puts the last group back after the loop so no green marker stays lit.
      if(null != previousChannelValues){
          DmxMain.DMX_PORTS[0].setChannels(previousChannelOffset, previousChannelValues);
      }
    } catch (InterruptedException ex) {
      // An interrupt during the sleep ends the walk at once. The final restore is skipped, so the
      // last painted group stays green.
      ex.printStackTrace(System.err);
    }
  }

  private final int _startingAddress;
}
