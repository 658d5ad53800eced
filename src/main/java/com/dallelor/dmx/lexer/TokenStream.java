/*
 * Wraps the lexer's output queue as a forward-only cursor for a parser. nextToken dequeues the
 * front token and remembers it as current, getCurrent and currentToken return that token, and
 * peekToken looks ahead without consuming. The queue is held by reference, so clear also empties
 * the caller's queue.
 */
package com.dallelor.dmx.lexer;

import com.dallelor.janoslib.collections.Queue;

public class TokenStream {
    /**
     * The very queue passed to the constructor; tokens the lexer adds to it later are visible
     * here.
     */
    private final Queue<Token> _tokens;
    /**
     * Stays null until the first token is pulled and after clear; a null here makes getCurrent
     * fetch the next token.
     */
    private Token _current = null;

    private boolean _printDebug = false;


    public TokenStream(Queue<Token> tokens) {
        _tokens = tokens;
    }

    public void clear() {
        _tokens.clear();
        _current = null;
    }

    public void printDebug(boolean enabled) {
        _printDebug = enabled;
    }

    /**
     * Behaves exactly like currentToken; on an empty stream with no current token both throw
     * through nextToken.
     */
    public Token getCurrent() {
        if (null == _current) {
            nextToken();
        }

        return _current;
    }

    public Token currentToken() {
        if (null == _current) {
            nextToken();
        }

        return _current;
    }

    /**
     * Counts only tokens not yet pulled; the current token has already been removed, so true does
     * not mean no current token exists.
     */
    public boolean isEmpty() {
        return _tokens.isEmpty();
    }

    /**
     * Returns null at the end instead of throwing as nextToken does, and leaves the queue and
     * current token unchanged.
     */
    public Token peekToken() {
        if (0 == _tokens.size()) {
            return null;
        }

        Token peek = _tokens.elementAt(0);

        if (_printDebug) {
            System.out.println("   peek next token: " + peek.toString());
        }

        return peek;
    }

    public Token nextToken() {
        if (isEmpty()) {
            throw new RuntimeException("End of Tokens");
        }

        _current = _tokens.dequeue();

        if (_printDebug) {
            System.out.println("   next token: " + _current.toString());
        }

        return _current;
    }

    public int size() {
        return _tokens.size();
    }
}
