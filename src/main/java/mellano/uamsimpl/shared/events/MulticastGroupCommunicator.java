/*
 * Moves event payloads between processes as UDP multicast datagrams on one address and port. init
 * must run first: it opens the socket that sendMsg, receiveMsg and shutdown use, bound to the port
 * and joined to the address on the chosen interface. joinGroup and leaveGroup only edit a local
 * set of group names, which receiveMsg checks against the group written into each datagram.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Event transport over UDP multicast, on the event.ip and event.port that the properties service
 * named by group.comm.props gives, through the network interface event.interface (by default the
 * loopback one, which reaches the processes of this machine). Each datagram carries the sender
 * and the group, so a process drops its own messages (the event service delivers them locally)
 * and those of groups it has not joined.
 */
public class MulticastGroupCommunicator implements GroupCommunicator, UamsInitializable {

	protected MulticastSocket socket;
	protected InetAddress address;
	protected int port;
	/**
	 * Drawn once per instance and written first in each datagram, so receiveMsg can recognise and
	 * skip the ones this instance sent.
	 */
	protected final long senderId = new Random().nextLong();
	/**
	 * Every access locks the set because receiveMsg reads it while joinGroup and leaveGroup change
	 * it.
	 */
	protected final Set groups = new HashSet();

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		String name = props.getString("group.comm.props", null);
		UamsSystemPropertiesReader reader = name == null ? null : (UamsSystemPropertiesReader) context.lookup(name);
		if (reader == null)
			throw new UamsConfigurationException("properties service not found: " + name);
		try {
			address = InetAddress.getByName(reader.getString(null, EventsDistributionModule.PN_IP_NAME, null));
			// A missing event.port yields -1, which the MulticastSocket constructor rejects, so
			// init then fails through the catch below.
			port = reader.getInt(null, EventsDistributionModule.PN_PORT_NAME, -1);
			String nif = reader.getString(null, "event.interface", null);
			NetworkInterface ni = nif == null ? NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress())
					: NetworkInterface.getByName(nif);
			socket = new MulticastSocket(port);
			socket.setNetworkInterface(ni);
			socket.joinGroup(new InetSocketAddress(address, 0), ni);
		} catch (Exception e) {
			// Closes a socket opened before the failure so the port is not left bound.
			if (socket != null)
				socket.close();
			throw new UamsOperationException(UamsException.getNestedMessage("multicast transport failed", e));
		}
	}

	public void joinGroup(String group) throws UamsOperationException {
		synchronized (groups) {
			groups.add(group);
		}
	}

	public void leaveGroup(String group) throws UamsOperationException {
		synchronized (groups) {
			groups.remove(group);
		}
	}

	public void sendMsg(String group, byte[] msg) throws UamsOperationException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			// Datagram layout is an 8-byte sender id, the group in modified UTF-8 after a 2-byte
			// length, then the payload; group "ev" with 10 payload bytes gives 8+2+2+10 = 22
			// bytes.
			out.writeLong(senderId);
			out.writeUTF(group);
			out.write(msg);
			byte[] data = bout.toByteArray();
			socket.send(new DatagramPacket(data, data.length, address, port));
		} catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage("failed to send an event", e));
		}
	}

	public byte[] receiveMsg() throws UamsException {
		// Reused for every datagram; packet.getLength bounds what is parsed, and readAllBytes
		// copies the payload out into a new array.
		byte[] buf = new byte[65536];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				long sender = in.readLong();
				String group = in.readUTF();
				boolean joined;
				synchronized (groups) {
					joined = groups.contains(group);
				}
				// Skipped datagrams do not return; the loop blocks again on the next one.
				if (sender != senderId && joined)
					return in.readAllBytes();
			}
		} catch (Exception e) {
			throw new UamsException(UamsException.getNestedMessage("failed to receive an event", e));
		}
	}

	public void shutdown() {
		// A thread blocked in socket.receive then gets a SocketException, which receiveMsg
		// rethrows as UamsException.
		socket.close();
	}
}
