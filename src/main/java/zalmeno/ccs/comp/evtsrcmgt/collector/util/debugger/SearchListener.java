/*
 * Callback that receives the SearchEvents which SearchDialog posts and then dispatches through
 * processEvent.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import java.util.EventListener;

public interface SearchListener extends EventListener {
    /**
     * Use evt.getID() to tell find, replace, replace-all and close apart.
     */
    public void searchActionPerformed(SearchEvent evt);
}
