/*
 * Loads one scene description from disk and plays it back on the first DMX port. process turns a
 * JSON file into a list of steps. Each step holds a start channel, a 64-byte bit mask of the
 * channels it touches, and the values from the lowest to the highest touched channel. A .scene
 * file only yields its name. execute then sends the steps in order, pausing getInterval
 * milliseconds between them, so process must run first or there are no steps to send.
 */
package com.dallelor.dmx.scenes;

import com.dallelor.dmx.DmxMain;
import com.dallelor.dmx.fixtures.Fixture;
import com.dallelor.dmx.fixtures.FixtureManager;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Json;

public class SceneFile {
	
	private static final QuickDateFormat QDF = new QuickDateFormat("hh:mm:ss.fff");
	
	/**
	 * Set from the file's modification time at the start of each process call, before parsing, so
	 * it is updated even when parsing then fails.
	 */
	public long LastModifiedTime = 0;	//TODO need to make private with property accessor
	
	private final String _filename;
	private final File _file;
	private String _name;
	
	private int _stepInterval = 100;	//milliseconds between steps
	
	private ArrayList<SceneStep> _steps = new ArrayList<SceneStep>();
	
	private Channels _channels = new Channels();
	
	public SceneFile(String filename) {
		_filename = filename;
		_file = new File(filename);
	}
	
	public String getFilename() {
		return _file.getPath();
	}
	
	public String getName() {
		return _name;
	}
	
	public int getInterval() {
		// A zero or negative interval read from JSON is replaced by 100 and stored back, so later
		// calls return 100 as well.
		if (0 >= _stepInterval) {
			_stepInterval = 100;
		}
		return _stepInterval;
	}
	
	public int getStepCount() {
		return _steps.size();
	}
	
	public void process() throws IOException {
		AppLog.info("process scene file: " + _filename);
		LastModifiedTime = _file.lastModified();

		try {

			// For a .scene file only the name comes from the file, as the file name without its
			// extension, and no steps are added. A file with any other extension is logged as
			// loaded with a null name.
			if (_filename.endsWith(".scene")) {
				_name = _file.getName().substring(0, _file.getName().lastIndexOf("."));
			} else if (_filename.endsWith(".json")) {
				processJson();
			}
			AppLog.info("loaded " + _filename);
		} catch (Exception ex) {
			// Printed and rethrown so the caller decides whether to skip this file.
			ex.printStackTrace();
			throw ex;
		}
	}
	
	private void processBinary() throws IOException {
		byte[] fileBytes = FileUtils.readAllBytes(_filename);
		
		SceneStep sceneStep = new SceneStep();
				
		sceneStep.ChannelOffset = ArrayUtils.getShort(fileBytes, 0);
		int channelMaskLength = ArrayUtils.getShort(fileBytes, 2);
		sceneStep.ChannelMask = new byte[64];
		ArrayUtils.arraycopy(fileBytes, 4, sceneStep.ChannelMask, (sceneStep.ChannelOffset - 1) / 8, channelMaskLength);
		
		int channelStatesLength = ArrayUtils.getShort(fileBytes, 4 + channelMaskLength);
		sceneStep.ChannelValues = new byte[channelStatesLength];
		ArrayUtils.arraycopy(fileBytes, 6 + channelMaskLength, sceneStep.ChannelValues, 0, channelStatesLength);
	}
	
	private void processJson() throws IOException {
		String fileContent = FileUtils.readAllText(_filename);
		Json fileJson = new Json(fileContent);
		Json sceneJson = (Json)fileJson.get("scene");
		if (null != sceneJson) {
			_name = sceneJson.getString("name");
			System.out.println("Scene Name: " + _name);
			
			if (sceneJson.containsKey("stepInterval")) {
				_stepInterval = sceneJson.getInt("stepInterval");
			}
			
			Json[] stepsArray = (Json[])sceneJson.get("steps");
			if (null != stepsArray) {
				// Reset once per file, not per step, so each step's mask and values also include
				// every channel set in earlier steps.
				_channels = new Channels();	//reset channels
				
				for (Json stepJson : stepsArray) {
					
					Json[] fixturesArray = (Json[])stepJson.get("fixtures");
					if (null != fixturesArray) {
						for (Json fixtureJson : fixturesArray) {
							int fixtureId = fixtureJson.getInt("id");
							Fixture fixture = FixtureManager.getById(fixtureId);
							if (null != fixture) {
								Json[] channelsArray = (Json[])fixtureJson.get("channels");
								if (null != channelsArray) {
									for (Json channelJson : channelsArray) {
										int index = channelJson.getInt("index");
										// Fixture channel indexes are 1-based from the fixture's
										// start channel: a fixture starting at 17 maps index 1 to
										// channel 17 and index 3 to channel 19.
										processChannelsJson(channelJson, (fixture.getStartChannel() + index) - 1);
									}
								}
							} else {
								System.out.println("fixture was null for id: " + fixtureId);
								//TODO fixture was null, need to log
							}
						}
					}
					
					Json[] channelsArray = (Json[])stepJson.get("channels");
					
					if (null != channelsArray) {
						
						for (Json channelJson : channelsArray) {
							
							// A "channel" entry goes through processChannelsJson, while a
							// "StartChannel" entry fills the inclusive range up to "EndChannel"
							// with one value and sets nothing if EndChannel is below StartChannel.
							if (channelJson.containsKey("channel")) {
								int startChannel = channelJson.getInt("channel");
								processChannelsJson(channelJson, startChannel);
							} else if (channelJson.containsKey("StartChannel")) {
								int startChannel = channelJson.getInt("StartChannel");
								int endChannel = channelJson.getInt("EndChannel");
								int value = channelJson.getInt("Value");
								while (startChannel <= endChannel) {
									_channels.setChannel(startChannel++, value);
								}
							}
						}
					}
					
					//TODO for each step, we want to create a mask of what channels need to be set and a byte array of those values
					//Array will only be the min and max channels
					SceneStep sceneStep = new SceneStep();
					sceneStep.ChannelOffset = _channels.getStartChannel();
					sceneStep.ChannelMask = new byte[64];	//NOTE: we're ignoring anything below the ChannelOffset value
					byte[] channelMask = _channels.getChannelMask();
					// The trimmed mask begins at the byte holding the lowest channel, so it is
					// copied back at that byte to restore absolute bit positions: with channels 10
					// to 20 set, (10 - 1) / 8 = 1 and the 2-byte mask lands in bytes 1 and 2.
					ArrayUtils.arraycopy(channelMask, 0, sceneStep.ChannelMask, (sceneStep.ChannelOffset - 1) / 8, channelMask.length);
					sceneStep.ChannelValues = _channels.getChannelValues();
					_steps.add(sceneStep);
					
					System.out.println("channelOffset: " + sceneStep.ChannelOffset);
					System.out.println("channelMask:\r\n" + HexUtils.hexDump(sceneStep.ChannelMask));
					System.out.println("channelStates:\r\n" + HexUtils.hexDump(sceneStep.ChannelValues));
				}
			}
		}
	}
	
	public void execute() throws InterruptedException {
		for (int i=0; i < _steps.size(); i++) {
			executeStep(i);
			// There is no pause after the last step, so three steps wait twice, and the calling
			// thread is blocked for the whole run.
			if (i < _steps.size() - 1) {
				Thread.sleep(getInterval());
			}
		}
	}
	
	public void executeStep(int stepIndex) {
		System.out.println("execute step " + stepIndex + " for " + getName());
		SceneStep sceneStep = _steps.get(stepIndex);
		DmxMain.DMX_PORTS[0].setChannels(sceneStep.ChannelOffset, sceneStep.ChannelValues, sceneStep.ChannelMask);
	}
	
	/**
	 * "Value" sets the single channel at startIndex, while a "Values" array sets consecutive
	 * channels from there, each element parsed from its string form, so a non-numeric element
	 * throws NumberFormatException.
	 */
	private void processChannelsJson(Json channelJson, int startIndex) {
		if (channelJson.containsKey("Value")) {
			int value = channelJson.getInt("Value");
			_channels.setChannel(startIndex, value);
		} else if (channelJson.containsKey("Values")) {
			Object[] values = (Object[])channelJson.get("Values");
			for (Object value : values) {
				_channels.setChannel(startIndex, Integer.parseInt(value.toString()));
				++startIndex;
			}
		}
	}
	
}
