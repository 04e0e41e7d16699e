package mellano.uamsimpl.shared.utils;

/**
 * This class caches the current time, updated by a separate thread
 * every Clock.precision milliseconds (default 50ms).
 * If application needs an exact number of milliseconds,
 * standard Java facility can be used. If timestamps are used for TTL
 * values or some other time measure, where inaccuracy of Clock.precision
 * is not a problem, this class can be used.
 * Ex, to create a timestamp 1 second in future we should call:
 * <i>Timestamp t = new Timestamp(Clock.getTimeMillis() + 1000)</i>
 */
public final class Clock {
    /**
     * The cached time can be off by up to the precision; it starts at the time the class loads.
     */
    protected static final long DEFAULT_PRECISION = 50L;
    /* variable to hold current time. */
    static volatile long currentTime = System.currentTimeMillis();
    /**
     * how often the clock is updated.
     */
    static long precision = DEFAULT_PRECISION;

    /**
     * The updater thread starts when the class is first loaded; being a daemon, it does not keep
     * the JVM alive.
     */
    static
    {
        Thread t = new Thread(new Runnable(){
            public void run()
            {
                while(true){
                    setCurrentTime(System.currentTimeMillis());
                    try{
                        // Precision is read again on every pass, so setPrecision takes effect from
                        // the next sleep. Interrupts and other exceptions are ignored and the loop
                        // goes on.
                        Thread.sleep(precision);
                    }catch(Exception x){}
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
    public Clock() {
    }
    /**
     * this method may be not synchronized, because the effect
     * of repeatly changing in milliseconds in such a infrequent methods
     * is not significant
     * @param p the new precision value.
     */
    public static final void setPrecision(long p){
        precision = p;
    }
    public static final long getTimeMillis(){
        return currentTime;
    }
    public static final long getPrecision(){
        return precision;
    }
    final static void setCurrentTime(long t){
        currentTime = t;
    }
    /**
     * Benchmark: args are the precision in ms and a call count. It times the system clock against
     * this cache after a 5 s warm-up.
     */
    public static void main(String args[])throws Exception{
        int precision = Integer.parseInt(args[0]);
        int count = Integer.parseInt(args[1]);
        Clock.setPrecision(precision);
        Thread.sleep(5000);
        long realTime = System.currentTimeMillis();
        for(int i = count-1; i !=0;i--)
            System.currentTimeMillis();
        long realTime2 = System.currentTimeMillis();
        System.out.println("System.currentTimeMillis:: total: " + (realTime2-realTime)
            + "  :: per one: " + (float)(realTime2-realTime)/count);
        long ext = System.currentTimeMillis();
        for(int i = count-1; i !=0;i--)
            getTimeMillis();
        long ext2 = System.currentTimeMillis();
        System.out.println("Clock.getTimeMillis:: total: " + (ext2-ext)
             + "  :: per one: " +  (float)(ext2-ext)/count);
        System.exit(0);
    }
}
