/*
 * Key handler for a debugger source view that blocks editing keys and adds three Ctrl shortcuts: G
 * jumps to a line, F opens a search dialog wired to an InteractiveWordSearch, and M selects the
 * bracket matching the selected one.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.novell.javascript.tools.debugger.DebuggerStringConstants;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

class MyKeyListener implements KeyListener {
   private InteractiveWordSearch searcher = null;
   private JTextComponent comp;
   private int lineCount = 0;
   private SearchDialog searchDialog = null;

   public MyKeyListener(JTextComponent comp) {
      this.comp = comp;
      // The line count is read once here for the go-to-line prompt and is not refreshed if the
      // document changes.
      lineCount = comp.getDocument().getDefaultRootElement().getElementCount();
   }

   public void keyPressed(KeyEvent e) {
      switch (e.getKeyCode()) {
         case KeyEvent.VK_BACK_SPACE:
         case KeyEvent.VK_ENTER:
         case KeyEvent.VK_DELETE:
            // Consuming Backspace, Enter and Delete, along with every typed and released key
            // below, stops the component's default handling of those keys.
            e.consume();
            break;
         default:

       }

       if (e.getKeyCode() == KeyEvent.VK_G && e.isControlDown()) {
          // Line numbers are 1-based for the user and 0-based for getLineStartOffset; a cancelled
          // prompt, a non-number, an out-of-range line or a component that is not a JTextArea
          // throws, and the exception is silently ignored.
          try {
             // user input
             int lineNum = Integer.parseInt(JOptionPane.showInputDialog(null,
             MessageFormat.format(DebuggerStringConstants.ENTER_LINE_NUMBER, lineCount), DebuggerStringConstants.GOTO_LINE,
             JOptionPane.WARNING_MESSAGE));
             // go to that line
             comp.scrollRectToVisible(comp.modelToView(((JTextArea) comp).getLineStartOffset(lineNum - 1)));

          } catch (Exception exception) {
          }
       } else if (e.getKeyCode() == KeyEvent.VK_F && e.isControlDown()) {
          // The searcher and dialog are created once and reused, and each reopening resets the
          // search to the document start.
          if (searcher == null) {
             searcher = new InteractiveWordSearch(comp,
                new javax.swing.text.DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
          }
          if (searchDialog == null) {
             searchDialog = new SearchDialog(comp,
                new Vector(), SearchDialog.SEARCH_MODE);
             searchDialog.addSearchListener(searcher);
          }
          searchDialog.refreshLocation();
          searchDialog.show();
          searcher.reset();
       } else if (e.getKeyCode() == KeyEvent.VK_M && e.isControlDown()) {
           ParenMatcher matcher = new ParenMatcher(comp);
           matcher.match();
        }
   }

   public void keyTyped(KeyEvent e) {
      e.consume();
   }

   public void keyReleased(KeyEvent e) {
      e.consume();
   }
}
