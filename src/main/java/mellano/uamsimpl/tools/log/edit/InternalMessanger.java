package mellano.uamsimpl.tools.log.edit;

/**
 * Messages between the editor window, its menu bar, tool bar and documents: each part sends a
 * message (type, code, text) to its listener, which receives it.
 */
public interface InternalMessanger {

	public void setListener(InternalMessanger listener);

	public void sendMsg(int msgType, int code, String msgText);

	public void receiveMsg(int msgType, int code, String msgText);
}
