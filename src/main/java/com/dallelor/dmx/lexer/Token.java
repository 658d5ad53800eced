/*
 * A lexical token: an int type, its text, and the line and column where it was read. The type is
 * either a TokenType kind constant or a raw character code. toString gives readable names for four
 * kinds and the raw number for every other type. The two check methods let a parser compare
 * content and type.
 */
package com.dallelor.dmx.lexer;

public class Token {
    /**
     * Compare against TokenType fields with ==. For single-character punctuators the value is the
     * character itself, so it is not limited to the small kind numbers.
     */
    public final int type;
    /**
     * For STRING tokens this is the text between the quotes, without the quotes and with
     * backslashes kept as written.
     */
    public String content;
    public int lineNo;
    public int colPos;

    public Token(int t, String c, int lineNo, int colPos) {
        this.type = t;
        this.content = c;
        this.lineNo = lineNo;
        this.colPos = colPos;
    }

    public String toString() {
        if (this.type == TokenType.STRING) {
            return "STRING ( " + content + " ) " + lineNo + ":" + colPos;
        }
        else if (this.type == TokenType.IDENTIFIER) {
            return "IDENTIFIER ( " + content + " ) " + lineNo + ":" + colPos;
        }
        else if (this.type == TokenType.PUNCTUATOR) {
            return "PUNCTUATOR ( " + content + " ) " + lineNo + ":" + colPos;
        }
        else if (this.type == TokenType.NUMERIC) {
            return "NUMERIC ( " + content + " ) " + lineNo + ":" + colPos;
        }
        else {
            return type + " ( " + content + " ) " + lineNo + " " + colPos;
        }
    }

    /**
     * Uses case-sensitive String.equals on the stored content.
     */
    public boolean checkContent(String expected) {
        if (this.content.equals(expected)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean checkType(int expectedType) {
        if (expectedType == this.type) {
            return true;
        }
        else {
            return false;
        }
    }
}
