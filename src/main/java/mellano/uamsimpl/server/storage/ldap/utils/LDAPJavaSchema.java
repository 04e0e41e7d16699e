/*
 * Command-line tool that connects to an LDAP server through JNDI and lists, checks, or replaces
 * the Java and UAMS schema definitions supplied by LDAPSchemaDef. processCommandLine runs first
 * and fills the static connection and mode fields. signOn and the LDAPSchemaDef constructor then
 * read those fields, so parsing must come before both. The chosen mode then works on the schema
 * root returned by getSchema(""). Listing prints sections with LDAPSchemaDef.printSchema, checking
 * is handed to LDAPSchemaDef, and updating deletes and then re-creates the object class and
 * attribute definitions. A NamingException ends the run with a stack trace.
 */
package mellano.uamsimpl.server.storage.ldap.utils;

import mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPSchemaDef;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**  LDAPJavaSchema:
  * Lists, checks, or deletes and adds again the UAMS and Java object and attribute classes in the LDAP schema.
  * For parameter names \u2013 see printUsage().
  */

public class LDAPJavaSchema
{
    protected final static int LIST   = 0;
    protected final static int UPDATE = 1;
    protected final static int CHECK  = 2;
    /**
     * Mode codes returned by processCommandLine; NO_VAL means no -l, -s or -c option was given,
     * and the constructor's switch then treats it like LIST.
     */
    protected final static int NO_VAL = 9999;

	protected static String dn;
	protected static String passwd;
	protected static String auth;
	protected static boolean netscapebug = false;
	/**
	 * No option in processCommandLine changes this flag, so LDAPSchemaDef always receives true for
	 * it, while netscapebug is true only with -sn.
	 */
	protected static boolean netscape41bug = true;
    protected static boolean listJava = false;
    protected static boolean traceLdap = false;
    protected static String server = "ldap://localhost:389";

    /**
     * Built after option parsing; updateSchema takes the definitions to create from its
     * ldapJavaAttrs, ldapUAMSAttrs, ldapJavaObjects and ldapUAMSObjects tables.
     */
    LDAPSchemaDef lsd = null;

    public static void main(String[] args)
    {
        new LDAPJavaSchema(args);
    }

    public LDAPJavaSchema(String[] args)
    {
        // Must run first: it sets netscapebug for the LDAPSchemaDef constructor and server, dn,
        // passwd and auth for signOn, and it exits the JVM on -h or bad options.
        int opt = processCommandLine(args);
        // create ldap java schema def class
        lsd = new LDAPSchemaDef(netscape41bug, netscapebug);
        try {
            DirContext ctx = signOn();
            switch (opt) {
                case UPDATE:
                    updateSchema(ctx);
                    break;
                case CHECK:
                    lsd.checkLDAPUAMSSchema(ctx);
                    break;
                // NO_VAL also lands here, so running without a mode option lists the schema.
                case LIST: default:
                    showSchema(ctx);
                    break;
            } // switch
        } catch (NamingException e) {
            e.printStackTrace();
        }
    }

    private static DirContext signOn() throws NamingException {
        DirContext dctx = null;
        // A bind DN without -a gets simple authentication; with neither -n nor -a no security
        // properties are set and the bind is anonymous.
        if (dn != null && auth==null) auth = "simple";
        Hashtable env = new Hashtable();
        env.put(Context.PROVIDER_URL, server);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.REFERRAL, "follow");
        // The DN and password are sent only when a mechanism is set, so -p without -n or -a has no
        // effect.
        if (auth != null) {
            env.put(Context.SECURITY_AUTHENTICATION, auth);
            if (dn != null)
                env.put(Context.SECURITY_PRINCIPAL, dn);
            if (passwd != null)
                env.put(Context.SECURITY_CREDENTIALS, passwd);
        }
        // Only -sn sets this, so the JNDI workaround flag is never used when listing or checking.
        if (netscapebug)
            env.put("com.sun.naming.netscape.schemaBugs", "true");
        // Asks the JNDI LDAP provider to dump the protocol's BER traffic to standard error,
        // enabled by -trace.
        if (traceLdap)
            env.put("com.sun.jndi.ldap.trace.ber", System.err);
        dctx = new InitialDirContext(env);
        return dctx;
    }

    private void showSchema(DirContext ctx) throws NamingException {
        // The empty name gives the root of the schema tree, whose AttributeDefinition,
        // ClassDefinition and MatchingRule children are looked up below.
        DirContext sctx = ctx.getSchema("");
        // With -lj the full dumps are skipped and only the Java and UAMS sections are printed.
        if (!listJava) {
            printHeader("Schema");
            LDAPSchemaDef.printSchema(sctx);
        }
        DirContext actx = (DirContext)sctx.lookup("AttributeDefinition");
        if (!listJava) {
            printHeader("Attributes");
            LDAPSchemaDef.printSchema(actx);
        }
        printHeader("Java attributes");
        // These name-list sections are printed in both list modes, unlike the full dumps guarded
        // by listJava.
        LDAPSchemaDef.printSchema(actx, LDAPSchemaDef.javaAttrNames);
        printHeader("UAMS Attributes");
        LDAPSchemaDef.printSchema(actx, LDAPSchemaDef.uamsAttrNames);

        DirContext octx = (DirContext)sctx.lookup("ClassDefinition");
        if (!listJava) {
            printHeader("Object classes");
            LDAPSchemaDef.printSchema(octx);
        }
        printHeader("Java object classes");
        LDAPSchemaDef.printSchema(octx, LDAPSchemaDef.javaObjectNames);
        printHeader("UAMS object classes");
        LDAPSchemaDef.printSchema(octx, LDAPSchemaDef.uamsObjectNames);
        
        // Matching rules are printed only in the full listing.
        if (!listJava) {
            DirContext mctx = (DirContext)sctx.lookup("MatchingRule");
            printHeader("Matching rules");
            LDAPSchemaDef.printSchema(mctx);
        }
    }

    private void printHeader(String h) {
        String delim = "**************************************";
        System.out.println("");
        System.out.println(delim);
        System.out.println("         "+h);
        System.out.println(delim);
    }

    /**
     * Every step reports its failures and carries on, so a partly failed run can leave definitions
     * deleted and not re-created; the closing message asks the operator to verify the result.
     */
    private void updateSchema(DirContext ctx) throws NamingException {
        String delim = "**********";

        DirContext sctx = ctx.getSchema("");
        DirContext octx = (DirContext)sctx.lookup("ClassDefinition");
        System.out.println(delim+" Deleting LDAP schema elements "+delim);
        System.out.println("** UAMS classes:");
        // Object classes are deleted before attribute types because classes refer to attributes;
        // the same reason makes the adds below create attributes first.
        deleteLDAPEntries(octx, LDAPSchemaDef.uamsObjectNames);
        System.out.println("** Java classes:");
        deleteLDAPEntries(octx, LDAPSchemaDef.javaObjectNames);

        DirContext actx = (DirContext)ctx.getSchema("").lookup("AttributeDefinition");
        System.out.println("** UAMS attributes:");
        deleteLDAPEntries(actx, LDAPSchemaDef.uamsAttrNames);
        System.out.println("** Java attributes:");
        deleteLDAPEntries(actx, LDAPSchemaDef.javaAttrNames);
        
        System.out.println(delim+" Adding LDAP schema elements "+delim);
        System.out.println("** Java attributes:");
        // Within each group the Java definitions are added before the UAMS ones, the reverse of
        // the delete order above.
        addLDAPEntries(actx, lsd.ldapJavaAttrs);
        System.out.println("** UAMS attributes:");
        addLDAPEntries(actx, lsd.ldapUAMSAttrs);
        System.out.println("** Java classes:");
        addLDAPEntries(octx, lsd.ldapJavaObjects);
        System.out.println("** UAMS classes:");
        addLDAPEntries(octx, lsd.ldapUAMSObjects);
        
        // Only the two schema subcontexts are closed here.
        octx.close();
        actx.close();
        
        System.out.println("Please use your directory server's administration tool to verify");
        System.out.println("the correctness of the schema.");
    }

    /**
     * Each name is destroyed on its own; a failure, such as a name absent on the first run, is
     * printed and the loop moves on.
     */
    private void deleteLDAPEntries(DirContext ctx, String[] names) {
        for (int i=0; i<names.length; i++) {
            String eName = names[i];
            System.out.print(eName);
            try {
                ctx.destroySubcontext(eName);
                System.out.println(" deleted");
            } catch (Exception e) {
                System.out.println(" not deleted.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys come from a Hashtable enumeration, so definitions within one table are created in no
     * fixed order, and a failure on one entry does not stop the rest.
     */
    private void addLDAPEntries(DirContext ctx, Hashtable entries) {
        for (Enumeration e=entries.keys(); e.hasMoreElements();) {
            String eName = (String)e.nextElement();
            System.out.print(eName);
            BasicAttributes bas = (BasicAttributes)entries.get(eName);
            try {
                ctx.createSubcontext(eName, bas);
                System.out.println(" is created.");
            } catch (Exception ex) {
                System.out.println(" was not created.");
                ex.printStackTrace();
            }
        }
    }

    /** Return an opcode representing an option to perform:
     * LIST, UPDATE or CHECK.
     */
    private static int processCommandLine(String[] v) {
        boolean ill = false;
        // Stays NO_VAL unless exactly one of -c, -s or -l is seen; a second one marks the command
        // line as illegal.
        int opt = NO_VAL;

        for (int i=0; i<v.length; i++) {
            String s = v[i];
            // printUsage exits the JVM, so -h stops processing at once.
            if (s.startsWith("-h"))
                printUsage(null);
            if (s.startsWith("-serv")) {
                server = s.substring("-serv".length());
                System.out.println(server);
            } else if (s.startsWith("-a")) {
                // Authentication mechanism name
                auth = s.substring("-a".length());
            } else if (s.startsWith("-n")) {
                // Values are glued to their flags, for example -ncn=admin gives the DN cn=admin.
                dn = s.substring("-n".length());
            } else if (s.startsWith("-p")) {
                passwd = s.substring("-p".length());
            } else if (s.startsWith("-trace")) {
                traceLdap = true;
            } else if (s.startsWith("-c")) {
                if (opt == NO_VAL) {
                    opt = CHECK;
                } else {
                    System.out.println(s+" option is ambiguous.");
                    ill = true;
                }
            } else if (s.startsWith("-s")) {
                if (opt == NO_VAL) {
                    opt = UPDATE;
                    // Any option starting with -s selects update, but only the exact text -sn
                    // turns on the workaround.
                    netscapebug = s.equals("-sn");
                } else {
                    System.out.println(s+" option is ambiguous.");
                    ill = true;
                }
            } else if (s.startsWith("-l")) {
                if (opt == NO_VAL) {
                    opt = LIST;
                    // Any option starting with -l lists, but only the exact text -lj limits the
                    // output to Java and UAMS entries.
                    listJava = s.equals("-lj");
                } else {
                    System.out.println(s+" option is ambiguous.");
                    ill = true;
                }
            } else {
                printUsage(s+" - invalid option");
                ill = true;
            }
        }

        // A repeated mode option is reported as it is seen; the usage message then ends the run
        // with exit status -1.
        if (ill)
            printUsage("");

        return opt;
    }

    /**
     * A null message prints only the usage text and an empty one prints a blank line first; either
     * way the JVM exits with status -1.
     */
    private static void printUsage(String s)
    {
        if (s != null)
            System.out.println(s);
        System.out.print("Usage: ");
        System.out.println("java [-Djava.naming.provider.url=<provider_url>] \\");
        System.out.println("  Create Java+UAMS Schema [-h|-l[j]|-s[n]|-c] [-n<dn>] [-p<passwd>] [-a<auth>] [-serv<URL>]");
        System.out.println();
        System.out.println("  -h\t\tPrint the usage message");
        System.out.println("  -l[j]\t\tList schema in the directory (default)");
        System.out.println("\t\t(-lj means listing only of UAMS and Java related objects.");
        System.out.println("  -s[n]\t\tUpdate schema");
        System.out.println("\t\t(-sn means use workaround for Netscape schema bugs)");
        System.out.println("  -c\t\tCheck LDAP for Java and UAMS objects schema");
        System.out.println("  -n<dn>\tUse <dn> as the distinguished name for authentication");
        System.out.println("  -p<passwd>\tUse <passwd> as the password for authentication");
        System.out.println("  -a<auth>\tUse <auth> as the authentication mechanism");
        System.out.println("\t\t Default is 'simple' if dn specified; otherwise 'none'");
        System.out.println("  -serv<URL>\t Default is ldap://localhost:389");
        System.exit(-1);
    }
} // LDAPJavaSchema
