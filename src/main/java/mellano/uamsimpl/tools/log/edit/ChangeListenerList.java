package mellano.uamsimpl.tools.log.edit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base of the viewer panels: keeps their change listeners and tells them of each change.
 */
public class ChangeListenerList {

	protected EventListenerList listenerList = new EventListenerList();

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (int i = 0; i < listeners.length; i++)
			listeners[i].stateChanged(e);
	}
}
