/*
 * Incremental word search over a JTextComponent. Each call to search finds the next occurrence
 * after the point where the previous match ended, highlights it with the given painter and scrolls
 * to it. currentOffset is the state shared between calls, and reset rewinds it to 0 and clears
 * this painter's highlights. searchActionPerformed connects the search to a SearchDialog's find
 * events and resets first when the dialog asks to start from the top.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.zalmeno.util.logging.ExceptionHandler;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.Highlighter.Highlight;
import javax.swing.text.Highlighter.HighlightPainter;
import javax.swing.text.JTextComponent;

public class InteractiveWordSearch implements SearchListener {
    private static final Logger logger = Logger.getLogger(InteractiveWordSearch.class.getName());
    private int currentOffset = 0;
    protected JTextComponent comp;

    protected HighlightPainter painter;

    public InteractiveWordSearch(JTextComponent comp, HighlightPainter hightLightPainter) {
        this.comp = comp;
        this.painter = hightLightPainter;
    }

    public boolean search(String word, boolean _case, boolean whole) {
        boolean found = false;

        // remove highlights left by a previous search
        Highlighter highlighter = this.comp.getHighlighter();
        // Only highlights drawn with this search's painter are removed, so other highlights on the
        // component stay; reset runs the same loop.
        Highlight[] highlights = highlighter.getHighlights();
        for (int i = 0; i < highlights.length; ++i) {
            Highlight h = highlights[i];
            if (h.getPainter() == this.painter) {
                highlighter.removeHighlight(h);
            }
        }

        // A null or empty word clears the old highlight and reports no match without moving
        // currentOffset.
        if (word == null || word.equals(""))
            return found;

        String content = null;
        try {
            Document d = this.comp.getDocument();
            // Only the text after currentOffset is searched, so indexes into content are relative
            // and must be shifted by currentOffset to address the document.
            content = d.getText(currentOffset, d.getLength() - currentOffset);
        } catch (BadLocationException e) {
            ExceptionHandler.handle(logger, e);
            return found;
        }

        if (!_case) {
            word = word.toLowerCase();
            content = content.toLowerCase();
        }

        int wordSize = word.length();
        if (content.indexOf(word) > -1) {
            //can find
            int endIndex = content.indexOf(word) + wordSize;
            int start = currentOffset + content.indexOf(word);
            if (!whole || this.isWholeWord(start, endIndex)) {
                try {
                    highlighter.addHighlight(start, start + wordSize, painter);
                    // endIndex is relative, so this moves currentOffset just past the match:
                    // searching "cat" in "a cat cat", the first call highlights 2..5 and sets the
                    // offset to 5, and the next finds index 1 in " cat", highlights 6..9 and sets
                    // it to 9.
                    currentOffset += endIndex;
                    this.comp.scrollRectToVisible(this.comp.modelToView(currentOffset));
                } catch (BadLocationException e) {
                    ExceptionHandler.handle(logger, e);
                }
                found = true;
            } // end if lookingforWholeWord

            else {
                logger.finest("we are looking for whole word, but this matching is part of another word");
                // The offset still advances past the rejected hit before recursing, so each level
                // searches a shorter tail: in "concat cat" the hit at 3 is rejected because its
                // left char is 'n', the offset becomes 6, and the recursive call accepts 7..10.
                currentOffset += endIndex;
                found = this.search(word, _case, whole);
            } // we are seeking whole word

        }

        return found;
    }

    // assume start included, end not
    private boolean isWholeWord(int start, int end) {

        boolean ret = false;

        try {

            String allText = comp.getDocument().getText(0, comp.getDocument().getLength());
            char left;
            if (start <= 0) left = ' ';
            else left = allText.charAt(start - 1);
            char right;
            // end is relative to currentOffset while start is absolute; positions before the
            // document start or at or past its end count as separators.
            if ((currentOffset + end) >= allText.length()) right = ' ';
            else right = allText.charAt(currentOffset + end);

            logger.finest(MessageFormat.format("The left char is {0}, the right char is {1}.", left, right));
            if (isWordSeparater(left) && isWordSeparater(right)) {
                ret = true;
            }
            logger.finest(MessageFormat.format("Start={0}, end={1}, ret={2}", start, end, ret));
            return ret;
        } catch (BadLocationException ble) {
            logger.finest(MessageFormat.format("After BLE Start={0}, end={1}, ret={2}", start, end, ret));
            // If the text can't be read, the match is treated as a whole word.
            return true;
        }
    }

    private boolean isWordSeparater(char c) {
        // Only whitespace and '.' separate words, so a match followed by ',' or '(' fails the
        // whole-word test.
        return (Character.isWhitespace(c) || c == '.');
    }

    public int getCurrentOffset() {
        return currentOffset;
    }

    public void searchActionPerformed(SearchEvent evt) {
        int id = evt.getID();
        if (id == SearchEvent.FIND_EVENT) {
            // The dialog asks for a search from offset 0 (first Find, new text or Start Over);
            // after it, Start Over is enabled.
            SearchDialog dialog = (SearchDialog) evt.getSource();
            if (dialog.isStartFromRoot()) {
                reset();
            }
            search(evt.getWord(), evt.isCaseSensitive(), evt.matchWholeWord());
            dialog.setStartFromRoot(false);
        }
    }

    public void reset() {
        this.currentOffset = 0;

        // remove highlights left by a previous search
        Highlighter highlighter = this.comp.getHighlighter();
        Highlight[] highlights = highlighter.getHighlights();
        for (int i = 0; i < highlights.length; ++i) {
            Highlight h = highlights[i];
            if (h.getPainter() == this.painter) {
                highlighter.removeHighlight(h);
            }
        }
    }

}
