package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import java.awt.AWTEvent;

/**
 * Search Event is used to send notice to the search listener when searching should start,
 * replacing, or finishing.
 */
public class SearchEvent extends AWTEvent {
	
    // The event IDs
    public static final int FIND_EVENT = 2000;
    /**
     * All IDs are above AWTEvent.RESERVED_ID_MAX (1999), the range AWT leaves for application
     * events, so they cannot clash with built-in types.
     */
    public static final int REPLACE_EVENT = 2001;
    public static final int REPLACE_ALL_EVENT = 2002;
    public static final int CLOSE_EVENT = 2003;

    // Some event info data
    private String searchWord;
    private boolean matchCase;
    private boolean wholeWord;
    private boolean forward;

    /**
     * Construct a SearchEvent without search info.
     */
    public SearchEvent(Object sourceObj, int eventID) {
        // Used for CLOSE_EVENT: an empty word and every option false.
        this(sourceObj, eventID, "", false, false, false);
    }

    public SearchEvent(Object sourceObj,
                       int eventID,
                       String searchWord,
                       boolean caseSensitive,
                       boolean wholeWord,
                       boolean forward) {

        // sourceObj must be non-null, because EventObject rejects a null source.
        super(sourceObj, eventID);
        this.searchWord = searchWord;
        this.matchCase = caseSensitive;
        this.wholeWord = wholeWord;
        this.forward = forward;

    }

    // Accessor methods for specific info
    public String getWord(){
        return searchWord;
    }
    public boolean isCaseSensitive(){
        return matchCase;
    }
    public boolean matchWholeWord(){
        return wholeWord;
    }
    public boolean isForward(){
        return forward;
    }
}
