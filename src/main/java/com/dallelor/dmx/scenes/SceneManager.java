/*
 * Keeps a static map of loaded scenes, keyed by scene name with spaces turned into hyphens.
 * loadScenes fills it from the scenes directory on flash and creates that directory when it is
 * absent. The lookup and execute methods only read the map, so they find nothing until loadScenes
 * has run.
 */
package com.dallelor.dmx.scenes;

import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class SceneManager {

    private static final Hashtable<String, SceneFile> SCENE_COLLECTION = new Hashtable<String, SceneFile>();

    public static void loadScenes() {

        AppLog.info("Loading Scenes");
        try {

            //try to load from flash dir
            File scenesDirectory = new File("/flash/dmx/scenes/");
            AppLog.info(scenesDirectory + " exists: " + scenesDirectory.exists());
            if (!scenesDirectory.exists()) {
                AppLog.info("create " + scenesDirectory);
                scenesDirectory.mkdir();
            }

            String[] fileNames = scenesDirectory.list();
            for (String filename : fileNames) {
                // Each file is loaded inside its own try block, so a file that fails to load drops
                // only that scene and the loop moves on to the next file.
                if (!filename.startsWith("~")) { //files start with tilde are ignored
                    try {
                        SceneFile sceneFile = new SceneFile(new File(scenesDirectory, filename).getPath());
                        sceneFile.process();
                        String sceneName = sceneFile.getName();
                        AppLog.info("sceneName: " + sceneName);
                        // Callers must use this hyphenated form as the key, for example "Red Wash"
                        // is stored and looked up as "Red-Wash".
                        sceneName = StringUtils.replaceAll(sceneName, " ", "-");
                        AppLog.info("sceneName: " + sceneName);
                        // A later file that produces the same name replaces the earlier entry.
                        SCENE_COLLECTION.put(sceneName, sceneFile);
                    } catch (Exception ex) {
                        AppLog.error("error loading scene: " + filename, ex);
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error("error loading scenes", ex);
        }

        AppLog.info(SCENE_COLLECTION.size() + " scene files");
    }

    /**
     * The array order follows Hashtable enumeration, which is not specified.
     */
    public static SceneFile[] getScenes() {
        SceneFile[] sceneFiles = new SceneFile[SCENE_COLLECTION.size()];

        Enumeration<SceneFile> e = SCENE_COLLECTION.elements();
        int index = 0;
        while (e.hasMoreElements()) {
            sceneFiles[index++] = e.nextElement();
        }

        return sceneFiles;
    }

    public static SceneFile getSceneByName(String sceneName) {
        AppLog.info("get scene: " + sceneName);
        return SCENE_COLLECTION.get(sceneName);
    }

    /**
     * Runs the scene on the calling thread and returns only after its last step, while an unknown
     * name just prints a message to the console.
     */
    public static void executeScene(String sceneName) {
        SceneFile sceneFile = getSceneByName(sceneName);
        if (null != sceneFile) {
            try {
                System.out.println(System.currentTimeMillis() + " execute " + sceneName);
                sceneFile.execute();
            } catch (InterruptedException ex) {
                AppLog.error(ex);
            }
        } else {
            System.out.println("scene file not found for " + sceneName);
        }
    }

    public static boolean containsKey(String scriptName) {
        return SCENE_COLLECTION.containsKey(scriptName);
    }
}
