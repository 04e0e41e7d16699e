package mellano.uamsimpl.server.sessionctrl.attr;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The UAMS Session Attributes Module class. <p>
 *
 * Class Description: <p>
 *
 *     Implements UAMS module UamsSessionAttributesService.
 *     The arguments set in configuration file are <p>
 * <PRE>
 * <UL>
 * <LI> session.control.service = service name of the Session Control UAMS module
 * <LI> log.service = service name of the UAMS Log
 * <LI> enable.update.attribute.list = comma seperated list of attribute names
 * <LI> trigger.attribute.list = comma seperated list of attribute name:trigger to be created
 * </UL>
 * </PRE>
 */

public class UamsSessionAttributesModule extends UamsAbstractModule {


    public static final String PN_SESSION_CONTROLE_SERVICE = "session.control.service";
    public static final String PN_LOG_SERVICE = "log.service";
    public static final String PN_UPDATABLE_ATTRIBUTES = "enable.update.attribute.list";
    public static final String PN_TRIGGER_ATTRIBUTES = "trigger.attribute.list";
    protected UamsSessionCtrlService m_sessCtrlSrv = null;
    protected UamsLogService m_logService = null;
    protected UamsService service = null;

    /**
     * Names from enable.update.attribute.list; only these can be set or removed.
     */
    protected List m_updatableAttributesList = null;
    /**
     * Maps an attribute name to the trigger that runs whenever that attribute is set.
     */
    protected Hashtable m_triggerAttributesList = new Hashtable();
    protected UamsEvents m_logEvents = null;

    // --------------- ++ Constructors ++ --------------------

    /**
     *  the default constructor
     */
    public UamsSessionAttributesModule() {
      super();
    }

    // --------------- -- Constructors -- --------------------

    // --------------- ++ UamsAbstractModule abstract methods ++ --------------------

    public UamsModuleDescriptor introduce() {
        return null;
    }

    // --------------- -- UamsAbstractModule abstract methods -- --------------------

    // --------------- ++ UamsModule interface methods ++ --------------------

    /**
     * Initializes this module.
     *
     * @param  context the context of the UAMS module management
     * @param  props     module properties
     *
     * @throws mellano.uams.UamsOperationException if an error occurs
     */
    public void init(UamsModuleManagmentContext context,
                     UamsConfigProperties props) throws
            UamsOperationException {
        // The service object is created before configuration is read. createService picks the
        // tracing variant when toTrace is set.
        service = createService();


       // The session control service is mandatory, and init stops here if its name is missing or
       // the lookup fails.
       String sessCtrlSrvName = props.getString(
                                PN_SESSION_CONTROLE_SERVICE, null);
        if (sessCtrlSrvName == null) {
            throw new UamsConfigurationException("not configured: " +
                    PN_SESSION_CONTROLE_SERVICE);
        } else {
            // lookup in  UAMS Context Information Base
            m_sessCtrlSrv = (UamsSessionCtrlService) context.lookup(
                                                     sessCtrlSrvName);
           if (m_sessCtrlSrv == null) {
                throw new UamsOperationException("Session Control service not found: "
                                                 + sessCtrlSrvName);
            }
        }

        // read the updatable attributes output entries
        m_updatableAttributesList =
        Arrays.asList(props.getStringArray(PN_UPDATABLE_ATTRIBUTES, new String[0]));

        // read the trigger plugin attribute entries
        String[] triggerAttributesArray = props.getStringArray(PN_TRIGGER_ATTRIBUTES,
                                                               new String[0]);

        // Each entry has the form "name:className" and is split at the first colon; both parts are
        // trimmed. If two entries use the same name, the later trigger replaces the earlier one.
        for (int i = 0; i < triggerAttributesArray.length; i++) {
            int separatorIndex = triggerAttributesArray[i].indexOf(":");
            if ((separatorIndex == -1)
                || (separatorIndex >= triggerAttributesArray[i].length())) {
                throw new UamsConfigurationException(
                        "Invalid configuration for attribute: "
                        + triggerAttributesArray[i]);
            }

            String attrName = triggerAttributesArray[i].substring(0, separatorIndex).trim();
            // read the class name of the trigger plugin for that attribute
            String pluginClassName = triggerAttributesArray[i]
                    .substring(separatorIndex + 1,
                               triggerAttributesArray[i].length()).trim();
            if (pluginClassName == null) {
                throw new UamsConfigurationException(
                        "Not configured trigger class "
                        + pluginClassName + " for attribute " +
                        attrName);
            }
            // Each trigger needs a public no-argument constructor and receives the module's own
            // context and properties. Any failure to load, cast or init it aborts module init.
            try {
                // create the trigger after instanciating the class
                UamsSessionAttributeUpdate trigger = (UamsSessionAttributeUpdate)
                        Class.forName(pluginClassName).newInstance();
                // init the trigger
                trigger.init(context, props);
                m_triggerAttributesList.put(attrName, trigger);
            } catch (Exception exc) {
                throw new UamsConfigurationException(
                        "Unable to instantiate " + pluginClassName + ": " +
                        exc);
            }
        }
     // read the logger
        String logSrvName = props.getString(PN_LOG_SERVICE, null);
        // A log service is mandatory. If the name is not configured, init fails with the name
        // reported as null.
        if (logSrvName != null) {
            m_logService = (UamsLogService) context.lookup(logSrvName);
        }
        if (m_logService == null) {
            throw new UamsOperationException("Log service not found: " +
                                             logSrvName);
        }

        // read the logger events
        m_logEvents = (UamsEvents)
                UamsLogEventBundle.getBundle(UamsEvents.class.getName());
    }

    /**
     * Terminate this module .
     *
     * @throws mellano.uams.UamsOperationException if an error occurs
     */
    public void terminate() throws UamsOperationException {
        // release the session control service
        m_sessCtrlSrv = null;
        // After terminate the service reference is null, so getService returns null until init
        // runs again.
        service = null;
        m_updatableAttributesList = null;
        m_logService = null;
        m_triggerAttributesList=new Hashtable();
        m_logEvents = null;
    }

    /**
     * returns service reference, if not supported returns null.
     *
     * @return  service reference
     */
    public UamsService getService() {
        return service;
    }

    /**
     * Creates the  service implementation instance.
     *
     * @return the UamsService service implementation instance
     * @exception UamsOperationException
     */
    protected UamsService createService() throws UamsOperationException {
        // Both variants expose the same operations. The tracing one only adds debug entry and exit
        // logging around them.
        if (toTrace) {
            return  new TraceSessAttrService();
        } else {
            return  new SessAttrService();
        }
    }


    // --------------- -- UamsModule interface methods -- --------------------

    // --------------- ++ Service implementation class ++ --------------------

    /**
     *  The request handler service implementation class
     */
    protected class SessAttrService
            implements UamsSessionAttributesService,
                       SessionAttributesService {

        /**
         *  sets (overrides if already present) attributes, in corresponding session object.
         *
         * @param  ticket the session's ticket
         * @param  attrs list of UamsSessionAttribute objects, each represent an attribute.
         *
         * @exception UamsIllegalArgumentException
         * @exception UamsSecurityException
         * @exception UamsOperationException
         */
        public void setAttributes(Object ae, String ticket, UamsSessionAttribute[] attrs)
                throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {
            String callingUserId = "N/A";
            // Without a caller reference, the ticket stands in for the caller session id in the
            // audit. If the caller is a UamsSession, its name and user name replace both defaults.
            String callingSessionId = (ae == null ? ticket: ae.toString()) ;
            // The name list is built before the try, so failure events can report it too. Null
            // entries are skipped and the trailing comma dropped. For example, DNs "a", null, "b"
            // give "a,b".
            StringBuffer buf = new StringBuffer(8);
            for (int i = 0; attrs != null && i < attrs.length ; ++i)
              if (attrs[i] != null)
                 buf.append(attrs[i].getDN()).append(',');
            if (buf.length() > 0)
                buf.deleteCharAt(buf.length() - 1 /* remove last ',' */);
            String nameList = buf.toString();

            try {
               String enforcedUserId = ticket;

                // With no caller reference, the ticket itself is passed to session control as the
                // caller.
                if (ae == null) {
                    ae = ticket;
                }

                // In case ae is Session Context RT fetch userId for logging and audit
                if (ae  != null  &&  ae instanceof UamsSession) {
                    callingUserId = ((UamsSession)ae).getUserName();
                    callingSessionId =  ((UamsSession)ae).getName();
                }

                UamsSession attrSession = _setAttributes(ae, ticket, attrs);
                // On success the target user comes from the session that was written. Failure
                // events report the ticket in that place, since the session may not have been
                // read.
                m_logEvents.reportSESSION_ATTR_SET_SUCCESSEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    enforcedUserId,
                    nameList,
                    attrSession.getUserName(),
                    m_logService);
            } catch (UamsSecurityException exc) {
                m_logEvents.reportSESSION_ATTR_SET_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsIllegalArgumentException exc) {
                m_logEvents.reportSESSION_ATTR_SET_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsNotFoundException exc) {
                m_logEvents.reportSESSION_ATTR_SET_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsOperationException exc) {
                m_logEvents.reportSESSION_ATTR_SET_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            }
        }

        /**
         *  sets (overrides if already present) attributes, in corresponding session object.
         *
         * @param  ticket the session's ticket
         * @param  attrs list of UamsSessionAttribute objects, each represent an attribute.
         *
         * @exception UamsIllegalArgumentException
         * @exception UamsSecurityException
         * @exception UamsOperationException
         */
        protected UamsSession _setAttributes(Object enforcedCallerId, String ticket, UamsSessionAttribute[] attrs)
                throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {

            // validate active state
            activeCheck();

            // check for generic string constraints
            FieldLengthValidator.verifyStringParameter("ticket", ticket);
            // A null list is rejected. Null entries inside the list are skipped below.
            if (attrs == null) {
                throw new UamsIllegalArgumentException(
                        "Session attributes list to be set can not be null.");
            }

            UamsSession session = null;
            // NotFound and Operation exceptions pass through unchanged. Any other UamsException is
            // wrapped in an UamsOperationException that carries the ticket.
            try {
                session = m_sessCtrlSrv.getSession(enforcedCallerId, ticket);
            } catch (UamsNotFoundException nfExc) {
                throw nfExc;
            } catch (UamsOperationException ioExc) {
                throw ioExc;
            } catch (UamsException exc) {
                throw new UamsOperationException(
                        200001,
                        new String[] {ticket}, exc);
            }

            // Each attribute passes its length and write checks just before it is applied. If a
            // later entry is rejected, the exception leaves before setSession, so none of this
            // call's changes are written back through it.
            for (int i = 0; i < attrs.length; i++) {
              if (attrs[i] != null) {
                String attName = attrs[i].getDN();
                FieldLengthValidator.verifyStringParameter("attribure name",
                        attName);
                writeAccessibilityCheck(attName);

                // The trigger for this name runs before the generic write below. Whatever it
                // stores under the same name is then replaced by the value from attrs[i]. So a
                // trigger should only derive other session state from the new value.
                UamsSessionAttributeUpdate trigger =
                        (UamsSessionAttributeUpdate)
                        m_triggerAttributesList.get(attName);
                if (trigger != null) {
                    trigger.updateUamsSession(session, attrs[i]);
                }
                updateUamsSession(session, attrs[i]);
              }
            }

            // write again to repository
            try {
                // The whole session is written back once, after all attributes have been applied.
                m_sessCtrlSrv.setSession(enforcedCallerId, session);
            } catch (UamsNotFoundException nfExc) {
                throw nfExc;
            } catch (UamsOperationException ioExc) {
                throw ioExc;
            } catch (UamsException exc) {
                throw new UamsOperationException(
                        200006,
                        new String[] {ticket}, exc);
            }
            return session;
        }

        /**
         * Stores one attribute in the in-memory session. The caller writes the session back
         * afterwards.
         */
        private void updateUamsSession(UamsSession session,
                                       UamsSessionAttribute att)
                throws UamsIllegalArgumentException {

            String attName = att.getDN();
            // A single value is stored bare, and several values are stored as the attribute object
            // itself. An attribute with no values is rejected, so it cannot be used to clear a
            // property; removeAttributes does that.
            if (att.size() == 1) {
                session.setProperty(attName, att.get());
            } else if (att.size() > 1) {
                session.setProperty(attName, att);
            } else {
                throw new UamsIllegalArgumentException(
                        1700002,
                        new String[] {attName});
            }
        }

        /**
         *  gets and returns requested attributes ,
         *  in corresponding session object.
         *
         * @param  ticket the session's ticket
         * @param  names list of attribute names to be returned.
         *
         * @return list of UamsSessionAttribute objects, each represent an attribute.
         *         attributes that are not present in corresponding session object
         *         will have a null value.
         *
         * @exception UamsIllegalArgumentException
         * @exception UamsSecurityException
         * @exception UamsOperationException
         */
        public UamsSessionAttribute[] getAttributes(Object ae, String ticket,
                                                    String[] names) throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {

            // validate active state
            activeCheck();

            // check for generic string constraints
            FieldLengthValidator.verifyStringParameter("ticket", ticket);

            // A null array is rejected. A null element fails the read check in the loop below.
            if (names == null) {
                throw new UamsIllegalArgumentException(
                        1700002,
                        new String[]{"attrNames"});
            }

            UamsSession session = null;
            try {
                session = m_sessCtrlSrv.getSession(ae, ticket);
            } catch (UamsNotFoundException nfExc) {
                throw nfExc;
            } catch (UamsOperationException ioExc) {
                throw ioExc;
            } catch (UamsException exc) {
                throw new UamsOperationException(
                        200001,
                        new String[] {ticket}, exc);
            }
            // The result has one slot per requested name. A name that fails the read check aborts
            // the whole call.
            UamsSessionAttribute[] attrs = new UamsSessionAttribute[names.length];
            for (int i = 0; i < names.length; i++) {
                readAccessibilityCheck(names[i]);
                // "userId" always comes from the session's user name, never from a stored property
                // with that name.
                if (names[i].equals("userId")) {
                    attrs[i] = new UamsSessionAttribute(names[i]);
                    attrs[i].set(session.getUserName());
                } else {
                    Object propval = session.getProperty(names[i]);
                    // Multi-valued properties were stored as attribute objects, so they are cloned
                    // here. The caller then gets a separate object from the one held in the
                    // session. Bare values are wrapped in a new attribute instead.
                    if (propval instanceof UamsSessionAttribute) {
                        try {
                            attrs[i] = (UamsSessionAttribute)((UamsSessionAttribute)propval).clone();
                        } catch (CloneNotSupportedException exc) {
                            throw new UamsOperationException(1700006,
                                                             new String[]{"Attribute " + names[i]}, exc);
                        }
                    }
                    else {
                       // An absent property still yields an attribute in this slot, one with no
                       // values. Every slot of the result is filled, in the same order as names.
                       attrs[i] = new UamsSessionAttribute(names[i]);
                       if (propval != null) {
                           attrs[i].set(propval);
                       }
                    }
                }

            }
            return attrs;
        }

        /** Remove attributes specified by names from session object with identifier ticket.
         *
         * @param ae      Caller's session reference
         * @param ticket  Ticket of the session whose attributes have to removed
         * @param names   Array of attribute name which have to be removed.
         *
         * @throws UamsIllegalArgumentException   Incase ticket/names is null or other invalid parameters
         * @throws UamsNotFoundException          Incase ticket is not found,
         * @throws UamsOperationException         Incase any other problem occurs.
         */
        public void removeAttributes (Object ae, String ticket, String[] names)
                throws UamsSecurityException, UamsIllegalArgumentException,
                        UamsNotFoundException, UamsOperationException {

            String callingUserId = "N/A";
            String callingSessionId = (ae == null ? ticket: ae.toString()) ;
            StringBuffer buf = new StringBuffer(8);
            for (int i = 0 ; names != null && i < names.length ; ++i)
               if (names[i] != null)
                   buf.append(names[i]).append(',');
            if (buf.length() > 0)
                buf.deleteCharAt(buf.length() - 1 /* remove last ',' */);
            String nameList = buf.toString();

            try {
               String enforcedUserId = ticket;

                if (ae == null) {
                    ae = ticket;
                }

                // In case ae is Session Context RT fetch userId for logging and audit
                if (ae  != null  &&  ae instanceof UamsSession) {
                    callingUserId = ((UamsSession)ae).getUserName();
                    callingSessionId =  ((UamsSession)ae).getName();
                }

                UamsSession attrSession = _removeAttributes(ae, ticket, names);
                m_logEvents.reportSESSION_ATTR_REMOVE_SUCCESSEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    enforcedUserId,
                    nameList,
                    attrSession.getUserName(),
                    m_logService);
            } catch (UamsSecurityException exc) {
                m_logEvents.reportSESSION_ATTR_REMOVE_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsIllegalArgumentException exc) {
                m_logEvents.reportSESSION_ATTR_REMOVE_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsNotFoundException exc) {
                m_logEvents.reportSESSION_ATTR_REMOVE_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            } catch (UamsOperationException exc) {
                m_logEvents.reportSESSION_ATTR_REMOVE_FAILUREEvent(
                    callingUserId,
                    callingSessionId,
                    "UAMS",
                    ticket,
                    nameList,
                    ticket,
                    m_logService);
                throw exc;
            }
        }

        /** Remove attributes specified by names from session object with identifier ticket.
         *
         * @param enforcedCallerId  Caller's session reference
         * @param ticket  Ticket of the session whose attributes have to removed
         * @param names   Array of attribute name which have to be removed.
         *
         * @throws UamsIllegalArgumentException   Incase ticket/names is null or other invalid parameters
         * @throws UamsNotFoundException          Incase ticket is not found,
         * @throws UamsOperationException         Incase any other problem occurs.
         */
        protected UamsSession _removeAttributes (Object enforcedCallerId, String ticket, String[] names) throws
               UamsSecurityException,
               UamsIllegalArgumentException,
               UamsNotFoundException,
               UamsOperationException {

            // validate active state
            activeCheck();

            // check for generic string constraints
            FieldLengthValidator.verifyStringParameter("ticket", ticket);

             if (names == null) {
                 throw new UamsIllegalArgumentException(
                       1700002,
                       new String[]{"attrNames"});
                 }

             UamsSession session = null;

             try {
                  session = m_sessCtrlSrv.getSession(enforcedCallerId, ticket);
             }
             catch (UamsNotFoundException nfExc) {
                  throw nfExc;
             }
             catch (UamsOperationException ioExc) {
                  throw ioExc;
             }
             catch (UamsException exc) {
                  throw new UamsOperationException(200001,
                                                   new String[] {ticket},
                                                   exc);
             }

            // Unlike setAttributes, null names are not skipped. A null name fails the write check,
            // so the whole call is rejected.
            for(int i = 0; i < names.length; i++) {
                writeAccessibilityCheck(names[i]);
                session.removeProperty(names[i]);
            }

            try {
                m_sessCtrlSrv.setSession(enforcedCallerId, session);
            } catch (UamsNotFoundException nfExc) {
               throw nfExc;
            }
            catch (UamsOperationException ioExc) {
              throw ioExc;
            }
            catch (UamsException exc) {
              throw new UamsOperationException(200006,
                                                 new String[]{ticket},
                                                 exc);
          }
            return session;
        }

        /**
         *  gets and returns all attributes , in corresponding session object.
         *
         * @param  ticket the session's ticket
         *
         * @return list of UamsSessionAttribute objects, each represent an attribute.
         *
         * @exception UamsIllegalArgumentException
         * @exception UamsSecurityException
         * @exception UamsOperationException
         */
        public UamsSessionAttribute[] getAttributes(Object ae, String ticket)
                throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsOperationException,
                UamsNotFoundException {

            // validate active state
            activeCheck();

            // check for generic string constraints
            FieldLengthValidator.verifyStringParameter("ticket", ticket);
            UamsSession session = null;
            try {
                session = m_sessCtrlSrv.getSession(ae, ticket);
            } catch (UamsNotFoundException nfExc) {
                throw nfExc;
            } catch (UamsOperationException ioExc) {
                throw ioExc;
            } catch (UamsException exc) {
                throw new UamsOperationException(
                        200001,
                        new String[] {ticket}, exc);
            }
            UamsProperties props = session.getProperties();
            ArrayList arl = new ArrayList();

            Enumeration keys = props.keys();

            // The loop runs props.size() times over the key enumeration. Keys must be Strings
            // because of the casts. A key that fails the read check is skipped silently, while the
            // named getAttributes throws for such a name.
            for (int i = 0; i < props.size(); i++) {
                Object key = keys.nextElement();
                try {
                    readAccessibilityCheck((String)key);
                } catch (UamsIllegalArgumentException exc) {
                    continue;
                }
                UamsSessionAttribute attr = new UamsSessionAttribute((String)key);
                attr.set(props.get(key));
                arl.add(attr);
            }
            return(UamsSessionAttribute[]) arl.toArray(new UamsSessionAttribute
                    [arl.size()]);
        }

        /**
         * Sets a given property ,in corresponding session object.
         * @param ticket              the session key
         * @param propName            the property name
         * @param propObject          the property value
         * @return an Object, the previous set Object value, or null if this is a new attribute
         */
        public Object setProperty(String ticket, String propName,
                                  Object propObject)
                throws
                UamsNotFoundException, UamsSecurityException,
                UamsIllegalArgumentException, UamsNotActiveException,
                UamsException {

            // A null caller is replaced by the ticket inside setAttributes and removeAttributes.
            Object callerId = null;
            UamsSession session;
            try {
                session = m_sessCtrlSrv.getSession(callerId, ticket);
            } catch (UamsNotFoundException nfExc) {
                throw nfExc;
            } catch (UamsOperationException ioExc) {
                throw ioExc;
            } catch (UamsException exc) {
                throw new UamsOperationException(
                        200001,
                        new String[] {ticket}, exc);
            }

            // The previous value is read before the change and returned as stored. For a
            // multi-valued property this is the attribute object, not a bare value.
            Object ret = session.getProperty(propName);

            if (propObject != null) {
                UamsSessionAttribute[] nAttrib = new UamsSessionAttribute[1];
                nAttrib[0] = new UamsSessionAttribute(propName);
                nAttrib[0].set(propObject);
                setAttributes(callerId, ticket, nAttrib);
            } else
            {
                // A null value removes the property. That path goes through the same write check,
                // so only updatable names can be cleared.
                removeAttributes(callerId, ticket, new String[] {propName});
            }

            return ret;

        }

        /**
         * Returns the value of a session's property ,from corresponding session object .
         * @param ticket              the session key
         * @param propName            the property name
         * @return an Object, the session property value, or null if not exist
         */
        public Object getProperty(String ticket, String propName) throws
                UamsNotFoundException, UamsSecurityException,
                UamsIllegalArgumentException, UamsNotActiveException,
                UamsException {
            String[] propNames = new String[1];
            propNames[0] = propName;
            UamsSessionAttribute[] attrs = getAttributes(null, ticket,
                    propNames);
            // This unwraps what getAttributes builds: one value gives that value, no value (absent
            // property) gives null, and several values give the whole attribute.
            if (attrs[0].size() == 1) {
                return attrs[0].get(0);
            } else if (attrs[0].size() == 0) {
                return null;
            } else {
                return attrs[0];
            }
        }

        /**
         * Returns the value of a session's property ,from corresponding session object .
         * @param ticket              the session key
         * @param propName            the property name
         * @param defaultValue the property value to be returned if no property exists with the given name
         * @return an Object, the session property value, or the defaultValue
         */
        public Object getProperty(String ticket, String propName,
                                  Object defaultValue) throws
                UamsNotFoundException, UamsSecurityException,
                UamsIllegalArgumentException, UamsNotActiveException,
                UamsException {
            // A stored property whose value is unwrapped to null also yields the default.
            Object val = getProperty(ticket, propName);
            return val == null ? defaultValue : val;
        }

        // --------------- ++ Utils ++ --------------------

        /**
         * check if attribute can be read
         *
         * @param  attrName the attribute name
         *
         * @throws UamsIllegalArgumentException if the attribute is not accessible
         */
        protected void readAccessibilityCheck(String attrName) throws
                UamsIllegalArgumentException {
            // isReadableAtrribute always returns true here, so only the names blocked by
            // isAccessibleAtrribute fail this check.
            if (!isAccessibleAtrribute(attrName) ||
                !isReadableAtrribute(attrName)) {
                throw new UamsIllegalArgumentException();
            }
        }

        /**
         * check if attribute can be written/updated
         *
         * @param  attrName the attribute name
         *
         * @throws UamsIllegalArgumentException if the attribute is not accessible
         */
        protected void writeAccessibilityCheck(String attrName) throws
                UamsIllegalArgumentException {
            // To be writable, a name must be accessible, must not be "origBE", and must appear in
            // enable.update.attribute.list. If that list is not configured, no attribute can be
            // set or removed through this service.
            if (isAccessibleAtrribute(attrName) &&
                !"origBE".equals(attrName) &&
                isUpdatableAtrribute(attrName)) {
            }else
                throw new UamsIllegalArgumentException(
                "The attribute " + attrName + " can not be set. " +
                "The key is not in the list of updateable attributes."
                );

        }

        /**
         * check if attribute is accessible
         *
         * @param  attrName the attribute name
         *
         * @return true if the attribute is accessible (readable AND writeable)
         */
        protected boolean isAccessibleAtrribute(String attrName) {
            // These names are blocked for both reading and writing. A null or empty name is
            // refused the same way.
            if (attrName == null ||
                attrName.equals("") ||
                attrName.equals("userDomain") ||
                attrName.equals("ticket") ||
                attrName.equals("clientHost") ||
                attrName.equals("accessHost")) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * check if attribute is updatable aka writeable
         *
         * @param  attrName the attribute name
         *
         * @return true if the attribute is updatable
         */
        protected boolean isUpdatableAtrribute(String attrName) {
            // This is null-checked because terminate clears the list; afterwards no attribute
            // counts as updatable.
            return(m_updatableAttributesList != null) &&
                    m_updatableAttributesList.contains(attrName);
        }

        /**
         * check if attribute is readable
         *
         * @param  attrName the attribute name
         *
         * @return true if the attribute is readable
         */
        protected boolean isReadableAtrribute(String attrName) {
            // Every name counts as readable at this level. Subclasses may restrict reads by
            // overriding this.
            return true;
        }


    } // -- END of inner class SessAttrService

    /**
     * Service routing utility implementation class.
     */
    protected class TraceSessAttrService
            extends SessAttrService {

        /**
         * Subclass of SessAttrService that logs entry and exit of the attribute methods. The
         * caller reference and ticket are logged only as "null" or "****". If the superclass
         * throws, no exit entry is written.
         */
        protected TraceSessAttrService() {
            super();
        }

        public UamsSessionAttribute[] getAttributes(Object secret,
                                                    String ticket,
                                                    String[] attrNames) throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("secret", (secret==null)? "null" : "****");
                contextM.put("ticket", (ticket==null)? "null" : "****");
                // The attribute names are logged as given. Only the caller reference and the
                // ticket are masked.
                contextM.put("attrNames", (attrNames==null)? "null" : attrNames);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method entry", contextM);
            }

            UamsSessionAttribute[] callRetVal = super.getAttributes(secret,
                    ticket, attrNames);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("returnObject",
                             (callRetVal==null)? "null" : callRetVal);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method exit", contextM);
            }

            return  callRetVal;
        }

        public UamsSessionAttribute[] getAttributes(Object secret,
                                                    String ticket) throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsOperationException,
                UamsNotFoundException {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("secret", (secret==null)? "null" : "****");
                contextM.put("ticket", (ticket==null)? "null" : "****");
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method entry", contextM);
            }

            UamsSessionAttribute[] callRetVal = super.getAttributes(secret,
                    ticket);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("returnObject",
                             (callRetVal==null)? "null" : callRetVal);

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method exit", contextM);
            }

            return  callRetVal;
        }

        public void setAttributes(Object secret, String ticket,
                                  UamsSessionAttribute[] attrs) throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("param0", (secret==null)? "null" : "****");
                contextM.put("param1", (ticket==null)? "null" : "****");
                // The attributes are logged as given, including their values.
                contextM.put("param2", (attrs==null)? "null" : attrs);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method entry", contextM);
            }

            super.setAttributes(secret, ticket, attrs);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method exit", contextM);
            }
            return;
        }

        public void removeAttributes(Object secret, String ticket,
                                     String[] attrNames) throws
                UamsSecurityException,
                UamsIllegalArgumentException,
                UamsNotFoundException,
                UamsOperationException {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();
                contextM.put("secret", (secret==null)? "null" : "****");
                contextM.put("ticket", (ticket==null)? "null" : "****");
                contextM.put("attrNames",
                        (attrNames==null)? "null" : attrNames);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method entry", contextM);
            }

            super.removeAttributes(secret, ticket, attrNames);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL)) {
                Hashtable contextM = new Hashtable();

                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL,
                             "method exit", contextM);
            }

            return;
        }
    } // -- END of inner class TraceSessAttrService

}
