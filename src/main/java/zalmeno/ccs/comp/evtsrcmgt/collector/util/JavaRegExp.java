package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionCall;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.regexp.NativeRegExp;

/**
 * Adds java regular expression capabilities to the RegExp objects. <br>
 * <br>
 * <b>NOTE:</b>This class was derived from the JRex.java class.
 * 
 */
public class JavaRegExp extends IdScriptableObject implements IdFunctionCall {

	private static final Logger logger = Logger.getLogger(JavaRegExp.class
			.getName());

	// cache of pattern objects
	private static final Map<String, Object[]> patterns = new ConcurrentHashMap<String, Object[]>();

	// Tag Object used to install JavaExec
	private static final Object JAVA_REGEXP_TAG = new Object();

	/***
	 * Installs java based regular expression capabilities into the RegExp
	 * object.
	 * 
	 * @param scope
	 *            - the Scope that contains the RegExp class.
	 */
	static void extendNativeRegExp(Scriptable scope) {
		// get the RegExp class prototype
		Scriptable proto = ScriptableObject.getClassPrototype(
				scope, "RegExp");

		// if null, the class has not been registered, no need to continue.
		if (proto == null) {
			logger
					.warning("Could not find RegExp prototype in scope. Java extensions unavailable.");
			return;
		}

		logger.info("Installing Java regular expression extensions");

		// create the javaExec function that relies on this class to execute the
		// requested methods..
		IdFunctionObject func = new IdFunctionObject(new JavaRegExp(),
				JAVA_REGEXP_TAG, 1, "javaExec", 1, scope);

		// add the javaExec function as a property to the RegExp class.
		func.addAsProperty(proto);

		// Makes the javaExec property read-only, hidden and permanent.
		((ScriptableObject) proto).setAttributes(func.getFunctionName(),
				ScriptableObject.READONLY | ScriptableObject.DONTENUM
						| ScriptableObject.PERMANENT);
	}

	/**
	 * The only instance is created in extendNativeRegExp, to serve as the handler behind javaExec.
	 */
	private JavaRegExp() {
		// To assist in extending a JavaScript
		// native class.
	}

	/***
	 * Returns null; this object is not exported as a JavaScript class.
	 */
	public String getClassName() {
		// Null because this object is never exported as a class of its own.
		return null;
	}

	/***
	 * Handles calls to java based regular expression processing from the native
	 * RegExp object.
	 * 
	 * @param f
	 *            - the reference to the IdFunctionObject.
	 * @param cx
	 *            - the current Context.
	 * @param scope
	 *            - the current Scope.
	 * @param thisObj
	 *            - the scripted regular expression object.
	 * @param args
	 *            - the passed arguments, may contain the input to evaluate.
	 * @return null if the input is not a string or not found or an array
	 *         containing the values of groups that matched.
	 */
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] args) {

		// if the tag is the JavaRegExp tag and we have the methodId of 1,
		// execute java exec.
		if (f.hasTag(JAVA_REGEXP_TAG) && f.methodId() == 1) {

			NativeRegExp nre = (NativeRegExp) thisObj;

			// Rhino renders a RegExp as "/source/flags", so the cache key also covers the flags.
			// The same source with different flags gets its own entry.
			String nreSource = nre.toString();

			Pattern precomp = null;
			boolean global = false;

			// Each value is {Pattern, Boolean global}. The map is never pruned.
			Object[] cached = patterns.get(nreSource);

			if (cached != null) {
				precomp = (Pattern) cached[0];
				global = (Boolean) cached[1];
			} else {
				String source = (String) nre.get("source", nre);
				int flags = 0;
				// Only i and m become Java flags. g is kept apart and drives lastIndex. The
				// JavaScript source is handed to Pattern.compile unchanged.
				if ((Boolean) nre.get("ignoreCase", nre))
					flags |= Pattern.CASE_INSENSITIVE;
				if ((Boolean) nre.get("multiline", nre))
					flags |= Pattern.MULTILINE;
				global = (Boolean) nre.get("global", nre);

				precomp = Pattern.compile(source, flags);

				patterns.put(nreSource, new Object[] { precomp, global });
			}

			// Any JavaScript string matches, a String or a ConsString built with +. Another
			// argument returns null and leaves lastIndex untouched.
			if (!(args[0] instanceof CharSequence))
				return null;
			String input = args[0].toString();

			Matcher matcher = precomp.matcher(input);

			int start = 0;
			// Global expressions resume at lastIndex, others start at 0. A lastIndex beyond the
			// input fails the match.
			if (global)
				start = ((Number) nre.get("lastIndex", nre)).intValue();

			if (start <= input.length() && matcher.find(start)) {
				// lastIndex is written after every match, global or not. A failed match of a
				// global expression resets it to 0, as exec does.
				nre.put("lastIndex", nre, matcher.end());
				int groupCount = matcher.groupCount();
				// Same layout as JRex exec: group 0, then each capture group, with null for groups
				// that did not match.
				String[] result = new String[groupCount + 1];
				for (int i = 0; i <= groupCount; i++)
					result[i] = matcher.group(i);
				// JavaScript conversion
				return NativeJavaArray.wrap(scope, result);
			} else {
				if (global)
					nre.put("lastIndex", nre, 0);
				return null;
			}
		} else {
			logger.warning("Could not resolve tag or method Id");
		}

		// Calls with any other tag or method id fall through to the superclass.
		return super.execIdCall(f, cx, scope, thisObj, args);
	}
}
