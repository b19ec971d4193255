/*
 * Lets scripts split a path string into parts with commons-io FilenameUtils; the normalized
 * variants also resolve . and .. segments and use forward slashes. For C:\logs\..\app\x.log,
 * getPrefix gives C:\, getPath gives logs\..\app\, getFullPath gives C:\logs\..\app\, getName
 * gives x.log and getNormalizedFullPath gives C:/app/.
 */
package com.raltarex.sentinel.collectorutil;

import org.apache.commons.io.FilenameUtils;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class Path extends ScriptableObject {

	private static final long serialVersionUID = -1785360144774412093L;
	
	/**
	 * Null when the object is built by the no-argument constructor used for the prototype;
	 * FilenameUtils returns null for a null path.
	 */
	private String pathName = null;
	
	public Path() {
		
	}

	@JSConstructor
	public Path(String pathString) {
		pathName = pathString;
	}
	
	@Override 
	public String getClassName() {
		return "Path";
	}
	
	@JSFunction
	public String getName() {
		return FilenameUtils.getName(pathName);
	}
	
	@JSFunction
	public String getPath() {
		return FilenameUtils.getPath(pathName);
	}

	@JSFunction
	public String getNormalizedPath() {
		return FilenameUtils.normalize(FilenameUtils.getPath(pathName),true);
	}
	
	@JSFunction
	public String getPrefix() {
		return FilenameUtils.getPrefix(pathName);
	}
	
	@JSFunction
	public String getNormalizedPrefix() {
		return FilenameUtils.normalize(FilenameUtils.getPrefix(pathName),true);
	}
	
	@JSFunction
	public String getFullPath() {
		return FilenameUtils.getFullPath(pathName);
	}

	@JSFunction
	public String getNormalizedFullPath() {
		return FilenameUtils.normalize(FilenameUtils.getFullPath(pathName),true);
	}
}
