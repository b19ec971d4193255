package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;

/*
 * This is the traversal policy for the search dialog
 */
public class TraversalPolicy extends FocusTraversalPolicy{

    /**
     * Entries may be null for widgets that do not exist. Null and disabled entries are skipped
     * when moving forward or back.
     */
    List focusList;
    Component defaultComponent;
    Component initialComponent;
    int lastIndex;

    public TraversalPolicy(List traversalList,
                           Component defaultComp,
                           Component initialComp){
                           
        this.focusList = traversalList;
        this.defaultComponent = defaultComp;
        this.initialComponent = initialComp;
        // Fixed at construction, so the list must not change size afterwards.
        lastIndex = (focusList.size()-1);
    }

    /**
     * Example in SEARCH_MODE with Start Over disabled: from Find (index 4), index 5 is disabled, 6
     * and 7 are null, so Close (8) is returned. From Close, the search wraps to the editor at
     * index 0.
     */
    public Component getComponentAfter(Container focusCycleRoot,
                                                   Component component){
        
        int nextIndex = 0;
        
        for(int i=0; i <= lastIndex; i++){
            if(component.equals(focusList.get(i))){
            	// Get the next component in the list, which may be disabled
            	// So actually skip disabled ones until you find
            	// an enabled one
            	nextIndex = (i+1);
            	// Wrap around
            	if(nextIndex > lastIndex)
            		nextIndex = 0;
            	// The index wraps, so stepping past the last entry tries index 0.
            	Component nextComponent = (Component)focusList.get(nextIndex);
                // If it is enabled, than use it
            	if((nextComponent != null) && (nextComponent.isEnabled()))
                    return nextComponent;
                else
                	break;
            }
        }
        // The next component must be disabled or it is the last one
        // In the list and so loop to the beginning and go through
        // to the current component and find an enabled one
        // The component to start from is the next component after the last disabled
        for(int j = (nextIndex+1); j <= lastIndex; j++){
        	// If the component is not in the list, nextIndex stays 0. The scan then starts at
        	// index 1 and tries index 0 last.
        	Component nextComponent = (Component)focusList.get(j);
        	if((nextComponent != null) && (nextComponent.isEnabled()))
                return nextComponent;
        }
        // If you work from zero to nextIndex and there is only the current component
        // enabled, than it will be returned as the next one also
        for(int j = 0; j <= nextIndex; j++){
        	Component nextComponent = (Component)focusList.get(j);
        	if((nextComponent != null) && (nextComponent.isEnabled()))
                return nextComponent;
        }
        // Reached only when no entry is enabled. The default is the Find button.
        return (getDefaultComponent(focusCycleRoot));
    }
    
    public Component getComponentBefore(Container focusCycleRoot,
                                                    Component component){
        
        Component previousComponent = null;
        
        // Find the first enabled previous component and then
        // loop until you find the one that is the current component
        for(int i=lastIndex; i >= 0; i--){
        	// Starts from the last enabled entry so that stepping back from the first enabled
        	// entry wraps around to the end. Example: from the editor this returns Close.
        	previousComponent = (Component)focusList.get(i);
        	// Quit when you find an enabled one
        	if((previousComponent != null) && (previousComponent.isEnabled()))
        		break;
        }
        
        // Now find the current component
        if(previousComponent != null){
	        Iterator focusIter = focusList.iterator();
	        while(focusIter.hasNext()){
	        	Component nextComponent = (Component)focusIter.next();
	        	// If the next component also happens to be the current one, than
	        	// go back to the previous, which must be just enabled
	        	if(component.equals(nextComponent))
		            return previousComponent;
	        	// Else if the next component is enabled, than it is the new previous one
	        	else if((nextComponent != null) && (nextComponent.isEnabled()))
	        		previousComponent = nextComponent;
	        }
        }
        
        // Reached when the component is not in the list.
        return (getDefaultComponent(focusCycleRoot));
    }

    public Component getDefaultComponent(Container focusCycleRoot){
        return defaultComponent;
    }

    public Component getFirstComponent(Container focusCycleRoot){
        // This may return a disabled component
        return (Component)focusList.get(0);
    }

    public Component getInitialComponent(Window window){
        return initialComponent;
    }

    public Component getLastComponent(Container focusCycleRoot){
        // This may return a disabled component
        return (Component)focusList.get(lastIndex);
    }

}
