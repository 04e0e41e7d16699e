/*
 * Relational session storage module that turns idle-time resets into delayed, batched SQL updates.
 * resetIdleTime only queues the session name, and a set that mirrors the list removes duplicates.
 * A daemon thread started by activate waits while the queue is empty, then takes one pooled
 * connection and writes every queued name in a single batch. init must run before activate,
 * because it builds the update statement and the queue collections that the thread uses.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AsyncBaseRdbmsSessionStorageModule extends BaseRdbmsSessionStorageModule {
	/**
	 * number of seconds which can pass before queue is emptied. Default is DEFAULT_REFRESH_TIME
	 */
	public static final String PN_REFRESH_TIME = "queue.max.timeout";
	/**
	 * The default is in seconds; init multiplies the configured value by 1000, so refreshTime
	 * holds milliseconds.
	 */
	protected static int DEFAULT_REFRESH_TIME = 15; // 15 seconds

	protected int refreshTime;

	/**
	 * number of records in the session table which can pass to update before queue is emptied. 
	 * Default is DEFAULT_RESET_TABLE_SIZE
	 */
	public static final String PN_RESET_TABLE_SIZE = "queue.max.size";
	protected int DEFAULT_RESET_TABLE_SIZE = 30;

	protected int resetTableSize;

	protected String updateIdleTimeStm = null;

	/**
	 * toResetSet and toResetList hold the same names, and both are changed only while holding the
	 * toResetList lock.
	 */
	protected Set toResetSet = null;
	protected List toResetList = null;
	
    public UamsModuleDescriptor introduce() {
        return null;
    }
    
	public void init(UamsModuleManagmentContext container, UamsConfigProperties configure)	throws UamsOperationException {
		super.init(container, configure);
		//Advanced keys
		refreshTime = 1000 * configure.getInt(PN_REFRESH_TIME, DEFAULT_REFRESH_TIME);
		// Queue length at which resetIdleTime wakes the writer early; with the default of 30, the
		// 30th distinct queued name ends the writer's wait.
		resetTableSize  = configure.getInt(PN_RESET_TABLE_SIZE, DEFAULT_RESET_TABLE_SIZE);
		
		// update idle time
		updateIdleTimeStm = "update "+TABLE_NAME+" set "
                + IDLE_COLUMN_NAME + " = ?"
                + " where " + SID_COLUMN_NAME + " = ?"
                + " and "+IDLE_COLUMN_NAME + " > ?";

		toResetList = new ArrayList();
		toResetSet = new HashSet();
	}

	public void activate() throws UamsOperationException {
		super.activate();
		((AsyncSinglePoolSessionStorage)service).startRun();
	}

	protected UamsService createService() {
		return new AsyncSinglePoolSessionStorage();
	}

	protected class AsyncSinglePoolSessionStorage extends SinglePoolSessionStorage {
		protected AsyncSinglePoolSessionStorage() {
			super();
		}

		public void resetIdleTime(Object key, String name) throws UamsException {
			synchronized( toResetList ) {
				// A name already in the queue is ignored, so a session that is reset many times
				// before a flush is written once.
				if ( toResetSet.contains(name) ){
					return;
				}
				toResetList.add( name );
				toResetSet.add( name );
				// The notify fires only when the size equals resetTableSize exactly; later
				// additions do not notify again, so the writer then relies on its timeout.
				if ( toResetList.size() == resetTableSize )
					toResetList.notify();
			}
		}

		protected void startRun() {
			Thread runner = new Thread( createRunner() );
			// A daemon thread does not keep the JVM running, and the loop also ends once isActive
			// returns false.
			runner.setDaemon(true);
			runner.start();
		}
		protected Runnable createRunner() {
			return new AsyncUpdateRunner();
		}
		protected class AsyncUpdateRunner implements Runnable {
			public void run() {
				while (isActive()) {
					// The thread waits only while the queue is empty; one queued name is enough to
					// flush after at most one refresh interval.
					while ( isActive() && toResetList.isEmpty() ){
						synchronized( toResetList ) {
							try{
                                toResetList.wait( refreshTime );
                            }catch(InterruptedException e){}
						}
					}
					if ( ! isActive() ) break;
					
					PreparedStatement stmt = null;
					Connection conn = null;
					boolean conAutoCommit = false;
					int listSize = 0;
					String sessionName ;
					long currTime = 0;
					long lastTimeAllowedToAccess = 0;
					try{
						conn = (Connection)pool.getIndividualResource();
						conAutoCommit = conn.getAutoCommit();
						// Autocommit is forced on for the batch, and the finally block restores
						// the original setting before the connection goes back to the pool.
						conn.setAutoCommit(true);
						stmt = conn.prepareStatement( updateIdleTimeStm );
					}catch( Exception e ){
						DebugLog.log("Session storage reset idle", e);
						// On a setup failure the connection is released, marked failed only for an
						// SQLException that checkErrorCode accepts, and the loop sleeps for a full
						// interval; the queued names stay in the list.
						if( conn != null )
							pool.releaseResource( conn, e instanceof SQLException && ResourcePool.checkErrorCode( (SQLException)e ) );
						try{ Thread.sleep( refreshTime ); }catch(InterruptedException ie){}
						continue;
					}
					boolean failed = false;
					try{
						// The size is read once, so names added during this flush wait for the
						// next round.
						listSize = toResetList.size();
						currTime = System.currentTimeMillis();
						// A row is updated only if its idle column is greater than this bound; for
						// example, with idleTimeout 600000 at currTime 1,000,000 the bound is
						// 401,000, so a session whose idle column holds 400,000 is left as it is.
						lastTimeAllowedToAccess = currTime - idleTimeout + 1000;
						for(int i=0; isActive() && i < listSize; ++i) {
							sessionName = null;
							synchronized( toResetList ) {
								// The name leaves both the list and the set under the lock, so if
								// the same name is queued again while this batch runs, it is
								// accepted as new.
								sessionName = (String)toResetList.remove(0);
								toResetSet.remove( sessionName );
							}
							stmt.setLong( 1, currTime );
							stmt.setString( 2, sessionName );
							stmt.setLong( 3, lastTimeAllowedToAccess );
							stmt.addBatch();
						}
						stmt.executeBatch();
					}catch( SQLException e ){
						// The connection is marked failed only when checkErrorCode accepts the SQL
						// error; otherwise it goes back to the pool as usable.
						if( ResourcePool.checkErrorCode( e ) )
							failed = true;
						DebugLog.log("Session storage reset idle", e);
					}finally{
						if ( stmt != null )
							try{ stmt.close(); }catch( Exception e ){}
						if( conn != null ){
							try{ conn.setAutoCommit(conAutoCommit); }catch(Exception e){}
							pool.releaseResource( conn, failed );
						}
					}
				}			
			}	
		}
	}

}
