package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Ctrl+M on a selected bracket, selected either way.
 */
public class ParenMatcherTest {

	@Test
	public void aSelectedBracketMatchesItsOwnPartnerWhicheverEndTheCaretIsAt() {
		String text = "while (ScriptEngineUtil.keepRunning()) {";
		int open = text.indexOf("()");
		JTextArea area = new JTextArea(text);
		area.setSize(400, 100);

		// ( selected left to right: the caret is after it.
		area.setCaretPosition(open);
		area.moveCaretPosition(open + 1);
		assertTrue(new ParenMatcher(area).match());
		assertEquals(open + 1, area.getSelectionStart());

		// ) selected right to left: the caret is before it.
		area.setCaretPosition(open + 2);
		area.moveCaretPosition(open + 1);
		assertTrue(new ParenMatcher(area).match());
		assertEquals(open, area.getSelectionStart());
	}

	@Test
	public void aMatcherLeavesTheRootLoggerLevelAlone() {
		Logger root = Logger.getLogger("");
		Level before = root.getLevel();
		root.setLevel(Level.INFO);
		try {
			new ParenMatcher(new JTextArea("()"));
			assertEquals(Level.INFO, root.getLevel());
		} finally {
			root.setLevel(before);
		}
	}
}
