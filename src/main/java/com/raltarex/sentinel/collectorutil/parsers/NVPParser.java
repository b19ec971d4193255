/*
 * Splits a line of name-value pairs into a new script object for Rhino, one string property per
 * pair. jsConstructor fixes five delimiter characters for an instance, and jsFunction_parse then
 * walks the text once with a character-driven state machine. It builds the current name and value
 * in reusable buffers and stores the pair when a pair separator ends it or when the text ends
 * inside a value. With the defaults, a=1 b="x y" yields {a: "1", b: "x y"}.
 */
package com.raltarex.sentinel.collectorutil.parsers;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Instances hold only their delimiter settings; parse keeps all of its scan state in locals, so
 * one parser can be called repeatedly.
 */
public final class NVPParser extends ScriptableObject {
    private static final long serialVersionUID = -4668415141919927849L;

    public String getClassName() { return "NVPParser"; }

    static private char defaultPairSeparator = ' ';
    static private char defaultNameValueSeparator = '=';
    static private char defaultQuoteCharacter = '"';

    private char pairSeparator;
    private char nameValueSeparator;
    private char quoteCharacter;
    private char endquoteCharacter;
    private char escapeCharacter;

    // Constructor
    public static Scriptable jsConstructor (Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        // Rhino calls this static factory for new NVPParser(...). Each argument is optional; only
        // the first character of its string form is kept, and an empty string makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        NVPParser returnObj = new NVPParser();

        if ((args.length >= 1) && (args[0] != Context.getUndefinedValue())) {
            returnObj.pairSeparator = Context.toString (args[0]).charAt(0);
        }
        else { returnObj.pairSeparator = defaultPairSeparator; }

        if ((args.length >= 2) && (args[1] != Context.getUndefinedValue())) {
            returnObj.nameValueSeparator = Context.toString (args[1]).charAt(0);
        }
        else { returnObj.nameValueSeparator = defaultNameValueSeparator; }

        if ((args.length >= 3) && (args[2] != Context.getUndefinedValue())) {
            returnObj.quoteCharacter = Context.toString (args[2]).charAt(0);
        }
        else { returnObj.quoteCharacter = defaultQuoteCharacter; }

        // Without a fourth argument the closing quote equals the opening one; passing '[' and ']'
        // lets a value such as [a b] be quoted.
        if ((args.length >= 4) && (args[3] != Context.getUndefinedValue())) {
            returnObj.endquoteCharacter = Context.toString (args[3]).charAt(0);
        }
        else { returnObj.endquoteCharacter = returnObj.quoteCharacter; }

        // The escape defaults to the NUL character, so escaping has no effect unless the text
        // contains NUL.
        if ((args.length >= 5) && (args[4] != Context.getUndefinedValue())) {
            returnObj.escapeCharacter = Context.toString (args[4]).charAt(0);
        }
        else { returnObj.escapeCharacter = '\0'; }

        return returnObj;
    }

    public Scriptable jsFunction_parse (String sourceString) {

        int sourceStringIndex;  // for looping
        int sourceStringLength = sourceString.length();

        // rstate remembers which state to resume once the single character after an escape has
        // been copied.
        int state = 0;
        int rstate = 0;

        char currentCharacter;

        // The end-of-text check compares state > VALUE, so every state inside a value must keep a
        // code above 10 and every name state a code below it.
        final int QUOTED_PAIR = 0;
        final int UNQUOTED_NAME = 1;
        final int WORKINGSTRING = 2;
        final int QUOTED_NAME = 5;
        final int ENDQUOTED_NAME = 6;
        final int ESCAPED_COMMON = 9;
        final int VALUE = 10;
        final int QUOTED_VALUE = 11;
        final int UNQUOTED_VALUE = 13;
        final int ENDQUOTED_VALUE = 15;
        final int ESCAPED_VALUE = 19;

        // The buffers are reused across pairs; fieldName and fieldValue are cleared only when
        // QUOTED_PAIR sees the first character of a new pair.
        StringBuilder fieldName = new StringBuilder (256);
        StringBuilder workingString = new StringBuilder (64);
        StringBuilder fieldValue = new StringBuilder (256);

        // Create object to return
        Scriptable returnObject = Context.getCurrentContext().newObject(this.getParentScope());

        // Default case - name-value pairs separated by space. Name-value separator is '='.
        // Default quote character is '"'.
        // Default escape character is 0 and should be a character not usually found
        // within the source string.
        for (sourceStringIndex = 0; sourceStringIndex < sourceStringLength; sourceStringIndex++) {
            currentCharacter = sourceString.charAt(sourceStringIndex);
            switch (state) {
            // QUOTED_PAIR is the between-pairs state: a literal space, not the configured pair
            // separator, is skipped, a quote opens a quoted name and anything else starts an
            // unquoted one.
            case QUOTED_PAIR:
                if (currentCharacter == quoteCharacter) {
                   state = QUOTED_NAME;
                        fieldName.setLength(0);
                        fieldValue.setLength(0);
                   break;
                }
                else {
                   if (currentCharacter == ' ') break;
                   state = UNQUOTED_NAME;
                        fieldName.setLength(0);
                        fieldValue.setLength(0);
                   fieldName.append(currentCharacter);
                   break;
                }
            case UNQUOTED_NAME:
                if (currentCharacter == nameValueSeparator) {
                   state = VALUE;
                   break;
                }
                else if (currentCharacter == ' ') {
                   workingString.append(currentCharacter);
                   state = WORKINGSTRING;
                   break;
                }
                else if (currentCharacter == escapeCharacter) {
                   state = ESCAPED_COMMON;
                   rstate = UNQUOTED_NAME;
                   break;
                }
                else {
                   fieldName.append(currentCharacter);
                   break;
                }
            // Spaces held after a name are dropped when the name-value separator follows and kept
            // otherwise, so flag b=1 gives the single property "flag b" with value "1".
            case WORKINGSTRING:
                if (currentCharacter == ' ') {
                   workingString.append(currentCharacter);
                   break;
                }
                else if (currentCharacter == nameValueSeparator) {
                   workingString.setLength(0);
                   state = VALUE;
                   break;
                }
                else if (currentCharacter == escapeCharacter) {
                   state = ESCAPED_COMMON;
                   rstate = UNQUOTED_NAME;
                   fieldName.append(workingString);
                   workingString.setLength(0);
                   break;
                }
                else {
                   fieldName.append(workingString);
                   fieldName.append(currentCharacter);
                   workingString.setLength(0);
                   state = UNQUOTED_NAME;
                   break;
                }
            case QUOTED_NAME:
                if (currentCharacter == endquoteCharacter) {
                   state = ENDQUOTED_NAME;
                   break;
                }
                else if (currentCharacter == escapeCharacter) {
                   state = ESCAPED_COMMON;
                   rstate = QUOTED_NAME;
                   break;
                }
                else {
                   fieldName.append(currentCharacter);
                   break;
                }
            // Copies the escaped character into the name without testing it, then resumes the name
            // state saved in rstate.
            case ESCAPED_COMMON:
                fieldName.append(currentCharacter); // Here - append common escaped value to fieldName
                state = rstate;
                break;
            // Anything between a closing name quote and the separator is ignored, so "a"x=1 stores
            // the name a.
            case ENDQUOTED_NAME:
                if (currentCharacter == nameValueSeparator) {
                   state = VALUE;
                   break;
                }
                else break;
            // The space test comes before the pair-separator test, so with the default space
            // separator an empty value never ends here: a= b=2 stores a as "b=2". With a comma
            // separator, a=,b=1 stores a as an empty string.
            case VALUE:
                if (currentCharacter == quoteCharacter) {
                   state = QUOTED_VALUE;
                   break;
                }
                else {
                   if (currentCharacter == ' ') break;
                   if (currentCharacter == pairSeparator) {
                      ScriptableObject.putProperty(returnObject, fieldName.toString(), fieldValue.toString());
                      state = QUOTED_PAIR;
                      break;
                   }
                   state = UNQUOTED_VALUE;
                   fieldValue.append(currentCharacter);
                   break;
                }
            // Only the pair separator ends an unquoted value; any other character, including
            // another name-value separator, joins it. A repeated name overwrites the earlier
            // property.
            case UNQUOTED_VALUE:
                if (currentCharacter == pairSeparator) {
                   ScriptableObject.putProperty(returnObject, fieldName.toString(), fieldValue.toString());
                   state = QUOTED_PAIR;
                   break;
                }
                else if (currentCharacter == escapeCharacter) {
                   state = ESCAPED_VALUE;
                   rstate = UNQUOTED_VALUE;
                   break;
                }
                else {
                   fieldValue.append(currentCharacter);
                   break;
                }
            case QUOTED_VALUE:
                if (currentCharacter == endquoteCharacter) {
                   state = ENDQUOTED_VALUE;
                   break;
                }
                else if (currentCharacter == escapeCharacter) {
                   state = ESCAPED_VALUE;
                   rstate = QUOTED_VALUE;
                   break;
                }
                else {
                   fieldValue.append(currentCharacter);
                   break;
                }
            case ESCAPED_VALUE:
                fieldValue.append(currentCharacter); // Here - append escaped value to fieldValue
                state = rstate;
                break;
            // After a closing value quote everything up to the next pair separator is ignored, so
            // b="x"y z=1 stores b as x.
            case ENDQUOTED_VALUE:
                if (currentCharacter == pairSeparator) {
                   state = QUOTED_PAIR;
                   ScriptableObject.putProperty(returnObject, fieldName.toString(), fieldValue.toString());
                }
                break;
            }
        }

        // Do we have an unterminated value? If so - add it
        if (state > VALUE) { ScriptableObject.putProperty(returnObject, fieldName.toString(), fieldValue.toString()); }

        // Text ending in VALUE, as in a=, or while still reading a name adds nothing for that last
        // pair, because the check above stores only states with codes above VALUE.
        return returnObject;

    }
}
