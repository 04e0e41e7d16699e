/*
 * Command-line publisher that connects to a JMS topic through JNDI and sends one message carrying
 * an optional cluster name and pool name plus the sending host and user. The constructor does all
 * the setup: it validates arguments, optionally loads overrides from a property file named by the
 * jms.connection.props system property, looks up the connection factory and topic, and starts the
 * connection, so send can be called right after construction. main builds a sender from the first
 * four arguments, picks cluster and pool names out of any further arguments through
 * validateAndSend, publishes once and then closes.
 */
package mellano.uams.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

/**
 * This class send JMS messages to the server, in order to force switch to DB Clstuer.  
 *
 */
public class UamsJMSSender
{

   /**
    * Connection, session and publisher are created together in the constructor and released in
    * close; send uses the session and the publisher.
    */
   private TopicConnectionFactory m_conFactory;
   private TopicConnection m_connection;
   private TopicPublisher m_publisher; 
   private TopicSession m_pubSession;
   /**
    * Stays null unless jms.connection.props was set; getPropertyFormFile then treats every key as
    * missing.
    */
   private Properties m_propsFromFile; 
   /**
    * Kept so that each message can carry it as SENDING_USER.
    */
   private String m_username;
    
   /*
    * Default JMS connection setup parameters
    */
   private static final String DEFAULT_FACTORY_JNDI_NAME = "UamsConnectionFactory";
   private static final String DEFAULT_TOPIC_JNDI_NAME = "UamsTopic";
   
   
   /**
    * Keys read from the optional property file; missing factory and topic names fall back to the
    * defaults above, while a missing URL with no url argument is an error.
    */
   private static final String INITIAL_CONTEXT_FACTORY = "INITIAL_CONTEXT_FACTORY";
   private static final String FACTORY_JNDI_NAME = "FACTORY_JNDI_NAME";
   private static final String TOPIC_JNDI_NAME = "TOPIC_JNDI_NAME";
   
   /**
    * Maps the serverType argument to the JNDI initial context factory class; a constant with a
    * null factory, such as WAS, is rejected by the constructor as unsupported.
    */
   public static enum ContainerType{
      
      WL("weblogic.jndi.WLInitialContextFactory"),
      WAS(null);
      
      private String m_connectionFactory;
      
      private ContainerType(String cf)
      {
         m_connectionFactory = cf;
      }
      
      public String getConnectionFactory()
      {
         return m_connectionFactory;
      }
   }
   
   /**
    * Values accepted by validateAndSend as cluster selectors; any extra argument found in neither
    * this list nor poolName is ignored.
    */
   public static List<String> clusterName = Arrays.asList(
         "SESSION_CLUSTER", "JDBC_CLUSTER"
   );
   
   public static List<String> poolName = Arrays.asList(
         "primary", "redundant1", "redundant2"
   );
   
   /**
    * Throws IllegalArgumentException for missing credentials, an absent or unreadable property
    * file, no URL or an unsupported server type, and lets JNDI and JMS exceptions propagate.
    */
   public UamsJMSSender(String username, 
         String password, 
         String url, 
         String serverType) throws Exception
   {
      if (username == null || password == null)
      {
         throw new IllegalArgumentException
            ("Username and password must be speciied");
      }
      m_username = username;

      // The file is loaded before the URL check because a null url falls back to the file's
      // INITIAL_CONTEXT_FACTORY entry.
      String propFile = System.getProperty("jms.connection.props");
      if (propFile != null)
      {
         m_propsFromFile = new Properties();
         File f = new File(propFile);
         if (!f.exists())
         {
            throw new IllegalArgumentException
                  ("Specified property file does not exist");
         }
         FileInputStream in = null;
         try
         {
            in = new FileInputStream(f);
            m_propsFromFile.load(in);
         }
         catch (Exception e)
         {
            throw new IllegalArgumentException
                  ("Failed to read property file " + 
                        propFile + "." + e.getMessage());
         }
         finally
         {
            if (in != null)
            {
               try
               {
                  // Close errors are ignored, since by this point the properties are either loaded
                  // or the load error has already been thrown.
                  in.close();
               }
               catch (IOException e)
               {
               }
            }
         }
      }
      
      if (url == null)
      {
         url = getPropertyFormFile(INITIAL_CONTEXT_FACTORY);
         if (url == null)
         {
            throw new IllegalArgumentException
                  ("Connection URL was not specified neither in parameter not in property file");
         }
      }
      
      if (serverType == null)
      {
         throw new IllegalArgumentException("Server type was not specified");
      }
      
      ContainerType ct = null;
      try
      {
         // valueOf is case-sensitive and throws for unknown names; the exception is swallowed so
         // that unknown and factory-less types get the same message below, e.g. "wl" fails and
         // "WL" passes.
         ct = ContainerType.valueOf(serverType);
      }
      catch (Exception e)
      {
      }
      if (ct == null || ct.getConnectionFactory() == null)
      {
         throw new IllegalArgumentException
            ("Server type " + serverType + " is not supported");
      }
      
      String factoryJNDIName = getPropertyFormFile(FACTORY_JNDI_NAME);
      if (factoryJNDIName == null)
      {
         factoryJNDIName = DEFAULT_FACTORY_JNDI_NAME;
      }
      
      String topicJNDIName = getPropertyFormFile(TOPIC_JNDI_NAME);
      if (topicJNDIName == null)
      {
         topicJNDIName = DEFAULT_TOPIC_JNDI_NAME;
      }
      
      // Standard JNDI environment keys for the credentials, the factory class and the provider
      // URL.
      Properties ic = new Properties();
      ic.put("java.naming.security.principal", m_username);
      ic.put("java.naming.security.credentials", password);
      ic.put("java.naming.factory.initial", ct.getConnectionFactory());
	   ic.put("java.naming.provider.url", url);
      
      InitialContext ictx = new InitialContext(ic) ;
      try
      {
      m_conFactory = (TopicConnectionFactory) ictx.lookup (factoryJNDIName);
	   m_connection = m_conFactory.createTopicConnection (m_username, password); 
	   // Non-transacted session with auto-acknowledge, so publish needs no commit.
	   m_pubSession = m_connection.createTopicSession (false, Session.AUTO_ACKNOWLEDGE);
      Topic topic= (Topic) ictx.lookup(topicJNDIName);
      m_publisher = m_pubSession.createPublisher(topic);
      m_connection.start();
      }
      finally
      {
         // The naming context is closed whether or not the lookups succeed; JMS objects already
         // obtained from it are kept.
         ictx.close();
      }
   }
   
   /**
    * Returns null when no property file was configured or when the key is absent from it.
    */
   private String getPropertyFormFile(String name) throws IllegalArgumentException
   {
      if (m_propsFromFile != null)
      {
         return m_propsFromFile.getProperty(name);
      }
      return null;
   }
   
   public void send(String clusterName, String poolName) throws JMSException
   {
      // The message has no body; all data travels in string properties, and a null cluster or pool
      // name is left out.
      Message msg = m_pubSession.createMessage();
      if (clusterName != null)
      {
         msg.setStringProperty("CLUSTER_NAME", clusterName);
      }
      if (poolName != null)
      {
         msg.setStringProperty("POOL_NAME", poolName);
      }
      try
      {
         // The host falls back to "Unknown" when the local address can't be resolved, so send does
         // not fail on it.
         msg.setStringProperty("SENDING_HOST", InetAddress.getLocalHost().getHostAddress());
      }
      catch (UnknownHostException e)
      {
         msg.setStringProperty("SENDING_HOST", "Unknown");
      }
      msg.setStringProperty("SENDING_USER", m_username);
	   m_publisher.publish(msg);
   }
   
   /**
    * Closes the session, publisher and connection in that order; a JMSException ends the sequence
    * and is ignored.
    */
   private void close() 
   {
      try
      {
         m_pubSession.close();
         m_publisher.close();
         m_connection.close();
      }
      catch (JMSException e)
      {
      }
   }

   public static void main(String[] args) 
   {
      // Four positional arguments are required (username, password, URL, serverType); anything
      // after them is treated as optional selectors.
      if (args.length < 4)
      {
         printUsage(null);
         return;
      }

      UamsJMSSender sender = null;
      try
      {
         sender = new UamsJMSSender
               (args[0], args[1], args[2], args[3]);
      }
      catch (Exception e)
      {
         System.out.println("Failed to establish JMS connection");
         e.printStackTrace(System.out);
         // Exits with status 1, so past this point sender is not null.
         System.exit(1);
      }
            
      try
      {
         validateAndSend(args, sender);
      }
      catch (JMSException e)
      {  
         System.out.println("Failed to send JMS message");
         e.printStackTrace(System.out);
         System.exit(1);
      }
      
      if (sender != null)
      {
         sender.close();
      }

	}
	
	/**
	 * Scans the arguments after the fourth and matches each against both lists, with a later match
	 * replacing an earlier one; e.g. extra arguments "JDBC_CLUSTER redundant1 primary" give cName
	 * JDBC_CLUSTER and pName primary, while unmatched arguments leave the values null, which send
	 * omits.
	 */
	private static void validateAndSend(String[] args, UamsJMSSender sender) throws JMSException
	{
	   String cName = null;
      String pName = null;
      int extraParams = args.length - 4;
      if (extraParams > 0)
      {
         String[] clusterNameFromCmdLine = new String[extraParams];
         System.arraycopy
         (args, 4, clusterNameFromCmdLine, 0, extraParams);
         for (String name : clusterNameFromCmdLine)
         {
            if (name != null && clusterName.contains(name))
            {
               cName = name;
            }
            if (name != null && poolName.contains(name))
            {
               pName = name;
            }
         }
      }
      
      sender.send(cName, pName);
   }
   
   /**
    * print usage of the command line to screen with optional error message 
    * @param errMsg
    */
   public static void printUsage(String errMsg)
   {
      if (errMsg != null)
      {
         System.out.println(errMsg);
      }
      // The optional names may appear in any order after the four positional arguments because
      // validateAndSend matches them by value, not by position.
      System.out.println(
      "UamsJMSSender username password URL serverType [DB_CLUSTER_NAME] [DB_POOL_NAME] [-Djms.connection.props='path_to_property_file']\n");
		System.out.println("\tusername,password    - JMS server connection credentials");
      System.out.println("\tURL                  - Server confection URL e.g. t3://jmshost.example:61005");
      System.out.println("\tserverType           - [WL|WAS]");
      System.out.println(
            "\tDB_CLUSTER_NAME      - Optional parameter specifying the cluster name to switch to.");
      System.out.println(
            "\t                       If not specified next available cluster will be used.");
      System.out.println(
            "\t DB_POOL_NAME        - Optional parameter specifying the connection pool name to switch to. ");
      System.out.println(
            "\t                       If not specified next available pool within the specified cluster will be used");
      System.out.println(
            "\tjms.connection.props \u2013 Optional JVM parameter. In case where default JMS topic connection parameters ");
      System.out.println(
            "\t                       has to be use this property file.");
	}
}
