package com.novell.javascript.tools.debugger;

import org.mozilla.javascript.Scriptable;

/**
 * Interface to access Scope object.
 *
 */
public interface ScopeProvider extends org.mozilla.javascript.tools.debugger.ScopeProvider {
    /**
     * Return the current scope.
     */
    Scriptable getScope();
}
