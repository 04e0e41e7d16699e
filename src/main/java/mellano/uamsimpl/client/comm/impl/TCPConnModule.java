/*
 * Opens pooled TCP connections to a remote server and moves serialized objects over them. init
 * reads the configured host and port, builds the pool settings, and then calls createService.
 * createService uses the java.nio variant when java.nio.ByteBuffer loads and the plain socket
 * variant otherwise. The service constructor stores its pool in the shared connectsPool field and
 * opens the first connections. Callers borrow a connection with getConnection, call sendObject and
 * receiveObject on it, and return it with freeConnection. terminate closes every pooled
 * connection, so it relies on init having created the service.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.shared.comm.generic.socket.ChannelCommunicator;
import mellano.uamsimpl.shared.comm.generic.socket.StreamCommunicator;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Implements an ObjectConnection to the UAMS server using either
 * java.net.Socket (using Streams) or java.nio.channels (using Buffers).
 */
public class TCPConnModule extends UamsAbstractModule 
{
	/**
	 * name of properties container holding the url. type: String
	 */
	protected static final String PN_URL= "url";

	/**
	 * Selects the UAMS object streams when true; otherwise standard Java serialization is used,
	 * with a class filter on input.
	 */
	public static final String PN_UAMS_SERIALIZATION= "uams.serialization";	
	protected boolean DEFAULT_UAMS_SERIALIZATION= false;
	
	/**
	 * These defaults are written as strings into poolprops and are used only when the matching key
	 * is absent from the configuration.
	 */
	protected int DEFAULT_GRANTED_SOCKS= 1;
	protected int DEFAULT_MAX_SOCKS= 1;
	protected int DEFAULT_WAIT_TIMEOUT= 1;
	/**
	 * Starting size in bytes of each connection's receive or data buffer.
	 */
	protected int DEFAULT_BUFF_SIZE= 4096;
		
	protected String remoteHost= null;
	/**
	 * Remains -1 if the configured value carries no port, because URL.getPort reports a missing
	 * port that way.
	 */
	protected int remotePort= -1;
	protected boolean uamsSerialize= false;
	protected Properties poolprops= null;
	/**
	 * Shared with the inner connection classes, which assign it in their constructors.
	 */
	protected ResourcePool connectsPool= null;
	protected UamsService service= null;
	protected String urlString= null;
	
	public void init(UamsModuleManagmentContext control, UamsConfigProperties config) 
		throws UamsOperationException
	{
		// The value is expected as host[:port] without a scheme.
		urlString= config.getString(PN_URL, null);
		if (urlString==null) throw new UamsConfigurationException("URL of UAMS server not defined");
		URL url= null;
		try {
			url= new URL("http://"+urlString);
		}
		catch (MalformedURLException mue) { throw new UamsConfigurationException("invalid remote host value: "+urlString); }
		remoteHost= url.getHost();
		remotePort= url.getPort();
		
		uamsSerialize= config.getBoolean(PN_UAMS_SERIALIZATION, DEFAULT_UAMS_SERIALIZATION);
		
		// configure pool/connection settings		
		poolprops= new Properties();
		// expiration.time is -1, and the other limits are copied through as raw strings, e.g. a
		// missing resource.limit becomes "1".
		poolprops.put("pool.name", "TCPConnectsPool");
		poolprops.put("expiration.time", "-1");
		poolprops.put("granted.free", config.getString("granted.free", 
			Integer.toString(DEFAULT_GRANTED_SOCKS)));
		poolprops.put("resource.limit", config.getString("resource.limit", 
			Integer.toString(DEFAULT_MAX_SOCKS)));
		poolprops.put("wait.time", config.getString("wait.time", 
			Integer.toString(DEFAULT_WAIT_TIMEOUT)));

		// Must run last, because the service constructor reads poolprops, remoteHost and
		// remotePort.
		service= createService();
	}
	
	public void terminate() 
	{
		// Closes all pooled resources before dropping the references.
		connectsPool.closeAll();
		connectsPool= null;
		service= null;
	}
	
	public UamsModuleDescriptor introduce()
	{
		return null;
	}
			
	public UamsService getService() 
	{
		return service;
	}
	
	protected UamsService createService()
		throws UamsOperationException
	{
		// A failed class load of java.nio.ByteBuffer means the stream-based variant is used.
		boolean isnio= true;
		try {
			Class.forName("java.nio.ByteBuffer");
		}
		catch (ClassNotFoundException cnfe) { isnio=false; }
		
		try {
			if (isnio) return new ChannelConnection();
			else return new SocketConnection();
		}
		catch (Exception e) {
			// Any constructor failure, including failure to open the first pooled connections,
			// surfaces as a UamsOperationException carrying the nested message.
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}
	
	
	/**
	 * Stream-based variant; each pooled resource is a SocketBufferCouple.
	 */
	protected class SocketConnection 
		implements ObjectConnection, UamsService
	{
		protected StreamCommunicator communicator= null;
	
		protected SocketConnection()
			throws Exception
		{			
			// Replaces the outer pool, and init must run before createConnections.
			connectsPool= createPool();
			((SocketConnPool) connectsPool).init(poolprops);
			connectsPool.createConnections();
			
			communicator= new StreamCommunicator();
		}
		
		protected ResourcePool createPool()
		{
			return new SocketConnPool();
		}
		
		public String getConnectionName()
		{
			return "TCP Socket://"+urlString;
		}
		
		public Object getConnection()
			throws Exception
		{
			// The returned SocketBufferCouple stays checked out until it is passed to
			// freeConnection.
			return connectsPool.getIndividualResource();
		}
		
		public Object receiveObject(Object conn)
			throws Exception
		{
			SocketBufferCouple sbc= (SocketBufferCouple) conn;
			Object ob= null;
						
			// pullData may return a different buffer than the one passed in; storing it lets the
			// next read on this connection reuse it.
			StreamCommunicator.BaseBuffer buf= communicator.pullData(sbc.instream, sbc.buffer);
			if (buf!=sbc.buffer) sbc.buffer= buf;
			// Only the first getUsed bytes are decoded, so leftover bytes from earlier reads are
			// ignored.
			ByteArrayInputStream bais= new ByteArrayInputStream(buf.getData(), 0, buf.getUsed());
			
			if (uamsSerialize) ob= (new UamsObjectInputStream(bais)).readObject();
			else
			{
				ObjectInputStream ois= new ObjectInputStream(bais);
				// Only classes under mellano and java packages may be deserialized; every other
				// class is rejected.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
				ob= ois.readObject();
			}
			return ob;
		}
		
		public void sendObject(Object conn, Object object)
			throws Exception
		{
			// The object is serialized fully in memory so pushData receives a single byte array.
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			
			if (uamsSerialize) 
			{
				UamsObjectOutputStream oos= new UamsObjectOutputStream(baos);
				oos.writeObject(object);
				oos.flush();
			}
			else 
			{
				ObjectOutputStream oos= new ObjectOutputStream(baos);
				oos.writeObject(object);
				oos.flush();
			}
			
			SocketBufferCouple sbc= (SocketBufferCouple) conn;
			communicator.pushData(sbc.outstream, baos.toByteArray());
		}
		
		public void freeConnection(Object conn)
		{
			connectsPool.releaseResource(conn);
		}
		
		public long getConnectionStatus()
		{
			// Status is fixed at 0, and setConnectionStatus ignores its argument.
			return 0;
		}
		
		public void setConnectionStatus(long status)
		{
		}
		
		/**
		 * Per-connection state: the socket, its buffered streams, and the reusable receive buffer.
		 */
		protected class SocketBufferCouple
		{
			protected Socket sock= null;
			protected InputStream instream= null;
			protected OutputStream outstream= null;
			protected StreamCommunicator.BaseBuffer buffer= null;
		}
		
		protected class SocketConnPool extends ResourcePool
		{
			public void init(Properties props)
			{
				super.init(props);
			}
			
			protected boolean validateResource(Object resourceObject)
			{
				// validate the object
				return ((SocketBufferCouple) resourceObject).sock.isConnected();
			}
			
			protected Object createResource()
				throws RemoteException
			{
				SocketBufferCouple sbc= new SocketBufferCouple();
				// Each new connection starts with a DEFAULT_BUFF_SIZE buffer, 4096 bytes unless a
				// subclass changes it.
				sbc.buffer= new StreamCommunicator.BaseBuffer(DEFAULT_BUFF_SIZE);
				
				try {
					// Connects with a blocking call; any failure here is rethrown as a
					// RemoteException.
					sbc.sock= new Socket(remoteHost, remotePort); 
					sbc.sock.setKeepAlive(true);
					sbc.instream= new BufferedInputStream(sbc.sock.getInputStream());
					sbc.outstream= new BufferedOutputStream(sbc.sock.getOutputStream());
				}
				catch (Exception e) {
					throw new RemoteException(UamsException.getNestedMessage(e));
				}
				
				return sbc;
			}
			
			/**
			 * A close failure is printed rather than thrown, so expiring a resource never raises
			 * an exception.
			 */
			protected void expireResource(Object resourceObject)
			{
				try {
					((SocketBufferCouple) resourceObject).sock.close();
				}
				catch (Throwable t) { System.out.println("SocketPool: failed to expire: "+UamsException.getNestedMessage(t)); }
			}
		}
	}


	/**
	 * NIO variant; each pooled resource is a ChannelBufferCouple holding direct buffers.
	 */
	protected class ChannelConnection 
		implements ObjectConnection, UamsService
	{
		protected SocketAddress remoteSA= null;
		protected ChannelCommunicator communicator= null;
	
		protected ChannelConnection()
			throws Exception
		{
			// InetSocketAddress tries to resolve the host once here, and every pooled channel
			// connects to that address.
			remoteSA= new InetSocketAddress(remoteHost, remotePort);
			communicator= new ChannelCommunicator();
			communicator.setBlocking(true);
			
			// The pool is built after remoteSA is set, because createResource connects to
			// remoteSA.
			connectsPool= createPool();
			((ChannelConnPool) connectsPool).init(poolprops);
			connectsPool.createConnections();
		}
		
		protected ResourcePool createPool()
		{
			return new ChannelConnPool();
		}
		
		public String getConnectionName()
		{
			return "TCP Channel://"+urlString;
		}
		
		public Object getConnection()
			throws Exception
		{
			return connectsPool.getIndividualResource();
		}
		
		public Object receiveObject(Object conn)
			throws Exception
		{
			ChannelBufferCouple cbc= (ChannelBufferCouple) conn;
			
			// pullData fills the header and data buffers and may return a different, larger
			// buffer.
			ByteBuffer buf= communicator.pullData(cbc.channel, cbc.headerbuffer, cbc.databuffer);
			// flip moves the limit to the end of the received bytes and the position back to zero.
			buf.flip();
			
			// direct buffers have no backing array, so copy the content out
			byte[] data;
			// A heap buffer's whole backing array is used as is, including any bytes past the
			// limit.
			if (buf.hasArray()) data= buf.array();
			else 
			{
				int limit= buf.limit();
				data= new byte[limit];
				// Absolute get copies exactly limit bytes and leaves the buffer's position
				// unchanged.
				for (int i= 0; i<limit; i++) data[i]= buf.get(i);
			}
			ByteArrayInputStream bais= new ByteArrayInputStream(data);
			
			Object ob;
			if (uamsSerialize) ob= (new UamsObjectInputStream(bais)).readObject();
			else
			{
				ObjectInputStream ois= new ObjectInputStream(bais);
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
				ob= ois.readObject();
			}
			
			// the communicator had to use another buffer, so grow the connection's own one
			if (buf!=cbc.databuffer) cbc.databuffer= ByteBuffer.allocateDirect(buf.capacity()*2);
			return ob;
		}
		
		public void sendObject(Object conn, Object object)
			throws Exception
		{
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			
			if (uamsSerialize) 
			{
				UamsObjectOutputStream oos= new UamsObjectOutputStream(baos);
				oos.writeObject(object);
				oos.flush();
			}
			else 
			{
				ObjectOutputStream oos= new ObjectOutputStream(baos);
				oos.writeObject(object);
				oos.flush();
			}
			
			byte[] data= baos.toByteArray();
			ChannelBufferCouple cbc= (ChannelBufferCouple) conn;
			// Grows only when the payload does not fit, e.g. 5000 bytes against 4096 allocates
			// 10000.
			if (cbc.databuffer.capacity()<data.length) cbc.databuffer= ByteBuffer.allocateDirect(data.length*2);
			// clear then put leaves the position at the payload length when pushData is called.
			cbc.databuffer.clear();
			cbc.databuffer.put(data);
			communicator.pushData(cbc.channel, cbc.headerbuffer, cbc.databuffer);
		}
		
		public void freeConnection(Object conn)
		{
			// Both buffers are cleared so the next borrower starts at position zero.
			ChannelBufferCouple cbc= (ChannelBufferCouple) conn;
			cbc.headerbuffer.clear();
			cbc.databuffer.clear();
			connectsPool.releaseResource(conn);
		}
		
		protected class ChannelBufferCouple
		{
			protected SocketChannel channel= null;
			protected ByteBuffer headerbuffer= null;
			protected ByteBuffer databuffer= null;
		}
		
		protected class ChannelConnPool extends ResourcePool
		{
			public void init(Properties props)
			{
				super.init(props);
			}
			
			protected boolean validateResource(Object resourceObject)
			{
				// validate the object
				return ((ChannelBufferCouple) resourceObject).channel.socket().isConnected();
			}
			
			protected Object createResource()
				throws RemoteException
			{
				ChannelBufferCouple cbc= new ChannelBufferCouple();
				// The fixed 4-byte header buffer is reused by every pushData and pullData call on
				// this channel.
				cbc.headerbuffer= ByteBuffer.allocateDirect(4);
				cbc.databuffer= ByteBuffer.allocateDirect(DEFAULT_BUFF_SIZE);
				
				try {
					cbc.channel= SocketChannel.open();
					// Blocking mode makes connect return only once the connection is established
					// or has failed.
					cbc.channel.configureBlocking(true);
					cbc.channel.connect(remoteSA);
					cbc.channel.socket().setKeepAlive(true);
				}
				catch (Exception e) {
					throw new RemoteException(UamsException.getNestedMessage(e));
				}
				
				return cbc;
			}
			
			/**
			 * Closing the channel's socket ends the pooled connection, and failures are only
			 * printed.
			 */
			protected void expireResource(Object resourceObject)
			{
				try {
					((ChannelBufferCouple) resourceObject).channel.socket().close();
				}
				catch (Throwable t) { System.out.println("ChannelPool: failed to expire: "+UamsException.getNestedMessage(t)); }
			}
		}
		
		/**
		 * As in the stream variant, status is always 0 and cannot be changed.
		 */
		public long getConnectionStatus()
		{
			return 0;
		}
		
		public void setConnectionStatus(long status)
		{
		}
	}
}
