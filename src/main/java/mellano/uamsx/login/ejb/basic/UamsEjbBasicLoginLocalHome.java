package mellano.uamsx.login.ejb.basic;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Its JNDI_NAME differs from the remote home's, so both views can be bound together.
 */
public interface UamsEjbBasicLoginLocalHome extends EJBLocalHome
{
	/**
	 * A string constant that holds the JNDI name for this EJB
	 */
	static final String JNDI_NAME = "UamsEjbBasicLoginLocal";

	/**
	 * A string constant that holds the JNDI lookup name for this EJB
	 */
	static final String COMP_NAME = "java:comp/env/ejb/" + JNDI_NAME;

	/**
	 * No RemoteException here, since local calls never leave the JVM.
	 */
	public UamsEjbBasicLoginLocal create()
			throws CreateException;
}
