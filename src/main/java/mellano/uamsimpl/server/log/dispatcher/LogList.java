package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;

import java.util.ArrayList;

/** Holds log events in three lists, one per priority group.
 * 	The priority group of an event is determined by its severity.
 */

public class LogList {
    // a queued event together with its severity
    public class Element {

        UamsLogEvent m_event;
        // the severity of the event
        int m_priority;
    }

    /**
     * These are indices into lists. getIndex scans from HIGH down to LOW, so HIGH events are taken
     * before MIDLE and LOW.
     */
    public static final int HIGH = 2;  
    public static final int MIDLE = 1;  
    public static final int LOW = 0;
	// 3 lists, for each priority group
    static final int COUNT_LISTS = 3;
    // lock
    private Object modify = new Object();
    // maximum number of events per list
    int m_maxEventsNum;
    // the lists
    ArrayList[] lists = new ArrayList[COUNT_LISTS];

    Class type;
    boolean check;

    /*
	 * constructor
	 */
    public LogList() {
        for (int i = 0; i < COUNT_LISTS; i++) {
            lists[i] = new ArrayList();
        }
    }

    /*
	 * returns true if the list is empty
	 */
    public synchronized boolean isEmpty() {
        synchronized(lists) {
            return this.getIndex() == -1;
        }
    }
    
		// returns the index of the highest-priority non-empty list
		// returns [-1] if all lists are empty.
    protected int getIndex() {
        for (int i = COUNT_LISTS - 1; i >= 0; i--)
            if (!(lists[i].isEmpty()))
                return i;

        return -1;
    }

    
    /*
	 * returns the size of a given priority list
	 */
    public int size(int priorityList) {
        // Takes a list number from 1 to 3: 1 selects index 0, and 0 is out of range.
        synchronized(lists) {
            return lists[priorityList - 1].size();
        }
    }

    protected int setPriority(int severity) {
        switch (severity) {
            case 2 :
            case 16 :
            case 32 :
            case 64 :
            case 128 :
                return HIGH;
            case 4 :
            case 256 :
                return MIDLE;
            // Any severity not listed above, including unknown codes, goes to the LOW list.
            default :
                return LOW;
        }
    }

    /*
	 * get the priority of an element
	 */
    private int getPriority(Element e) {
        return e.m_priority;
    }
   
    /*
	 * Insert element into a priority list
	 * return the new size of that list
	 */
    public int insert(UamsLogEvent record, int severity)
        throws WrongTypeException, UamsOperationException {
          return insert2(record, severity);
    }
    private int insert2(UamsLogEvent record, int severity)
        throws WrongTypeException, UamsOperationException {  	
    	
                    	
        synchronized(lists) {
        int priority = setPriority(severity);
        // The limit applies per list; the dispatcher sets it from max.events.per.queue.
        if (lists[priority].size() >= m_maxEventsNum) {
           throw new UamsOperationException(
            "Number of events in queues exceeds its maximum value");
        }
        // wrap the event in an Element
        Element e = new Element();
        e.m_event = record;
        e.m_priority = severity;
        
        // This is the same monitor getService waits on; notify wakes one waiting consumer.
        synchronized(lists) {
                lists[priority].add(e);
                lists.notify();
        }   
        return lists[priority].size();
        }
    }
    /*
	 * get an element from a priority list to write  
	 */
    public UamsLogEvent getService()
        throws EmptyListException {
       
        synchronized(lists) {
            	// get the right index to work on
				int i = this.getIndex();
				if(i==-1) {
					// Loops because a wakeup does not guarantee an element. An interrupt (the
					// module stopping its consumer) ends the wait and stays set for the caller.
					while((i = this.getIndex()) <= -1) {
						try {
							lists.wait();
						}catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new EmptyListException("getService");
						}
					}
				}
				// Takes the oldest element, so each list is served in arrival order.
				Element e = (Element) (lists[i].get(0));
				lists[i].remove(0);
				return e.m_event;               	
            
        }              
    }
    public void setMaxEventsNum(int num) {
    	m_maxEventsNum = num;
    }
}
