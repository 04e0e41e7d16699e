package mellano.uams.module;

public interface MMEvent {
	
	/**
	 * Event ids and source ids below reuse 0 and 1, so compare only against getId or getSourceId
	 * respectively.
	 */
	public final static int STARTED_EVENT = 0;
	public final static int STOPED_EVENT = 1;
	
	public final static int ACTIVATED_EVENT = 2;
	public final static int DEACTIVATED_EVENT = 3;
	
	public final static int MODULE_MANAGEMENT_SRC_ID = 0;
	public final static int MODULE_SRC_ID = 1;

	/**
	 * Returns the source Id of the event.
	 * It could be ModuleManagement event (UAMS startup/shutdown)
	 * or Module life cycle event (module starts its functionality/ shutsdown).
	 * 
	 * @return the source of the event.
	 */
	public int getSourceId();
	
	/**
	 * Returns in case of a source == Module the name of the module.
	 * in any other case return null
	 */
	public String getSourceName();
	
	/**
	 * Returns string representation of the event.
	 */
	public String toString();
	
	
	/**
	 * Returns event id, the type of event that occurred in the source.
	 */
	public int getId();
}
