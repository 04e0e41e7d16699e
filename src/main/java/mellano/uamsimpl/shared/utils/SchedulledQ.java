package mellano.uamsimpl.shared.utils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds entries ordered by schedule time, with unscheduled entries at the front. pop blocks until
 * the head entry is due, and an entry with reentries left is queued again after its delay.
 */
public class SchedulledQ  {
    public static final short DEFAULT_REENTRIES = 1;
    public static final long DEFAULT_DELAY = 0;

    class TableEntry {
	int reentries;
	long delay;
	/**
	 * -1 means due at once: isTimedOut is true for it, since the current time is always above -1.
	 */
	long schedule = -1;
	Object data;

	TableEntry(Object o) {
	    this(o, DEFAULT_REENTRIES, -1);
	}
	
	TableEntry(Object data, int e, long d) {
	    this.data = data;
	    reentries = e;
	    delay = d;
	}

	TableEntry(Object data, int e, long d, long s) {
	    this.data = data;
	    reentries = e;
	    delay = d;
	    schedule = s;
	}

	/**
	 * Strictly less: an entry scheduled for the current millisecond is not yet due.
	 */
	final boolean isTimedOut() { 
	    return schedule < System.currentTimeMillis();
	}

	public String toString() {
	    return new StringBuffer("MSG: ").append(data.toString()).
		append("  reent: ").append(reentries).
		append(" delay: ").append(delay).
		append(" chedul :").append(schedule).toString();
	}
    }

    protected Vector queueVec = null;
    /**
     * Consumers blocked on a queue with nothing for them are kept here.
     */
    protected Vector freeThreadsV = null;
    /**
     * Consumers doing a timed wait for a future-scheduled entry are kept here.
     */
    protected Vector waitingThreadsV = null;
    
    protected int defReentr;
    protected long defDelay;


    /**
     * Construction with default reentries and delay
     */
    public SchedulledQ() {
	this(DEFAULT_REENTRIES, DEFAULT_DELAY);
    }

    /**
     * Using dynamic (growable) vector structure for queue.
     */
    public SchedulledQ(int d, long l) {
	freeThreadsV = new Vector(10);
	waitingThreadsV = new Vector(10);
	
	//initial capacity 100 entries, grows by 20 entries
	queueVec  = new Vector(100, 20);
	defReentr = d;
	defDelay = l;
    }

    public void push(Object o) {
	push(o, defReentr, defDelay);
    }

    /**
     * pushes new entry in the table. The delay should be given
     * to ensure timely available messages existence
     */
    public void push(Object o, int reentr, long delay) {
	push(o, reentr, delay, -1);
    }

    public void push(Object o, int reentr, long delay, long schedule) {
	put(new TableEntry(o, reentr, delay, schedule));
    }
    
    protected void put(TableEntry te) {
	String threadName = Thread.currentThread().getName();
	
	//does it have future schedule.
	if (te.schedule == -1) {//no, put it on top
	    // Unscheduled entries go to index 0, so the most recently pushed one is popped first.
	    queueVec.insertElementAt(te,0);

	    // A free consumer is woken if there is one. Otherwise a waiting consumer is woken so it
	    // rechecks the head now instead of at its timeout.
	    if (freeThreadsV.size() > 0) {
		synchronized(freeThreadsV) {
		    freeThreadsV.notify();//notify exactly one (and exit the syn. block)
		}
	    } else {
		synchronized(waitingThreadsV) {
		    //we take some waiting thread to consume from queue
		    waitingThreadsV.notify();//notify exactly one (and exit the syn. block)
		}
	    }
	} else {//YES, insert it in appropriate place
	    
	    synchronized(queueVec) {
		int i;
		boolean inserted=false;

		// Scans from the tail and inserts after the last entry with an earlier schedule. E.g.
		// schedules [-1,100,200] plus a new 200 gives [-1,100,200new,200]. Unscheduled (-1)
		// entries always stay ahead.
		for (i = queueVec.size(); i != 0 ; i--) {
		    TableEntry msg = (TableEntry)queueVec.elementAt(i-1);
		    if (msg.schedule < te.schedule) {
			queueVec.insertElementAt(te,i);
			inserted = true;
			break;
		    }
		}
		
		// No earlier entry exists (empty queue or all later), so the entry goes to the front.
		if (!inserted) {// not inserted yet
		    queueVec.insertElementAt(te,0);
		}
	    }

	    // Only free consumers are woken here. Waiting consumers sleep out their current timeout.
	    if (freeThreadsV.size() > 0) {
		synchronized(freeThreadsV) {
		    freeThreadsV.notify();//notify exactly one (and exit the syn. block)
		}
	    }
	}

    }
    
    /**
     * Blocks until the head entry is due, removes it and returns its data. The selection loop runs
     * while holding this object's monitor.
     */
    public Object pop() {
	Thread curThread = Thread.currentThread();
	String threadName = curThread.getName();

	TableEntry te = null;
	boolean interrupted = false;
	//synchronized on queue
	synchronized(this) { 
	    boolean foundMsg = false;
	    while (true) {
		
		//number of waiting threads
		int nWaiting = waitingThreadsV.size();
		
		//of there are some messages to perform, wait for them
		//otherwise sleep listening
		if (queueVec.size() > nWaiting) {//there are some appointments...
		    //but is the last appoinment already out of time???
		    long timeDiff = 
			((TableEntry)queueVec.elementAt(nWaiting)).schedule - 
			System.currentTimeMillis();
		    // timeDiff <= 0 means that entry is already due, so the thread goes straight to the
		    // head check.
		    if (timeDiff > 0) {
			waitingThreadsV.addElement(curThread);
			
			synchronized(waitingThreadsV) {
			    try {
				waitingThreadsV.wait(timeDiff);
			    } 
			    catch (InterruptedException e) {}
			}
			waitingThreadsV.removeElement(curThread);
		    }
		} else { // there are no messages to occur...now sleeping
		    //wait on empty queue...
		    synchronized(freeThreadsV) {
			freeThreadsV.addElement(curThread);
			try {
			    if (queueVec.size() <= waitingThreadsV.size())
				freeThreadsV.wait();//sleep (exit syn. block)
			} 
			catch (InterruptedException e) { 
			    interrupted = true;
			}
			freeThreadsV.removeElement(curThread);
		    }
		}
		
		// After any wake-up only the head is examined. If it is not due yet, the loop starts over.
		if (queueVec.isEmpty()) continue;
		te = (TableEntry)queueVec.elementAt(0);
		if (te.isTimedOut()) { //at least it is ready and take it
		    queueVec.removeElementAt(0);
		    foundMsg = true;
		    break;
		}
	    } //foundMsg in queue
	}//synchronized on this!!!
	if (interrupted) curThread.interrupt();
	
	//reschedule only messages with reentries left
	if (te.reentries > 1) {
	    te.reentries--;
	    te.schedule = System.currentTimeMillis() + te.delay;
	    // The re-queue happens outside the monitor held during selection.
	    put(te);
	}
	
	return te.data;
    } 

    
    
    public final boolean isEmpty() { 
	return queueVec.isEmpty(); 
    }

    //===============================================
    //Test and main
    //===============================================
    public static void main (String[] args) throws Exception {

	String help = "main prodSleep prodLife<secs> consSleep consNum msgResent msgFelay";
	

	// some constants
	long   collectTime = 60 * 1000;
	String dataFilename = "SchedulledQ.dat";
	String statFilename = "SchedulledQ.stat";
	
	//No arguments - print help and quit
	if ((args == null ) || 
	    (args.length <6 )) {
	    System.out.println("Format: "+help);
	    System.exit(0);
	}

	//all are mandatory
	int producerSleepMs         = Integer.parseInt(args[0]);    
	// The second argument is given in seconds and converted to milliseconds.
	int producerLifeMs          = Integer.parseInt(args[1])*1000;    
	int consumerSleepMs         = Integer.parseInt(args[2]);
	int consumersNum	    = Integer.parseInt(args[3]);
	int msgReentries            = Integer.parseInt(args[4]);
	int delay                   = Integer.parseInt(args[5]); 

	Hashtable headers = new Hashtable();
	// msgReentries and delay become the queue's defaults for push(Object).
	final SchedulledQ sq = new SchedulledQ(msgReentries, delay);
	
	class Consumer implements Runnable {
	    long    delay;
	    SchedulledQ sourceQ = null;
	    Hashtable entriesTab = null;

	    public Consumer(SchedulledQ q, long l, Hashtable h) {
		delay = l;
		sourceQ = q;
		entriesTab = h;
	    }

	    public void run() {
		String consName = Thread.currentThread().getName();
		while (true) {
		    Object data = sourceQ.pop();
		    Vector v = (Vector)entriesTab.get(data);
		    System.out.println(consName + " :: MGS: " + data);
		    // Each pop appends its time after the creation time stored by the producer.
		    v.addElement(new Long(System.currentTimeMillis()));
		    try { Thread.sleep(delay);} catch (Exception e) {}
		}
	    }
	}

	for (int i = 0; i < consumersNum; i++){
	    Runnable r = new Consumer(sq, consumerSleepMs, headers);  
	    Thread t = new Thread(r);
	    // Daemon threads, so consumers still blocked in pop do not keep the JVM alive.
	    t.setDaemon(true);
	    t.start();
	} 

	class Stopper extends Thread {
	    long   delay;
	    Stopper(long l) {delay = l;}
	    public void run() {
		try { Thread.sleep(delay);} 
		catch (Exception e) {}
	    }
	    /**
	     * Expired once the stopper's sleep has finished and its thread has ended.
	     */
	    public final boolean isExpired() { return !this.isAlive();}
	}

	
	int msgNum = 0; 
	Stopper stpr = new Stopper(producerLifeMs);
	stpr.start();
	while (!stpr.isExpired()) {
	    msgNum++;

	    String msgHash = Integer.toString(msgNum);
	    System.out.println("Producing: " + msgHash);

	    Vector valuesV = new Vector();
	    valuesV.addElement(new Long(System.currentTimeMillis()));

	    headers.put(msgHash, valuesV);
	    sq.push(msgHash);

	    try { Thread.sleep(producerSleepMs);} 
	    catch (Exception e) {}
	}       

	//stop producing, wait for all messages to resent successfully (or fail attempt)
	//There maybe some unfired (because of their delays)  tails of messages...
	// even the msgReentries is 1 and the last msg is delayed 1 sec and we check now, it would not be empty!!!
	System.out.println("Waiting " + (collectTime / 1000) + " sec. to collect all msgs..");
	try { Thread.sleep(collectTime);} catch (Exception e) {}
	System.out.println("Now it's empty: " + sq.isEmpty());
     

	PrintWriter pwD = new PrintWriter(new FileOutputStream(dataFilename));
	PrintWriter pwS = new PrintWriter(new FileOutputStream(statFilename));

	//now we should have times in the hash table at each msg vector resent times
	Enumeration headersEnum = headers.elements();
	while (headersEnum.hasMoreElements() ) {
	    Vector v = (Vector)headersEnum.nextElement();
	    int size = v.size();
	    
	    for (int i = 0; i < size; i++) {
		pwD.print(((Long)v.elementAt(i)).toString() + "\t");
	    }

	    pwD.println("");


	    // Element 0 is always the creation time. The stats line holds the gaps between consecutive
	    // times, e.g. [1000,1500,2100] gives 500 600.
	    long prev = ((Long)v.elementAt(0)).longValue();
	    for (int i = 1; i < size; i++) {
		long cur = ((Long)v.elementAt(i)).longValue();
		pwS.print("" + (cur - prev) + "\t");
		System.out.print("\t" + (cur - prev) + "\t");
		prev = cur;
	    }


	    pwS.println("");
	    System.out.println("");
	}
	
	pwD.close();
	pwS.close();

	System.exit(0);
    }
}
