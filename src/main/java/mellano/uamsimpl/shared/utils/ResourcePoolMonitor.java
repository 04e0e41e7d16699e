package mellano.uamsimpl.shared.utils;

/**
 * <b>ResourcePoolMonitor</b> Monitors resource pool.
 */

public class ResourcePoolMonitor extends Thread{
	private ResourcePool pool = null;
	private long m_cleanerSleepTime = 0L;
	private long m_monitorSampleRate = 100L;
	private static final String  header             = "<<Resource pool monitor>> ";
	
	/**
	 * Settings are copied at construction, so later changes to the pool's sleep time or sample
	 * rate do not reach a running monitor.
	 */
	ResourcePoolMonitor(ResourcePool pool){
		this.pool = pool;
		this.m_cleanerSleepTime = pool.m_cleanerSleepTime;
		this.m_monitorSampleRate = pool.getMonitorSampleRate();
		setDaemon(true);
	}
	
	public void run(){
		long lastMonitored = System.currentTimeMillis();
		while(true){
			try{
				sleep(m_monitorSampleRate);
				// With a 100 ms sample rate and 1000 ms cleaner time, the full check runs about
				// every tenth wake-up, while pending expiries are handled on every wake-up.
				if ((System.currentTimeMillis()-lastMonitored) >= m_cleanerSleepTime) {
					if (ResourcePool.m_trackRes) {
						System.out.println(header+"Start check.");
					}
					pool.checkResources();
					if (ResourcePool.m_trackRes) {
						System.out.println(header+"Finish check.");
					}
					lastMonitored = System.currentTimeMillis();
				}
				pool.expireResourcesWaitingToBeExpired();
			}
			catch(Exception x){
				System.out.println("Pool monitor failure. Monitor stopped.");
			}
		}
	}
}
