package com.dallelor.janoslib.collections;

import java.util.Vector;

/**
 * a first in, first out list
 */
public class Queue<E> extends Vector<E> {

    public void enqueue(E element) {
        addElement(element);
    }

    public E dequeue() {
        return remove(0);
    }
}
