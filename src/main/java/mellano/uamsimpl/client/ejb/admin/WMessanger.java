package mellano.uamsimpl.client.ejb.admin;

/**
 * Base of the console parts that talk through messages: a part sends (receiver, message,
 * sub-message) to its listener, and each part answers the messages sent to it in receiveMsg.
 */
abstract class WMessanger {

	protected WMessanger m_listener = null;

	void setListener(WMessanger listener) {
		m_listener = listener;
	}

	void sendMsg(int rec, int mess, String sub_mess) {
		if (m_listener != null) m_listener.receiveMsg(rec, mess, sub_mess);
	}

	abstract void receiveMsg(int rec, int mess, String sub_mess);
}
