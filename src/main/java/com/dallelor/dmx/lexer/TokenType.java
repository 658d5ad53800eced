/*
 * Integer codes for token types, with two groups sharing one number space. Small values name kinds
 * that the lexer assigns explicitly, such as NUMERIC, STRING, IDENTIFIER and the two-character
 * operators. The punctuation constants equal character codes, many written as character literals,
 * because the lexer uses a lone punctuator character itself as the token's type. A token's type
 * can therefore be tested with == against either group. The kind values all lie below the space
 * code, while the lexer skips every character at or below it as whitespace, so a character-typed
 * token never takes a kind value.
 */
package com.dallelor.dmx.lexer;

public class TokenType {
    // other
    public static final int IDENTIFIER = 0;
    public static final int PUNCTUATOR = 1;
    public static final int NUMERIC = 3;
    public static final int STRING = 4;
    public static final int INCREMENT = 5;
    public static final int PLUSEQUALS = 6;
    public static final int DECREMENT = 7;
    public static final int MINUSEQUALS = 8;
    public static final int LOGICALOR = 9;
    public static final int LOGICALAND = 10;
    public static final int DOUBLEEQUALS = 11;
    public static final int NOTEQUALS = 12;
    public static final int GREATERTHANEQUALS = 13;
    public static final int LESSTHANEQUALS = 14;
    public static final int HEXCHAR = 15;
    public static final int LITERAL = 16;

    // basic punctuation data
    public static final int SPACE = 32;
    /**
     * The lexer gives a lone '!' this type; a '!' followed by '=' gets NOTEQUALS instead.
     */
    public static final int NOT = 33;
    public static final int BACKSLASH = 0x5C;
    public static final int LPAREN = 0x28;
    public static final int RPAREN = 0x29;
    public static final int LBRACKET = 0x5B;
    public static final int RBRACKET = 0x5D;
    public static final int LBRACE = 123;
    public static final int RBRACE = 125;
    public static final int PERIOD = 46;
    public static final int QUOTE = 34;
    public static final int COMMA = 44;

    /**
     * Each equals the code the lexer assigns when it uses the character itself as the type, so a
     * lone '*' gets MULTIPLICATION and a lone '=' gets ASSIGNMENT.
     */
    public static final int EXPONENT = '^';
    public static final int ADDITION = '+';
    public static final int SUBTRACTION = '-';
    public static final int MULTIPLICATION = '*';
    public static final int DIVISION = '/';
    public static final int MODULUS = '%';
    public static final int ASSIGNMENT = '=';
    public static final int DOLLAR = '$';

    public static final int SEMICOLON = ';';
    public static final int QUESTIONMARK = '?';
    public static final int COLON = ':';

    /**
     * The lexer sets these two explicitly, and they match the character codes it would otherwise
     * have used.
     */
    public static final int LESSTHAN = '<';
    public static final int GREATERTHAN = '>';

    /**
     * A single '|' or '&' that is not doubled takes one of these as its type.
     */
    public static final int PIPE = '|';
    public static final int AMPERSAND = '&';
    public static final int UNDERSCORE = '_';
}
