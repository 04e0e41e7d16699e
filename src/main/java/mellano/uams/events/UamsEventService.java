/*
 * Adds and removes UamsEventListener objects by topic id and fires event messages, each call
 * inside a session. UamsSecurityException marks a session that may not make the call.
 */
package mellano.uams.events;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Publish and subscribe on dotted topics.
 */
public interface UamsEventService extends UamsService {

	public void addEventListener(Object session, String topicid, UamsEventListener l)
		throws UamsOperationException, UamsSecurityException;

	public void removeEventListener(Object session, String topicid, UamsEventListener l)
		throws UamsOperationException, UamsSecurityException;

	/**
	 * Unlike the listener calls, fireEvent takes no topic id, only the message.
	 */
	public void fireEvent(Object session, UamsEventMessage msg)
		throws UamsOperationException, UamsSecurityException;
}
