/*
 * Base class for effects run by EffectExecutor, which calls update over and over and removes an
 * effect once isComplete returns true. abort only sets _abort, which a subclass can check in
 * isComplete. The parent script name lets the executor abort, or look up, effects by the script
 * that owns them.
 */
package com.dallelor.dmx.effects;

import com.dallelor.janoslib.logging.AppLog;

public abstract class Effect {

  abstract void update();

  abstract boolean isComplete();

  public void setParentScriptName(String parentScriptName){
     _parentScriptName = parentScriptName;
  }
  
  public String getParentScriptName(){
     return _parentScriptName;
  }
  
  void abort(){
    AppLog.info("call to abort effect from " + _parentScriptName);
    _abort = true;
  }
  
  protected String _parentScriptName = "";
  protected boolean _abort = false;
}
