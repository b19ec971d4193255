/*
 * Exposes a JavaScript class named JRex to Rhino whose instances wrap a java.util.regex Pattern
 * compiled from a plain string or from a native RegExp's source property. init exports a prototype
 * instance. Rhino then resolves property names through findPrototypeId, builds the methods through
 * initPrototypeId, and routes every call by method id to execIdCall. Compiled patterns are shared
 * between instances through a static cache keyed by source text.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.regexp.NativeRegExp;

/**
 * <p>
 * Provides a regular expression wrapper class for JavaScript. jre wraps java's
 * native RegExp implementation using Perl 5-like regular expression matching.
 * </p>
 * 
 */

public class JRex extends IdScriptableObject {

    final String source;
    final String flags;

    private final Pattern pat;

    /**
     * Shared by every instance. Because it is a WeakHashMap, an entry can vanish once its key
     * string is no longer strongly referenced elsewhere, so getCompiledCount reports the current
     * size, which may shrink.
     */
    private final static Map<String, Pattern> patterns = new WeakHashMap<String, Pattern>();
    private final static Map<NativeRegExp, String> nativeRe = new IdentityHashMap<NativeRegExp, String>();

    static int getCompiledCount() {
        return patterns.size();
    }

    static void init(Scriptable scope, boolean sealed) {
        IdScriptableObject obj = new JRex();
        // Exports methods for ids 1 through MAX_PROTOTYPE_ID; the third argument seals the
        // exported class.
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, true);
    }

    @Override
    public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
                             Scriptable thisObj, Object[] args) {
        int methodId = f.methodId();

        switch (methodId) {
        case Id_constructor:
            return new JRex(scope, args);

        case Id_exec:
        case Id_test: {
            // exec and test share one search: find scans for the first match anywhere in the input
            // and keeps no lastIndex, so repeated calls on the same input return the same first
            // match.
            String test = ScriptRuntime.toString(args[0]);
            Matcher m = ((JRex)thisObj).pat.matcher(test);
            boolean found = m.find();
            if (methodId == Id_test) return found;
            if (found) {
                int groupCount = m.groupCount();
                String[] result = new String[groupCount + 1];
                // A group that did not take part in the match is null, e.g. "(a)|(b)" on "b" gives
                // ["b", null, "b"].
                for (int i = 0; i <= groupCount; i++) result[i] = m.group(i);
                return NativeJavaArray.wrap(scope, result);
            } else return null;
        }

        case Id_toString:
        case Id_toSource:

            // Both return the pattern's source text, without slashes or flags.
            return ((JRex)thisObj).pat.toString();
        }

        return null;
    }

    JRex() {
        this.pat = null;
        this.source = null;
        this.flags = null;
    }

    /**
     * args is the constructor's Object[]; when its first element is not a NativeRegExp it must
     * already be a String.
     */
    public JRex(Scriptable scope, Object args) {
        Object[] oarr = (Object[])args;
        if (oarr[0] instanceof NativeRegExp) {
            // single argument constructor:
            // Object[] oarr is (nativeRegexp, null)
            NativeRegExp nre = (NativeRegExp)(oarr[0]);
            source = (String)nre.get("source", nre);
        } else // two argument constructor
            source = (String)oarr[0];

        // Two instances with the same source share one Pattern; new JRex("a+") twice compiles only
        // once while the entry survives.
        Pattern precomp = patterns.get(source);
        if (precomp == null) {
            precomp = Pattern.compile(source);
            patterns.put(source, precomp);
        }
        // we will ignore flags for now
        pat = precomp;
        flags = "";

        // Links the new object to the JRex prototype found in scope so exec, test and the other
        // methods resolve on it.
        ScriptRuntime.setObjectProtoAndParent(this, scope);
    }

    public String getClassName() {
        return "JRex";
    }

    protected int findPrototypeId(String s) {
        int id = 0;
        String X = null;
        int c;
        // Length, then one distinguishing character, narrows the name to a single candidate. For
        // "toSource" and "toString" the fourth character is 'o' and 't' respectively.
        switch (s.length()) {
        case 4:
            c = s.charAt(0);
            if (c == 'e') {
                X = "exec";
                id = Id_exec;
            } else if (c == 't') {
                X = "test";
                id = Id_test;
            }
            break;
        case 8:
            c = s.charAt(3);
            if (c == 'o') {
                X = "toSource";
                id = Id_toSource;
            } else if (c == 't') {
                X = "toString";
                id = Id_toString;
            }
            break;
        case 11:
            X = "constructor";
            id = Id_constructor;
            break;
        }
        // The identity test is a fast path; the equals check rejects same-length look-alikes such
        // as "tXXoXXXX", and 0 means not a prototype property.
        if (X != null && X != s && !X.equals(s))
            id = 0;
        return id;
    }

    protected void initPrototypeId(int id) {
        int arity;
        String s;
        switch (id) {
        case Id_constructor:
            arity = 2;
            s = "constructor";
            break;
        case Id_exec:
            arity = 1;
            s = "exec";
            break;
        case Id_test:
            arity = 1;
            s = "test";
            break;
        case Id_toString:
            arity = 0;
            s = "toString";
            break;
        case Id_toSource:
            arity = 0;
            s = "toSource";
            break;
        default:
            throw new IllegalArgumentException(String.valueOf(id));
        }
        // The arity becomes each function's length property; the constructor reports 2.
        initPrototypeMethod(REGEXP_TAG, id, s, arity);
    }

    /**
     * These ids are the ones findPrototypeId returns, and MAX_PROTOTYPE_ID must equal the
     * highest id.
     */
    private static final int Id_constructor = 1, Id_exec = 2, Id_test = 3,
            Id_toString = 4, Id_toSource = 5, MAX_PROTOTYPE_ID = 5;

    private static final Object REGEXP_TAG = new Object();

}
