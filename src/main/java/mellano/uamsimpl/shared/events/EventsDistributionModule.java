/*
 * Delivers event messages to listeners registered on dot-separated topics, both in this process
 * and across a multicast group through a pluggable GroupCommunicator. activate checks the group
 * settings, creates and joins the transport, then starts daemon threads that receive byte
 * messages, decode them and pass them to deliverEvent. Listeners live in a tree of TopicEntry
 * nodes that is also indexed by full id in the sorted topics map, both guarded by the module's
 * monitor. fireEvent delivers locally first, then serializes and sends to the group. With
 * notification.service.disabled set, the transport is skipped and createService returns no-op
 * stubs.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class EventsDistributionModule extends UamsAbstractModule {
  // domain name property name
  public static final String PN_DOMAIN_NAME = "event.domain";
  // multicasting port property name
  public static final String PN_PORT_NAME = "event.port";
  // multicasting address property name
  public static final String PN_IP_NAME = "event.ip";
  // multicasting transport class property name
  public static final String PN_TRANSPORT_CLASS = "event.transport.class";
  // message dispatching threads
  public static final String PN_LISTENER_THREADS = "listener.threads.number";
  // uams specific serialization
  public static final String PN_UAMS_SERIALIZATION = "uams.serialization";
  /**
   * Selects the stream pair used by messageToBytes and bytesToMessage, so bytes decode only on a
   * node whose flag has the same value as the sender's.
   */
  public static final boolean DEFAULT_UAMS_SERIALIZATION = false;
  // disable UAMS notification service
  public static final String PN_DISABLE_NOTIFICATION_SERVICE = "notification.service.disabled";
  /**
   * When true, activate, deactivate and terminate never touch the transport, and createService
   * returns a stub service that drops every registration and event.
   */
  public static final boolean DEFAULT_DISABLE_NOTIFICATION_SERVICE = false;
    
  // topics delimiter
  public static final String TOPICS_DELIMITER = ".";
  // "all" topics wide mask
  public static final String ALL_WIDE_CHAR = "*";
  // "all" extension mask
  public static final String ALL_EXTENSION = TOPICS_DELIMITER+ALL_WIDE_CHAR;
  // default number of listening threads
  protected static final int DEFAULT_LISTENING_THREADS = 1;

  // domain name with default topic
  protected String domainName = null;
  // group communication based on multicasting
  protected GroupCommunicator communicator = null;
  // listening threads
  protected int listenerThreads = -1;
  // context passed to base init
  protected UamsModuleManagmentContext moduleCtx = null;
  // properties passed to base init
  protected UamsConfigProperties moduleProps = null;
  // registers topic ids to entry relations
  protected java.util.SortedMap topics = new java.util.TreeMap(); // map <string topicid, TopicEntry entry>
  // "all" subjects definitions
  protected TopicEntry domainNameTopic = new TopicEntry("root", null);
  // if true, uams specific serialization used
  protected boolean uamsSerialize = DEFAULT_UAMS_SERIALIZATION;
  // if true, disableNotification service
  protected boolean disableNotification = DEFAULT_DISABLE_NOTIFICATION_SERVICE;

  public EventsDistributionModule() {
  }

  /**
   * Only reads settings; the transport is created in activate, so communicator stays null until
   * then and stays null entirely when notification is disabled.
   */
  public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties props) throws UamsOperationException {
    // remember context
    this.moduleCtx = moduleCtx;
    this.moduleProps = props;

    // getting number of event listening threads
    listenerThreads = props.getInt(PN_LISTENER_THREADS, DEFAULT_LISTENING_THREADS);
    // get uams serialization flag
		uamsSerialize = props.getBoolean(PN_UAMS_SERIALIZATION, DEFAULT_UAMS_SERIALIZATION);
		// disable notification service
		disableNotification = props.getBoolean(PN_DISABLE_NOTIFICATION_SERVICE, DEFAULT_DISABLE_NOTIFICATION_SERVICE);
    
    super.init(moduleCtx, props);
  }

  /**
   * The order of steps matters. All group settings are validated before the transport is
   * initialized and joined. super.activate then runs before startListening, because each runner
   * loops only while isActive() returns true. Any failing check logs the exception and throws it,
   * leaving the module inactive.
   */
  public void activate() throws UamsOperationException {
    // Disabled mode needs none of the group properties read below.
    if (disableNotification) {
      super.activate();
      return;
    }
    // getting properties binded 
    String groupProps = moduleProps.getString("group.comm.props", null);
    if (groupProps == null) {
      UamsConfigurationException e = new UamsConfigurationException(1000009, new String[]{"group.comm.props"});
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }

    UamsSystemPropertiesReader propsService = (UamsSystemPropertiesReader)moduleCtx.lookup(groupProps);
    if (propsService == null) {
      UamsOperationException e = new UamsOperationException(1000011, new String[]{groupProps} );
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }

    // create communicator
    String transportClass = propsService.getString(null, PN_TRANSPORT_CLASS, null);

    if (transportClass == null) {
      UamsConfigurationException e = new UamsConfigurationException(1000009, new String[]{PN_TRANSPORT_CLASS} );
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }
    // try instantiate transport class
    try {
      // Loads the transport through its no-argument constructor. Any failure, including a missing
      // class, no accessible constructor or a class that is not a GroupCommunicator, is caught and
      // rethrown with the class name.
      communicator = (GroupCommunicator)Class.forName(transportClass).newInstance();
    } catch(Exception e) {
      UamsOperationException e1 = new UamsOperationException(1000010, new String[]{transportClass}, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e1);
      throw e1;
    }

    // getting domain name
    domainName = propsService.getString(null, PN_DOMAIN_NAME, null);
    if (domainName == null) {
      UamsConfigurationException e = new UamsConfigurationException(1000009, new String[]{PN_DOMAIN_NAME} );
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }

    // multicasting address
    String address = propsService.getString(null, PN_IP_NAME, null);
    if (address == null) {
      UamsConfigurationException e = new UamsConfigurationException(1000009, new String[]{PN_IP_NAME} );
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }
    checkMulticastAddress(propsService.getString( null, PN_IP_NAME, null ));

    // multicasting port
    String port = propsService.getString(null, PN_PORT_NAME, null);
    if (port == null) {
      UamsConfigurationException e = new UamsConfigurationException(1000009, new String[]{PN_PORT_NAME} );
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
      throw e;
    }
    // Rejects only non-numeric or negative values, such as "abc" or "-5".
    checkMulticastPort ( propsService.getString( null, PN_PORT_NAME, null ) );

    // transport initialization if applicable
    if (communicator instanceof UamsInitializable) {
      ((UamsInitializable)communicator).init(moduleCtx, moduleProps);
    }
    // join group
    communicator.joinGroup(domainName);

    // pass activation request to basic module class
    super.activate();

    // start listening for incoming events and distribute them
    startListening();
  }

  /**
   * Leaves the group but keeps the transport object, which terminate later shuts down. Receiver
   * threads stop looping once isActive() turns false after super.deactivate.
   */
  public void deactivate() throws UamsOperationException {
    if (disableNotification) {
      super.deactivate();
      return;
    }
    // leave group
    communicator.leaveGroup(domainName);

    super.deactivate();
  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    // Only an enabled module created a transport in activate, so only it has one to shut down.
    if (!disableNotification) communicator.shutdown();
  }

  /**
   * Returns one of four services: tracing variants when toTrace is set, stub variants when
   * notification is disabled.
   */
  protected UamsService createService() throws UamsOperationException {
    if (toTrace) {
      if (disableNotification) return new TraceEventStubDistService();
      return new TraceEventDistService();
    } else {
      if (disableNotification) return new EventStubDistService();
      return new EventDistService();
    }
  }

  /**
   * Starts listenerThreads receiver threads, each with its own runner; the loop body runs once for
   * each of 1..listenerThreads.
   */
  protected void startListening() throws UamsOperationException{
    int threadNo = 0;
    Runnable runnable = null;
    Thread executor = null;

    // go through listening treads and start them
    while (threadNo++ < listenerThreads) {
      runnable = newRunner();
      executor = new Thread(runnable);
      // Daemon threads do not keep the JVM alive, so a blocked receiveMsg cannot stop the process
      // from exiting.
      executor.setDaemon(true);
      executor.start();
    }
  }

  /**
   * Each runner receives one message at a time while holding the communicator's monitor, so no two
   * threads call receiveMsg at once. Decoding and delivery run after the lock is released, letting
   * another thread receive meanwhile. Failed receives yield a null message and the loop simply
   * retries while the module stays active.
   */
  protected Runnable newRunner() {
    return new Runnable() {
      public void run() {
        byte msg[];
        UamsEventMessage wmsg = null;
        while(isActive()) {
          msg = null;
          // receive message
          synchronized (communicator) {
            // A transport UamsException counts as nothing received. Other throwables are logged
            // and also leave msg null, so the thread keeps running.
            try { msg = communicator.receiveMsg(); }
              catch(UamsException e) { msg = null; }
              catch ( Throwable e ){
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
              }
          }
          // nothing received (the transport was closed)
          if (msg == null) continue;
          // decode msg
          try {
            // A decode or delivery UamsException drops that one message silently; any other
            // throwable is logged, and the loop continues either way.
            wmsg = bytesToMessage(msg);
            // deliver to interested parties
            deliverEvent(wmsg);
          } catch (UamsException e) {}
          catch ( Throwable e ){
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e);
          }
        }
      }
    };
  }
  /**
    *  sends events to listeners (helper)
    */
  protected void deliverEvent(UamsEventMessage msg ) {
    // The topic is read from the message as-is; the suffix check below calls a method on it.
    String topicid = msg.getTopic();
    // detect if this should go to all listeners of subtopics
    boolean extend = false;
    // For example, "a.b.*" becomes topic "a.b" with extend set, while a bare "*" keeps its value
    // and resolves to the root.
    if (topicid.endsWith(ALL_EXTENSION)) {
      topicid = topicid.substring(0, topicid.length()-ALL_EXTENSION.length());
      extend = true;
    }
    // get topic entry
    TopicEntry t;
    // subtopic entries to be notified
    java.util.List subEntries = new java.util.ArrayList();

    // Entry lookup and subtopic collection happen under the module lock, but listeners are called
    // only after it is released, so a listener may register or fire events without blocking on
    // this method.
    synchronized (this) {
      t = (TopicEntry)topics.get(topicid);

      // use the nearest existing topic without creating new entries
      String id = topicid;
      if (t == null) t = getEntry(id, false);
      // Falls back to the nearest registered ancestor without creating entries. For example,
      // "a.b.c" with only "a" registered tries "a.b", then "a", and resolves to "a". An id whose
      // prefixes are all unregistered falls back to the root.
      while (t == null) {
        int pos = id.lastIndexOf(TOPICS_DELIMITER);
        if (pos < 0) t = domainNameTopic;
        else {
          id = id.substring(0, pos);
          t = getEntry(id, false);
        }
      }

      // if extended, collect subtopics
      if ( extend ) {
        // The prefix includes the delimiter, so "a.b." matches "a.b.c" but not "a.bc". Iteration
        // stops at the first key without the prefix, since all matching keys are contiguous in the
        // sorted map.
        String prefix = topicid+TOPICS_DELIMITER;
        java.util.SortedMap map = topics.tailMap(prefix);
        java.util.Iterator iter = map.entrySet().iterator();
        java.util.Map.Entry entry;

        while ( iter.hasNext() ) {
          entry = (java.util.Map.Entry)iter.next();

          if (!((String)entry.getKey()).startsWith(prefix)) break;
          subEntries.add(entry.getValue());
        }
      }
    }

    // if extended, send events to them
    java.util.Iterator subIter = subEntries.iterator();
    // Subtopic entries are notified first, each on its own, without their ancestors.
    while ( subIter.hasNext() ) {
      applyOnTopic( (TopicEntry)subIter.next(), msg );
    }

    // Climbs from the resolved entry through every parent to the root. A listener on "a" therefore
    // also receives "a.b.c" events, and listeners on several levels each get the message once per
    // level they are registered on.
    while ( t != null ) {
      applyOnTopic( t, msg );
      t = t.parent;
    }
  }

  /*
   * Convert to byte []
   */
  protected byte[] messageToBytes(UamsEventMessage msg) throws Exception {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    if (uamsSerialize) {
      UamsObjectOutputStream out = new UamsObjectOutputStream(bout);
      out.writeObject(msg);
      out.flush();
    } else {
      // Both streams buffer, so each is flushed before toByteArray reads the collected bytes.
      ObjectOutputStream out = new ObjectOutputStream(bout);
      out.writeObject(msg);
      out.flush();
    }
    return bout.toByteArray();
  }

  protected UamsEventMessage bytesToMessage(byte[] msg) throws Exception {
    Object o = null;
    ByteArrayInputStream bin = new ByteArrayInputStream(msg);

    if (uamsSerialize) {
      UamsObjectInputStream in = new UamsObjectInputStream(bin);
      o =  in.readObject();
    } else {
      ObjectInputStream in = new ObjectInputStream(bin);
      // The standard stream rejects any class outside the mellano and java package trees; a
      // rejected class makes readObject throw, which the runner logs.
      in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
      o = in.readObject();
    }
    // A decoded object that is not an event message throws ClassCastException here, which the
    // runner logs as a throwable.
    return (UamsEventMessage)o;
  }

  /**
   * Both hooks allow every call here; a subclass can override them to throw UamsSecurityException
   * and block registration or firing.
   */
  protected void checkListenerAccessibility(Object session, String topicid) throws UamsSecurityException {
  }

  protected void checkEventAccessibility(Object session, String topicid) throws UamsSecurityException {
  }
  
  /**
    *  gets entry or creates if needed
    */
  protected synchronized TopicEntry getEntry(String topicid, boolean create) {
    // check for "all" topic
    if (ALL_WIDE_CHAR.equals(topicid)) return domainNameTopic;

    // look up for entry
    java.util.StringTokenizer tokens = new java.util.StringTokenizer(topicid, TOPICS_DELIMITER);
    // Callers already holding synchronized(this) reenter the same monitor here, so nested calls do
    // not block.
    StringBuffer currentTopicId = new StringBuffer();
    // start from root
    TopicEntry currentEntry = domainNameTopic;

    // Walks one segment at a time from the root, for example "a.b" visits "a" then "b". A "*"
    // segment ends the walk, so "a.*" resolves to the "a" entry. StringTokenizer skips empty
    // segments, so "a..b" is treated the same as "a.b".
    while ( tokens.hasMoreTokens() ) {
      String tk = tokens.nextToken();
      if (ALL_WIDE_CHAR.equals(tk)) break;
      // compute id and get tree entry
      if (currentTopicId.length()>0) currentTopicId.append(TOPICS_DELIMITER);
      currentTopicId.append(tk);

      TopicEntry e = (TopicEntry)currentEntry.children.get(tk);
      if (e == null) {
        // Read-only lookups never grow the tree, which matters because deliverEvent calls this
        // with topics taken from incoming messages.
        if (!create) return null;
        e = new TopicEntry(tk, currentEntry);
        // store relations
        currentEntry.children.put(tk, e);
        // Each created entry is also indexed by its full prefix id. Registering "a.b.c" therefore
        // adds "a", "a.b" and "a.b.c" to topics.
        topics.put(currentTopicId.toString(), e);
      }
      // go deeper
      currentEntry = e;
    }
    return currentEntry;
  }

  /**
   * Calls the listeners on one entry. Iterating a copy taken under the module lock lets listeners
   * add or remove registrations during delivery. A UamsException from one listener is ignored so
   * the rest still run; other exceptions propagate to the caller.
   */
  protected void applyOnTopic( TopicEntry t, UamsEventMessage msg ) {
    if (t.listeners == null) return;

    java.util.List copy;
    synchronized (this) { copy = new java.util.ArrayList(t.listeners); }
    java.util.Iterator iter = copy.iterator();
    UamsEventListener l = null;

    while ( iter.hasNext() ) {
      l = (UamsEventListener)iter.next();
      try {
        if (l.isSupported(msg)) l.onEvent(msg);
      } catch (UamsException e) {
      }
    }
  }

  /**
    *  distribution service implementation
    */
  protected class EventDistService implements UamsEventService {

    public void addEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      checkListenerAccessibility(session, topicid);
      synchronized (EventsDistributionModule.this) {
        // Creates every missing entry on the topic path; registering on "*" adds the listener to
        // the root.
        getEntry(topicid, true).listeners.add(l);
      }
    }

    public void removeEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      checkListenerAccessibility(session, topicid);

      // get existing entry without creating it
      synchronized (EventsDistributionModule.this) {
        // A topic that was never registered creates nothing and removes nothing.
        TopicEntry t = getEntry(topicid, false);
        if (t != null) t.listeners.remove(l);
      }
    }

    public void fireEvent(Object session, UamsEventMessage msg) throws UamsOperationException, UamsSecurityException {
      // A null message is ignored before the accessibility check runs.
      if (msg == null) return;
      // check for accessibility
      checkEventAccessibility(session, msg.getTopic());
      // first consumer of message is here
      deliverEvent(msg);
      // second step delivery of message
      byte[] bMsg = null;
      try {
        // Local listeners have already run by this point. An encoding failure therefore still
        // throws after local delivery but sends nothing to the group.
        bMsg = messageToBytes(msg);
      } catch (Exception e) {
        UamsOperationException e1 = new UamsOperationException(1000001, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_NOTIFICATION_SERVICE, e1);
        throw e1;
      }
      communicator.sendMsg(domainName, bMsg);
    }
  }

  /**
   * One node per topic segment. children maps a segment name to its child node, and listeners
   * holds registrations for exactly this node; both are changed only under the module lock.
   */
  protected class TopicEntry {
    // entry name
    protected String name = null;
    // parent topic
    protected TopicEntry parent = null;
    // list of listeners for this topic
    protected java.util.List listeners = null;
    // map of child topics with their names as keys
    protected java.util.Map children = null;

    protected TopicEntry( String name, TopicEntry parent ) {
      this.name = name;
      this.parent = parent;
      // create holders
      listeners = new java.util.ArrayList();
      children = new java.util.HashMap();
    }
  }

  /**
   * tracing subclass
   */
  protected class TraceEventDistService extends EventDistService {
    protected TraceEventDistService() {
    }

    /**
     * Logs entry and exit around the real call only when debug output is enabled. Null arguments
     * are logged as the string "null" because Hashtable rejects null values.
     */
    public void addEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("topicid", topicid == null ? "null":topicid);
        h.put("listener", l == null ? "null":l);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", h);
      }
      super.addEventListener(session, topicid, l);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
    }

    public void removeEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("topicid", topicid == null ? "null":topicid);
        h.put("listener", l == null ? "null":l);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", h);
      }
      super.removeEventListener(session, topicid, l);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
    }

    public void fireEvent(Object session, UamsEventMessage msg) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("msg", msg == null ? "null":msg);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", h);
      }
      super.fireEvent(session, msg);
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
    }
  }

  /**
   * Verify multicasting address.
   * @param address multicasting address
   */
  private void checkMulticastAddress( String address ) throws UamsOperationException  {
    // The count check runs before parsing. StringTokenizer skips empty fields, so "230..0.1"
    // yields three tokens and is rejected here.
    java.util.StringTokenizer tokens = new java.util.StringTokenizer( address, TOPICS_DELIMITER );
    int token[] = {0,0,0,0};
    boolean ok = true;

    // the 1-st octet should be between 224-239, others - 0-255
    if (tokens.countTokens()!=4) throw new UamsOperationException("event.ip "+address+" is not valid multicast address");
    boolean first = true;
    int entry  = 0;
    try {
      while ( tokens.hasMoreTokens() ) {
        // Integer.valueOf throws on non-digits such as "x", and that case is reported as an
        // invalid address below.
        entry = Integer.valueOf( tokens.nextToken() ).intValue();
        if (first) {
          first = false;
          if ( entry < 224 || entry > 239 ) {
            ok = false;
            break;
          }
        } else {
          if ( entry < 0 || entry > 255 ) {
            ok = false;
            break;
          }
        }
      }
    }
    catch ( NumberFormatException e ) {
      throw new UamsOperationException( "event.ip "+address+" is not a valid multicast address." );
    }
    if ( !ok ) {
      throw new UamsOperationException( "event.ip "+address+" is not a valid multicast address" );
    }
  }

  /**
   * Verify multicasting port.
   * @param port multicasting port.
   */
  private void checkMulticastPort ( String port ) throws UamsOperationException {
    int p = 0;
    // Accepts any integer from 0 upward, for example "4446" or "0".
    try { p = Integer.valueOf(port).intValue(); } catch ( NumberFormatException e ) {
      throw new UamsOperationException( "event.port "+port+" should be positive integer number." );
    }

    if ( p<0 ) {
      throw new UamsOperationException( "event.port "+port+" should be positive integer number." );
    }
  }

  /**
    *  distribution stub service implementation
    */
  protected class EventStubDistService implements UamsEventService {

    /**
     * Registrations, removals and fired events are all discarded, so listeners obtained through
     * this service are never called.
     */
    public void addEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
    }

    public void removeEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
    }

    public void fireEvent(Object session, UamsEventMessage msg) throws UamsOperationException, UamsSecurityException {
    }
  }
  
  /**
   * tracing stub subclass
   */
  protected class TraceEventStubDistService extends EventStubDistService {
    protected TraceEventStubDistService() {
    }

    /**
     * With no underlying call to wrap, each method writes a single combined entry-and-exit record
     * when debug output is enabled.
     */
    public void addEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("topicid", topicid == null ? "null":topicid);
        h.put("listener", l == null ? "null":l);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry & exit", h);
      }
    }

    public void removeEventListener(Object session, String topicid, UamsEventListener l) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("topicid", topicid == null ? "null":topicid);
        h.put("listener", l == null ? "null":l);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry & exit", h);
      }
    }

    public void fireEvent(Object session, UamsEventMessage msg) throws UamsOperationException, UamsSecurityException {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
        Hashtable h = new Hashtable();
        h.put("session", session == null ? "null":session);
        h.put("msg", msg == null ? "null":msg);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry & exit", h);
      }
    }
  }
}
