/*
 * Buffers timestamped lines in memory and writes them to the file when the background service
 * calls flush, so callers never wait on the file. The buffer is locked on itself, and the file
 * write happens outside that lock.
 */
package com.dallelor.janoslib.logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * a log file written in the background. past its size limit the file is moved to a backup beside
 * it (name.bak) and a new one is begun, so the log and its backup hold the last lines.
 */
public class FileLog extends Logger {
    /**
     * One log for each filename string, shared by every caller that asks for it.
     */
    private static final Hashtable<String, FileLog> LOGS = new Hashtable<String, FileLog>();

    private final File _file;
    private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    private int _maxSize = 64 * 1024;

    private FileLog(String filename) {
        // names without a folder go under /temp
        _file = new File(filename.contains("/") ? filename : "/temp/" + filename);
        setPrintStream(new PrintStream(_buffer));
    }

    /**
     * A new log is registered with the flush service only the first time its name is seen.
     */
    public static FileLog getHalfBackupLog(String filename) {
        synchronized (LOGS) {
            FileLog fileLog = LOGS.get(filename);
            if (null == fileLog) {
                fileLog = new FileLog(filename);
                LOGS.put(filename, fileLog);
                FileLogService.add(fileLog);
            }
            return fileLog;
        }
    }

    @Override
    public Logger setMaxSizeKB(int maxSizeKB) {
        _maxSize = maxSizeKB * 1024;
        return this;
    }

    @Override
    protected void println(String s) {
        synchronized (_buffer) {
            super.println(String.format("%tD %<tT.%<tL, %s", System.currentTimeMillis(), s));
            // Long.MAX_VALUE means nothing is pending, and only the first line after a flush sets
            // the deadline, so a burst is written about 250 ms after its first line.
            if (Long.MAX_VALUE == _nextFlushTime) {
                _nextFlushTime = System.currentTimeMillis() + 250;
            }
        }
    }

    @Override
    protected synchronized void flush() {
        byte[] bytes;
        synchronized (_buffer) {
            bytes = _buffer.toByteArray();
            _buffer.reset();
            _nextFlushTime = Long.MAX_VALUE;
        }
        if (0 == bytes.length) {
            return;
        }
        // Example: at the default 65536 byte limit, a 65000 byte file plus 600 new bytes moves to
        // the backup and the new bytes begin a fresh file.
        if (_maxSize < _file.length() + bytes.length) {
            File backup = new File(_file.getPath() + ".bak");
            backup.delete();
            _file.renameTo(backup);
        }
        try (FileOutputStream out = new FileOutputStream(_file, true)) {
            out.write(bytes);
        } catch (IOException ex) {
            System.err.println("cannot write " + _file + ": " + ex.getMessage());
        }
    }
}
