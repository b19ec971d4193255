package zalmeno.ccs.comp.evtsrcmgt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Errors grouped by scope, kept in the order they were added.
 */
public class ErrorSet {

	private final Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();

	/**
	 * Adds an error to a scope.
	 * 
	 * @param scope the logical group of the error.
	 * @param error the error message.
	 */
	public synchronized void addError(String scope, String error) {
		List<String> list = errors.get(scope);
		if (list == null) {
			list = new ArrayList<String>();
			errors.put(scope, list);
		}
		list.add(error);
	}

	/**
	 * Drops every error of a scope.
	 * 
	 * @param scope the logical group to drop.
	 */
	public synchronized void clearError(String scope) {
		errors.remove(scope);
	}

	/**
	 * Returns the errors, one {@code scope: error} line each.
	 * 
	 * @return the formatted errors; empty when there are none.
	 */
	public synchronized String getFormattedErrors() {
		StringBuilder ret = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
			for (String error : entry.getValue()) {
				ret.append(entry.getKey()).append(": ").append(error).append('\n');
			}
		}
		return ret.toString();
	}
}
