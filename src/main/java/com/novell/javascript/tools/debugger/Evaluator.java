/*
 * A JTable over a MyTableModel made from the given SwingGui; tableModel caches that model with its
 * own type.
 */
package com.novell.javascript.tools.debugger;

import javax.swing.JTable;

class Evaluator extends JTable {
	private static final long serialVersionUID = 8133672432982594256L;
	
	MyTableModel tableModel = (MyTableModel) this.getModel();

	public Evaluator(SwingGui debugGui) {
		super(new MyTableModel(debugGui));
	}
}
