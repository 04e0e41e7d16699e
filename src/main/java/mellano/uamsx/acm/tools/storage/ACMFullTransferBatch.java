/*
 * Copies every object from six reader services into the writer services at the same array index,
 * so readNames[i] feeds writeNames[i]. main picks a mode from the arguments. init looks up all
 * managers into the static arrays, and transfer calls init before walking the readers in order.
 * For each object it tries an add; a duplicate is either replaced (overwrite mode) or reported.
 * Other per-object failures are printed and skipped, so one bad object does not stop the run.
 */
package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

/**
 * Really simple batch loader 
 */
public class ACMFullTransferBatch {

    /** Read manager names */
    final public static String readNames[] = new String[] {
        "NamespaceReader", "EnvItemReader", "EnvReader",
        "LEnvReader", "RoleReader", "UserReader" };
    
    /** Write manager names*/
    final public static String writeNames [] = new String[] {
        "NamespaceWriter", "EnvItemWriter", "EnvWriter",
        "LEnvWriter", "RoleWriter", "UserWriter" };
    
    /** Read managers */
    private static UamsObjectManager [] readManager;
    
    /** Write managers */
    private static UamsObjectManager [] writeManager;
    
    /**
     * Object importer main method.
     * 
     * @param args command line arguments
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
    
        // No arguments copies without replacing existing objects, "-o" replaces duplicates, "-v"
        // only performs the service lookups in init, and any other argument count or value prints
        // the usage line.
        switch( args.length ) {
        case 0:
            transfer(false);
            break;
        case 1:
            if( args[0].equalsIgnoreCase("-v") ) {              
                init();
            }
            else if( args[0].equalsIgnoreCase("-o") ) {
                transfer(true);
            } else {
                printUsage();
            }
            
            break;
        default:
            printUsage();
        }
    }

    /**
     * Print usage.
     */
    private static void printUsage() {
        System.out.println("Usage: " + ACMFullTransferBatch.class.getName() +
            " [-v (verify config) | -o (overwrite)] .");
    }
    
    /**
     * Init method.
     * @throws UamsException
     *
     */
    public static void init() throws UamsException {
        System.out.println("Init start");
        readManager = new UamsObjectManager[readNames.length];
        writeManager = new UamsObjectManager[writeNames.length];
        // The bound comes from readManager but also indexes writeNames, so both name arrays must
        // keep the same length and matching order.
        for (int i=0; i<readManager.length; i++) {
            readManager[i] =(UamsObjectManager)UamsSystem.getService(null, readNames[i]);
            writeManager[i] = (UamsObjectManager)UamsSystem.getService(null, writeNames[i]);
        }
        System.out.println("Init end");
    }
    
    /**
     * Transfer method.
     * 
     * @param overwrite override flag
     * @throws UamsException
     *
     */
    public static void transfer(boolean overwrite) throws UamsException {
        init();
        for (int i=0; i<readManager.length; i++) {
            // The label drops the "Reader" suffix, for example "EnvItemReader" prints as
            // "EnvItem".
            System.out.println("START: " +
                readNames[i].substring(0, readNames[i].length() - "Reader".length()));
            UamsEnumeration objects = readManager[i].getObjects(null, null, Long.MAX_VALUE);
            // Each object advances the counter exactly once, whether it was added, updated,
            // rejected as existing or failed, so the printed number is the object's position in
            // the stream, not a success count.
            int counter = 1;
            while (objects.hasMore()) {
                UamsObject o = (UamsObject)objects.next();
                try {
                    try {
                        writeManager[i].addObject(null, o);
                        System.out.println("Uams Object " + o.getName() + " added: " + counter);
                        counter++;
                    }
                    catch (UamsDuplicationException e) {
                        // Without overwrite the existing target object is left untouched and only
                        // a message is printed.
                        if (overwrite) {
                            writeManager[i].setObject(null, o);
                            System.out.println("Uams Object " + o.getName() + " updated: " + counter);
                            counter++;
                        }
                        else System.out.println("Failed: Uams Object " + o.getName() + " already exists: " + counter++);
                    }
                }
                catch (UamsException e) {
                    // This also catches a UamsException thrown by setObject in overwrite mode,
                    // because that call sits inside the outer try.
                    System.out.println(counter++ + " Error: Failed to add " + o.getName());
                    e.printStackTrace();
                }
            }
            System.out.println("END: " +
                readNames[i].substring(0, readNames[i].length() - "Reader".length()));
        }
    }
}
