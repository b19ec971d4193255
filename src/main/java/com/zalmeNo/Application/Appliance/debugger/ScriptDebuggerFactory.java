package com.zalmeNo.Application.Appliance.debugger;

import zalmeno.db.object.Collector;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the script debugger of a collector through the collector's class loader.
 */
public class ScriptDebuggerFactory {

	private static final Logger logger = Logger.getLogger(ScriptDebuggerFactory.class.getName());

	private static final String JAVASCRIPT_DEBUGGER =
			"zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger.JavaScriptDebugger";

	private ScriptDebuggerFactory() {
	}

	/**
	 * Loads and instantiates the JavaScript debugger through the given class loader, or through
	 * the loader of this class when it is null.
	 */
	@SuppressWarnings("deprecation")
	public static ScriptDebugger createScriptDebugger(Collector collector, ClassLoader loader)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		ClassLoader cl = loader != null ? loader : ScriptDebuggerFactory.class.getClassLoader();
		logger.log(Level.FINE, "Creating the script debugger for collector {0}.", collector.getName());
		return (ScriptDebugger) Class.forName(JAVASCRIPT_DEBUGGER, true, cl).newInstance();
	}
}
