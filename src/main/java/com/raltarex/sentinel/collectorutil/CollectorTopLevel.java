/*
 * Builds the top-level scope for collector scripts: the standard JavaScript objects and Rhino's
 * importer functions, then seven host classes registered as script constructors. The no-argument
 * constructor leaves the scope empty, so one of the init methods has to run before scripts use it.
 */
package com.raltarex.sentinel.collectorutil;

import com.raltarex.sentinel.collectorutil.helpers.DateTimeHelper;
import com.raltarex.sentinel.collectorutil.parsers.DateParser;
import com.raltarex.sentinel.collectorutil.parsers.NVPParser;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ScriptableObject;

public class CollectorTopLevel extends ImporterTopLevel {
	
	private static final Logger logger = Logger.getLogger(CollectorTopLevel.class.getName());	
	private static final long serialVersionUID = 1398630607398095259L;
	/**
	 * Never changed here, so the standard objects are always left unsealed.
	 */
	private boolean sealedStdLib = false;
	boolean initialized = false;
	
	public CollectorTopLevel() {
		
	}
	
	public CollectorTopLevel(Context cx) {
		init(cx);
	}
	
	public boolean isInitialized() {
		return this.initialized;
	}
	
	/**
	 * Runs init(Context) inside a Context entered through the factory, for callers that hold no
	 * current Context.
	 */
	public void init(ContextFactory factory) {
		factory.call(new ContextAction() {
			public Object run(Context cx) {
				init(cx);
				return null;
			}
		});	
	}
	
	public void init(Context cx) {
		initStandardObjects(cx, sealedStdLib);
	    try {
			ScriptableObject.defineClass(this, NVPParser.class);
			ScriptableObject.defineClass(this, DateParser.class);
			ScriptableObject.defineClass(this, CollectorContext.class);
			ScriptableObject.defineClass(this, Base64Encoder.class);
			ScriptableObject.defineClass(this, MessageDigest.class);
			ScriptableObject.defineClass(this, Path.class);
			ScriptableObject.defineClass(this, DateTimeHelper.class);
			initialized = true;	
		} catch (Exception e) {
				logger.log(Level.SEVERE, "Unable to properly configure script engine objects: {0}", new Object[]{e});
		}
		
	}
}
