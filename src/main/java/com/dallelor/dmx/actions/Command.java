package com.dallelor.dmx.actions;

import com.dallelor.janoslib.collections.Queue;

public abstract class Command
{
   protected final Queue tokens = new Queue();
   abstract public void execute(At at);
}
