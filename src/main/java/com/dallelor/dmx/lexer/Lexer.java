/*
 * Turns a script string into Token objects appended to a caller-supplied queue, in one
 * left-to-right pass that switches on the current character. Quoted text, numbers, words and one-
 * or two-character operators each have a branch that consumes what it recognises and advances a
 * shared index. Whitespace and // comments are consumed without producing tokens. Line and column
 * counters are stamped into each token as it is created. Helper predicates classify characters for
 * the word and number loops, getString finds the end of a quoted string, and a static flag turns
 * on diagnostic printing for every call.
 */
package com.dallelor.dmx.lexer;

import com.dallelor.janoslib.collections.Queue;
import com.dallelor.janoslib.logging.AppLog;

public class Lexer {
    /**
     * Static, so enabling it through setDebug applies to all later parse calls until it is
     * switched off again.
     */
    private static boolean Debug = false;

    public static void setDebug(boolean debug) {
        Debug = debug;
    }

    /**
     * Scans from start, the index just after the opening quote, and returns the text up to the
     * closing quote with neither quote included, or null if the input ends first. After a
     * backslash the loop index moves one extra place, so the character after it is never tested:
     * for input a\"b" from index 0 the result is a\"b, with the backslash kept.
     */
    private static String getString(String input, int start) {
        for (int x = start; x < input.length(); x++) {
            char c = input.charAt(x);

            if (c == '\\') {
                c = input.charAt(x++);
            }

            if (c == '"') {
                return input.substring(start, x);
            }
        }

        return null;
    }

    /**
     * Despite the name, this also accepts ASCII digits, so identifier words may contain digits; a
     * word cannot start with one, because digits have their own switch cases.
     */
    private static boolean isLetter(char ch) {
        return ((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9'));
    }

    /**
     * Only $ and _ qualify, which lets them appear anywhere in an identifier word, including at
     * its start.
     */
    private static boolean isSpecialCharacter(char ch) {
        boolean specialChar = false;

        switch(ch) {
            case '$':
            case '_':
                specialChar = true;
                break;
        }

        return specialChar;
    }

    /**
     * Counts the period as a digit, so both number scanners take '.' as part of a numeric literal;
     * only the plain digit case limits a number to one period.
     */
    private static boolean isDigit(char ch) {
        return ((ch >= '0') && (ch <= '9')) || (ch == '.');
    }

    /**
     * Every character at or below the space code counts, including tab, carriage return and
     * newline, so all control characters are skipped silently.
     */
    private static boolean isWhitespace(char ch) {
        return (ch <= ' ');
    }

    /**
     * Returns the index where scanning stopped, which equals the script length after a full pass.
     * Any exception inside, including the unknown-character one thrown below, is caught at the end
     * and turned into -1, and tokens queued before the failure stay in result.
     */
    public static int parse(final Queue<Token> result, String script) throws Exception {
        if (Debug) {
            AppLog.info("Lexer.parse(): " + script);
        }

        // Declared outside the try so the catch can report the line reached when scanning failed;
        // both counters are 1-based.
        int linePos = 1, colPos = 1;

        try {
            // setup variables
            char c;
            boolean isDigit, isLetter;
            Token nextToken;
            String word;

            // Index at which the previous pass started. A branch that consumes nothing leaves i
            // unchanged, and the check below turns that stalled position into an error instead of
            // an endless loop.
            int last = -1;
            // charPos is the lookahead cursor for the word and negative-number loops, while i only
            // ever moves forward by what a branch consumed.
            int i = 0, charPos = i, scriptLength = script.length();
            while(i < scriptLength)
            {
                c = script.charAt(i);

                if (Debug) {
                    System.out.println("   parseStatement char at " + (i + 1) + ": " + c);
                }

                // throw error if token wasn't found
                if (i == last) {
                    // Only the default branch can consume nothing: a character that is not
                    // whitespace, a letter, digit, $ or _ gives an empty word, so an empty
                    // IDENTIFIER token is queued and i stays put. For example '@' at index 4 is
                    // reported here on the next pass as position 5.
                    throw new Exception("Parser encountered unknown character " + c + " @ " + (i + 1));
                }
                else {
                    last = i;
                }

                switch (c)
                {
                    case '\"':
                        // Starting at i + 1 skips the opening quote, and the advance of
                        // word.length() + 2 then steps over both quotes, so "ab" at index 0 leaves
                        // i at 4. An unterminated string makes getString return null, and the
                        // length call below then throws, ending the parse with -1.
                        word = getString(script, i + 1);
                        nextToken = new Token(TokenType.STRING, word, linePos, colPos);
                        result.enqueue(nextToken);
                        i += word.length() + 2;
                        colPos += word.length();
                        break;
                    // punctuators
                    case '?':
                    case ':':
                    case '{':
                    case '}':
                    case '(':
                    case ')':
                    case '[':
                    case ']':
                    case '%': // modulus
                    case '^': // exponent
                    case '*': // multiplication
                    case ',':
                    case ';':
                        // Single-character punctuators use the character's own code as the token
                        // type, which matches TokenType constants written as character literals,
                        // such as SEMICOLON or COLON.
                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    // Like the other operator cases below, this looks one character ahead, guarded
                    // by scriptLength; a matching pair consumes both characters, otherwise a
                    // single-character token is made.
                    case '&': // logical and
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '&') {
                                nextToken = new Token(TokenType.LOGICALAND, "&&", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                // This break sits inside the nested if yet exits the whole switch,
                                // so the single-character fallback below is skipped once the pair
                                // has been queued.
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '<':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '=') {
                                nextToken = new Token(TokenType.LESSTHANEQUALS, "<=", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(TokenType.LESSTHAN, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '=':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '=') {
                                nextToken = new Token(TokenType.DOUBLEEQUALS, "==", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '>':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '=') {
                                nextToken = new Token(TokenType.GREATERTHANEQUALS, ">=", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(TokenType.GREATERTHAN, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '!':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '=') {
                                nextToken = new Token(TokenType.NOTEQUALS, "!=", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(TokenType.NOT, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '|':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '|') {
                                // add new token for ||
                                nextToken = new Token(TokenType.LOGICALOR, "||", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '\\':
                        // The guard i + 3 < scriptLength makes sure the backslash, the x and two
                        // more characters exist. Those two characters are stored as the token
                        // content as they stand, so \x1F gives content 1F and i advances by 4.
                        if (i + 3 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == 'x') {
                                // hex character escape: the two characters after \x
                                String hexChar = String.format("%c%c", script.charAt(i + 2), script.charAt(i + 3));
                                nextToken = new Token(TokenType.HEXCHAR, hexChar, linePos, colPos);
                                result.enqueue(nextToken);
                                i += 4;
                                break;
                            }
                        }

                        // default token
                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '+':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '+') {
                                // add new token for ++
                                nextToken = new Token(TokenType.INCREMENT, "++", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            } else if (nextChar == '=') {
                                // add new token for +=
                                nextToken = new Token(TokenType.PLUSEQUALS, "+=", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            }
                        }

                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '-':
                        if (i + 1 < scriptLength) {
                            char nextChar = script.charAt(i + 1);
                            if (nextChar == '-') {
                                // add new token for --
                                nextToken = new Token(TokenType.DECREMENT, "--", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            } else if (nextChar == '=') {
                                // add new token for -=
                                nextToken = new Token(TokenType.MINUSEQUALS, "-=", linePos, colPos);
                                result.enqueue(nextToken);
                                i += 2;
                                break;
                            } else if (isDigit(nextChar)) {
                                // A minus followed by a digit or period is read as a negative
                                // number, so a-1 gives an IDENTIFIER and the NUMERIC -1 with no
                                // minus token. Unlike the digit case, this loop accepts any number
                                // of periods, and it leaves charPos one past the first non-number
                                // character, hence the -1 below. Example: -12; at index 0 reads 1,
                                // 2 and ;, so charPos is 4, the word is -12 and i becomes 3 at the
                                // semicolon.
                                charPos = i + 1;
                                isDigit = true;

                                while (isDigit && (charPos < scriptLength)) { // accept '.' and digits
                                    c = script.charAt(charPos++);
                                    isDigit = isDigit(c);
                                }

                                // reached the end of the script while still reading digits
                                if (isDigit && charPos == scriptLength) {
                                    // If the input ends on a digit, the loop stops without
                                    // overshooting, so charPos is bumped to keep the -1 adjustment
                                    // uniform: for -12 of length 3, charPos goes from 3 to 4,
                                    // giving the word -12 and i equal to 3.
                                    charPos++;
                                }

                                word = script.substring(i, charPos - 1);

                                i = charPos - 1;

                                nextToken = new Token(TokenType.NUMERIC, word, linePos, colPos);
                                result.enqueue(nextToken);
                                colPos += word.length();
                                break;
                            }
                        }

                        nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                    case '.':
                        // A period at the end of input is tested as if followed by a space. A
                        // period not followed by a digit becomes a punctuator; otherwise no break
                        // is reached and control falls into the digit cases, so .5 is scanned as a
                        // number.
                        char nextChar = (i + 1 < scriptLength) ? script.charAt(i + 1) : ' ';
                        if (!isDigit(nextChar)) {
                            nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                        result.enqueue(nextToken);
                        i++;
                        break;
                        }
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        // The first character, a digit or a leading period, is already taken. The
                        // loop then accepts digits and one period, and a second period ends the
                        // number: 3.14.5 yields 3.14, and the next pass starts at the second
                        // period.
                        int startNumber = i;
                        boolean periodFound = false;
                        i++;
                        while (i < scriptLength) { // accept '.' and digits
                            c = script.charAt(i);
                            isDigit = isDigit(c);

                            if (isDigit) {
                                if (c == '.') {
                                    if (periodFound) {
                                        break;
                                    } else {
                                        periodFound = true;
                                    }
                                }
                            } else {
                                break;
                            }

                            i++;

                            if (i >= scriptLength) {
                                break;
                            }
                        }

                        word = script.substring(startNumber, i);

                        if (Debug) {
                            System.out.println("number: " + word);
                        }

                        nextToken = new Token(TokenType.NUMERIC, word, linePos, colPos);
                        result.add(nextToken);
                        break;
                    case '/':
                        // single line comment
                        if ((i + 1 < scriptLength) && script.charAt(i+1) == '/') {
                            i += 2;
                            while(i < scriptLength && (c = script.charAt(i)) != '\n') {
                                i++;
                            }
                        }
                        else {
                            // default token
                            nextToken = new Token(c, String.valueOf(c), linePos, colPos);
                            result.enqueue(nextToken);
                            i++;
                        }
                        break;
                    default:
                        if (isWhitespace(c)) {
                            // A newline increments the line and zeroes the column, and the
                            // increment below then sets it to 1 for the next line's first
                            // character.
                            if (c == '\n') {
                                linePos++;
                                colPos = 0;
                            }
                            colPos++;
                            i++;
                            break;
                        }

                        charPos = i;
                        // isDigit stays true only while every character so far is a digit or
                        // period, and isLetter is rechecked for each character. The word therefore
                        // runs over letters, digits, $ and _, and the charPos-- rewind leaves the
                        // first other character for the next pass.
                        isDigit = true;
                        isLetter = true;

                        while ((isDigit || isLetter) && (charPos < scriptLength)) {
                            c = script.charAt(charPos++);

                            isDigit = isDigit && isDigit(c);
                            isLetter = isLetter(c) || isSpecialCharacter(c);

                            if (isDigit || isLetter) {
                                continue;
                            } else {
                                charPos--;
                                break;
                            }
                        }

                        word = script.substring(i, charPos);
                        i = charPos;

                        // Exactly true, false and null become LITERAL tokens; every other word,
                        // keywords included, is queued as an IDENTIFIER.
                        if (word.equals("true") || word.equals("false") || word.equals("null")) {
                            nextToken = new Token(TokenType.LITERAL, word, linePos, colPos);
                            result.add(nextToken);
                        }
                        else {
                            nextToken = new Token(TokenType.IDENTIFIER, word, linePos, colPos);
                            result.add(nextToken);
                        }
                        colPos += word.length();
                }
            }
            
            // Here i equals the script length, since no branch advances past the end.
            return i;
        }
        catch (Exception ex) {
            // The exception is logged with the current line and not rethrown, so callers learn of
            // failure only through the -1 return.
            AppLog.error("Error on line " + linePos, ex);
            return -1;
        }
    }
}
