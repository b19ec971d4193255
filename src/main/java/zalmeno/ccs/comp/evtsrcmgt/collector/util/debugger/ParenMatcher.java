/*
 * Finds the bracket that pairs with a single selected '(', '[' or '{' or its closing form, then
 * scrolls to it and selects it. Opening brackets scan forward from just after the selection to the
 * end of the document, and closing ones scan the text before it in reverse. A depth counter
 * starting at 1 tracks nesting, and only the selected bracket and its partner change it, so other
 * bracket kinds are ignored.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.zalmeNo.Application.Appliance.gui.ApplianceStringConstants;

import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Match parenthenses to help program writer to understand if there are
 * mismatches
 */
public  class ParenMatcher {
    private static Logger logger = Logger.getLogger("");
    private JTextComponent textComponent;
    private static final char[] OPEN_PAREN = {'{', '(', '['};
    private static final char[] CLOSE_PAREN = {'}', ')', ']'};

    private static final int FORWARD = 1;
    private static final int BACKWARD = 2;

    public ParenMatcher(JTextComponent textComp) {
        this.textComponent = textComp;
    }

    public boolean match() {
        boolean found = false;

        String selected = this.textComponent.getSelectedText();

        //right selection?
        if (selected == null || selected.length() != 1 || !isParen(selected.charAt(0))) {
            JOptionPane.showMessageDialog(this.textComponent, ApplianceStringConstants.SELECT_ONE_PARENTHESIS);
            return false;
        }

        // The selected bracket's offset, whichever end of the selection the caret is at.
        int position = this.textComponent.getSelectionStart();
        int matchPosition = -1;

        char c = selected.charAt(0);
        int mode;
        mode = isOpenParen(c) ? FORWARD : BACKWARD;

        int start = -1;
        int end = -1;
        if (mode == FORWARD) {
            // When the bracket is the last character, the forward range is empty and nothing is
            // found.
            start = position + 1;
            end = this.textComponent.getDocument().getLength();
        } else if (mode == BACKWARD) {
            start = 0;
            // Backward scan covers [0, position); when that range is empty, there is nothing
            // to match.
            end = position;
            if (end <= start) {
                return false;
            }
        }

        int len = end - start;
        String text;
        try {
            text = this.textComponent.getDocument().getText(start, len);
            int count = 1;

            if (mode == BACKWARD) {
                // Reversing makes index 0 the character just before the bracket, so the same loop
                // walks outward in both directions.
                text = new StringBuffer(text).reverse().toString();
            }

            for (int j = 0; j < text.length(); j++) {
                char ch = text.charAt(j);
                logger.finest(MessageFormat.format("Check char: {0} at position= {1}", ch, j));
                // The partner closes one level, and another copy of the selected bracket opens
                // one.
                if (matches(c, ch)) {
                    count--;
                } else if (c == ch) {
                    count++;
                }
                if (count == 0) {
                    if (mode == FORWARD) {
                        // Selecting '(' at 0 in "(a(b)c)" scans "a(b)c)" from 1, and depth goes to
                        // 2, then 1, then 0 at j=5, giving offset 6.
                        matchPosition = j + start;
                    } else {
                        // Maps a reversed index back to a document offset: selecting ')' at 6 in
                        // "(a(b)c)" gives end 6 and reversed text "c)b(a(", the count reaches 0 at
                        // j=5, and 6-5-1 gives 0.
                        matchPosition = (end - j) - 1;
                    }
                    this.textComponent.scrollRectToVisible(this.textComponent.modelToView(matchPosition));
                    this.textComponent.select(matchPosition, matchPosition + 1);
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are printed and the method returns false, as it does when no partner exists.
            e.printStackTrace();
        }

        return found;
    }


    private static boolean isOpenParen(char c) {
        for (char ch : OPEN_PAREN) {
            if (c == ch) return true;
        }
        return false;
    }

    private static boolean isParen(char c) {
        return isOpenParen(c) || isCloseParen(c);
    }

    private static boolean isCloseParen(char c) {
        for (char ch : CLOSE_PAREN) {
            if (c == ch) return true;
        }
        return false;
    }


    /**
     * Pairs are checked in both directions, so the same test serves forward and backward scans.
     */
    public static boolean matches(char left, char right) {
        if (left == '(') return right == ')';
        if (left == '[') return right == ']';
        if (left == '{') return right == '}';

        if (left == ')') return right == '(';
        if (left == ']') return right == '[';
        if (left == '}') return right == '{';

        return false;
    }

    public static void main(String[] args) {

    }

}
