package com.novell.javascript.tools.debugger;

import zalmeno.base.util.FileUtil;
import zalmeno.ccs.utilities.opensource.CThread;
import zalmeno.ccs.utilities.opensource.ScriptController;
import zalmeno.ccs.utilities.opensource.ScriptManager;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.mozilla.javascript.RhinoException;

/**
 * Step debugger panel for a collector's main.script: the source, read-only, with line numbers in
 * a gutter (a click on a number toggles a breakpoint on a breakable line), a toolbar to run,
 * pause, step and stop the script on a collector thread, and the Locals, This and Watch tabs. It
 * builds no window of its own; the caller places it.
 */
public class SwingGui extends JPanel implements GuiCallback {
	private static final long serialVersionUID = -2291429436367296371L;

	private static final Logger logger = Logger.getLogger(SwingGui.class.getName());

	private static final Color BREAKPOINT_COLOR = new Color(255, 200, 200);

	private static final Color STOP_COLOR = new Color(255, 240, 120);

	private static final Color GUTTER_COLOR = new Color(235, 235, 235);

	/**
	 * Read by MyTableModel to evaluate the watched expressions.
	 */
	final Dim dim;

	private final ScriptManager scriptManager;
	private final String collectorID;
	private final ScriptController controller;
	private final SwingGuiHelper helper;

	final JTextArea textArea = new JTextArea();
	final Gutter gutter = new Gutter();
	private final List<Object> lineHighlights = new ArrayList<Object>();

	final JButton runButton;
	final JButton pauseButton;
	final JButton stepInButton;
	final JButton stepOverButton;
	final JButton stepOutButton;
	final JButton stopButton;

	final DefaultTableModel localsModel = newVariableModel();
	final DefaultTableModel thisModel = newVariableModel();
	final Evaluator evaluator;

	private final String url;

	/**
	 * The source shown, whose breakpoints the gutter toggles.
	 */
	private volatile Dim.SourceInfo sourceInfo;

	/**
	 * The line where the script is stopped, 0 while it runs. Event thread only.
	 */
	int stopLine;

	/**
	 * The collector thread running the script, null when none runs.
	 */
	volatile Thread scriptThread;

	/**
	 * Set while the script waits at a line for a Run, Step or Stop.
	 */
	private volatile boolean stopped;

	/**
	 * Set by Stop until the next Run: the script passes its breakpoints.
	 */
	private volatile boolean stopping;

	/**
	 * Shows main.script of the script manager's collector directory and compiles it, so its
	 * breakable lines are known. The title names the panel.
	 */
	public SwingGui(Dim dim, String title, ScriptManager scriptManager, String collectorID,
			ScriptController controller, SwingGuiHelper helper) {
		super(new BorderLayout());
		setName(title);
		this.dim = dim;
		this.scriptManager = scriptManager;
		this.collectorID = collectorID;
		this.controller = controller;
		this.helper = helper;
		// The dim reports compiled sources to this panel, during the compile below too.
		dim.setGuiCallback(this);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		runButton = addButton(toolBar, DebuggerStringConstants.RUN, SwingGuiHelper.RUN, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		pauseButton = addButton(toolBar, DebuggerStringConstants.PAUSE, SwingGuiHelper.PAUSE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dim.setBreak();
			}
		});
		stepInButton = addButton(toolBar, DebuggerStringConstants.STEP_IN, SwingGuiHelper.STEP_IN, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resume(Dim.STEP_INTO);
			}
		});
		stepOverButton = addButton(toolBar, DebuggerStringConstants.STEP_OVER, SwingGuiHelper.STEP_OVER, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resume(Dim.STEP_OVER);
			}
		});
		stepOutButton = addButton(toolBar, DebuggerStringConstants.STEP_OUT, SwingGuiHelper.STEP_OUT, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resume(Dim.STEP_OUT);
			}
		});
		stopButton = addButton(toolBar, DebuggerStringConstants.STOP, SwingGuiHelper.STOP, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop();
			}
		});
		add(toolBar, BorderLayout.NORTH);

		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane sourcePane = new JScrollPane(textArea);
		sourcePane.setRowHeaderView(gutter);

		evaluator = new Evaluator(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(DebuggerStringConstants.LOCALS, new JScrollPane(new JTable(localsModel)));
		tabs.addTab(DebuggerStringConstants.THIS, new JScrollPane(new JTable(thisModel)));
		tabs.addTab(DebuggerStringConstants.WATCH, new JScrollPane(evaluator));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sourcePane, tabs);
		split.setResizeWeight(0.7);
		add(split, BorderLayout.CENTER);

		File script = new File(scriptManager.getCollectorDir(), "main.script");
		url = script.getAbsolutePath();
		try {
			String text = FileUtil.readFile(script);
			textArea.setText(text);
			textArea.setCaretPosition(0);
			dim.compileScript(url, text);
		} catch (IOException e) {
			helper.handleException(logger, e, DebuggerStringConstants.ERROR_READING, this);
		} catch (RhinoException e) {
			helper.handleException(logger, e, DebuggerStringConstants.ERROR_COMPILING, this);
		}
		textArea.addKeyListener(helper.getKeyListener(textArea));
		updateButtons();
	}

	private JButton addButton(JToolBar toolBar, String label, String iconType, ActionListener action) {
		JButton button = new JButton(label);
		URL icon = helper.getImageIconURL(iconType);
		if (icon != null) {
			button.setIcon(new ImageIcon(icon));
		}
		button.addActionListener(action);
		toolBar.add(button);
		return button;
	}

	private static DefaultTableModel newVariableModel() {
		return new DefaultTableModel(new Object[] { DebuggerStringConstants.NAME, DebuggerStringConstants.VALUE }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}

	/**
	 * Run: starts the script on a collector thread, or lets a stopped script go on.
	 */
	private void run() {
		if (scriptThread == null) {
			stopping = false;
			controller.start(collectorID);
			CThread thread = new CThread(new Runnable() {
				public void run() {
					runScript();
				}
			});
			thread.setCID(collectorID);
			scriptThread = thread;
			updateButtons();
			thread.start();
		} else if (stopped) {
			leaveStop();
			dim.go();
		}
	}

	/**
	 * Runs on the collector thread: rebuilds main.script, reads it again and runs it under the
	 * dim. The buttons are reset when it ends.
	 */
	private void runScript() {
		try {
			scriptManager.update();
			String text = FileUtil.readFile(new File(url));
			dim.evalScript(url, text);
		} catch (IOException e) {
			helper.handleException(logger, e, DebuggerStringConstants.ERROR_READING, this);
		} catch (RuntimeException e) {
			helper.handleException(logger, e, DebuggerStringConstants.RUN_ERROR_FOR, this);
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scriptThread = null;
					stopped = false;
					stopLine = 0;
					highlightLines();
					updateButtons();
				}
			});
		}
	}

	/**
	 * Step In, Over and Out: the stopped script goes on to the line the step leads to.
	 */
	private void resume(int step) {
		if (stopped) {
			leaveStop();
			dim.setReturnValue(step);
		}
	}

	/**
	 * Stop: stops the collector, wakes a script waiting for input and lets a stopped script go.
	 */
	private void stop() {
		Thread thread = scriptThread;
		if (thread == null) {
			return;
		}
		stopping = true;
		controller.stop(collectorID);
		thread.interrupt();
		if (stopped) {
			leaveStop();
			dim.go();
		}
		updateButtons();
	}

	private void leaveStop() {
		stopped = false;
		stopLine = 0;
		highlightLines();
		updateButtons();
	}

	private void updateButtons() {
		boolean running = scriptThread != null;
		boolean atLine = stopped && !stopping;
		runButton.setEnabled(!running || atLine);
		pauseButton.setEnabled(running && !stopped && !stopping);
		stepInButton.setEnabled(atLine);
		stepOverButton.setEnabled(atLine);
		stepOutButton.setEnabled(atLine);
		stopButton.setEnabled(running && !stopping);
	}

	/**
	 * Toggles the breakpoint on a line (from 1) of the source shown; only a breakable line takes
	 * one.
	 *
	 * @return whether the line is breakable
	 */
	boolean toggleBreakpoint(int line) {
		Dim.SourceInfo src = sourceInfo;
		if (src == null || !src.breakableLine(line)) {
			return false;
		}
		src.breakpoint(line, !src.breakpoint(line));
		highlightLines();
		return true;
	}

	/**
	 * Marks the breakpoint lines and the stop line of the text.
	 */
	private void highlightLines() {
		Highlighter highlighter = textArea.getHighlighter();
		for (Object tag : lineHighlights) {
			highlighter.removeHighlight(tag);
		}
		lineHighlights.clear();
		Dim.SourceInfo src = sourceInfo;
		try {
			for (int line = 1; line <= textArea.getLineCount(); line++) {
				Color color = line == stopLine ? STOP_COLOR
						: src != null && src.breakableLine(line) && src.breakpoint(line) ? BREAKPOINT_COLOR : null;
				if (color != null) {
					lineHighlights.add(highlighter.addHighlight(textArea.getLineStartOffset(line - 1),
							textArea.getLineEndOffset(line - 1), new Highlighter.HighlightPainter() {
						public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
							try {
								Rectangle r = c.modelToView2D(p0).getBounds();
								g.setColor(color);
								g.fillRect(0, r.y, c.getWidth(), r.height);
							} catch (BadLocationException e) {
								// the line went with the text
							}
						}
					}));
				}
			}
		} catch (BadLocationException e) {
			helper.handleException(logger, e, DebuggerStringConstants.EXCEPTION, this);
		}
		textArea.repaint();
		gutter.repaint();
	}

	private void showSource(Dim.SourceInfo src) {
		if (!src.source().equals(textArea.getText())) {
			textArea.setText(src.source());
			textArea.setCaretPosition(0);
			gutter.revalidate();
		}
		highlightLines();
	}

	/**
	 * Runs on the event thread: shows where the script stopped, its variables and the watched
	 * values.
	 */
	private void showStop(Dim.StackFrame frame, String alertMessage) {
		if (!stopped) {
			return;
		}
		if (frame.sourceInfo() != sourceInfo) {
			sourceInfo = frame.sourceInfo();
			showSource(sourceInfo);
		}
		stopLine = frame.getLineNumber();
		highlightLines();
		try {
			textArea.setCaretPosition(textArea.getLineStartOffset(stopLine - 1));
		} catch (BadLocationException e) {
			helper.handleException(logger, e, DebuggerStringConstants.EXCEPTION, this);
		}
		fillVariables(localsModel, frame.scope());
		fillVariables(thisModel, frame.thisObj());
		evaluator.tableModel.updateModel();
		updateButtons();
		if (alertMessage != null) {
			JOptionPane.showMessageDialog(this, alertMessage, DebuggerStringConstants.EXCEPTION_IN_SCRIPT,
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * One row per property; a value whose conversion to text fails shows the error.
	 */
	private void fillVariables(DefaultTableModel model, Object object) {
		model.setRowCount(0);
		for (Object id : dim.getObjectIds(object)) {
			String value;
			try {
				value = dim.objectToString(dim.getObjectProperty(object, id));
			} catch (RuntimeException e) {
				value = e.getMessage();
			}
			model.addRow(new Object[] { id, value });
		}
	}

	/**
	 * Shows the source and keeps its SourceInfo for the breakpoints. Called on the thread that
	 * compiled it.
	 */
	public void updateSourceText(final Dim.SourceInfo updatedSrc) {
		sourceInfo = updatedSrc;
		if (isGuiEventThread()) {
			showSource(updatedSrc);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showSource(updatedSrc);
				}
			});
		}
	}

	/**
	 * Called on the script thread, which then waits in the dim for Run, Step or Stop. After a
	 * Stop, the script passes: its interrupt ends that wait at once.
	 */
	public void enterInterrupt(final Dim.StackFrame lastFrame, String threadTitle, final String alertMessage) {
		if (stopping) {
			Thread.currentThread().interrupt();
			return;
		}
		stopped = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showStop(lastFrame, alertMessage);
			}
		});
	}

	public boolean isGuiEventThread() {
		return SwingUtilities.isEventDispatchThread();
	}

	/**
	 * Takes the next event from the system event queue and dispatches it.
	 */
	public void dispatchNextGuiEvent() throws InterruptedException {
		AWTEvent event = Toolkit.getDefaultToolkit().getSystemEventQueue().getNextEvent();
		Object source = event.getSource();
		if (event instanceof ActiveEvent) {
			((ActiveEvent) event).dispatch();
		} else if (source instanceof Component) {
			((Component) source).dispatchEvent(event);
		} else if (source instanceof MenuComponent) {
			((MenuComponent) source).dispatchEvent(event);
		}
	}

	/**
	 * The line numbers beside the text; a press on a number toggles that line's breakpoint.
	 */
	class Gutter extends JComponent {
		private static final long serialVersionUID = 5104785472393475316L;

		Gutter() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					toggleBreakpoint(lineAt(e.getY()));
				}
			});
		}

		private int lineHeight() {
			return textArea.getFontMetrics(textArea.getFont()).getHeight();
		}

		/**
		 * The line (from 1) at a height, as the text area lays its lines out.
		 */
		int lineAt(int y) {
			return (y - textArea.getInsets().top) / lineHeight() + 1;
		}

		public Dimension getPreferredSize() {
			FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
			return new Dimension(fm.stringWidth(String.valueOf(textArea.getLineCount())) + 20,
					textArea.getPreferredSize().height);
		}

		protected void paintComponent(Graphics g) {
			g.setColor(GUTTER_COLOR);
			Rectangle clip = g.getClipBounds();
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setFont(textArea.getFont());
			FontMetrics fm = g.getFontMetrics();
			int height = lineHeight();
			int top = textArea.getInsets().top;
			Dim.SourceInfo src = sourceInfo;
			int last = Math.min(textArea.getLineCount(), lineAt(clip.y + clip.height));
			for (int line = Math.max(1, lineAt(clip.y)); line <= last; line++) {
				int y = top + (line - 1) * height;
				if (src != null && src.breakableLine(line) && src.breakpoint(line)) {
					g.setColor(Color.RED);
					g.fillOval(2, y + (height - 8) / 2, 8, 8);
				}
				String number = String.valueOf(line);
				g.setColor(line == stopLine ? Color.BLUE : Color.DARK_GRAY);
				g.drawString(number, getWidth() - fm.stringWidth(number) - 4, y + fm.getAscent());
			}
		}
	}
}
