/*
 * Callback contract for module-management events; a handler can fail the dispatch by throwing
 * UamsException.
 */
package mellano.uams.module;

import mellano.uams.UamsException;

import java.util.EventListener;

public interface MMEventListener extends EventListener {
	
    /**
     * Invoked when an event initiated.
     */
    public void dispatchMMEvent(MMEvent event) throws UamsException;

}
