/*
 * Holds up to 32 effects in a fixed slot array and runs them on one daemon thread, started by
 * start. Each pass of run, about one millisecond apart, updates the live effects up to
 * _maxIndexUsed. It also empties slots whose effect reports completion and shrinks the range when
 * the top slot empties. addEffect and the abort and lookup methods lock the same array, so they
 * never act during a pass. Effects are matched to scripts by exact equality with
 * getParentScriptName.
 */
package com.dallelor.dmx.effects;

public class EffectExecutor implements Runnable {

  public EffectExecutor() {
  }

  public void start() {
    Thread thd = new Thread(this);
    thd.setName("Effects");
    thd.setDaemon(true);
    thd.start();
  }

  /**
   * Takes the lowest empty slot. If all 32 are full, the effect is dropped without notice.
   */
  public void addEffect(Effect effect) {
    synchronized(_effects){
      for (int i = 0; i < _effects.length; i++) {

        if (null != _effects[i]) {
          continue;
        }
        _effects[i] = effect;
        // Example: slots 0 to 2 are in use and slot 1 has been freed. A new effect goes into slot
        // 1 and the maximum stays at 2.
        if (_maxIndexUsed < i) {
          _maxIndexUsed = i;
        }
        break;
      }
    }
  }

  public void abortEffectFromScript(String scriptName) {
    System.out.println(String.format("abort effects for %s", scriptName));
    _aborting = true;
    synchronized(_effects){
      for (int i = 0; i < _effects.length; i++) {
        if (null != _effects[i]) {
          String parentScriptName = _effects[i].getParentScriptName();
          boolean isEffectOwnedByScript = scriptName.equals(parentScriptName);
          if (isEffectOwnedByScript) {
            // This only marks the effect. The slot is emptied on a later pass of run, once
            // isComplete returns true.
            _effects[i].abort();
          }
        }
      }
    }
  }

  public void abortEffectsNotFromScript(String scriptName) {
    System.out.println(String.format("abort effects not from %s", scriptName));
    _aborting = true;
    synchronized(_effects){
      for(int i=0; i < _effects.length; i++){
        if (null != _effects[i]) {
          String parentScriptName = _effects[i].getParentScriptName();
          boolean isEffectOwnedByScript = scriptName.equals(parentScriptName);
          if (!isEffectOwnedByScript) {
            _effects[i].abort();
          }
        }
      }
    }
  }
  
  /**
   * A slot still holding an aborted effect counts as running until run empties it.
   */
  public boolean scriptHasRunningEffect(String scriptName){
    synchronized(_effects){
      for (int i = 0; i < _effects.length; i++) {
        if (null != _effects[i]) {
          String parentScriptName = _effects[i].getParentScriptName();
          boolean isEffectOwnedByScript = scriptName.equals(parentScriptName);
          if (isEffectOwnedByScript) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  @Override
  public void run() {
    while (true) {
      try {
        synchronized(_effects){
          for (int i = 0; i <= _maxIndexUsed; i++) {
            
            Effect effect = _effects[i];
            if (null != effect) {
              if( effect.isComplete()){
                _effects[i] = null;
              } else{
                effect.update();
              }
            }

            // The range shrinks only when the top slot is empty. Example: max 3 with slots 2 and 3
            // empty; at i=3 the max drops to 2. Slot 2 is already behind the loop, so it is
            // trimmed on the next pass.
            if (null == _effects[i] && _maxIndexUsed == i) {
              System.out.println("remove effect at " + i);
              _maxIndexUsed--;
              System.out.println(String.format("max %d effects used", _maxIndexUsed));
            }
          }
        }
        // Sleeping outside the lock lets addEffect and the abort calls get in between passes.
        Thread.sleep(1);
      } catch (Exception ex) {
        // An exception from an effect ends the current pass. Effects in later slots wait until the
        // next pass.
        ex.printStackTrace();
      }
    }
  }
  private final Effect[] _effects = new Effect[32];
  private int _maxIndexUsed = -1;
  private boolean _aborting = false;
}
