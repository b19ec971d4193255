/*
 * Script manager for local runs that works from a directory given by the caller: building does
 * nothing, update always reports true, and the collector directory is that given directory.
 */
package com.raltarex.sentinel.collectorutil.localdebugger;

import zalmeno.ccs.comp.proxycollector.common.BaseScriptManager;
import zalmeno.db.object.Collector;

import java.io.File;
import java.io.IOException;

public class LocalScriptManager extends BaseScriptManager{
	private Collector collector;
	private File collectorDir;
	private File m_directory;
	
	public LocalScriptManager(Collector collector, File directory) {
		super(collector, "collector_instances_pluggable");
		this.collector = collector;
		this.m_directory = directory;
	}

	protected void build() throws IOException {
	
	}

	@Override
	public boolean update() throws IOException {
		return true;
	}
		
	private void setNewCollectorDir() {
		this.collectorDir = this.m_directory;
	}
	
	@Override
	public File getCollectorDir() {
		// The directory is copied from m_directory on the first request and reused after that.
		if (this.collectorDir == null) {
			setNewCollectorDir();
		}
		return this.collectorDir;
	}

}
