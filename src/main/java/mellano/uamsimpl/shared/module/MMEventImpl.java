package mellano.uamsimpl.shared.module;

import mellano.uams.module.MMEvent;

/**
 * Implementation of <i>MMEvent</i> interface, 
 * local implementation of Mobule Management Event.
 * 
 *
 */
public class MMEventImpl implements MMEvent {
	
	/**
	 * Event id.
	 */
	protected int id = -1;
	/**
	 * Source id.
	 */
	protected int sourceId = -1;
	/**
	 * Source name.
	 */
	protected String sourceName = null; 
	
	/**
	 * Constructs new event instance.
	 * 
	 * @param id event Id.
	 * @param sourceId source Id.
	 * @param sourceName source name.
	 */
	public MMEventImpl(int id, int sourceId, String sourceName) {
		// The fields have no setters, so an event keeps these values for its whole life. The -1
		// and null initial values are always overwritten here.
		this.id = id;
		this.sourceId = sourceId;
		this.sourceName = sourceName; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.MMEvent#getSourceId()
	 */
	public int getSourceId() { 
		return sourceId;
	}

	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.MMEvent#getSourceName()
	 */
	public String getSourceName() { 
		return sourceName;
	}

	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.MMEvent#getId()
	 */
	public int getId() { 
		return id;
	}
}
