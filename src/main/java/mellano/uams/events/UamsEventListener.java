package mellano.uams.events;

import mellano.uams.UamsException;

/**
 * Receives the event messages of the topics it is added to.
 */
public interface UamsEventListener {

	public boolean isSupported(UamsEventMessage msg);

	public void onEvent(UamsEventMessage msg) throws UamsException;
}
