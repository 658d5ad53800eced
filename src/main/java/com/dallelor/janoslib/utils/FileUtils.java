/*
 * Reads a whole file at once, as bytes or as text.
 */
package com.dallelor.janoslib.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

    public static byte[] readAllBytes(String filename) throws IOException {
        return Files.readAllBytes(Paths.get(filename));
    }

    public static String readAllText(String filename) throws IOException {
        // Text is decoded with the platform default charset.
        return new String(readAllBytes(filename));
    }
}
