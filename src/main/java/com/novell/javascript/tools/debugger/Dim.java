package com.novell.javascript.tools.debugger;

/**
 * The debugger core, served by Rhino's own. Its nested types (SourceInfo, StackFrame, ...) and the
 * step constants are inherited.
 */
public class Dim extends org.mozilla.javascript.tools.debugger.Dim {
}
