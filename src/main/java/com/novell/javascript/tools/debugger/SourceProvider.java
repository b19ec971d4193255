package com.novell.javascript.tools.debugger;

import org.mozilla.javascript.debug.DebuggableScript;

/**
 * Hands the debugger the source text for a script or function.
 */
public interface SourceProvider {
    /** Return the source text of the given script or function.
     */
    String getSource(DebuggableScript fnOrScript);
}
