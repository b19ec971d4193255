package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.zalmeNo.Application.Appliance.gui.ApplianceStringConstants;
import com.zalmeno.util.logging.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * SearchDialog is a non-modal dialog used for searching, as in Find and Replace
 * functionality. It posts SearchEvents to the system event queue.
 */

public class SearchDialog extends JDialog implements ActionListener {
	
	private static final Logger logger = Logger.getLogger("");

    /**
     * The constructor handles only these two modes. The replace label, field and buttons exist
     * only in REPLACE_MODE and stay null otherwise, so every use of them checks the mode first.
     */
    public static final int SEARCH_MODE = 1;
    public static final int REPLACE_MODE = 2;

    private JComboBox searchComboBox = null;
    private JTextField replaceTextField = null;
    private JLabel searchLabel = null;
    private JLabel replaceLabel = null;
    private JButton findButton = null;
    private JButton restartButton = null;
    private JButton replaceButton = null;
    private JButton replaceAllButton = null;
    private JButton closeButton = null;
    private JCheckBox matchCheckBox = null;
    private JCheckBox wholeCheckBox = null;
    private ButtonGroup radioGroup = null;
    private JRadioButton forwardRadio = null;
    private JRadioButton backwardRadio = null;

    private String searchText = "";
    private String replaceText = "";
    private boolean matchCase = false;
    private boolean wholeWords = false;
    private boolean forward = true;
    /**
     * Starts true to match the Start Over button, which is created disabled. setStartFromRoot
     * keeps the flag and the button in step.
     */
    private boolean startFromRoot = true;
    private boolean textFound = false;
    /**
     * While set, this blocks only the single Replace button. Replace All ignores it.
     */
    private boolean associationsFlag = false;
    private int dialogMode;
    private int dialogWidth;
    private int dialogHeight;

    /**
     * The event listener.
     */
    private SearchListener listener = null;

    // The event queue.
    private EventQueue eventQ;
    
    private Component _parentComponent;


    /**
     * Builds the dialog around parentComponent's frame and seeds the search history from
     * searchList. The parent of parentComponent must already be showing, because refreshLocation
     * reads its screen position. If anything here throws, a message box is shown and the error is
     * logged, and the dialog is left partly built.
     */
    public SearchDialog(Component parentComponent, Vector searchList, int mode) {

        // Non-modal, so the parent stays usable while the dialog is open.
        super(JOptionPane.getFrameForComponent(parentComponent), false);
        
        _parentComponent = parentComponent;

        dialogMode = mode;

        try {
            // Obtain the current event queue.
            eventQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
            Font font = new Font("SansSerif", Font.PLAIN, 12);

            // Set the title, layout, etc.
            if(mode == SEARCH_MODE)
                this.setTitle(ApplianceStringConstants.SEARCH);
            else
                this.setTitle(ApplianceStringConstants.SEARCH_AND_REPLACE);

            this.setResizable(false);
            // Keeps Tab inside the dialog, where it follows the TraversalPolicy installed below.
            this.setFocusCycleRoot(true);

            // Create the "Find what" label.
            searchLabel = new JLabel(ApplianceStringConstants.TEXT_TO_FIND);
            searchLabel.setFont(font);
            searchLabel.setFocusable(false);

            // Create the input combo box.
            searchComboBox = new SearchComboBox(searchList, this);
            searchComboBox.setFont(font);
            searchComboBox.setEditable(true);
            // Editing or picking an entry reaches actionPerformed, which resets the search to
            // start from the root.
            searchComboBox.addActionListener(this);
            // Initialize it with the current contents if it has any
            searchText = (String)searchComboBox.getSelectedItem();

            // Create the FIND button.
            findButton = new JButton(ApplianceStringConstants.FIND);
            findButton.setMnemonic(KeyEvent.VK_F);
            // Enter pressed in any field without its own Enter handling activates Find.
            this.getRootPane().setDefaultButton(findButton);
            findButton.addActionListener(this);

            // Create the Start Over button
            restartButton = new JButton(ApplianceStringConstants.RESTART);
            restartButton.setMnemonic(KeyEvent.VK_S);
            restartButton.addActionListener(this);
            // Start Over has no use while already starting from the root. setStartFromRoot(false)
            // enables it.
            restartButton.setEnabled(false);

            // Create the CLOSE button.
            closeButton = new JButton(ApplianceStringConstants.MENU_FILE_CLOSE);
            closeButton.setMnemonic(KeyEvent.VK_C);
            closeButton.addActionListener(this);
            
            if(mode == REPLACE_MODE){
	            // Create the "Replace" label.
	            replaceLabel = new JLabel(ApplianceStringConstants.REPLACE_WITH);
	            replaceLabel.setFont(font);
	            replaceLabel.setFocusable(false);
	
	            // Create the replace text field.
	            replaceTextField = new JTextField();
	            replaceTextField.setEditable(true);
	            replaceTextField.setFont(font);
                
	            // Create the REPLACE button.
	            replaceButton = new JButton(ApplianceStringConstants.REPLACE);
	            replaceButton.setMnemonic(KeyEvent.VK_R);
	            replaceButton.addActionListener(this);
	            // Replace and Replace All stay disabled until setTextFound(true) reports a match.
	            replaceButton.setEnabled(false);
	
	            // Create the REPLACE_ALL button.
	            replaceAllButton = new JButton(ApplianceStringConstants.REPLACE_ALL);
	            replaceAllButton.setMnemonic(KeyEvent.VK_A);
	            replaceAllButton.addActionListener(this);
	            replaceAllButton.setEnabled(false);
            }

            // Create the "Match case" checkbox.
            matchCheckBox = new JCheckBox(ApplianceStringConstants.MATCH_CASE);
            matchCheckBox.setFont(font);
            // Explicit bounds are required because optionPanel has a null layout.
            matchCheckBox.setBounds(10, 8, 150, 18);

            // Create the "Whole words only" checkbox.
            wholeCheckBox = new JCheckBox(ApplianceStringConstants.WHOLE_WORDS_ONLY);
            wholeCheckBox.setFont(font);
            wholeCheckBox.setBounds(10, 30, 150, 18);

            // Create the forward and backward direction radio buttons.
            forwardRadio = new JRadioButton(ApplianceStringConstants.FORWARD);
            forwardRadio.setBounds(210, 8, 100, 18);
            forwardRadio.setFont(font);
            forwardRadio.setSelected(true);

            backwardRadio = new JRadioButton(ApplianceStringConstants.BACKWARD);
            backwardRadio.setBounds(210, 30, 100, 18);
            backwardRadio.setFont(font);
            radioGroup = new ButtonGroup();
            radioGroup.add(forwardRadio);
            radioGroup.add(backwardRadio);

            // Group up the options
            JPanel optionPanel = new JPanel();
            // With a null layout nothing is sized automatically. A child added without setBounds
            // stays zero-sized and invisible.
            optionPanel.setLayout(null);
            optionPanel.setBorder(new EtchedBorder());
            optionPanel.add(matchCheckBox);
            optionPanel.add(wholeCheckBox);
            optionPanel.add(forwardRadio);
            optionPanel.add(backwardRadio);

            // Now add all components to this search panel
            JPanel panel = new JPanel();
            // Null layout as well: every child gets its position from the mode-specific setBounds
            // calls below.
            panel.setLayout(null);
            panel.add(searchComboBox);
            panel.add(optionPanel);
            panel.add(findButton);
            panel.add(restartButton);
            if(mode == REPLACE_MODE){
            	panel.add(replaceTextField);
	            panel.add(replaceButton);
	            panel.add(replaceAllButton);
	            panel.add(replaceLabel);
            }
            panel.add(closeButton);
            panel.add(searchLabel);

            // Depending on the mode(Search vs. SearchReplace), lay out the
            // respective components
            if(mode == SEARCH_MODE){
                dialogWidth = 420;
                dialogHeight = 180;

                searchLabel.setBounds(20, 12, 150, 25);
	            searchComboBox.setBounds(20, 35, 280, 25);

	            restartButton.setBounds(20, 75, 80, 25);
	            optionPanel.setBounds(20, 115, 380, 54);
	            findButton.setBounds(320, 35, 80, 25);
	            closeButton.setBounds(320, 75, 80, 25);
            }
            else{
                dialogWidth = 440;
                dialogHeight = 245;

                searchLabel.setBounds(20, 17, 150, 25);
                searchComboBox.setBounds(20, 40, 280, 25);

                replaceLabel.setBounds(20, 77, 150, 25);
                replaceTextField.setBounds(20, 100, 280, 25);

                restartButton.setBounds(20, 140, 80, 25);
                optionPanel.setBounds(20, 180, 400, 54);
                findButton.setBounds(320, 20, 100, 25);
                replaceButton.setBounds(320, 60, 100, 25);
                replaceAllButton.setBounds(320, 100, 100, 25);
                closeButton.setBounds(320, 140, 100, 25);
            }

            // Determine the size of the dialog by the size of the panel
            panel.setPreferredSize(new Dimension(dialogWidth, dialogHeight));
            Container contentPane = this.getContentPane();
            contentPane.add(panel);

            // Must come before refreshLocation, which positions the dialog using dialogWidth.
            this.setSize(dialogWidth, dialogHeight);
            refreshLocation();

            // Setup the traversal order for tab/focus
            
            ArrayList traversalList = new ArrayList();
            // The editor component is added rather than the combo box, because it is what holds
            // keyboard focus while the box is editable.
            traversalList.add(searchComboBox.getEditor().getEditorComponent());
            // In SEARCH_MODE this entry and the two replace buttons are null. TraversalPolicy
            // skips null entries.
            traversalList.add(replaceTextField);
            traversalList.add(matchCheckBox);
            traversalList.add(wholeCheckBox);
            traversalList.add(findButton);
            traversalList.add(restartButton);
            traversalList.add(replaceButton);
            traversalList.add(replaceAllButton);
            traversalList.add(closeButton);

            // Tab falls back to Find when nothing else is enabled. Focus starts in the search
            // combo box.
            SearchDialog.this.setFocusTraversalPolicy(new TraversalPolicy(traversalList, findButton, searchComboBox));

            // pack resizes the window to the panel's preferred size plus the window decorations.
            // The location set above is kept.
            this.pack();
            
            // Now try to put the dialog above all the components
            this.setAlwaysOnTop(true);

        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, e.toString());
            ExceptionHandler.handle(logger, e);
        }
        
    }
    
    /**
     * Aligns the dialog's right edge and top with the parent's container. Example: container at
     * x=100, width 800, dialog width 420 gives x = 100 + 380 = 480. getLocationOnScreen throws
     * IllegalComponentStateException if that container is not showing.
     */
    public void refreshLocation(){
    	
    	Point browserLoc = _parentComponent.getParent().getLocationOnScreen();
    	Dimension browserSize = _parentComponent.getParent().getSize();
    	Point finalLocation = new Point(
    			(browserLoc.x + (browserSize.width-dialogWidth)), 
    			(browserLoc.y));
    	
    	this.setLocation(finalLocation);
    	
    }


    /**
     * Create the Vector for the query combo box.
     */
    public Vector getSearchList() {
        // Returns a new Vector in display order, newest first.
        Vector searchList = new Vector();
        for(int i=0; i < searchComboBox.getItemCount(); i++)
            searchList.add(searchComboBox.getItemAt(i));
        return searchList;
    }

    /**
     * Return the text set to be searched for, or an empty string if none is set.
     */
    public String getSearchText() {
        // A null selection from an empty combo box becomes "" and is stored that way.
        if (searchText == null)
            searchText = "";
        return (searchText);
    }

    /**
     * Return the text set to replace the searched text with
     */
    public String getReplaceText() {
        if (replaceText == null)
            replaceText = "";
        return (replaceText);
    }

    /**
     * Return the "Match Case" checkbox value set by the user.
     */
    public boolean getMatchCase() {
        return (matchCase);
    }

    /**
     * Return the "Whole Words" checkbox value set by the user.
     */
    public boolean getWholeWords() {
        return (wholeWords);
    }

    /**
     * Return the "Forward" radio button value as a boolean.
     */
    public boolean getForward() {
        return (forward);
    }

    /**
     * Accessor methods to start searching from root
     */
    public void setStartFromRoot(boolean set){

        startFromRoot = set;
        if(startFromRoot)
            restartButton.setEnabled(false);
        else
            restartButton.setEnabled(true);
    }
    public boolean isStartFromRoot() {
        return startFromRoot;
    }
    /**
     * The new flag affects the Replace button only at the next setTextFound call.
     */
    public void setAssociationsFlag(boolean set){
        associationsFlag = set;
    }
    public void setTextFound(boolean set){
        
    	textFound = set;
        
    	// The replace buttons exist only in REPLACE_MODE.
    	if(dialogMode == REPLACE_MODE){
	        // A single Replace needs a match and no associations. Replace All needs only a match.
	        replaceButton.setEnabled(textFound && (!associationsFlag));
	        replaceAllButton.setEnabled(textFound);
    	}
    }


    /**
     * Set the listener that receives the SearchEvents.
     */
    public void addSearchListener(SearchListener l) {
        // Holds only one listener, so a second call replaces the first. Passing null stops
        // delivery.
        listener = l;
    }

    /**
     * Override the processEvent method to process SearchEvents.
     */
    public void processEvent(AWTEvent e) {
        // SearchEvents posted to the system queue with this dialog as their source are dispatched
        // back here on the event dispatch thread. They never reach super, so they are dropped when
        // no listener is set.
        if (e instanceof SearchEvent) {
            if (listener != null)
                listener.searchActionPerformed((SearchEvent)e);
        } else
            super.processEvent(e);
    }


    /**
     * Add the String to the query combo box list
     * @returns true if the string was added and false if it was not.
     */
	private boolean addTextToList(String text){
	
	    // Don't add the string if it is already on the list
	    for(int i=0; i < searchComboBox.getItemCount(); i++){
	        // The check uses exact, case-sensitive equality. Repeating an existing entry neither
	        // adds it again nor moves it to the top.
	        if(text.equals(searchComboBox.getItemAt(i)))
	            return false;
	    }
	
	    // Only store the last ten items
	    if(searchComboBox.getItemCount() == 10)
	        searchComboBox.removeItemAt(9);
	
	    // When the list held exactly ten, the last and oldest entry was removed above, so the new
	    // text goes first in a list of ten.
	    searchComboBox.insertItemAt(text, 0);
	
	    return true;
	}


    /**
     * postEvent posts a SearchEvent with the given ID and the current search
     * options, if there is text to search for.
     */
    protected void postEvent(int event){

        // Be safe...
        if((searchText != null) && (searchText.length() > 0)){

            // Get the current state of the checkboxes and pack it up away
            matchCase = matchCheckBox.isSelected();
            // This block runs only for non-empty searchText, so Find with an empty box posts
            // nothing. The options are copied into fields so the getters report the last posted
            // search.
            wholeWords = wholeCheckBox.isSelected();
            forward = forwardRadio.isSelected();
            SearchEvent searchEvent = new SearchEvent(this, event, (String)searchComboBox.getSelectedItem(), matchCase, wholeWords, forward);
            // The listener runs later on the event dispatch thread. The replace text is not in the
            // event, so it has to be read through getReplaceText().
            eventQ.postEvent(searchEvent);
        }

    }


    /**
     * Handles the actions of the combo box and the buttons of the dialog.
     */
    public void actionPerformed(ActionEvent e) {

        // Which object got the event?
        Object source = e.getSource();

        // If it was from the combo box, get the text
        if(source == searchComboBox){
            // "comboBoxEdited" comes from pressing Enter in the editor, and "comboBoxChanged" from
            // picking an entry. Both restart from the root, but only typed text enters the
            // history. Empty text is ignored.
            searchText = (String)searchComboBox.getSelectedItem();
            if((searchText != null) && (searchText.length() > 0)){
                String actionCommand = e.getActionCommand();
                if(actionCommand.equals("comboBoxEdited")){
                    setStartFromRoot(true);
                    addTextToList(searchText);
                }
                else if(actionCommand.equals("comboBoxChanged")){
                    setStartFromRoot(true);
                }
            }

        }

        // From the FIND button?
        else if(source == findButton){
            // Set the text to the current item in the combo list
            searchText = (String)searchComboBox.getSelectedItem();
            postEvent(SearchEvent.FIND_EVENT);
        }

        else if(source == restartButton){
            // Start over from the root with the current item in the combo list
            setStartFromRoot(true);
            // The flag is set before posting, so isStartFromRoot() is already true when the event
            // is handled.
            searchText = (String)searchComboBox.getSelectedItem();
            postEvent(SearchEvent.FIND_EVENT);
        }

        // From the CLOSE button?
        else if(source == closeButton){
            // Close the dialog
            SearchEvent event = new SearchEvent(this, SearchEvent.CLOSE_EVENT);
            // Posted even with empty search text, and it carries no search options.
            eventQ.postEvent(event);

            // The dialog is hidden, not disposed, so it can be shown again with its history
            // intact.
            this.hide();
        }

        else if(source == replaceButton){
            // Read before posting, so getReplaceText() matches the field when the queued event is
            // handled.
            replaceText = replaceTextField.getText();
            postEvent(SearchEvent.REPLACE_EVENT);
        }

        else if(source == replaceAllButton){
            replaceText = replaceTextField.getText();
            postEvent(SearchEvent.REPLACE_ALL_EVENT);
        }

    }



    /**
     * I want a key listener for the JComboBox to know when I hit the enter
     * key to start searching.
     */
	public class SearchComboBox extends JComboBox implements KeyListener {
		
		SearchDialog parent;
	
		/**
		 * The key listener goes on the editor component, because that component receives the
		 * keystrokes while the box is editable.
		 */
		SearchComboBox(Vector searchList, SearchDialog parent){
	        super(searchList);
	        this.parent = parent;
	        // Add a key listener to the editor text cell for
	        // user tracking as to when return is pressed
	        this.getEditor().getEditorComponent().addKeyListener(this);
	    }
	
	    /**
	     * keyTyped implementation of the KeyListener
	     * If a new-line was typed, start the search
	     */
	    public void keyTyped(KeyEvent e) {
	
	        // Respond to the user hitting the enter key
	        if(e.getKeyChar() == '\n'){
	            // A typed Enter arrives as '\n'. Each one restarts from the root and posts Find,
	            // then focus moves to Find so a further Enter triggers the default button.
	            SearchDialog.this.setStartFromRoot(true);
	            SearchDialog.this.searchText = (String)this.getSelectedItem();
	            parent.postEvent(SearchEvent.FIND_EVENT);
	            SearchDialog.this.findButton.requestFocus();

	        }
	    }
	    /**
	     * keyPressed implementation of the KeyListener
	     */
	    public void keyPressed(KeyEvent e) {
	
	    }
	    /**
	     * keyReleased implementation of the KeyListener
	     */
	    public void keyReleased(KeyEvent e) {
	        
	    }
	
	}

}
