package com.novell.javascript.tools.debugger;

import org.mozilla.javascript.Scriptable;

/**
 * Hands the debugger a fixed scope.
 */
public class IProxy implements ScopeProvider {

	private final Scriptable scope;

	private IProxy(Scriptable scope) {
		this.scope = scope;
	}

	/**
	 * Returns a ScopeProvider whose getScope always gives the given scope.
	 */
	public static ScopeProvider newScopeProvider(Scriptable scope) {
		return new IProxy(scope);
	}

	public Scriptable getScope() {
		return scope;
	}
}
