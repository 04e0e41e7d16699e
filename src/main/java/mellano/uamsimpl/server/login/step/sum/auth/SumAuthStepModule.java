package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;
import mellano.uamsimpl.shared.login.sum.SumNoMoreSessReason;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

/**
 * <P>
 * This class provides an implementation for the UAMS AUTH step service against the
 * SUM security subsystem, which is accessed through Tuxedo services over JOLT.<BR>
 * 
 * The configuration properties for this module are:<BR>
 *<BR>
 * <UL>
 *   <LI>object.factory		: <REQUIRED> the name of the UAMS object factory.</LI>
 *   <LI>rejectDelay		:  <OPTIONAL> delay in seconds before a bad login is rejected, the default is one second.</LI>
 *   <LI>readonly		:  <OPTIONAL> true - the UAMS is in read only mode, the default is false.</LI>
 *   <LI>authentication.level	:  <OPTIONAL> this value sets the authentication level, the default is zero.</LI>
 *   <LI>jolt.pool.service		:  <REQUIRED><BR> Reference to a previously configured JOLT pool service. This service is used to call 
 *   							   the SUM security services.</LI>		  		  
 * </UL>
 *<BR>
 * 
 */
public class SumAuthStepModule extends AbstractStepModule
{

	/**
	 * <P>
	 * Property name: the default authentication level.
	 */
	public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";

	/**
	 * <P>
	 * Property name: Embeded UAMS objects factory.
	 */
	public static final String PN_OBJECT_FACTORY = "object.factory";

	/**
	 * <P>
	 * Property name: optional value of type boolean, true - the UAMS is in read only mode.
	 */
	public static final String PN_READONLY = "readonly";

	/**
	 * <P>
	 * Property name: delay time in seconds, period before we reject bad login.
	 */
	public static final String PN_REJECT_DELAY = "rejectDelay";

	/**
	 * <P>
	 * This constant holds the default value of the read only option.
	 */
	protected boolean DEFAULT_READONLY = false;

	/**
	 * <P>
	 * This constant holds the default value for the period before rejecting bad login attemp.
	 */
	protected int DEFAULT_REJECT_DELAY = 1; // 1 second

	/**
	 * <P>
	 * This constant holds the default value of the authentication level.
	 */
	protected int DEFAULT_AUTH_LEVEL = 0;

	/**
	 * <P>
	 * Holds the defalt number of users in a page of a message
	 */
	protected int PAGE_SIZE = 50;

	/**
	 * <P>
	 * Indicator that the UAMS is read only.
	 */
	protected boolean readOnly;

	/**
	 * <P>
	 * This constant holds the period in milliseconds, before rejecting bad login attemp.
	 */
	protected int rejectDelay;

	/**
	 * <P>
	 * Secret for the 'this' object.
	 */
	protected Object m_secret;

	/**
	 * <P>
	 * The default authentication level.
	 */
	protected int authLevel;
	
	 // Assigned in init()

	/**
	 * <P>
	 * Object factory for this instance.
	 */
	protected UamsObjectFactory factory = null;

	/**
	 * <P>
	 * holds the SUM configuration prefix string (if defined).
	 */
	protected String prefix = "";

	/**
	 * <P>
	 * holds a value indicating how to identify the user --
	 * via the user name or the user id
	 */
	protected Byte useId = null;

	/**
	 * <P>
	 * indicates if the USEID field should be inserted into the tuxedo calls
	 */
	protected boolean includeUseId = true;

	/**
	 * <P>
	 * holds the name of the localalied Account Lock Indicator
	 * in the database
	 */
	//it is a full name of the key without the prefix
	protected String lockind = null;

	/**
	 * <P>
	 * indocates if the encrypted password should be used
	 */
	protected boolean useEncr = false;

	/**
	 * <P>
	 * indicates if the more session lock should be checked
	 */
	protected boolean checkMoreSess = false;

	/**
	 * <P>
	 * holds the name of the localalied More Session Indicator
	 * in the database
	 */
	protected String moreSessInd = null;

	/**
	 * <P>
	 * transaction mode to be used in the tuxedo calls
	 */
	protected byte transactionMode;

	/**
	 * <P>
	 * operator id to be used in the tuxedo calls
	 */
	protected int operatorId;

	/**
	 * <P>
	 * orection appid to be used in the tuxedo calls
	 */
	protected String applicationId;

	/**
	 * <P>
	 * the name of the get system date tuxedo service name
	 */
	protected String gnGtSystDtName = null;

	/**
	 * <P>
	 * the name of the verify user account tuxedo service name
	 */
	protected String gnVerUserName = null;

	/**
	 * <P>
	 * the name of the change password tuxedo service name
	 */
	protected String gnChgPassName = null;

	/**
	 * <P>
	 * Pool of JOLT connections to the SUM security subsystem.
	 */
	protected JoltConnectionPool jPoolSec;

	/**
	 * <P>
	 * Default constructor.
	 */
	public SumAuthStepModule()
	{
	}

	/**
	 * <P>
	 * This method is not supported in this version.
	 */
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/**
	 * <P>
	 * This method initializate the module's attributes.
	 *
	 * @param context A reference to the UamsModuleManagmentContext that is
	 * managing the module.
	 * @param props The configuration property set for the module service.
	 * @throws UamsOperationException  this exception is throw when running this method results in an unsuccessful way.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException
	{
		// call super.init
		super.init(context, props);

		//get the factory
		String factoryName = props.getString(PN_OBJECT_FACTORY, null);

		// if not specified that we have a exception.
		if (factoryName == null)
		{
			throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
		}

		//get the factory reference
		factory = (UamsObjectFactory) context.lookup(factoryName);

		// if not found that we have to abort.
		if (factory == null)
		{
			throw new UamsConfigurationException("Object factory was not found: " + factoryName);
		}

		// load the delay time and read only based on UAMS properties
		rejectDelay = 1000 * props.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
		readOnly = props.getBoolean(PN_READONLY, DEFAULT_READONLY);
		authLevel = props.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

		// pick up the additional SUM params
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", 8267);
		applicationId = props.getString("appid", "UAMS");
		prefix = props.getString("fieldprefix", "");

		if (props.getBoolean("useid", false))
			useId = new Byte((byte) 'Y');
		else
			useId = new Byte((byte) 'N');

		includeUseId = props.getBoolean("include.useid", true);

		lockind = props.getString("param.lockind", "LOCKIND");

		useEncr = props.getBoolean("cryp.flag", true);

		checkMoreSess = props.getBoolean("check.more.sess", false);
		moreSessInd = props.getString("more.sess.paramname", "MORESESSIND");

		gnGtSystDtName = props.getString("gtsystdt.servicename", "seGtSystDt00");
		if (gnGtSystDtName == null)
		{
			throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");
		}

		gnVerUserName = props.getString("veruser.servicename", "seVerUser00");
		if (gnVerUserName == null)
		{
			throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");
		}
		gnChgPassName = props.getString("chgpass.servicename", "seChgPass00");
		if (gnChgPassName == null)
		{
			throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");
		}


		//get the pool refernence
		jPoolSec = (JoltConnectionPool) context.lookup(props.getString("jolt.pool.service", null));
		if (jPoolSec == null)
		{
			throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
		}

		return;
	}

	/**
	 * <P>
	 * This method creates a single step service.
	 * 
	 * @return UamsService This method returns a newly created Step Service implementation.
	 */
	protected UamsService createService()
	{
		return new SumAuthStep();
	}

	/**
	 * <P>
	 * This method terminate the module service and releasing resources.
	 *
	 * @throws UamsOperationException If a problem has occurred that caused the service not to be terminated.
	 */
	public void terminate() throws UamsOperationException
	{
		super.terminate();

		// release the pool
		jPoolSec = null;
	}

	/**
	 * <P>
	 * Inner class implementation of a step in a login sequence that provides a single
	 * authentication.
	 */
	protected class SumAuthStep extends AbstractStepModule.AbstractStep
	{

		private String impersonationFlag = "auth.impersonation";

		/**
		 * <p>
		 * Default constructor for the auth step.
		 * </p>
		 */
		protected SumAuthStep()
		{
			super();
		}

		/**
		 * <P>
		 * This method handles the authentication step, optionally changing the user's password first.
		 *
		 * @param context A reference to the authentication step login context.
		 * @param inputData The input data which the singature service requires.
		 *
		 * @return new login UamsLoginSPResponse implementation.
		 */
		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData inputData)
		{

			UamsUser u = null;
			boolean impersonating = false;
			//obtain the login name
			String name = (String) getSharedState(context).get("login.username");
			// the current and the optional new credential
			Object credential;
			UamsCredential newCredential = null;

			String cInfo = null;

			credential = inputData.getCredential();
			Hashtable stat = getSharedState(context);
			boolean useUserId = getUseUserId(stat, inputData);
			if (credential instanceof UamsPasswordCredential)
			{
				cInfo = ((UamsPasswordCredential) credential).getPassword();
			}
			else
				{
				cInfo = ((SumCredential) credential).getCredentialString();
			}

			// check if we are using an encrypted password
			String userPswd = null;

			if (useEncr)
			{
				// take the encrypted password from the shared state
				userPswd = (String) stat.get("cryp.pwd");
			}
			else
			{
				// take the non-encrypted password
				userPswd = cInfo;
			}


			// now we check if we have the correct usage of the impersonation
			impersonating = ((inputData.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0);

			Object sarg = inputData.getIndata();

			// credential change requested
			if (((inputData.getRequestedFlags() & UamsLoginInputData.SET_CREDENTIALS) != 0) && (!impersonating))
			{
				// if the credential flag is set and the credential is not part of the 
				// sarg argument (signature argument)
				if (sarg instanceof UamsCredential)
					newCredential = (UamsCredential) sarg;
				if (sarg instanceof Hashtable)
				{
					newCredential = (UamsCredential) ((Hashtable) sarg).get("new_credential");
				}

				// check if we have a valid credential.
				if (newCredential == null)
				{
					// rejrect the user
					return new SPResponse(setStatus(context, 3), new UamsVerificationException("Credential flag was set but no new credential supplied."));
				}
			}
			if (impersonating)
			{
				if (!(checkImpersonationAccess(inputData)))
				{
					// we can not impersonate, generate a login context
					return new SPResponse(setStatus(context, 4), new UamsSecurityException("Impersonation check failed for user : " + name));
				}
			}

			long uStatus = 0L;
			if (newCredential != null)
			{
				// now update the user account password.
				int pageNumber = 0;
				try
				{
					JoltRemoteService bag = getSumUser(userPswd, name, useUserId, pageNumber, PAGE_SIZE);

					byte userValidInd = bag.getByteDef(prefix + "USERVALIDIND", (byte) 0x20);
					byte passValidInd = bag.getByteDef(prefix + "PASSVALIDIND", (byte) 0x20);
					byte lockInd = bag.getByteDef(prefix + lockind, (byte) 0x20);

					int passV = 0;

					if (passValidInd == (byte) 'Y')
						passV = 1;

					byte moreSessInd = 'Y';
					if (checkMoreSess)
					{
						moreSessInd = bag.getByteDef(prefix + 
													SumAuthStepModule.this.moreSessInd, (byte) 0x20);
					}

					if ((userValidInd == (byte) 'Y') && (passV == 1))
					{

						// we have a valid user. Now check the lock condition.
						if (lockInd != (byte) 'N')
						{
							//if we are locked a problem here.
							setStatus(context, 4);
							setUserStatus(context, 2L);
							getSharedState(context).put(impersonationFlag, new Boolean(impersonating));
							return new SPResponse(context, new AuthReason(context.getUserStatus()));
						}

						if (checkMoreSess && moreSessInd == (byte) 'N')
						{
							setStatus(context, 4);
							setUserStatus(context, uStatus);
							getSharedState(context).put(impersonationFlag, new Boolean(impersonating));
							return new SPResponse(context, new SumNoMoreSessReason(name));
						}

						Object setNewCred = null;
						int userId = 0;
						try
						{
							if (useUserId)
								userId = Integer.parseInt(name);
							else
								userId = bag.getIntDef(prefix + "USERID", 0);
							setNewCred = setNewCred(newCredential, name, stat, userId);

							if ((((JoltRemoteService) setNewCred).getByteDef(prefix + "PASSSUCCIND", (byte) 0x59)) == (byte) 'N')
							{
								String errmsg = ((JoltRemoteService) setNewCred).getStringDef(prefix + "ERRMSG", "");
								byte optparam = (byte) 'Y';
								optparam = ((JoltRemoteService) setNewCred).getByteDef(prefix + "PASSEXSTIND", (byte) 0x59);
								if (optparam != (byte) 'Y')
									optparam = ((JoltRemoteService) setNewCred).getByteDef(prefix + "PASSRULEIND", (byte) 0x59);
								if (optparam != (byte) 'Y')
									optparam = ((JoltRemoteService) setNewCred).getByteDef(prefix + "PASSPERIODIND", (byte) 0x59);
								if (optparam != (byte) 'Y')
									return new SPResponse(setStatus(context, 3), new UamsException("Uknown error from CngPass Service"));

								setUserStatus(context, uStatus);
								return new SPResponse(setStatus(context, 4), new SumCngPwdReason("" + errmsg));
							}

							// if we are using encrypted password. change the stored
							// password to the new encrypted one
							if (useEncr)
							{
								userPswd = (String) stat.get("cryp.new.pwd");
								getSharedState(context).remove("cryp.new.pwd");
								getSharedState(context).put("cryp.pwd", userPswd);
							}
							else
							{
								// take the non-encrypted password
								if (newCredential instanceof UamsPasswordCredential)
								{
									userPswd = ((UamsPasswordCredential) newCredential).getPassword();
								}
								else
									{
									userPswd = ((SumCredential) newCredential).getCredentialString();
								}
							}
						}
						catch (UamsVerificationException uve)
						{
							DebugLog.log(name, uve);
							setUserStatus(context, uStatus);
							return new SPResponse(setStatus(context, 4), new CredChangeNotVerifiedAdditionalData());
						}
						catch (UamsException ce)
						{
							DebugLog.log(name, ce);
							return new SPResponse(setStatus(context, 3), ce);
						}
						catch (Exception e)
						{
							String msg = UamsException.getNestedMessage(e);
							UamsException exc = new UamsOperationException(msg);
							DebugLog.log(name, e);
							return new SPResponse(setStatus(context, 3), exc);
						}


					}
					else
					{

						try
						{
							Thread.currentThread();
							Thread.sleep(rejectDelay);
						}
						catch (InterruptedException e)
						{
						}
						//set the return code
						if (lockInd == (byte) 'N' || lockInd == ((byte) 0x0))
						{
							context = setUserStatus(context, 0L);
						}
						else
							{
							context = setUserStatus(context, 2L);
						}
						// reject the user

						return new SPResponse(setStatus(context, 4), new AuthReason(0L));
					}
				}
				catch (BadUserIdException e)
				{
					try
					{
						Thread.currentThread();
						Thread.sleep(rejectDelay);
					}
					catch (InterruptedException ie)
					{
					}
					//set the return code
					context = setUserStatus(context, 0L);
					// reject the user
					return new SPResponse(setStatus(context, 4), new AuthReason(0L));
				}
				catch (UamsException ce)
				{

					DebugLog.log(name, ce);
					return new SPResponse(setStatus(context, 3), ce);
				}



			}
			// authenticate the user with the (possibly changed) password
				{
				int pageNumber = 0;
				try
				{
					JoltRemoteService bag = getSumUser(userPswd, name, useUserId, pageNumber, PAGE_SIZE);
					byte userValidInd = bag.getByteDef(prefix + "USERVALIDIND", (byte) 0x20);
					byte passValidInd = bag.getByteDef(prefix + "PASSVALIDIND", (byte) 0x20);
					byte passExpired = bag.getByteDef(prefix + "PASSEXPIREIND", (byte) 0x20);
					byte lockInd = bag.getByteDef(prefix + lockind, (byte) 0x20);
					int passV = 0;
					if (passValidInd == (byte) 'Y')
						passV = 1;

					byte moreSessInd = 'Y';
					if (checkMoreSess)
					{
						moreSessInd = bag.getByteDef(prefix + SumAuthStepModule.this.moreSessInd, (byte) 0x20);
					}
					
					if ((userValidInd == (byte) 'Y') && (passV == 1))
					{
						// we have a valid user. // Instantiate an UamsUser instance
						u = null;
						try
						{
							int id = factory.getTypeId(UamsUser.class.getName());
							u = (UamsUser) factory.newObject(m_secret, name, id);
						}
						catch (UamsException e)
						{
							// error.
							return new SPResponse(setStatus(context, 3), e);
						}

						long flags = 32L;

						// password expired
						if (passExpired != (byte) 'N')
							flags = flags | 0x200L;

						// account disabled
						if (lockInd != (byte) 'N')
							flags = flags | 2L;

						boolean disabled = (flags & 2L) != 0;
						boolean pswdExpired = (flags & 0x200L) != 0;

						u.setFlags(flags);
						u.setCredentials(new UamsPasswordCredential(userPswd));
						// put the user properties
						String userName = bag.getStringDef(prefix + "USERFULLNAME", "");
						UamsProperties userProps = new UamsProperties();
						userProps.put("sum.user.full.name", userName);
						if (useUserId)
							userProps.put("sum.operator.id", name);
						else
							userProps.put("sum.operator.id", Integer.toString(bag.getIntDef(prefix + "USERID", 0)));
						u.setProperties(userProps);

						// if the user enabled and the password is not expired.
						if (!disabled && !pswdExpired)
						{
							if (checkMoreSess && moreSessInd == (byte) 'N')
							{
								setStatus(context, 4);
								setUserStatus(context, 0L);
								getSharedState(context).put(impersonationFlag, new Boolean(impersonating));
								return new SPResponse(context, new SumNoMoreSessReason(name));
							}

							int ecount2 = bag.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
							int ecount = ecount2;
							try
							{
								ecount = Math.max(ecount2, bag.getIntDef(prefix + "TOTALCOUNT", 0));
							}
							catch (Exception e)
							{
							}

							int index = 0;
							String[][] envRole = new String[2][ecount];
							String[][] envMarketCode = new String[2][ecount];
							for (int i = 0; i < ecount2; i++)
							{
								String envCode = bag.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
								String profile = bag.getStringItemDef(prefix + "PROFILE_ID", i, "");
								String envMarket = bag.getStringItemDef(prefix + "ENV_MARKET_CODE", i, "");
								envRole[0][index] = envCode;
								envRole[1][index] = profile;
								envMarketCode[0][index] = envCode;
								envMarketCode[1][index] = envMarket;
								index++;
							}

							// check if we have more.
							if (ecount > PAGE_SIZE)
							{
								// check how many pages we have.
								int maxpage = ecount / PAGE_SIZE;
								for (int ipage = 1; ipage <= maxpage; ipage++)
								{
									JoltRemoteService pbag;
									try
									{
										pbag = getSumUser(userPswd, name, useUserId, ipage, PAGE_SIZE);

									}
									catch (BadUserIdException excp)
									{
										try
										{
											Thread.currentThread();
											Thread.sleep(rejectDelay);
										}
										catch (InterruptedException e1)
										{
										}
										//set the return code
										context = setUserStatus(context, 0L);
										// reject the user
										return new SPResponse(setStatus(context, 4), new AuthReason(0L));
									}
									catch (UamsException e)
									{
										DebugLog.log(name, e);
										return new SPResponse(setStatus(context, 3), e);
									}

									// collect all the results
									int pcount2 = pbag.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
									for (int i = 0; i < pcount2; i++)
									{
										String envCode = pbag.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
										String profile = pbag.getStringItemDef(prefix + "PROFILE_ID", i, "");
										String envMarket = pbag.getStringItemDef(prefix + "ENV_MARKET_CODE", i, "");
										envRole[0][index] = envCode;
										envRole[1][index] = profile;
										envMarketCode[0][index] = envCode;
										envMarketCode[1][index] = envMarket;
										index++;
									}


								}
							}
							setStatus(context, 1);
							setAuthLevel(context, SumAuthStepModule.this.authLevel);
							setUserStatus(context, flags);
							getSharedState(context).put(impersonationFlag, new Boolean(impersonating));
							getSharedState(context).put("login.user", u);
							getSharedState(context).put("login.envrole.arr", envRole); // this is a multi-dimentional array
							getSharedState(context).put("sum.env.market.code", envMarketCode); // this is a multi-dimentional array
							if (useEncr)
							{
								String s = null;
								String plainPswd = cInfo;
								if (newCredential instanceof UamsPasswordCredential)
									plainPswd = ((UamsPasswordCredential) newCredential).getPassword();
								else if (newCredential != null)
									plainPswd = ((SumCredential) newCredential).getCredentialString();
								try
								{
									s = encodePassword(plainPswd);
								}
								catch (UamsOperationException e)
								{
									return new SPResponse(setStatus(context, 3), e);
								}
								getSharedState(context).put("sum.user.password", s);
							}
							return new SPResponse(context, null);
						}
						else
							{
							// the user is disabled either by status or by password expiration
							setStatus(context, 4);
							setUserStatus(context, flags);
							getSharedState(context).put(impersonationFlag, new Boolean(impersonating));
							return new SPResponse(context, new AuthReason(context.getUserStatus()));
						}
					}
					else
						{
						try
						{
							Thread.currentThread();
							Thread.sleep(rejectDelay);
						}
						catch (InterruptedException ie)
						{
						}
						//set the return code
						if (lockInd == (byte) 'N' || lockInd == ((byte) 0x0))
						{
							context = setUserStatus(context, 0L);
						}
						else
							{
							context = setUserStatus(context, 2L);
						}
						// reject the user
						return new SPResponse(setStatus(context, 4), new AuthReason(0L));
					}
				}
				catch (BadUserIdException e)
				{
					try
					{
						Thread.currentThread();
						Thread.sleep(rejectDelay);
					}
					catch (InterruptedException ie)
					{
					}
					//set the return code
					context = setUserStatus(context, 0L);
					// reject the user
					return new SPResponse(setStatus(context, 4), new AuthReason(0L));
				}
				catch (UamsException ce)
				{

					DebugLog.log(name, ce);
					return new SPResponse(setStatus(context, 3), ce);
				}


			}
		}

		/**
		 * <P>
		 * This method returns false, no impersonation access check is supported in this version.
		 *
		 * @param inputData The UamsLoginInputData parameter provides indication if the impersonation mode is 
		 *                  turned on or not.
		 *
		 * @return boolean always false.
		 */
		protected boolean checkImpersonationAccess(UamsLoginInputData inputData)
		{
			return false;
		}

		/**
		 * <P>
		 * Encodes password
		 *
		 * @param password password to be coded
		 * @return encoded password
		 * @exception UamsOperationException
		 */
		protected String encodePassword(String password) throws UamsOperationException
		{
			return NonRFCBase64.encode(password.getBytes());
		}

		/**
		 * <P>
		 * Retrieves SUM user.
		 * @exception UamsException
		 */
		public JoltRemoteService getSumUser(String pswd, String name, boolean useUserId, int page, int pagesize) throws UamsException
		{

			JoltRemoteService service = null;
			JoltRemoteService gtsystdt = null;
			JoltSession sess = null;
			boolean toClose = true;
			//get a jolt session
			try
			{
				sess = (JoltSession) jPoolSec.getIndividualResource();
			}
			catch (Exception e)
			{
				throw new UamsException("Tuxedo service error: failed to get Jolt session: " + e.getMessage());
			}
			try
			{
				//This method makes 2 tuxedo calls
				try
				{
					gtsystdt = new JoltRemoteService(gnGtSystDtName, sess);
					service = new JoltRemoteService(gnVerUserName, sess);
				}
				catch (Exception ce)
				{
					throw new UamsException("Tuxedo service error: security environment service(s) not avaliable");
				}
				//now execute the method
				// step #1 -- execute the gnGtSystDtName service
				try
				{
					try
					{
						gtsystdt.addInt(prefix + "OPERATOR_ID", SumAuthStepModule.this.operatorId);
						gtsystdt.addByte(prefix + "TRANSACTION_MODE", transactionMode);
					}
					catch (NoSuchFieldError e)
					{
						// the fields are optional for this service
					}
					gtsystdt.call(null);
				}
				catch (Exception ce)
				{
					throw new UamsException("Tuxedo " + gtsystdt.getName() + " service error: Tuxedo service failed");
				}
				checkError(gtsystdt);
				String datetime = gtsystdt.getStringDef(prefix + "SYSTEM_DATE", "");
				// step #2 -- execute the gnVerUserName service
				try
				{
					service.addInt(prefix + "OPERATOR_ID", SumAuthStepModule.this.operatorId);
					service.addByte(prefix + "TRANSACTION_MODE", transactionMode);
					service.addString(prefix + "RUN_DATE", datetime);
					if (includeUseId)
					{
						if (useUserId)
							service.addByte(prefix + "USEID", (byte) 'Y');
						else
							service.addByte(prefix + "USEID", (byte) 'N');
					}
					service.addString(prefix + "USERPASSWORD", pswd);
					if (useUserId)
						service.addInt(prefix + "USERID", Integer.parseInt(name));
					else
						service.addString(prefix + "USER_SHORT_NAME", name);

					service.addInt("PAGE", page);
					service.addInt("PAGESIZE", pagesize);

					service.call(null);
				}
				catch (NumberFormatException e)
				{
					toClose = false;
					throw new BadUserIdException();
				}
				catch (Throwable ce)
				{
					throw new UamsException("Tuxedo " + service.getName() + " service error executing: " + ce.getMessage());
				}
				toClose = false;
				checkError(service);

			}
			finally
			{
				jPoolSec.releaseResource(sess, toClose);
			}
			return service;

		}
		/**
		 * <P>
		 * This method updates an SUM user.
		 *
		 * @exception UamsException UamsException
		 */
		public JoltRemoteService setNewCred(UamsCredential c, String name, Hashtable stat, int userId) throws UamsVerificationException, UamsException
		{

			String pswd = null;
			UamsPasswordCredential pc = null;
			// set the password
			if (useEncr)
			{
				// take the encrypted new password from the shared state
				pswd = (String) stat.get("cryp.new.pwd");
			}
			else
			{
				// take the non-encrypted password
				if (!(c instanceof UamsPasswordCredential))
					throw new UamsVerificationException("Illegal credential type for setUser() method.");
				pc = (UamsPasswordCredential) c;
				pswd = pc.getPassword();
			}

			//now call the updateUser tuxedo function
			JoltRemoteService updatePass = null;
			JoltSession sess = null;
			//get a jolt session
			boolean toClose = true;


			try
			{
				sess = (JoltSession) jPoolSec.getIndividualResource();
			}
			catch (Exception e)
			{
				throw new UamsException("Tuxedo  error exucting: failed to get Jolt session: " + e.getMessage());
			}
			try
			{
				try
				{
					updatePass = new JoltRemoteService(gnChgPassName, sess);
				}
				catch (Exception ce)
				{
					throw new UamsException("Tuxedo  error exucting: security environment service gnChgPass not avaliable");
				}
				//now execure the method
				try
				{
					updatePass.addInt(prefix + "OPERATOR_ID", SumAuthStepModule.this.operatorId);
					updatePass.addByte(prefix + "TRANSACTION_MODE", transactionMode);
					if (includeUseId)
					{
						updatePass.addByte(prefix + "USEID", useId.byteValue());
					}

					updatePass.addString(prefix + "USERPASSWORD", pswd);
					updatePass.addInt(prefix + "USERID", userId);
					updatePass.call(null);
				}
				catch (Exception ce)
				{
					throw new UamsException("Tuxedo " + updatePass.getName() + " service error exucting: Service failed");
				}
				toClose = false;
				checkError(updatePass);
			}
			finally
			{
				jPoolSec.releaseResource(sess, toClose);
			}
			return updatePass;
		}

		/**
		 * <p>
		 * This method tries to get a flag which indicates how to identify the user
		 * in a verification service
		 * </p>
		 * <UL>
		 * <LI>Hashtable 'stat' - data structure which holds a shared data during
				discussed transaction</LI>
		 * <LI>UamsLoginInputData 'inputData' - input data object for step login</LI>
		 * </UL>
		 * <RETURN>
		 * boolean
		 * </RETURN>
		 */
		private boolean getUseUserId(Hashtable stat,
									UamsLoginInputData inputData)
		{

			Byte useUserId = null;
			Object uuid = inputData.getIndata();
			// look for the useId flag in the inputData first:
			if (uuid != null)
			{
				uuid = ((Hashtable) uuid).get("sec.use.user.id");
				if (uuid != null)
				{

					if (((Byte) uuid).byteValue() == (byte) 'Y')
						return true;
					else
						return false;
				}
			}

			// look for the userId flag in the shared data
			useUserId = (Byte) stat.get("sec.use.user.id");
			if (useUserId != null)
			{

				if (useUserId.byteValue() == (byte) 'Y')
					return true;
				else
					return false;
			}

			//look for the useid flag in the property
			if (SumAuthStepModule.this.useId.byteValue() == (byte) 'Y')
				return true;
			else
				return false;
		}
	}

	/**
	 * check the tuxedo bag
	 */
	private void checkError(JoltRemoteService bag) throws UamsException
	{
		int errCounter = bag.getIntDef("ERR_COUNTER", 0);
		if (errCounter > 0)
		{
			StringBuffer errInfo = new StringBuffer();
			for (int i = 0; i < errCounter; i++)
			{
				errInfo.append(" error #" + i + ": ").append(bag.getStringItemDef("ERR_TEXT", i, ""));
			}
			String errString = errInfo.toString();
			throw new UamsOperationException("Unexpected Tuxedo error executing " + bag.getName() + " service. " + errString);
		}

	}
}
