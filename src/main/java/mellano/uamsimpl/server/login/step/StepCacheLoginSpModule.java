package mellano.uamsimpl.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.external.MultiBackendUtils;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.step.UamsLoginSPStep;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class enhances the StepLoginSPModule with result caching.
 * The cached object is framework Login Response. Login is tried from cache
 * first. If no hit then normal login in step processor. Successful login
 * result is cached.
 *
 * Configuration properties:
 * <ul>
 *  <li><b>cache.ttl</b> - TTL for cache entries.
 *  900 is default</li>
 *  <li><b>cache.size</b> - Maximum size of cache.
 *  10001 is default.</li>
 *  <li><b>ticket.attr.helper</b> - UamsTicketAttrHelper name.</li>
 *  <li><b>indata.cache.list</b> - List of INDATA parameters
 *  which should be added into cache's hashcode.
 *  "default.env" and "appId" are default.</li>
 *  <li><b>include.users.list</b> - User list which should be cached.
 *  Default is "NONE". You can
 *  use also "ALL" for all users. If both include.users.list and exclude.users.list
 *  are "ALL" then none login is cached.</li>
 *  <li><b>exclude.users.list</b> - User list which should <bold>not</bold> be cached.
 *  Default is "NONE". Value format is same as "include.users.list" above. Note if both
 *  "include.users.list" and "exclude.users.list" are "ALL" then all users are skipped from
 *  cacheing.</li>
 *  <li><b>callback.login</b> Set to <code>true</code>, in order to perform login also with native callbacks.
 *  Default is <code>false</code></li>
 *  <li><b>callback.login.list</b> List of callback names, to participate in login. This
 *  property is used, when login to native callbacks is requested with previous property.</li>
 *  <li><b>callback.login.types</b> Associates each callback from <b>callback.login.list</b>
 *  with login processing type. By default - types are not associated, which means that all
 *  callbacks take part in login. Possible values - <code>0</code> for active login, <code>2</code>
 *  for lazy one. Only the value '2' changes the processing, the value '0' is set only
 *  for verbosity sake.</li>
 *  <li><b>login.steps</b> - Login step config names, looked up
 *   in the order given.</li>
 * </ul>
 *
 */
public class StepCacheLoginSpModule extends StepLoginSpModule
{
 //Property names
   /**
    * Maximum size of cache
    */
   public static final String PN_CACHE_SIZE = "cache.size";
 /**
  * Time to live for cache entries : TTL
  */
   public static final String PN_CACHE_TTL = "cache.ttl";

   public static final int DEFAULT_CACHE_SIZE = 10001;
   public static final int DEFAULT_CACHE_TTL = 15*60;

 /**
   * Ticket attribute helper, used to set the "count" attribute
   * on the ticket of a login taken from cache
   */
   public static final String PN_TICKET_ATTRIBUTE_HELPER = "ticket.attr.helper";
   /**
    * The field is static, so each init overwrites it and the last initialised instance decides the
    * helper for all of them.
    */
   static UamsTicketAttrHelper ticketAttrHelper = null;

 //Users not to cache
   /**
    * Include user list
    */
   public static final String PN_INCLUDE_USERS_LIST="include.users.list";
   /**
    * Default value for include list
    */
   public static final String DEFAULT_INCLUDE_USERS_LIST="NONE";
   /**
    * exclude user list
    */
   public static final String PN_EXCLUDE_USERS_LIST="exclude.users.list";
   /**
    * default value for exclude list
    */
   public static final String DEFAULT_EXCLUDE_USERS_LIST="NONE";

 //InData parameters
   /**
    * INDATA list
    */
   public static final String PN_INDATA_CACHE_LIST="indata.cache.list";
   /**
    * Default INDATA fields to cache string
    */
   public static final String  DEFAULT_INDATA_CACHE_LIST[]= {"default.env" , "appId"};

 //Others
   /**
    * name of the service which keeps list of all available callbacks
    */
   public static final String PN_MULTI_BACKEND_MANAGER= "multi.backend.manager";
   /**
    * Native callback, called before and used to allow
    * to the system to modify user profile
    */
   public static final String PN_MASTER_NAME= "master.name";
   /**
    * Indicate if listed callbacks should participate in login
    * operation.
    */
   public static final String PN_CALLBACK_LOGIN= "callback.login";
   /**
    * If PN_CALLBACK_LOGIN, indicates which callbacks should peticipate in
    * login operation.
    */
   public static final String PN_CALLBACK_LOGIN_LIST= "callback.login.list";

   public static final String PN_CALLBACK_LOGIN_TYPES= "callback.login.types";
   protected String[] m_callbackLoginList=null;
   protected Properties m_callbackLoginTypes=null;

 // Tracing facilities
   /**
    * Tracing facilities for logging
    */
   public static final String PN_TRACE = "trace";
   public static final boolean DEFAULT_TRACE = false;
   protected boolean toTrace=false;

   protected LRUTable m_result_cache=null;
   protected int cacheSize;
   protected int TTL;
   protected static long counter=0l;
   protected List include_users=null;
   protected List exclude_users=null;
   protected String[] indata_cache_list=null;
   protected SecurityCallbackHandler m_master = null;
   protected SecurityCallbackManagementService m_multiBackendManager = null;
   public static final boolean DEFAULT_CALLBACK_LOGIN= false;
   protected boolean m_callbackLogin = false;

 /**
  * Initialize the module: invocation by the framework.
  *
  * @param amc Module management context - management operations for the module.
  * @param props Configuration properties for the modules.
  */
  public void init(UamsModuleManagmentContext amc,
      UamsConfigProperties props) throws UamsOperationException
   {
      super.init(amc, props);

      TTL = props.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
      cacheSize = props.getInt(PN_CACHE_SIZE,DEFAULT_CACHE_SIZE);
      // The defaults are 15*60 = 900 for the TTL and 10001 entries. The table is rebuilt on every
      // init, so logins cached earlier are dropped.
      this.m_result_cache = new LRUTable(cacheSize, TTL);
      this.toTrace = props.getBoolean(PN_TRACE, DEFAULT_TRACE);
      String attr_helper_name = props.getString(PN_TICKET_ATTRIBUTE_HELPER, null);

      if(attr_helper_name==null)
      {
         throw new UamsConfigurationException("Ticket attribute helper service "+attr_helper_name+" not configured.");
      }

      ticketAttrHelper = (UamsTicketAttrHelper)amc.lookup(attr_helper_name);

      if(ticketAttrHelper==null)
      {
         throw new UamsConfigurationException("Ticket attribute helper service "+attr_helper_name+" not found.");
      }

      this.include_users = Arrays.asList( props.getStringArray(PN_INCLUDE_USERS_LIST, new String[]{DEFAULT_INCLUDE_USERS_LIST}));
      this.exclude_users = Arrays.asList( props.getStringArray(PN_EXCLUDE_USERS_LIST, new String[]{DEFAULT_EXCLUDE_USERS_LIST}));
      this.indata_cache_list = props.getStringArray(PN_INDATA_CACHE_LIST, DEFAULT_INDATA_CACHE_LIST);

      String[] steps = props.getStringArray("login.steps",null);
      if( steps == null || steps.length==0)
      {
         throw new UamsConfigurationException("No login steps congifured.");
      }

      // Steps are resolved in the configured order. An absent or empty list, or any name that
      // cannot be looked up, fails init.
      this.login_step = new UamsLoginSPStep[steps.length];
      for(int i=0; i<steps.length; i++)
      {// create login steps
         this.login_step[i] = (UamsLoginSPStep)amc.lookup(steps[i]);
         if(this.login_step[i]==null)
         {
            throw new UamsConfigurationException("Login step "+steps[i]+" was not found.");
         }
      }

      this.m_callbackLogin= props.getBoolean(PN_CALLBACK_LOGIN, DEFAULT_CALLBACK_LOGIN);
      // The backend manager and the master are resolved only when callback.login is true.
      // Otherwise they stay null, and cached logins never call the callbacks.
      if(m_callbackLogin)
      {
         String svc_name = props.getString(PN_MULTI_BACKEND_MANAGER, null);

         if(svc_name == null)
            throw new UamsConfigurationException("Not configured: " + PN_MULTI_BACKEND_MANAGER);

         m_multiBackendManager = (SecurityCallbackManagementService)amc.lookup(svc_name);

         if(m_multiBackendManager == null)
            throw new UamsOperationException("Service " + svc_name + " not found");

         svc_name = props.getString(PN_MASTER_NAME, null);

         if(svc_name == null)
            throw new UamsConfigurationException("Not configured: " + PN_MASTER_NAME);

         m_master = m_multiBackendManager.getHandler(svc_name);

         if(m_master == null)
           throw new UamsOperationException("Callback not found: " + svc_name);

         m_callbackLoginList= props.getStringArray(PN_CALLBACK_LOGIN_LIST, new String[0]);
         // With the empty default, no callback is marked lazy.
         m_callbackLoginTypes= props.getPropertyList(PN_CALLBACK_LOGIN_TYPES, new Properties());
      }

   }

 /**
  * Factory method to create the UamsService implementation.
  *
  * @return UamsService The implementation of UamsService interface.
  */
   protected UamsService createService()
   {
      return new CacheStepLoginSP();
   }

 /**
  * Service destruction callback invoked by the service management context.
  */
   public void terminate() throws UamsOperationException
   {
      super.terminate();
      // Once the cache is dropped, init must run again before login is used.
      this.m_result_cache = null;
   }

 /**
  * Inner service implementation class
  */
   protected class CacheStepLoginSP extends StepLoginSpModule.StepLoginSP
   {

      protected CacheStepLoginSP()
      {
         super();
      }

      /**
       * The overriden login provided cache to login results with UAMS.
       * If initial ctx has status 2, no caching is done.
       * Also caching works only for non null in data.
       */
      public UamsLoginSPResponse login(UamsLoginContext lo_ctx, UamsLoginInputData in_data)
      {
         UamsLoginSPResponse res=null;
         // Status 2 on the incoming context bypasses the cache completely: nothing is looked up
         // and nothing is stored.
         if(lo_ctx==null || lo_ctx.getStatus()!=2)
         {
            if(in_data!=null)
            {
               String id = createCacheKey(in_data);
               CacheResult cr = m_result_cache.get(id);
               Object o = (cr!=null) ? cr.getObject() : null;
               res = (UamsLoginSPResponse)o;
               if(res!=null && res.getLoginCtx().getStatus()!=1)
               {// only successful logins are served from cache
                  res = null;
               }
            }

            if(res!=null)
            {//Valid logged on user - add extension attribute to the ticket
               String ticket_id = res.getLoginCtx().getTicket();
               // A cached response is reused only while its ticket passes isValidTicket. Otherwise
               // a full login runs, and if it succeeds it overwrites the entry under the same key.
               if( isValidTicket(ticket_id) )
               {
                  UamsTicketAttribute count = new UamsTicketAttributeImpl("count");
                  UamsException ex_to_catch = null;

                  try
                  {
                     // counter is static, so all instances of this module share one sequence
                     // starting at 0. Each cache hit stamps the ticket with the next value.
                     long next;
                     synchronized(StepCacheLoginSpModule.class)
                     {
                        next = counter++;
                     }
                     count.add(new Long(next).toString());

                     // add caching information in the ticket.
                     // update the ctx with the new ticket.
                     StepLoginContext newctx = (StepLoginContext)res.getLoginCtx();
                     // The ticket returned by the helper replaces the one on the cached context
                     // before the response is returned.
                     this.setTicketOnContext(newctx, ticketAttrHelper.setAttributes(null, ticket_id, new UamsTicketAttribute[]{count}, null));

                     if(m_callbackLogin)
                     {
                        try
                        {
                           callSecurityCallbacks(newctx, in_data);
                        }
                        catch(ActivityNotSupportedException ae)
                        {
                           String[] iarr = { "login", m_master.getName() };
                           UamsOperationException ex = new UamsOperationException( 1800003, iarr, ae);
                           DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                           // A callback that does not support login ends this cached login with
                           // status 3, and no full login is tried.
                           return new SPResponse(setStatus(newctx, 3), ex);
                        }
                     }

                     if (toTrace)
                     {
                        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                             "Login response entry found in cache for user "+in_data.getName() );
                     }
                     return res;

                  }
                  catch(UamsException e2)
                  {
                     // Any other UamsException from stamping the ticket is treated like a cache
                     // miss and falls through to a full login.
                     ex_to_catch = e2;
                  }

                  if (toTrace)
                  {
                     DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, ex_to_catch.getMessage());
                  }

                  // else continue - as if it was not found or expired
               }
               else if (toTrace)
               {
                  DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                       "Login response cache entry is not valid for ticket "+ticket_id);
               }
            }

            // login operation was not processed from cache
            res = super.login(lo_ctx, in_data);
            // Only status 1 results are cached, and only when input data exists, because the key
            // is built from it.
            if(res.getLoginCtx().getStatus()==1 && in_data!=null)
            {// login success. cache it
               if(includeUser( in_data ))
               {
                  m_result_cache.put(createCacheKey(in_data), res);
                  if (toTrace)
                  {
                       DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                                "Login response cached for user "+(in_data.getName())+" with ticket "+(res.getLoginCtx().getTicket()) );
                  }
               }
               else if (toTrace)
               {
                  DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                            "Login response not cached for user "+(in_data.getName())+" because the user was recognized as non cacheable.");
               }
            }
         }
         else
         {
            res = super.login(lo_ctx, in_data);
         }
         return res;
      }

      protected StepLoginContext setStatus(StepLoginContext ctx, int status)
   {
      // The context is changed in place and returned, so the call can be nested inside the
      // SPResponse constructor.
      ctx.setStatus(status, false);
      return ctx;
   }

      private void callSecurityCallbacks(StepLoginContext ctx, UamsLoginInputData in_data) throws ActivityNotSupportedException
      {
         // call master callback
         Hashtable shared_state = new Hashtable();

         // The master always runs first, with an empty context. Its profile output goes into
         // shared_state, so the input of every later callback is built from it.
         SecurityLoginInputData sec_lidata= MultiBackendUtils.convertLoginData(ctx.getTicket(), in_data, shared_state,
            m_master.getFilterLoginInputData(),  // filter profile
            m_master.getAllowedList() );

         // activate master native callback. use empty security login
         // context in order to allow callback to update it
         SecurityLoginContext slc = new SecurityLoginContext();
         slc= m_master.getCallback().login(slc, sec_lidata).getLoginContext();

         //filter and collect native callback return parameters
         // Add master out to expose to other callbacks
         Map p_out = slc.getUserProfile();
         if (p_out!=null)
            shared_state.putAll(p_out);

         // load other callbacks used in login
         SecurityCallbackHandler[] handlers= m_multiBackendManager.getHandlers(m_callbackLoginList);

         // process all callbacks, which were selected for login processing
         for(int counter=0; counter<handlers.length; counter++)
         {
            // Handlers run in the order returned for callback.login.list, and later outputs
            // overwrite earlier keys in shared_state.
            String callback_name= handlers[counter].getName();

            // By deafult - callback participates in login operation
            //  in main processing fasion (not as lazy). If the type is not
            //  set in configuration - set default
            String callback_type_str= (String)m_callbackLoginTypes.get(callback_name);
            int callback_type= 0;
            // A type that is missing or not a number stays 0, so the callback takes part; only 2
            // makes it lazy.
            if (callback_type_str!=null)
            {
               try
               {
                  callback_type= Integer.parseInt(callback_type_str);
               }
               catch(Exception ce)
               {}
            }

            //if the callback is not  master callback
            // Master callback is already invoked
            if (!callback_name.equals(m_master.getName()) )
            {
               // type 2 marks a lazy callback
               if (callback_type==2)
               {
                  if (toTrace)
                     DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Callback  " + callback_name + " is lazy. Continue.");
                  continue;
               }

               // The master is skipped here even if it is listed, since it has already run. The
               // other callbacks receive a null context.
               SecurityLoginInputData from_in= MultiBackendUtils.convertLoginData(ctx.getTicket(), in_data, shared_state,
                  handlers[counter].getFilterLoginInputData(), handlers[counter].getAllowedList() );
               slc= handlers[counter].getCallback().login(null, from_in).getLoginContext();

               //filter and collect native callback return parameters
               // Add callback out to expose to other callbacks
               Map p_other_out= slc.getUserProfile();
               if (p_other_out!=null)
                  shared_state.putAll(p_other_out);
            }
         }
      }

      /**
       * Determine the list (returns true if user should be cached).
       *<p> Decision is made according exclude_users list, include_users list
       * with following algorithm: <br>
       * -If exclude_user contains "ALL" - disable cacheing for all users.
       * -If include_user contains "NONE" - disable cacheing.
       * -Else: contidion cache = (exclude_user does not contain current user 'AND' include_user contains current user or "ALL")
       *
       * Note that "If include_user=="ALL" and exclude list disabled"
       * then all users are included. If both "all" then all users are
       * excluded but exclude_user list is checked first so exclude list
       * has highest priority.
       */
      protected boolean includeUser( UamsLoginInputData in_data )
      {
         // Names are trimmed before matching, and List.contains is exact and case sensitive. With
         // both lists at their "NONE" default nothing is cached. Include "ALL" with exclude "NONE"
         // caches everyone, and "ALL" in both caches nobody.
         String current_user= in_data.getName().trim();

         //Check if current user is in exclude list
         // Exclude list has priority over include list.
         if (exclude_users.contains("ALL") ||
               exclude_users.contains(current_user))
            return false;

         if ( include_users.contains("NONE") ||
               (!include_users.contains("ALL") &&
             !include_users.contains(current_user)) )
            return false;

         return true;
      }

      /**
       * Create hashCode from following login info:<br>
       * -username
       * -security login data
       * -access point host
       * -client host
       * -indata - fields from the indata cache list
       * This seems to be enough to absolutely define user, but not the session.
       * In general the hash creator method can be overriden in order to differentiate login sessions next.
       */
      protected int createHashCode(UamsLoginInputData in_data)
   {
      // Requires a non-null name. Fields are concatenated with no separators, so different splits
      // of the same text give the same hash; createCacheKey adds a delimited digest for this
      // reason.
      StringBuffer buf = new StringBuffer();
         // Username
         buf.append(in_data.getName().trim());

         // Cred data
         UamsCredential cred = in_data.getCredential();

         if(cred!=null)
         {
            String cred_data = null;

            // Only password and client token credentials contribute data. Any other type leaves
            // cred_data null, which StringBuffer appends as the text "null".
            if(cred instanceof UamsPasswordCredential)
            {
               cred_data=(((UamsPasswordCredential)cred).getPassword()).trim();
            }
            else if(cred instanceof ClientTokenCredential)
            {
               cred_data = ( ( (ClientTokenCredential)(cred)).getSignatureString().trim());
            }

            buf.append(cred_data);
         }

         // access point host
         if(in_data.getAccessPointHost()!=null)
         {
            buf.append(in_data.getAccessPointHost());
         }

         // client host
         if(in_data.getClientHost()!=null)
         {
            buf.append(in_data.getClientHost());
         }

         // indata
         Hashtable indata = in_data.getIndata();
         if(indata!=null)
         {
            for(int i=0; i<indata_cache_list.length; i++)
            {
               Object o = indata.get(indata_cache_list[i]);
               if(o!=null)
               {
                  buf.append(o.toString().trim());
               }
            }
         }

         return buf.toString().hashCode();
      }

      /**
       * Create the cache key from the hash code above together with a digest
       * of the complete login info, so that each key identifies exactly one
       * combination of login fields.
       */
      private String createCacheKey(UamsLoginInputData in_data)
      {
         StringBuffer buf = new StringBuffer();
         appendKeyPart(buf, in_data.getName().trim());

         UamsCredential cred = in_data.getCredential();
         String cred_data = null;
         if(cred instanceof UamsPasswordCredential)
         {
            cred_data=(((UamsPasswordCredential)cred).getPassword()).trim();
         }
         else if(cred instanceof ClientTokenCredential)
         {
            cred_data = ( ( (ClientTokenCredential)(cred)).getSignatureString().trim());
         }
         appendKeyPart(buf, cred_data);
         appendKeyPart(buf, in_data.getAccessPointHost());
         appendKeyPart(buf, in_data.getClientHost());

         Hashtable indata = in_data.getIndata();
         // Every configured indata field adds a part even when it is absent or indata is null, so
         // each value keeps a fixed position in the key.
         for(int i=0; i<indata_cache_list.length; i++)
         {
            Object o = (indata!=null) ? indata.get(indata_cache_list[i]) : null;
            appendKeyPart(buf, (o!=null) ? o.toString().trim() : null);
         }

         byte[] digest;
         try
         {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            digest = md.digest(buf.toString().getBytes("UTF-8"));
         }
         catch(Exception e)
         {
            // Any failure from the digest or the encoding leaves login as an unchecked exception.
            throw new RuntimeException("Cannot create login cache key: " + e);
         }

         StringBuffer key = new StringBuffer();
         // The key is the int hash, a colon, then the hex digest. Two logins share a key only if
         // their digests match, not merely their hash codes.
         key.append(createHashCode(in_data)).append(':');
         for(int i=0; i<digest.length; i++)
         {
            // Setting bit 8 keeps the leading zero. Byte 0x0a becomes 0x10a, which prints as "10a"
            // and is cut to "0a". Every byte gives two hex digits, so SHA-256 yields 64.
            key.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
         }
         return key.toString();
      }

      private void appendKeyPart(StringBuffer buf, String part)
      {
         if(part==null)
         {
            buf.append("-;");
         }
         else
         {
            // Each part is written as length:value; and null as "-;", so field boundaries stay
            // exact. Name "a" with password "bc" gives "1:a;2:bc;", and name "ab" with "c" gives
            // "2:ab;1:c;". The plain concatenation in createHashCode gives "abc" for both.
            buf.append(part.length()).append(':').append(part).append(';');
         }
      }

   }

}
