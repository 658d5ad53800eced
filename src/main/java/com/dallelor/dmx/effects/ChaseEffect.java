/*
 * Runs named scenes one after another through SceneManager, one each time update finds the
 * interval has passed. Each time the list wraps back to the first name, one repeat is used up. The
 * chase is complete when aborted, or when a wrap brings the repeat count to zero.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.scenes.SceneManager;

public class ChaseEffect extends Effect {

  public ChaseEffect(String[] sceneNames, int interval, int repeatCount){
      _sceneNames = sceneNames;
      _interval = interval;
      _repeatCount = repeatCount;
  }

  @Override
  public void update() {
    long now = System.currentTimeMillis();
    // _nextScene starts at 0, so the first update runs a scene at once.
    if(_nextScene < now){
      // Scene should be executed after interval...
      String sceneName = _sceneNames[_sceneIndex++];
      if(_sceneNames.length <= _sceneIndex){
        _sceneIndex = 0;
      }
      // Example with 3 names and a count of 2: the index wraps after the 3rd and 6th scenes, the
      // count goes to 1 and then 0, and isComplete returns true.
      if(0 == _sceneIndex){
        _repeatCount--;
        System.out.println(_repeatCount + " repeats remaining");
      }
      SceneManager.executeScene(sceneName);
      _nextScene = now + _interval;
    }
  }

  @Override
  public boolean isComplete(){
    return _abort || (0 == _sceneIndex && 0 == _repeatCount);
  }

  private final String[] _sceneNames;
  private final int _interval;
  private int _repeatCount;
  private long _nextScene = 0;
  private int _sceneIndex = 0;
}
