package zalmeno.ccs.comp.proxycollector.scriptengine;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.BSFEngine;
import zalmeno.db.object.CollectorPackage;

/**
 * Creates the script engine for a collector package.
 */
public class ScriptEngineFactory {

	/**
	 * Creates an engine; BSFEngine runs JavaScript itself and other languages through BSF.
	 * 
	 * @param colPack the collector package.
	 * @return the engine.
	 */
	public static IScriptEngine createEngine(CollectorPackage colPack) {
		return new BSFEngine();
	}
}
