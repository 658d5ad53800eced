/*
 * Fixed-size ring buffer: enqueue writes at _head, dequeue reads at _tail, both wrap to 0 at
 * capacity, and every method locks _items. One slot stays free so full and empty can be told
 * apart, so a full queue holds capacity - 1 items, e.g. 127 of 128.
 */
package com.dallelor.janoslib.collections;

import java.io.IOException;

public class CircularQueue<E> {
    private int _head = 0;
    private int _tail = 0;
    private final Object _items[];
    private final int _capacity;


    public CircularQueue(int capacity) {
        _capacity = capacity;
        _items = new Object[capacity];
    }

    public boolean isFull() {
        synchronized (_items) {
            if (_head > _tail) {
                return (_head - _tail) == (_capacity - 1);
            } else {
                // Here head <= tail, so full means the write index sits just behind the read
                // index.
                return (_tail == _head + 1);
            }
        }
    }

    public boolean isEmpty() {
        synchronized (_items) {
            return _head == _tail;
        }
    }

    public int size() {
        synchronized (_items) {
            if (_head >= _tail) {
                return _head - _tail;
            } else {
                // Wrapped case: capacity 8, _tail 6 and _head 2 give 8 - 6 + 2 = 4 items.
                return _capacity - _tail + _head;
            }
        }
    }

    public int capacity() {
        return _capacity;
    }

    public void enqueue(E object) throws IOException {

        synchronized (_items) {
            // when full, drop the oldest item
            if (isFull()) {
                dequeue();
            }

            _items[_head++] = object;
            if (_head >= _capacity) {
                _head = 0;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public E dequeue() throws IOException {
        if (!isEmpty()) {
            synchronized (_items) {
                Object o = _items[_tail++];
                if (_tail >= _capacity) {
                    _tail = 0;
                }
                return (E) o;
            }
        } else {
            throw new IOException("Queue is empty");
        }
    }

    @SuppressWarnings("unchecked")
    public E peek() throws IOException {
        if (!isEmpty()) {
            synchronized (_items) {
                // Reads the oldest item without advancing _tail.
                Object o = _items[_tail];
                return (E) o;
            }
        } else {
            throw new IOException("Queue is empty");
        }
    }

}
