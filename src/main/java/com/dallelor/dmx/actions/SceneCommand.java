package com.dallelor.dmx.actions;

import com.dallelor.dmx.scenes.SceneManager;

/**
 * The parameter string is used whole as the scene name. The scene is looked up only when the
 * command executes.
 */
public class SceneCommand extends Command
{

   private final String _sceneName;

   public SceneCommand(final String parameters)
   {
      System.out.println("scene command: " + parameters);
      _sceneName = parameters;

   }

   public void execute(final At at)
   {
      SceneManager.executeScene(_sceneName);

   }

}
