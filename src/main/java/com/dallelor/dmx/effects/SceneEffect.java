/*
 * Plays the steps of one scene file, looked up by name at construction. One step runs each time
 * the scene file's own interval has passed, and a repeat is counted each time the step index wraps
 * to 0. The effect completes when aborted, when no scene was found, or at a wrap with the repeat
 * count at zero or below.
 */
package com.dallelor.dmx.effects;

import com.dallelor.dmx.scenes.SceneFile;
import com.dallelor.dmx.scenes.SceneManager;

public class SceneEffect extends Effect {

  public SceneEffect(String sceneName, int interval, int repeatCount){
      _sceneName = sceneName;
      _interval = interval;
      _repeatCount = repeatCount;
      _sceneFile = SceneManager.getSceneByName(_sceneName);
  }

  @Override
  public void update() {
    if( null != _sceneFile){
      long now = System.currentTimeMillis();
      int stepCount = _sceneFile.getStepCount();
      if(0 == _nextStep){
          // The first update anchors the schedule to now. Because the test is strict, the first
          // step runs on a later update.
          _nextStep = System.currentTimeMillis();
      }
      if(_nextStep < now){
        // Scene should be executed after interval...
        _sceneFile.executeStep(_stepIndex);
        if(stepCount <= ++_stepIndex){
          _stepIndex = 0;
        }
        if(0 == _stepIndex){
          _repeatCount--;
          System.out.println(_repeatCount + " repeats remaining");
        }
        // Adding to the previous due time, not to now, keeps steps on a fixed schedule. If updates
        // fall behind, several steps run on back-to-back updates.
        _nextStep += _sceneFile.getInterval();
      }
    }
  }

  @Override
  public boolean isComplete(){
    // Printed on every call, which the executor makes about every millisecond.
    System.out.println("_stepIndex: " + _stepIndex + ", _repeatCount: " + _repeatCount);
    // Example with 2 steps and a count of 1: after step 1 the index wraps to 0 and the count drops
    // to 0, so the effect is complete. A count of 0 at construction completes before any step
    // runs.
    return _abort || null == _sceneFile || (0 == _stepIndex && 0 >= _repeatCount);
  }

  private final String _sceneName;
  private final int _interval;
  private final SceneFile _sceneFile;
  private int _repeatCount;
  private long _nextStep = 0;
  private int _stepIndex = 0;
}
