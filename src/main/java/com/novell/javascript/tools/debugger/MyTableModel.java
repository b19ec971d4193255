package com.novell.javascript.tools.debugger;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The Watch table: one row per watched expression with its value, then a blank row where a new
 * expression is typed. Values come from the gui's dim, so they are only known while the script
 * is stopped.
 */
class MyTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -3856236530873427641L;

	private final SwingGui debugGui;

	private final List<String> expressions = new ArrayList<String>();

	private final List<String> values = new ArrayList<String>();

	public MyTableModel(SwingGui debugGui) {
		this.debugGui = debugGui;
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? DebuggerStringConstants.EXPRESSION : DebuggerStringConstants.VALUE;
	}

	public int getRowCount() {
		return expressions.size() + 1;
	}

	/**
	 * Only expressions are typed in; values are computed.
	 */
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		if (row == expressions.size()) {
			return "";
		}
		return column == 0 ? expressions.get(row) : values.get(row);
	}

	/**
	 * An expression typed in the blank row is added and evaluated; one typed over an existing
	 * row replaces it, and an empty one removes it.
	 */
	public void setValueAt(Object value, int row, int column) {
		String expression = value.toString().trim();
		if (row == expressions.size()) {
			if (expression.length() == 0) {
				return;
			}
			expressions.add(expression);
			values.add(debugGui.dim.eval(expression));
		} else if (expression.length() == 0) {
			expressions.remove(row);
			values.remove(row);
		} else {
			expressions.set(row, expression);
			values.set(row, debugGui.dim.eval(expression));
		}
		fireTableDataChanged();
	}

	/**
	 * Evaluates every watched expression again.
	 */
	public void updateModel() {
		for (int i = 0; i < expressions.size(); i++) {
			values.set(i, debugGui.dim.eval(expressions.get(i)));
		}
		fireTableDataChanged();
	}
}
