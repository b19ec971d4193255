package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.ccs.comp.proxycollector.scriptengine.IScriptEngine;
import zalmeno.db.object.Collector;

import java.io.File;

/**
 * Holds the collector, script directory, mediator and callback object that a caller injects
 * through setters before starting an engine. BSFEngine.init reads the collector, directory and
 * mediator, so those three must be set before init.
 */
public abstract class BaseEngine implements IScriptEngine {

	/**
	 * BSFEngine uses its ID as the key for the per-collector state kept in ScriptEngineUtil.
	 */
	protected Collector _collector;

	protected File _scriptDir;

	protected EngineMediator _mediator;
	
	protected Object _engineCallback;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * zalmeno.ccs.comp.proxycollector.scriptengine.IScriptEngine#setCollector
	 * (zalmeno.db.object.Collector)
	 */
	public void setCollector(Collector collector) {
		_collector = collector;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * zalmeno.ccs.comp.proxycollector.scriptengine.IScriptEngine#setScriptDirectory
	 * (java.io.File)
	 */
	public void setScriptDirectory(File dir) {
		_scriptDir = dir;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * zalmeno.ccs.comp.proxycollector.scriptengine.IScriptEngine#setMediator
	 * (zalmeno.ccs.comp.proxycollector.common.EngineMediator)
	 */
	public void setMediator(EngineMediator mediator) {
		_mediator = mediator;
	}

	public void setEngineCallback(Object engineCallback) {
		_engineCallback = engineCallback;
	}
}
