package mellano.uamsimpl.shared.events;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;

/**
 * Transport of the event service between processes: groups joined by name,
 * messages sent to a group and received from the joined groups.
 */
public interface GroupCommunicator {

	public void joinGroup(String group) throws UamsOperationException;

	public void leaveGroup(String group) throws UamsOperationException;

	public void sendMsg(String group, byte[] msg) throws UamsOperationException;

	/** Blocks until a message arrives. */
	public byte[] receiveMsg() throws UamsException;

	public void shutdown();
}
