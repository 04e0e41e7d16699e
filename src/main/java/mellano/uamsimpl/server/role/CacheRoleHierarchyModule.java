package mellano.uamsimpl.server.role;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;
import mellano.uamsimpl.shared.utils.ExpirableCacheResult;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;
import mellano.uamsimpl.shared.utils.collection.OrderedMap;
import mellano.uamsimpl.shared.utils.collection.StringOrderedEntry;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Role hierarchy module that caches the role lists computed by listRoles,
 * keyed by role name and depth.
 */
public class CacheRoleHierarchyModule extends RoleHierarchyModule {
	//property: cache.size
	//possible values: An int>0 representing the number of role lists to cache
	//default: 100
	public static final String PN_CACHE_SIZE="cache.size";
	public static final int DEFAULT_CACHE_SIZE=100;
	
	//property: cache.ttl
	//possible values: An int>=0 representing the number of seconds to keep the cached entries
	//default: 0
	public static final String PN_CACHE_TTL="cache.ttl";
	public static final int DEFAULT_CACHE_TTL=0;
	
	//init properties
	public static final String PN_INIT_FILTER = "init.filter";
	public static final String PN_INIT_SIZE = "init.size";
	
	protected int cacheSize;
	protected int cacheTtl;
	protected OrderedMap map;
	
	//properties for pre-filling the cache on activation
	protected String filter;
	protected int init_size;
	
	
	/**
	 * Passed as the session when listRoles drops an expired entry. Like any session, it is
	 * length-checked only if it is a String.
	 */
	protected Object m_secret; //for invalidating from within the service
	
	/**
	 * The init method called on the module entry time. Implementing initialization
	 * steps for this module.
	 * 
	 * @params context
	 *            The context is the application specific management context.
	 * @params props
	 *            The configuration information for this module
	 * @throws UamsOperationException
	 *             Any error thrown by this method
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		super.init(context, props);
		//creating the cache
		this.cacheSize=props.getInt(PN_CACHE_SIZE,DEFAULT_CACHE_SIZE);
		// The seconds are turned into milliseconds for OrderedMap in int arithmetic, so 60 becomes
		// 60000. The product stays exact only up to 2147483 seconds.
		this.cacheTtl=props.getInt(PN_CACHE_TTL,DEFAULT_CACHE_TTL);
		this.filter = props.getString(PN_INIT_FILTER,null);
		// The default passes Integer.MAX_VALUE as the limit to getNames. A value of 0 skips
		// pre-fill in activate.
		this.init_size = props.getInt(PN_INIT_SIZE,Integer.MAX_VALUE);
		//this is the cache ttl in milliseconds
		map=new OrderedMap(cacheTtl*1000);
	}
	
	/**
	 * The termination method called on the module exit time.
	 * 
	 * @throws UamsOperationException
	 *             Any error thrown by this method
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		map=null; //null the pointer even if the object is not collected, it will, at least, not be invoked
	}
		
	/**
	 * The activate method called on the module activation time. Allows
	 * implementing additional initialization steps
	 * 
	 * @throws UamsOperationException
	 *             Any error thrown by this method
	 */
	public void activate() throws UamsOperationException {
		super.activate();
		
		if(init_size == 0){
			return;
		}
		
		// Both types that createService returns are CacheRoleHierarchy, so this cast holds for the
		// service it built.
		CacheRoleHierarchy cch = (CacheRoleHierarchy)m_service;
		//start a cycle over the roles and fill the cache
		try {
			// A UamsOperationException passes through unchanged. Any other UamsException is
			// wrapped with code 400001.
			UamsEnumeration enumName = role_manager.getNames(null,filter,init_size);
			while(enumName.hasMore()){
				//getObject may throw a not found exception
				try {
					// Each role is cached at depth 0 with a fresh visited set. A name that
					// vanishes between listing and lookup is skipped rather than failing
					// activation.
					cch.listRoles(null,(UamsRole)role_manager.getObject(null,(String)enumName.next()),0,new HashSet());
				}catch(UamsNotFoundException nfe){
					//do nothing
				}
			}
		} catch (UamsOperationException e) {
			//just throw
			throw e;
		} catch (UamsException e) {
			//wrap 'em
			throw new UamsOperationException(400001,e);
		}
	}
	
	/**
	 * Creates the actual service implementation of this modules.
	 */
	protected UamsService createService() throws UamsOperationException {
		// toTrace selects the logging subclass; both share the same cache behavior.
		if (toTrace)
			return new TraceCacheRoleHierarchy();
		else
			return new CacheRoleHierarchy();
	}
	
	/**
	 * Service that caches listRoles results in the module's map. Every map access in this class is
	 * guarded by this instance's monitor.
	 */
	protected class CacheRoleHierarchy extends RoleHierarchyModule.RoleHierarchyService implements CacheObjectInvalidator{
		
		/**
		 * Results are cached per name and depth. enteredRoles is not used here, and the underlying
		 * walk always starts from an empty set. The lock is released while the hierarchy is
		 * walked, so two threads missing the same key may both compute it; the later put replaces
		 * the earlier one.
		 */
		protected List listRoles(Object session, UamsRole base, int depth,Set enteredRoles) throws UamsException{
			String name=base.getName();
			//produce a ordered entery with the given parameters
			StringOrderedEntry entry=new StringOrderedEntry(name,depth);
			
			//check if the cache contains the entry we need... and if so, whether it has expired
			synchronized(this){
				ExpirableCacheResult res=(ExpirableCacheResult)map.get(entry);
				if (res!=null){
					// An expired entry is removed through invalidate, which re-enters this monitor
					// (Java locks are reentrant) and removes the key built from the name with
					// depth 0. The fresh result is put under the full key below.
					if (!res.isExpired()){
						//not expired and exists in the cache then...
						return (List)res.getObject();
					}
					else{
						//need to remove object and get it again
						invalidate(m_secret,name);
					}
				}
			}	
			//get list of roles from the underlying hierarchy
			List list = super.listRoles(session,base,depth,new HashSet());
			//add it to the cache list, making room if the cache is full
			synchronized(this){
				// When the cache is full it keeps the entries that sort lowest. The highest key,
				// returned by lastKey, is evicted, and a new entry that sorts above it is returned
				// to the caller without being cached.
				if (map.size()>=cacheSize){
					//take last element in the list... which is the first to die
					StringOrderedEntry last=(StringOrderedEntry)map.lastKey();
					//need to compare names with entry.. and if the entry is bigger then don't add the object at all
					if (entry.compareTo(last)>0){
						//just return the result without adding it on
						return list;
					}
					// remove and put are called through overridable methods so the trace subclass
					// logs cache changes. Their own synchronized blocks re-enter the lock already
					// held here.
					remove(last);
					
				}
				put(entry,list);
				return list;
			}
		}
		
		protected void remove(StringOrderedEntry se){
			synchronized(this){
				map.remove(se);
			}
		}
		
		protected void put(StringOrderedEntry k,List v){
			synchronized(this){
				map.put(k,v);
			}
		}

		/**
		 * invalidating a single object in the cache.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @param session The UAMS session
		 * @param name The name of item to invalidate
		 * 
		 * @throws UamsException in case of verification error or operation error.
		 */
		public void invalidate(Object session, String name) throws UamsException{
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(name))
				//identity string is too long
				throw new UamsVerificationException("Role string is too long.");
			// Only String sessions are length-checked; other session objects, including null, pass
			// through.
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			// The role's lists are cached at each depth it was reached at; all of them go.
			synchronized(this){
				for (Iterator it = map.keySet().iterator(); it.hasNext();) {
					StringOrderedEntry se = (StringOrderedEntry) it.next();
					if (se.getName().equals(name))
						map.remove(se);
				}
			}
		}
		
		/**
		 * Checks whether the given player is in the given role.
		 * 
		 * @param session The UAMS session
		 * @param player The role player to check.
		 * @param roleQuery The fully formatted role string (ex:"cn=administrator,cn=users").
		 * 
		 * @return boolean value- true if the given player is in the given role.
		 * @throws UamsException in case of verification error or operation error.
		 */
		public boolean isInRole(Object session,UamsRolePlayer player,String roleQuery) throws UamsException{
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(roleQuery))
				//identity string is too long
				throw new UamsVerificationException("Role string is too long.");
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}

			// A role that does not exist is never reported, even before the player's roles are
			// checked. The direct-membership check runs before the full enumeration of inherited
			// roles.
			if (!doesExist(session,roleQuery)) return false;
			if (isInImmediateRole(player, roleQuery)) return true;
			UamsEnumeration enumRoles=getRoles(session,player);
			while (enumRoles.hasMore()){
				// roleQuery.equals only matches elements that are Strings equal to it, so case and
				// spacing must match exactly.
				if (roleQuery.equals(enumRoles.next()))
					return true;
			}
			return false;
		}
		
		/**
		 * invalidate the cached entries whose names start with the given prefix.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @param session The UAMS session
		 * @param prefix The string of the role. Or the beginning part of the role string.
		 * @param inheritedness The offset in the name at which the prefix is matched.
		 * 
		 * @throws UamsException in case of verification error or operation error.
		 */
		public void invalidateStartingWith(Object session, String prefix, int inheritedness) throws UamsException {
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(prefix))
				//identity string is too long
				throw new UamsVerificationException("Prefix string is too long.");
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			synchronized(this){
				// going over all the entries, because we do not want to have a specific remove per object
				Set keys = map.keySet();
				StringOrderedEntry soe;
				
				for(Iterator it = keys.iterator(); it.hasNext();) {
					soe = (StringOrderedEntry) it.next();
					// startsWith with an offset compares the prefix at that position in the name,
					// so prefix "admin" with offset 3 matches "cn=admin". A negative offset or one
					// past the end matches nothing. An empty prefix at offset 0 matches every
					// entry.
					if (soe.getName().startsWith(prefix, inheritedness))
						map.remove(soe);
				}
			}
		}
		
		
		/**
		 * clears the entire cache.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @throws UamsException in case of verification error or operation error
		 */
		public void clear(Object session) throws UamsException{
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			synchronized(this){
				map.clear();
			}
		}
	}
	
	/**
	 * Trace variant that logs entry and exit around each cache operation and delegates the work to
	 * CacheRoleHierarchy.
	 */
	protected class TraceCacheRoleHierarchy extends CacheRoleHierarchy{
		protected void put(StringOrderedEntry k,List v){
			// The parameter table is built only when this level is loggable, so disabled tracing
			// costs just the check.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				// Hashtable rejects null values, so nulls are logged as the string "null".
				ht.put("entry",k==null?"null":k);
				ht.put("res",v==null?"null":v);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			super.put(k,v);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",new Hashtable());
			}
		}
	
		protected void remove(StringOrderedEntry k){
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("key",k==null?"null":k);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			super.remove(k);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",new Hashtable());
			}
		}

		/**
		 * clears the entire cache.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @param session the UAMS session
		 *  
		 * @throws UamsException in case of verification error or operation error
		 */
		public void clear(Object session) throws UamsException{
			// Validation runs before the entry log so rejected calls are not logged; super.clear
			// checks the session again.
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("session",session==null?"null":session);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			super.clear(session);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",new Hashtable());
			}
		}

		/**
		 * invalidating a single object in the cache.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @param session The UAMS session
		 * @param name The name of item to invalidate
		 * 
		 * @throws UamsException in case of verification error or operation error.
		 */
		public void invalidate(Object session, String name) throws UamsException{
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(name))
				//identity string is too long
				throw new UamsVerificationException("Role string is too long.");
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("session",session==null?"null":session);
				ht.put("name",name==null?"null":name);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			super.invalidate(session,name);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",new Hashtable());
			}
		}
		
		/**
		 * Fill  the vector with all ancestros of the Role.
		 * 
		 * @param session the session object.
		 * @param role The role whose ancestors are listed.
		 * @param depth The number if iterations to walk <B>Up</B> the “childOf” links.  0 means include only ancestors, 1 means include ancestors and parents, 2 means include ancestors, parents, and grandparents and so on (depth values above the number of ancestors are treated the same as the depth that actually encompasses all ancestors).
		 * @param enteredRoles The list of roles the function alredy visited.
		 * 
		 * @return The List of UamsRoles that contains all Role's ancestros.
		 * @throws UamsException in case of verification error or operation error.
		 */
		protected List listRoles(Object session,UamsRole role,int depth,Set enteredRoles) throws UamsException{
			// Logs around the cached lookup, so a cache hit also produces entry and exit records.
			// enteredRoles is logged as passed even though the cache ignores it.
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("session",session==null?"null":session);
				ht.put("role",role==null?"null":role);
				ht.put("depth",new Integer(depth));
				ht.put("enteredRoles",enteredRoles==null?"null":enteredRoles);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			List res=super.listRoles(session,role,depth,enteredRoles);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("returnObject",res==null?"null":res);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",ht);
			}
			return res;
		}
		
		/**
		 * Checks whether the given player is in the given role.
		 * 
		 * @param session The UAMS session
		 * @param player The role player to check.
		 * @param roleQuery The fully formatted role string (ex:"cn=administrator,cn=users").
		 * 
		 * @return boolean value- true if the given player is in the given role.
		 * @throws UamsException in case of verification error or operation error.
		 */
		public boolean isInRole(Object session,UamsRolePlayer player,String roleQuery) throws UamsException{
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(roleQuery))
				//identity string is too long
				throw new UamsVerificationException("Role string is too long.");
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("session",session==null?"null":session);
				ht.put("owner",player==null?"null":player);
				ht.put("role",roleQuery==null?"null":roleQuery);
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			boolean res=super.isInRole(session, player,roleQuery);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("returnObject",new Boolean(res));
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",ht);
			}
			return res;
		}
		
		/**
		 * invalidate the cached entries whose names start with the given prefix.
		 * Throws an exception of type of UamsException when an there is an error
		 * the UamsException in the operation. The UamsException can be either a verification
		 * error or and operation exception.
		 * 
		 * @param session the UAMS session
		 * @param prefix The string of name the begin.
		 * @param inheritedness The offset in the name at which the prefix is matched.
		 * 
		 * @throws UamsException in case of verification error or operation error.
		 */
		public void invalidateStartingWith(Object session,String prefix,int inheritedness) throws UamsException{
			//validate input
			if(FieldLengthValidator.checkStrMaxLen(prefix))
				//identity string is too long
				throw new UamsVerificationException("Prefix string is too long.");
			if (session instanceof String){
				if(FieldLengthValidator.checkStrMaxLen((String)session))
					//session string is too long
					throw new UamsVerificationException("Session string is too long.");
			}
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				Hashtable ht=new Hashtable();
				ht.put("session",session==null?"null":session);
				ht.put("prefix",prefix==null?"null":prefix);
				ht.put("toffset",new Integer(inheritedness));
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method entry",ht);
			}
			super.invalidateStartingWith(session,prefix,inheritedness);
			if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE)){
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_AUTHORIZATION_SERVICE,"method exit",new Hashtable());
			}
		}
	}
}
