/*
 * Wraps a CircularQueue of capacity 128 so consumer threads block in get() until a producer calls
 * put(); both methods lock the inner queue, which is also the wait/notify monitor.
 */
package com.dallelor.janoslib.collections;

import java.io.IOException;
import java.io.InterruptedIOException;

public class BlockingQueue<E> {
    private final CircularQueue<E> _queue;
    private String _name;

    public BlockingQueue() {
        _queue = new CircularQueue<E>(128);
        _name = "BLOCKING QUEUE";
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * Never blocks: when the inner queue is full, its enqueue drops the oldest item, and notifyAll
     * wakes every waiting get().
     */
    public void put(E object) throws Exception {
        synchronized (_queue) {
            _queue.enqueue(object);
            _queue.notifyAll();
        }
    }

    public E get() throws IOException {
        E object;
        synchronized (_queue) {
            // Looped so a waiter that wakes after another consumer took the item waits again.
            while (0 == _queue.size()) {
                try {
                    _queue.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interruption into an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            object = _queue.dequeue();
        }
        return object;
    }

    public int size() {
        return _queue.size();
    }
}
