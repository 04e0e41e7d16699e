package mellano.uamsimpl.server.ejb.wl9.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AdjudicationProvider;
import weblogic.security.spi.Adjudicator;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * General interface for the UAMS implementation of the BEA provider. 
 * The implementation gets the UamsWLAdjudicationProvider service from 
 * the UAMS system and delegates calls to it.
 *
 */
public class UamsAdjudicationProviderImpl implements AdjudicationProvider, VersionableApplicationProvider
{
	/********************************************************************
	 * public consts
	 ********************************************************************/
	// the ln name of the adjudication provider service in the uams directory.
    public static final String LN_WL_ADJUD_PROVIDER = "UamsWLAdjudicationProvider";

	/**
	 * getDescription joins these on a new line, giving this text followed by "\nVersion 1.0".
	 */
	public static final String description = "Weblogic UAMS Adjudication Provider. This provider "+ 
										"delegates calls to the UamsWLAdjudicationProvider defined in UAMS.";

	public static final String version = "1.0";	

	/********************************************************************
	 * protected data
	 ********************************************************************/

	// ref to the adjudication provider
	protected AdjudicationProvider adjudicationProvider = null;

	/********************************************************************
	 * Provider methods.
	 ********************************************************************/
	/*
	 * Initializes the provider by obtaining the UAMS adjudication provider service.
	 * 
	 * @param mbean - configuration information for the provider
	 * 
	 * @param services services that can be used by the provider
	 *
	 */
	public void initialize(ProviderMBean mbean,
						   SecurityServices services)
	{
		// initialize declares no checked exceptions, so a failed lookup is rethrown as
		// InternalError, an unchecked Error that aborts provider setup.
		try
		{
			// The service must implement AdjudicationProvider or the cast throws
			// ClassCastException. The delegate's own initialize is not called here.
			this.adjudicationProvider = (AdjudicationProvider)UamsSystem.getService(null, 
																		   LN_WL_ADJUD_PROVIDER);
		}
		catch(UamsException e)
		{
			throw new InternalError("<<UAMS>> : Failed to obtain Adjudication Provider "+
								  LN_WL_ADJUD_PROVIDER+" : "+e.getMessage());
		}
	}//end of initialize

	/*
	 * Returns a description of this provider.
	 */
	public String getDescription()
	{
		// return the description message
		return this.description + "\nVersion "+
			   this.version;
	}//end of getDescription

	/*
	 * Shutdown this provider by releasing the delegate.
	 */
    public void shutdown()
    {
		// After shutdown the delegate reference is null, so getAdjudicator then throws
		// NullPointerException until initialize runs again.
		this.adjudicationProvider = null;
	}//end of shutdown

	/*
	 * Returns the <code>Adjudicator</code> of the delegate provider.
	 * 
	 * @return Adjudicator 
	 * 
	 */
   	public Adjudicator getAdjudicator()
	{
		// Valid only between initialize and shutdown.
		return this.adjudicationProvider.getAdjudicator();
	}//end of getAdjudicator

    /**
     * The application-version callbacks are accepted and ignored; none reaches the delegate.
     */
    public void createApplicationVersion(String versionId, String description)
        throws ApplicationVersionCreationException
    {
        // this provider does nothing
    }

    public void deleteApplicationVersion(String versionId)
        throws ApplicationVersionRemovalException
    {
        // this provider does nothing
    }

    public void deleteApplication(String versionId)
        throws ApplicationRemovalException
    {
        // this provider does nothing
    }	
}/*end of class*/
