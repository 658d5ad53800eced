/*
 * Base for script commands; each instance owns a token queue that subclasses lex into.
 */
package com.dallelor.dmx.actions;

import com.dallelor.dmx.lexer.Token;
import com.dallelor.janoslib.collections.Queue;

public abstract class Command
{
   protected final Queue<Token> tokens = new Queue<Token>();
   abstract public void execute(At at);
}
