/*
 * Runs the inherited session cleaner on a timer and coordinates with other cleaners through an
 * event topic. On each pass the cleaner fires a SessionCleanerEventMessage on the topic, then
 * closes sessions whose expiration is at or before now minus the post-expiration timeout. A
 * listener registered in activate records the clean time of every applicable cleaner event it
 * receives, and the loop skips a pass while that time is less than one sleep interval old. The
 * listener writes the lastCleanerEvent field and the cleaner thread reads it.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.events.SessionCleanerEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Date;

public class NotifySessionCleanerModule extends SessionCleanerModule
{
    public static final String       PN_EVENT_SERVICE          = "event.service";
    /**
     * Looked up by the name under PN_EVENT_SERVICE; a null lookup fails init with an operation
     * exception rather than a configuration exception.
     */
    protected UamsEventService eventService        = null;

    /**
     * Key for the one topic that is both fired on and listened to.
     */
    public static final String       PN_EVENT_GROUP            = "event.topic";
    protected String                 eventsTopic               = null;
    protected UamsEventListener listener                = null;

    /**
     * Clean time of the last applicable cleaner event, compared against
     * System.currentTimeMillis(). It stays 0 until an event arrives, so early passes are not
     * skipped on its account.
     */
    protected long                   lastCleanerEvent          = 0;


    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init( UamsModuleManagmentContext m_context, UamsConfigProperties m_config ) throws UamsOperationException
    {
        super.init( m_context, m_config );

        String name = m_config.getString( PN_EVENT_SERVICE, null );
        if( name == null )
            throw new UamsConfigurationException( "not configured: " + PN_EVENT_SERVICE );

        eventService = (UamsEventService)m_context.lookup( name );
        if( eventService == null )
            throw new UamsOperationException( "service not found: " + name );

        eventsTopic = m_config.getString( PN_EVENT_GROUP, null );
        if( eventsTopic == null )
            throw new UamsConfigurationException( "not configured: " + PN_EVENT_GROUP );

        // Clears the inherited flag so the cleaner loop can run again after an earlier terminate.
        isTerminated = false;
    }

    public void activate() throws UamsOperationException
    {
        listener = getChangeNotifocationListener();
        try
        {
            // If registration fails, the error is logged and rethrown as an operation exception,
            // and the inherited activate is never reached.
            eventService.addEventListener( m_secret , eventsTopic, listener );
        }
        catch (UamsSecurityException e)
        {
            DebugLog.log( "Add listener failed", e );
            throw new UamsOperationException( UamsException.getNestedMessage( e ) );
        }
        super.activate();
    }

    public void deactivate() throws UamsOperationException
    {
        // The inherited deactivate runs first, so a failing listener removal still throws after
        // that part is done.
        super.deactivate();
        try
        {
            eventService.removeEventListener( m_secret , eventsTopic, listener );
        }
        catch (UamsSecurityException e)
        {
            DebugLog.log( "Remove listener failed", e );
            throw new UamsOperationException( UamsException.getNestedMessage( e ) );
        }
    }

    /**
     * Sets the termination flag that the cleaner loop checks after each sleep.
     */
    public void terminate() throws UamsOperationException
    {
        eventService = null;
        isTerminated = true;
    }

    public UamsService getService()
    {
        return null;
    }


    protected Cleaner createCleaner()
    {
        return new NotifyCleaner();
    }

    protected class NotifyCleaner extends SessionCleanerModule.Cleaner
    {
        protected NotifyCleaner() { }

        public void run()
        {
            while( m_active && !isTerminated )
            {
                try
                {
                    // An interrupted sleep is swallowed, and the flag checks below decide whether
                    // to go on.
                    Thread.sleep( sleepTime );
                }
                catch( Exception e ) { }

                if( !m_active || isTerminated )
                    break;
                // Example: with sleepTime 60000 and a cleaner event stamped 20000 ms ago, 20000 <
                // 60000, so this pass is skipped and the loop sleeps again.
                if ( (System.currentTimeMillis() - lastCleanerEvent) < sleepTime )
                {
                    continue;
                }

                // Example: with postExpirationTimeout 30000 and a current time of 150000, expTime
                // is 120000 and the filter becomes "(expiration <= 120000)".
                long expTime = System.currentTimeMillis() - postExpirationTimeout;

                StringBuffer filter = new StringBuffer();
                filter.append( '(' ).append( "expiration" ).append( " <= " ).append( expTime ).append( ')' );

                if( ! runQuiet )
                    System.out.println( "<< UAMS >> Session storage cleaner: cleaning for: "+new Date(expTime) );

                try
                {
                    // Fired before sessions are closed, with a null secret. A failure here is
                    // logged and does not stop the close below.
                    eventService.fireEvent( null, new SessionCleanerEventMessage( eventsTopic) );
                }
                catch( Exception e )
                {
                    DebugLog.log( "N/A", e );
                }

                try
                {
                    // Failures are logged, and the loop carries on with the next interval.
                    sessCtrService.closeSessions( m_secret, filter.toString() );
                }
                catch( Exception e )
                {
                    DebugLog.log( "N/A", e );
                }
            }
        }
    }

    protected UamsEventListener getChangeNotifocationListener()
    {
        return
            new UamsEventListener()
            {
                public boolean isSupported( UamsEventMessage message )
                {
                    return ( message instanceof SessionCleanerEventMessage );
                }

                public void onEvent( UamsEventMessage eventMessage ) throws UamsException
                {
                    // Repeats the isSupported test so the cast below cannot fail for other kinds
                    // of message.
                    if ( ! ( eventMessage instanceof SessionCleanerEventMessage ) )
                        return;

                    SessionCleanerEventMessage event = (SessionCleanerEventMessage) eventMessage;
                    if ( isApplicable(event) )
                    {
                        lastCleanerEvent = event.getCleanTime();
                    }
                }
            };
    }

    /**
     * Hook for subclasses to ignore some cleaner events; this version accepts every one.
     */
    protected boolean isApplicable( SessionCleanerEventMessage event )
    {
        return true;
    }
}
