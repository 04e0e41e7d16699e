/*
 * Runs an interactive console for administering a UAMS repository. main logs in through the login
 * service, reports upcoming account and password expiry for the administrator, and passes the
 * session ticket and a UamsDataManager to CmdLoop. CmdLoop reads commands from standard input and
 * keeps one working object in m_obj, which is created locally or fetched, then edited, then
 * written back through the data manager. For rule policies it keeps a navigation stack in
 * rulesVector of selected rules and switch numbers; that stack decides where rule commands act and
 * which help sections appear. Rule methods are found by reflection and invoked with arguments
 * parsed from input tokens.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.EffectiveDateOwner;
import mellano.uams.UamsCredential;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.policy.UamsAndRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRuleAdjudicationStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsMultiRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsSwitchRule;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsCryptoResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsGuiResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsUrlResourceSpec;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The class is used for the maintenance
 *
 * @see Command
 */
public class Admin {
    /**
     * Usage
     */
    final static String USAGE = "Usage: java <package>.Admin [-VERBOSE]";

    public static final String TARGET_NAME_KEY = "target_name";
    
    public static final String REQ_FLAGS_KEY = "req_flags";
    
    public static final String REQ_TIME_KEY = "req_time";

    /**
     * Verbose mode
     */
    public final static String VERBOSE = "-VERBOSE";

    /**
     * Warning prefix
     */
    public final static String WARNING = "Warning! ";

    /**
     * Server's URL
     */
    static String url = "t3://localhost:7001";

    /**
     * Administrator's session ticket
     */
    static String user = null;

    /**
     * Set in a verbose mode
     */
    static boolean verbose = false;

    /**
     * The maintenance entry
     *
     * @param args Command parameters
     */
    public static void main(String args[]) {
        // Any argument equal to -VERBOSE, ignoring case, turns on verbose mode. Other arguments
        // are ignored. Verbose mode makes later failures print stack traces, and in the loop it
        // rethrows duplicate and not-found repository exceptions instead of printing a one-line
        // message.
        if (args != null) {
            for (int i = 0; i < args.length; i++)
                if (args[i].equalsIgnoreCase(VERBOSE)) {
                    verbose = true;
                    System.out.println("-- VERBOSE MODE --");
                }
        }

        // Any exception from login, service lookup or the command loop falls to the catch at the
        // end, which prints it. Every path through main ends in System.exit with code 0, whether
        // login was refused, the loop ended or something failed.
        try {
            // The login service is looked up with a null session because no ticket exists yet. The
            // context returned by login() supplies the status, profile, ticket and user status
            // read below.
            InteractiveLoginService login =
                (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");

            UamsLoginContext lcx = login.login();

            // status 1 - login accepted
            if (lcx.getStatus() != 1) {
                // Any status other than 1 prints the value and ends the process here. No ticket
                // has been taken on this path, so logout is not called.
                System.out.println("login failed: status " + lcx.getStatus());
                System.exit(0);
            }
            // Set properties
            Hashtable props = lcx.getProfile();
            System.out.println("profile: " + props + "\n");

            // The server URL system property is set from the static url field before the data
            // manager service is requested below.
            System.setProperty("weblogic.server.url", url);

            // Get administrator's ticket
            user = lcx.getTicket();

            // The ticket string itself is the session object passed to every later service and
            // data manager call, including all calls made by CmdLoop.
            Object session = user;

            // All repository reads and writes in this class go through this one data manager,
            // obtained with the administrator's session.
            UamsDataManager um = (UamsDataManager) UamsSystem.getService(session,
                                                                         "UamsDataManager");

            // Bit flags of the logged-in account. Bit 0x8 selects the account expiry notice below
            // and bit 0x400 the password expiry notice.
            long status = lcx.getUserStatus();

            UamsUser adminUser = null;
            
            // getObject takes a numeric type id rather than a class, so the id for users is
            // resolved from the class name first.
            int type = um.getTypeId(UamsUser.class.getName());  
            
            try {
                // The ticket is passed both as the session and as the object name, so the
                // administrator's own user record is read. If the read fails, adminUser stays null
                // and both expiry notices are skipped; the stack trace appears only in verbose
                // mode.
                adminUser = (UamsUser)um.getObject(user, user, type);
            } catch (UamsException e) {
                if (verbose) {
                    e.printStackTrace();
                }
            }

            // Account will expire in ..
            if (adminUser != null && (status & 8L) != 0) {
                // The day count is truncated toward zero by long division by 86400000 ms, one day.
                // Example: an expiry 2.5 days away is 216000000 ms and prints 2; an expiry half a
                // day in the past prints 0, and older ones print negative counts.
                long accountExpired = adminUser.getExpiration();

                long tillExpiration;

                tillExpiration = (accountExpired - System.currentTimeMillis());
                tillExpiration /= 86400000L;
                System.out.println("Account will expire in " + tillExpiration + " days on " +
                                   (new Date(accountExpired)));
            }

            // Password will expire in ...
            if (adminUser != null && (status & 0x400L) != 0) {
                // The notice uses the credential's own date only when it implements
                // UamsExpirableCredential. Other credential types give a generic message, because
                // there is no date to report.
                UamsCredential credential = adminUser.getCredentials();

                if (credential instanceof UamsExpirableCredential) {
                    UamsExpirableCredential ec = (UamsExpirableCredential) credential;

                    long passwordExpiration = ec.getExpiration();

                    long tillExpiration = (passwordExpiration - System.currentTimeMillis()) / 86400000L;
                    System.out.println("Password will expire in " + tillExpiration +
                                       " days on " +
                                       new Date(passwordExpiration));
                } else {
                    System.out.println("Password will is about to expire, please contact your representative");
                }
            }

            if (verbose)
                System.out.println("ticket: <" + user + ">\n");

            // loop returns only on the quit command. logout with the same ticket runs only after
            // that normal return; an exception escaping the loop skips logout and goes to the
            // catch below.
            CmdLoop cl = new CmdLoop(session, um);
            cl.loop();
            login.logout(user);
        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
            ex.printStackTrace();
        }

        // Reached after logout or after an exception was printed; the exit code is 0 either way.
        System.exit(0);
    }

    /**
     * Command desriptions
     *
     */
    static class Command {
        /**
         * Keyword typed at the prompt. getCommand and helpOnCommand match input against it with
         * case-sensitive equals, so "Help" is not "help".
         */
        private String name;
        /**
         * Parameter synopsis used only in help output. Each command's code in CmdLoop reads its
         * own arguments from the input; it does not read them from this text.
         */
        private String params;
        private String description;
        /**
         * Code that getCommand stores in m_cmd and that CmdLoop.loop switches on.
         */
        private int command;

        /**
         * Main Command ctr
         *
         * @param name A command name
         * @param params Parameters names
         * @param description Descriptions
         * @param command Commands codes
         */
        public Command(String name, String params, String description, int command) {
            this.name = name;
            this.params = params;
            this.description = description;
            this.command = command;
        }

        /**
         * Gets name
         *
         * @return Gets a name
         */
        public String getName() {
            return name;
        }

        /**
         * Gets parameters
         *
         * @return Params
         */
        public String getParams() {
            return params;
        }

        /**
         * Gets description
         *
         * @return Description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Gets commands
         *
         * @return Commands
         */
        public int getCommand() {
            return command;
        }

        /**
         * Check command
         *
         * @param name A command name
         * @return True if this is a command
         */
        public boolean isCommand(String name) {
            // Exact, case-sensitive comparison; String.equals returns false for a null argument.
            return this.name.equals(name);
        }

        /**
         * Puts this descriptions to string
         *
         * @return String presentation
         */
        @Override
        public String toString() {
            // Builds one help line: the name padded with spaces to 12 characters, a tab, the
            // params padded to 25, a tab, then the description. Example: name "user" gets 8 spaces
            // and params "name" gets 21. Longer values are not cut, so their columns shift right.
            StringBuffer s = new StringBuffer(name);

            if (name.length() < 12)
                for (int i = name.length(); i < 12; i++)
                    s.append(' ');

            s.append("\t").append(params);

            if (params.length() < 25)
                for (int i = params.length(); i < 25; i++)
                    s.append(' ');

            s.append("\t").append(description);

            return s.toString();
        }
    }

    /**
     * Defines commands and its functionality depending on the session type
     *
     */


    static class CmdLoop {
        /** Maximal nesting level of the roles */
        static final int MAX_ROLE_DEPTH = 256;

        /**
         * Command codes Undefined command code
         */
        static final int CMD_UNKNOWN = 0;

        // Local
        /** New user Command id */
        static final int CMD_NEW_USER = 1;
        /** Command description: create new user */
        static final Command COMMAND_NEW_USER = new Command("user", "name",
                "create new local user", CMD_NEW_USER);

        /** New role command id */
        static final int CMD_NEW_ROLE = 2;
        /** Command description: create new role */
        static final Command COMMAND_NEW_ROLE = new Command("role", "name",
                "create new local role", CMD_NEW_ROLE);

        /** New namespace command id */
        static final int CMD_NEW_NAMESPACE = 3;
        /** Command description: create namespace */
        static final Command COMMAND_NEW_NAMESPACE = new Command("namespace",
                "name", "create new local namespace", CMD_NEW_NAMESPACE);

        /** New  resource command id */
        static final int CMD_NEW_RESOURCE = 4;
        /** Command description: create resource */
        static final Command COMMAND_NEW_RESOURCE = new Command("resource", "",
                "create new local resource", CMD_NEW_RESOURCE);

        /** New policy command id */
        static final int CMD_NEW_POLICY = 5;
        /** Command description: create policy */
        static final Command COMMAND_NEW_POLICY = new Command("policy", "name",
                "create new local policy", CMD_NEW_POLICY);

        /** Delete object command Id */
        static final int CMD_DEL_OBJECT = 6;
        /** Command description: delete object */
        static final Command COMMAND_DEL_OBJECT = new Command("del", "name",
                "delete local object", CMD_DEL_OBJECT);

        /** Set user password command Id */
        static final int CMD_SET_PWD = 10;
        /** Command description: set password */
        static final Command COMMAND_SET_PWD = new Command("pwd", "password [\"dd/MM/yyyy\"]",
                "set password of the current user", CMD_SET_PWD);

        /** Add role command Id */
        static final int CMD_ADD_ROLE = 11;
        /** Command description: add role */
        static final Command COMMAND_ADD_ROLE = new Command("addrole", "name",
                "add role to the current object", CMD_ADD_ROLE);

        /** Remove role command Id */
        static final int CMD_REM_ROLE = 12;
        /** Command description: remove role */
        static final Command COMMAND_REM_ROLE = new Command("remrole", "name",
                "remove role from the current object", CMD_REM_ROLE);

        /** Set property command Id */
        static final int CMD_SET_PROP = 13;
        /** Command description: set property */
        static final Command COMMAND_SET_PROP = new Command("setprop", "type key value",
                "set property to the current object", CMD_SET_PROP);

        /** Remove property command Id */
        static final int CMD_REM_PROP = 14;
        /** Command description: remove property */
        static final Command COMMAND_REM_PROP = new Command("remprop", "key",
                "remove property from the current object", CMD_REM_PROP);

        /** Get properties command Id */
        static final int CMD_GET_PROPS = 15;
        /** Command description: get property */
        static final Command COMMAND_GET_PROPS = new Command("getprop", "",
                "print all object properties", CMD_GET_PROPS);

        /** Set expiration date command Id */
        static final int CMD_SET_EXPR_DATE = 16;
        /** Command description: set expiration date */

        static final Command COMMAND_SET_EXPR_DATE = new Command("setexpdate", "\"dd/MM/yyyy\"", "set object expiration date", CMD_SET_EXPR_DATE);

        /** Set effective date command Id */
        static final int CMD_SET_EFF_DATE = 17;
        /** Command description: set effective date */
        static final Command COMMAND_SET_EFF_DATE = new Command("seteffdate", "\"dd/MM/yyyy\"", "set object effective date", CMD_SET_EFF_DATE);

        /** Get roles command Id */
        static final int CMD_ROLE_LIST = 18;
        /** Command description: get roles */
        static final Command COMMAND_ROLE_LIST = new Command("rolelist", "",
                "show all roles of the current objects", CMD_ROLE_LIST);

        /** Update crypto resource command Id */
        static final int CMD_UPDATE_CRYPTO = 19;
        /** Command description: update crypto resource definition */
        static final Command COMMAND_UPDATE_CRYPTO = new Command("setcrypto",
                "", "update crypto resource definitions", CMD_UPDATE_CRYPTO);

        /** Create CTC credentials command Id */
        static final int CMD_SET_CTC = 20;
        /** Command description: create CTC credentials */
        static final Command COMMAND_SET_CTC = new Command("setctc", "",
                "create CTC credentials for this user", CMD_SET_CTC);

        /** Remove CTC credentials command Id */
        static final int CMD_REM_CTC = 21;
        /** Command description: remove CTC credentials */
        static final Command COMMAND_REM_CTC = new Command("remctc", "",
                "remove CTC credentials for this user", CMD_REM_CTC);

        /** Set account flags command Id */
        static final int CMD_FLAGS = 22;
        /** Command description: set account flags */
        static final Command COMMAND_FLAGS = new Command("flags", "[+|-]Flags",
                "set/clear account flags where 'Flags' is one or more of:" +
                "\n\t\tA - active" +
                "\n\t\tD - disabled" +
                "\n\t\tL - locked" +
                "\n\t\tN - never expired", CMD_FLAGS);

        // Repository

        /** Add  object command Id */
        static final int CMD_ADD_OBJECT = 30;
        /** Command description: add object */
        static final Command COMMAND_ADD_OBJECT = new Command("add", "",
                "add current object to uams repository", CMD_ADD_OBJECT);

        /** Remove object command Id */
        static final int CMD_REM_OBJECT = 31;
        /** Command description: remove object */
        static final Command COMMAND_REM_OBJECT = new Command("rem", "",
                "remove current object from uams repository", CMD_REM_OBJECT);

        /** Set object command */
        static final int CMD_SET_OBJECT = 32;
        /** Command description:  set object */
        static final Command COMMAND_SET_OBJECT = new Command("set", "",
                "set current object to uams repository", CMD_SET_OBJECT);

        /** Get object commands Id */
        static final int CMD_GET_OBJECT = 33;
        /** Command description: get object */
        static final Command COMMAND_GET_OBJECT = new Command("get", "",
                "get object from uams repository with current name",
                CMD_GET_OBJECT);

        /** Search object command Id */
        static final int CMD_SEARCH_OBJECT = 40;
        /**
         * The Filter is not read as a token. The loop takes the rest of the input line with
         * readLine and passes it unchanged to the data manager as the search filter.
         */
        static final Command COMMAND_SEARCH_OBJECT = new Command("search",
                "Object ResSize Filter", "search objects at uams repository where \n" + "\t\t'Object'  is object type\n" + "\t\t'ResSize' is a maximal object number of a search\n" + "\t\t'Filter'  is RFC 2254 filter", CMD_SEARCH_OBJECT);

        /** Search object name command Id */
        static final int CMD_SEARCH_NAME = 41;
        /**
         * Parsed exactly like search, but the loop asks the data manager for names only, through
         * getNames instead of getObjects.
         */
        static final Command COMMAND_SEARCH_NAME = new Command("list",
                "Object ResSize Filter", "search objects' names at uams repository where \n" + "\t\t'Object'  is object type\n" + "\t\t'ResSize' is a maximal object names number of a search\n" + "\t\t'Filter'  is RFC 2254 filter", CMD_SEARCH_NAME);

        /** Print object command Id */
        static final int CMD_PRN_OBJECT = 42;

        /** Command description: print current object */
        static final Command COMMAND_PRN_OBJECT = new Command("print", "", "print current object", CMD_PRN_OBJECT);
        
        /** Print help on commands command Id */
        static final int CMD_HELP = 43;

        /** Command description: print commands */
        static final Command COMMAND_HELP = new Command("help", "", "help on all valid commands for the current object/state", CMD_HELP);
        
        /** Print help on command command Id */
        static final int CMD_HELP_CMD = 44;

        /** Command description: print command */
        static final Command COMMAND_HELP_CMD = new Command("helpcmd", "command", 
                "help on given command", CMD_HELP_CMD);
        
        /** Print help on all command command Id */
        static final int CMD_HELP_ALL = 45;

        /** Command description: print all commands */
        static final Command COMMAND_HELP_ALL = new Command("helpall", "", 
                "help on all administration commands", CMD_HELP_ALL);
        
        /** Quit command Id */
        static final int CMD_QUIT = 46;
        
        /** Command description: quit */
        static final Command COMMAND_QUIT = new Command("quit", "", "quit", CMD_QUIT);
        
        /** Set resource policy command id */
        static final int CMD_SET_POLICY = 50;
        /** Command description: set resource policy */
        static final Command COMMAND_SET_POLICY = new Command("setpolicy", "name", "set protecting policy of the current resource", CMD_SET_POLICY);
        
        /** Get resource policy command id */
        static final int CMD_GET_POLICY = 51;
        /** Command description: get resource policy */
        static final Command COMMAND_GET_POLICY = new Command("getpolicy", "name", 
                "get protecting policy of the current resource", CMD_GET_POLICY);
        
        /** Remove resource policy policy command id */
        static final int CMD_REM_POLICY = 52;
        /** Command description: remove resource policy */
        static final Command COMMAND_REM_POLICY = new Command("rempolicy", "name", 
                "remove protecting polic of the current resource", CMD_REM_POLICY);

        /** Set rules Ids */
        
        /** Add rule command id */
        static final int CMD_ADD_RULE = 60;
        /** Command description: add rule */
        static final Command COMMAND_ADD_RULE = new Command("addrule", "type name", "add rule to the current object", CMD_ADD_RULE);

        /** Remove rule command id */
        static final int CMD_REMOVE_RULE = 61;
        /** Command description: remove rule */
        static final Command COMMAND_REMOVE_RULE = new Command("remrule", "name", "remove rule from the current object", CMD_REMOVE_RULE);
        
        /** Get rule command id */
        static final int CMD_GET_RULE = 62;
        /** Command description: get rule */
        static final Command COMMAND_GET_RULE = new Command("getrule", "name", "get rule of the current object", CMD_GET_RULE);
        
        /** List rules of the policy command ID */
        static final int CMD_RULES_LIST = 63;
        /** Command description: list rules */
        static final Command COMMAND_RULES_LIST = new Command("rulelist", "", "list all rules of the current object", CMD_RULES_LIST);
        
        /** Print configured rules classes command ID */
        static final int CMD_RULES_CLASSES = 64;
        /** Command description: print configured rules classes */
        static final Command COMMAND_RULES_CLASSES = new Command("ruleclasses", "", "list all configured rule classes", CMD_RULES_CLASSES);
            
        /** Get adjudication command id */
        static final int CMD_GET_ADJUDICATION = 65;
        /** Command description: get adjudication */
        static final Command COMMAND_GET_ADJUDICATION = new Command("getadj", "", "print current object adjudication strategy", CMD_GET_ADJUDICATION);

        /** Set adjudication command id */
        static final int CMD_SET_ADJUDICATION = 66;
        /** Command description: set adjudication */
        static final Command COMMAND_SET_ADJUDICATION = new Command("setadj", "type", 
                "print current object adjudication strategy where 'type' is \n\t\t0 - AND adjudication\n\t\t1 - OR  adjudication", CMD_SET_ADJUDICATION);
        
        /** Set switch command id */
        static final int CMD_SET_SWITCH = 67;
        /** Command description: set switch */
        static final Command COMMAND_SET_SWITCH = new Command("switch", "number", "select current switch of Switch rule", CMD_SET_SWITCH);
        
        /** Invoke rule method command id */
        static final int CMD_RULE_METHOD = 70;
        /** Command description: invoke rule method */
        static final Command COMMAND_RULE_METHOD = new Command("rulemtd", "number", "invoke rule method", CMD_RULE_METHOD);
        
        /** List rule methods command id */
        static final int CMD_RULE_METHODS = 71;
        /** Command description: list rule methods */
        static final Command COMMAND_RULE_METHODS = new Command("rulemtds", "", "list all available rule methods with their params", CMD_RULE_METHODS);
            
        /** Go one level up at the policy tree command ID */
        static final int CMD_UP_ONE_LEVEL = 72;
        /** Command description: up one level */
        static final Command COMMAND_UP_ONE_LEVEL = new Command("up", "", "go one level up at the policy/rule object tree", CMD_UP_ONE_LEVEL);    

        /* all commands */
        static final Command COMMANDS[] = { 
                COMMAND_NEW_USER, COMMAND_NEW_ROLE, COMMAND_NEW_NAMESPACE,
                COMMAND_NEW_RESOURCE, COMMAND_NEW_POLICY, COMMAND_DEL_OBJECT,
                COMMAND_SET_PWD, COMMAND_ADD_ROLE, COMMAND_REM_ROLE, COMMAND_SET_PROP,
                COMMAND_REM_PROP,COMMAND_GET_PROPS, COMMAND_SET_EXPR_DATE,
                COMMAND_SET_EFF_DATE, COMMAND_ROLE_LIST,COMMAND_FLAGS, COMMAND_SET_CTC, COMMAND_REM_CTC,
                COMMAND_ADD_OBJECT, COMMAND_REM_OBJECT, COMMAND_SET_OBJECT, 
                COMMAND_GET_OBJECT, COMMAND_SEARCH_OBJECT, COMMAND_SEARCH_NAME, COMMAND_PRN_OBJECT,
                COMMAND_SET_POLICY, COMMAND_GET_POLICY, COMMAND_REM_POLICY,
                COMMAND_UPDATE_CRYPTO, COMMAND_ADD_RULE, COMMAND_REMOVE_RULE, COMMAND_GET_RULE, 
                COMMAND_RULES_LIST, COMMAND_RULES_CLASSES, COMMAND_GET_ADJUDICATION, COMMAND_SET_ADJUDICATION, COMMAND_SET_SWITCH, 
                COMMAND_RULE_METHOD, COMMAND_RULE_METHODS, COMMAND_UP_ONE_LEVEL,
                COMMAND_HELP, COMMAND_HELP_CMD, COMMAND_HELP_ALL, COMMAND_QUIT};
                
        /* other commands */
        static final Command COMMANDS_OTHER[] = { 
            COMMAND_HELP, COMMAND_HELP_CMD, COMMAND_HELP_ALL, COMMAND_QUIT
        };
        
        /* object menu commands */
        static final Command COMMANDS_OBJECT[] = {
            COMMAND_ADD_OBJECT, COMMAND_REM_OBJECT, COMMAND_SET_OBJECT,
            COMMAND_GET_OBJECT, COMMAND_PRN_OBJECT
        };
        
        /* local menu commands */
        static final Command COMMANDS_LOCAL[] = {
                COMMAND_NEW_USER, COMMAND_NEW_ROLE, COMMAND_NEW_NAMESPACE,
                COMMAND_NEW_RESOURCE, COMMAND_NEW_POLICY, COMMAND_DEL_OBJECT,
                COMMAND_SEARCH_OBJECT, COMMAND_SEARCH_NAME
            };
        
        /* role menu commands */
        static final Command COMMANDS_ROLE_OWNER[] = {
                COMMAND_ADD_ROLE, COMMAND_REM_ROLE, COMMAND_ROLE_LIST
            };

        /* properties owner menu commands */
        static final Command COMMANDS_PROPS_OWNER[] = {
                COMMAND_SET_PROP, COMMAND_REM_PROP, COMMAND_GET_PROPS
            };

        
        /* user menu commands */
        static final Command COMMANDS_USER[] = {
            COMMAND_SET_PWD, COMMAND_SET_EXPR_DATE,
            COMMAND_SET_EFF_DATE, COMMAND_FLAGS, COMMAND_SET_CTC, COMMAND_REM_CTC
        };
        
        /* resource menu commands */
        static final Command COMMANDS_RESOURCE[] = {
            COMMAND_SET_POLICY, COMMAND_GET_POLICY, COMMAND_REM_POLICY,
            COMMAND_UPDATE_CRYPTO
        };
        
        /* rulepolicy rules menu commands */
        static final Command COMMANDS_RULE_OWNER[] = {
            COMMAND_ADD_RULE, COMMAND_REMOVE_RULE, COMMAND_GET_RULE, 
            COMMAND_RULES_LIST, COMMAND_RULES_CLASSES, COMMAND_GET_ADJUDICATION, COMMAND_SET_ADJUDICATION
        };
        
        /* rulepolicy rule menu commands */
        static final Command COMMANDS_RULE[] = {
            COMMAND_RULE_METHOD, COMMAND_RULE_METHODS
        };
            
        /* root policy menu commands */
        static final Command COMMANDS_POLICY[] = {
                COMMAND_UP_ONE_LEVEL
            };
        
        /* switch rule menu commands */
        static final Command COMMANDS_SWITCH_RULE[] = {
            COMMAND_ADD_RULE, COMMAND_REMOVE_RULE, COMMAND_GET_RULE, 
            COMMAND_RULES_LIST, COMMAND_RULES_CLASSES, COMMAND_GET_ADJUDICATION, COMMAND_SET_ADJUDICATION, COMMAND_UP_ONE_LEVEL
        };
        
        /** Package used for rule class names given without a package */
        static final String RULES_DEFAULT_PACKAGE = "mellano.uamsimpl.shared.authz.policy.rule."; 
        
        /** Configuration key of the new rule class creation */
        static final String RULES_CLASSES = "rules.classes";

        /** Name of the properties reader */
        static final String UAMS_ADMIN_PROPERTIES_READER = "UamsAdminPropertiesReader";

        /** Data mgr */
        protected UamsDataManager m_um;
        /** Session */
        protected Object session;
        /** Uams user type Id */
        protected int m_userType = -1;
        /** Uams role type Id */
        protected int m_roleType = -1;
        /** Uams namespace type Id */
        protected int m_namespaceType = -1;
        /** Uams policy type Id */
        protected int m_policyType = -1;
        /** Uams resource type Id */
        protected int m_resourceType = -1;
        /** Uams object to manipulate */
        protected UamsObject m_obj = null;
        /** Current command Id */
        protected int m_cmd = CmdLoop.CMD_UNKNOWN;
        /** The main reader */
        protected BufferedReader m_reader = null;
        /** Main tokenizer */
        protected StreamTokenizer m_st = null;
        /** Date tokenizer */
        protected StreamTokenizer m_dt = null;       
        /** Flags tokenizer */
        protected StreamTokenizer m_fst = null;

        /** List of all available methods of the current rule */
        protected Vector currentRuleAvailableMethods = null;
        
        /** Array of the rules in the current policy */
        protected Vector rulesVector = null;
        
        /** Predefined set of available policy rules */
        protected String[] rulesClassesNames = null;
        
        /** Configured properties reader */
        protected UamsSystemPropertiesReader propsReaderService = null;
        
        /** Commands set available for the current object/state */
        protected Hashtable commands = new Hashtable();
        

        /**
         * Main ctr
         *
         * @param session Uams session
         * @param um Uams data manager
         */
        CmdLoop(Object session, UamsDataManager um) {
            // The data manager and session stored here are shared by every command run by this
            // loop.
            m_um = um;
            this.session = session;

            // Type ids are resolved once and cached. If a lookup throws, that field and all fields
            // after it keep -1. getTypeFromString then returns -1 for those types, so search and
            // list report an unexpected type for them.
            try {
                m_userType = m_um.getTypeId("mellano.uams.UamsUser");
                m_roleType = m_um.getTypeId("mellano.uams.UamsRole");
                m_policyType = m_um.getTypeId("mellano.uams.authz.policy.UamsPolicy");
                m_resourceType = m_um.getTypeId("mellano.uams.obj.UamsResource");
                m_namespaceType = m_um.getTypeId("mellano.uams.obj.UamsNamespace");
            }
            catch (UamsException ex) {
                ex.printStackTrace();
            }

            // Initialize
            m_reader = new BufferedReader(new InputStreamReader(System.in));
            // All three tokenizers read from the same BufferedReader, so characters one of them
            // consumes are not seen by the others. Commands and arguments go through m_st, while
            // the expiration and effective date setters read their date through m_dt.
            m_st = new StreamTokenizer(m_reader);
            m_dt = new StreamTokenizer(m_reader);
            m_fst = new StreamTokenizer(m_reader);

            // resetSyntax makes every character ordinary, and the calls below whitelist the
            // characters that form one word. Names, paths, numbers, slash-separated dates and
            // filter symbols therefore stay whole. Any other character, such as '=' or ',',
            // becomes a token of its own, which getStringToken rejects.
            m_st.resetSyntax();
            m_st.wordChars('a', 'z');
            m_st.wordChars('A', 'Z');
            // Codes 160 to 255, the upper half of Latin-1, also count as word characters, so
            // accented names form single words.
            m_st.wordChars(160, 255);
            m_st.wordChars('0', '9');
            m_st.wordChars('+', '+');
            m_st.wordChars('-', '-');
            m_st.wordChars('.', '.');
            m_st.wordChars('/', '/');
            m_st.wordChars('_', '_');
            m_st.wordChars('@', '@');
            m_st.wordChars('#', '#');
            m_st.wordChars('&', '&');
            m_st.wordChars('~', '~');
            m_st.wordChars('$', '$');
            m_st.wordChars(':', ':');
            m_st.wordChars('*', '*');
            m_st.wordChars(')', ')');
            m_st.wordChars('(', '(');
            m_st.wordChars('>', '>');
            m_st.wordChars('<', '<');
            // Control characters and space separate tokens, line ends included. While
            // eolIsSignificant is off, a command and its arguments may therefore be spread over
            // several lines.
            m_st.whitespaceChars(0, ' ');
            // Text in double or single quotes comes back as one token whose type is the quote
            // character, not TT_WORD, with the unquoted content in sval. getStringToken refuses
            // such tokens; setPassword reads sval directly and so can take a quoted date.
            m_st.quoteChar('"');
            m_st.quoteChar('\'');

            m_fst.resetSyntax();
            m_fst.wordChars('a', 'z');
            m_fst.wordChars('A', 'Z');
            m_st.whitespaceChars(0, 25);            
            
            
            // The properties reader is optional. A failed lookup is swallowed, with a stack trace
            // only in verbose mode, and the rule-class list falls back to an empty array. A
            // numeric type given to addrule then does not resolve.
            try {
                // Get configured properties reader
                propsReaderService = (UamsSystemPropertiesReader) UamsSystem.getService(session, UAMS_ADMIN_PROPERTIES_READER);
            } catch (Exception e) {
                if (verbose) {
                    e.printStackTrace();
                } 
            }
                        
            if (propsReaderService != null) {
                // rules.classes is read as a string array with an empty default. ruleclasses
                // prints it with indexes, and newRule accepts those indexes in place of class
                // names.
                rulesClassesNames = propsReaderService.getStringArray(session, RULES_CLASSES, new String[0]);
            } else {
                rulesClassesNames = new String[0];
            }
        }

        /**
         * The main loop
         *
         * @throws UamsOperationException Failed to execute a command for any
         *         reason
         */
        void loop()
                throws UamsOperationException {
            // Each pass prompts, reads one command word and runs its case. Any Exception from a
            // command, such as a missing token, a bad number or a repository error, is printed and
            // the loop goes on.
            while (true)
                try {
                    // If the next token is not a plain word, getStringToken sets m_cmd to
                    // CMD_UNKNOWN and throws. The catch at the bottom prints the exception before
                    // the next prompt.
                    getCommand();

                    switch (m_cmd) {
                    case CmdLoop.CMD_QUIT:

                        // The only normal return from the loop. Whatever is in m_obj is dropped
                        // without being written, so local changes not sent with add or set are
                        // lost.
                        return;
                        
                    case CmdLoop.CMD_HELP:
                        
                        help();
                        
                        break;
                        
                    case CmdLoop.CMD_HELP_CMD:
                        
                        helpOnCommand(getStringToken());
                        
                        break;
                        
                    case CmdLoop.CMD_HELP_ALL:
                        
                        helpAll();
                        
                        break;
                        
                    case CmdLoop.CMD_NEW_USER: // create new user object

                        // Creates a local user object only; nothing reaches the repository until
                        // add or set. Its properties are nulled at once, so the first setprop
                        // attaches a fresh UamsProperties.
                        m_obj = m_um.newObject(session, getStringToken(),
                                               m_userType);
                        ((UamsUser) m_obj).setProperties(null);

                        break;

                    case CmdLoop.CMD_NEW_ROLE: // create new role object
                        // Replaces the current object. As with every new-object command, the
                        // previous m_obj is dropped without being saved.
                        m_obj = m_um.newObject(session, getStringToken(),
                                               m_roleType);

                        break;

                    case CmdLoop.CMD_NEW_NAMESPACE: // create new namespace object

                        m_obj = m_um.newObject(session, getStringToken(),
                                               m_namespaceType);

                        break;

                    case CmdLoop.CMD_NEW_RESOURCE: // create new resource object

                        // newResource asks for the resource kind and its fields with readLine,
                        // outside the token stream. The name argument passed here is null.
                        newResource(null);

                        break;

                    case CmdLoop.CMD_NEW_POLICY: // create new policy object
                    	// Creating a new empty rules vector
                        rulesVector = new Vector();
                        // Currently selected rule is NULL
                        currentRuleAvailableMethods = null;
                        // By this point the rule stack has already been cleared. If reading the
                        // name below throws, m_obj keeps the old object but its rule navigation is
                        // gone.
                        m_obj = m_um.newObject(session, getStringToken(),
                                               m_policyType);

                        break;

                    case CmdLoop.CMD_DEL_OBJECT: // clear local object

                        // Only the local reference is cleared; the stored copy is untouched, since
                        // rem is what deletes it. rulesVector is left as it is.
                        m_obj = null;
                        
                        break;

                    case CmdLoop.CMD_SET_PWD: // set user password

                        setPassword();

                        break;

                    case CmdLoop.CMD_ADD_ROLE: // add role
                        addRole();

                        break;

                    case CmdLoop.CMD_REM_ROLE: // remove role
                        // removeRole wraps the name in UamsPrincipalImpl, while addRole passes the
                        // plain string. The name token is read only when a role player is current;
                        // otherwise it stays in the input and the next prompt reads it as a
                        // command word.
                        if ((m_obj != null) && m_obj instanceof UamsRolePlayer) 
                            ((UamsRolePlayer) m_obj).removeRole(new UamsPrincipalImpl(getStringToken()));
                        else System.out.println("No role player was created.");

                        break;

                    case CmdLoop.CMD_SET_PROP: // set property
                    	if (m_obj != null) {
                            // Three word tokens are read in order: type, key, value. A value with
                            // spaces cannot be given, because quoted text is refused. An
                            // unrecognised type stores the value as a String.
                            setProperty(getStringToken(), getStringToken(), getStringToken());
                    	} else System.out.println("No properties owner was created.");
                        break;

                    case CmdLoop.CMD_REM_PROP: // Remove property
                    	if (m_obj != null) {
                    		// The cast assumes a properties owner. A ClassCastException reaches
                    		// the loop's handler, which also sets m_obj to null. Removing a
                    		// missing key, or removing from an object without properties, changes
                    		// nothing.
                    		UamsPropertiesOwner propertiesOwner = (UamsPropertiesOwner)m_obj;
                    		String propKey = getStringToken();
                    		UamsProperties props =  propertiesOwner.getProperties();
                    		if (props != null) props.remove(propKey);
                    	}
                    	else System.out.println("No properties owner was created.");
                        break;

                    case CmdLoop.CMD_GET_PROPS: // print all properties
                    	if (m_obj != null) {
	                        try {
	                            // A null properties table makes toString throw. That failure, like
	                            // any other here, is logged and turned into
	                            // UamsOperationException, which the loop prints.
	                            UamsProperties props = ((UamsPropertiesOwner) m_obj).getProperties();
	                            
	                            System.out.println(props.toString());
	                        } catch (Exception ex) {
	                            DebugLog.log("N/A", ex); // $JL-EXC$
	                            throw new UamsOperationException("No properties found.");
	                        }
	                    } else System.out.println("No properties owner was created.");

                        break;

                    case CmdLoop.CMD_SET_EXPR_DATE: // set expiration date
                        setExpirationDate();

                        break;

                    case CmdLoop.CMD_SET_EFF_DATE: // set effective date
                        setEffectiveDate();

                        break;

                    case CmdLoop.CMD_ROLE_LIST: // print all roles string

                        // print roles;
                        if (m_obj != null) {
	                        if (m_obj instanceof UamsRolePlayer) {
	                            // Get the local job path
	                            String rolePlayerName = m_obj.getName();

	                            // The part of the name before the last '/' becomes a path prefix
	                            // that showAllRoles puts before each role id. Example: player
	                            // "jobs/a/u1" gives prefix "jobs/a", so role "r1" is fetched as
	                            // "jobs/a/r1". A name without '/' gives null, and role ids are
	                            // used as they are.
	                            int index = rolePlayerName.lastIndexOf('/');

	                            String jobId = (index != -1) ? rolePlayerName.substring(0, index) : null;

	                            System.out.println(rolePlayerName);

	                            showAllRoles((UamsRolePlayer) m_obj, jobId);
	                        } else {
	                        	System.out.println("This command is not supported for this object.");
	                        }
                        } else System.out.println("No Uams object was created.");
                        break;

                    case CmdLoop.CMD_SET_CTC: // Create CTC credentials for this user
                        setCTC();
                        break;

                    case CmdLoop.CMD_REM_CTC: // Remove CTC credentials for this user
                    	remCTC();
                        break;
                        
                    case CmdLoop.CMD_FLAGS: // set account flags
                        setFlags();

                        break;

                    case CmdLoop.CMD_PRN_OBJECT:
                    	if (m_obj != null) System.out.println(m_obj);
                    	else System.out.println("No object selected");
                    	break;
                    	
                    case CmdLoop.CMD_UPDATE_CRYPTO: // Update cryprto resource definition

                    	updateCryptoResource();
                    	break;
                    	
                    case CmdLoop.CMD_ADD_OBJECT: // add object
                    	if (m_obj != null) {
	                    	try {
		                        // verify runs before the add, so a rejected object is never sent.
		                        // Its exception is not caught here and goes to the loop's generic
		                        // handler. getObjType supplies the cached type id that matches the
		                        // object's interface.
		                        m_obj.verify();
		                        m_um.addObject(session, m_obj, getObjType());
	                    	} catch (UamsDuplicationException duplicateException) {
	                    		// In verbose mode the exception is rethrown so the loop prints its
	                    		// stack trace; otherwise a one-line message is shown and the loop
	                    		// continues.
	                    		if (verbose) throw duplicateException;
	                    		else System.out.println("This Uams object already exists.");
	                    	}
                        } else System.out.println("No Uams object was created.");
                        break;

                    case CmdLoop.CMD_REM_OBJECT: // remove object
                    	if (m_obj != null) {
	                    	try {
		                        // Removal is by name and type only. The local m_obj is kept, so
		                        // add can store it again afterwards.
		                        m_um.removeObject(session, m_obj.getName(),
				                                  getObjType());
	                    	} catch (UamsNotFoundException notFoundException) {
	                    		if (verbose) throw notFoundException;
	                    		else System.out.println("This Uams object does not exist");
	                    	}
                        } else System.out.println("No Uams object was created.");
                        
                        break;

                    case CmdLoop.CMD_SET_OBJECT: // set object
                    	if (m_obj != null) {
	                    	try {
		                        // The local object is written over the stored one of the same name
		                        // and type. A missing stored object surfaces here as
		                        // UamsNotFoundException.
		                        m_um.setObject(session, m_obj, getObjType());
	                    	} catch (UamsNotFoundException notFoundException) {
	                    		if (verbose) throw notFoundException;
	                    		else System.out.println("This Uams object does not exist");
	                    	}
                        } else System.out.println("No Uams object was created.");
                        
                        break;

                    case CmdLoop.CMD_GET_OBJECT: // get object from the repository
                    	if (m_obj != null) {
	                    	try {
		                        // Reloads by the current object's name and type and replaces the
		                        // local copy, which discards local edits. When the object is not
		                        // found, the local copy stays as it was. The rule stack is not
		                        // reset.
		                        m_obj = m_um.getObject(session, m_obj.getName(),
				                                       getObjType());
	                    	} catch (UamsNotFoundException notFoundException) {
	                    		if (verbose) throw notFoundException;
	                    		else System.out.println("Object does not exist");
	                    	}
                        } else System.out.println("No Uams object was created.");
                        
                        break;

                    case CmdLoop.CMD_SEARCH_OBJECT: { // get objects by filter
                        // Local
                        String objName = getStringToken();
                        // ResSize is parsed as a base-10 int. A non-number throws
                        // NumberFormatException to the loop. Zero or negative counts are refused
                        // before any repository call.
                        int size = Integer.parseInt(getStringToken(), 10);

                        if (size < 1) {
                            System.out.println(
                                "Number of objects to search should be greater than 0");
                            break;
                        }

                        String filter = null;

                        // The filter is read only when the reader has input ready, and then as the
                        // rest of the current line, bypassing the tokenizer. Example: "search user
                        // 10 (cn=a*)" passes "(cn=a*)", because the tokenizer already consumed the
                        // space after 10. Otherwise filter stays null.
                        if (m_reader.ready())
                            filter = m_reader.readLine();

                        Object cats = null;

                        // getTypeFromString maps user, role, namespace, policy or resource,
                        // ignoring case. Anything else, or a type whose id lookup failed, gives -1
                        // and no search is made.
                        int t = getTypeFromString(objName);

                        if (t >= 0) {
                            UamsEnumeration en = m_um.getObjects(session, filter,
                                                                 size, t);

                            // size is passed as the result limit, and each entry returned is
                            // printed with its toString.
                            while (en.hasMore())
                                System.out.println(en.next());
                        } else {
                            System.out.println("Unexpected object type.");
                        }

                        break;
                    }

                    case CmdLoop.CMD_SEARCH_NAME: { // get objects names by a filter
                        // Arguments are read and checked exactly as in search; only the data
                        // manager call differs.
                        String objName = getStringToken();
                        int size = Integer.parseInt(getStringToken(), 10);

                        if (size < 1) {
                            System.out.println(
                                "Number of objects to search should be greater than 0");
                            break;
                        }

                        String filter = null;

                        if (m_reader.ready())
                            filter = m_reader.readLine();

                        Object cats = null;

                        int t = getTypeFromString(objName);

                        if (t >= 0) {
                            UamsEnumeration en = m_um.getNames(session, filter,
                                                               size, t);

                            while (en.hasMore())
                                System.out.println(en.next());
                        } else {
                            System.out.println("Unexpected object type.");
                        }

                        break;
                    }
                                            
                    case CmdLoop.CMD_SET_POLICY: {
                    	// The policy is looked up only to warn. setResourcePolicy stores the name
                    	// even when the lookup fails, so a resource can name a policy that is not
                    	// stored yet. The lookup also runs when the current object is not a
                    	// resource, which setResourcePolicy then refuses.
                    	String policyName = getStringToken().trim();
                    	try {
                    		m_um.getObject(session, policyName, m_policyType); 
                    	} catch(UamsException e) {
                    		System.out.println(WARNING + "Policy " + policyName + " does not exist.");
                    	}
                    	
                    	setResourcePolicy(policyName);
                    	break;
                    }
                    
                    case CmdLoop.CMD_GET_POLICY: {
                    	getResourcePolicy();
                    	break;
                    }
                    
                    case CmdLoop.CMD_REM_POLICY: {
                    	// Removal stores a null policy name on the current resource, under the
                    	// same resource check as setpolicy.
                    	setResourcePolicy(null);
                    	break;
                    }
                    
                    case CmdLoop.CMD_ADD_RULE: {
                    	// The type may be a full class name, a simple class name from
                    	// RULES_DEFAULT_PACKAGE, or an index into the configured rule classes;
                    	// newRule resolves it.
                    	String ruleType = getStringToken();
                    	String ruleName = getStringToken();
                    	addRule(ruleType, ruleName);
                    	break;
                    }                    

                    case CmdLoop.CMD_REMOVE_RULE: {
                    	String ruleName = getStringToken();
                    	removeRule(ruleName);
                    	break;
                    }

                    case CmdLoop.CMD_GET_RULE: {
                    	String ruleName = getStringToken();
                    	getRule(ruleName);
                    	break;
                    }
                    
                    case CmdLoop.CMD_RULES_LIST: {
                    	listRules();
                    	break;
                    }
                    
                    case CmdLoop.CMD_GET_ADJUDICATION: {
                    	
                    	getAdjudication();
                    	break;
                    }
                    
                    case CmdLoop.CMD_SET_ADJUDICATION: {
                    	
                    	String adjType = getStringToken();
                    	
                    	setAdjudication(adjType);
                    	break;
                    }
                    
                    case CmdLoop.CMD_SET_SWITCH: {
                    	
                    	String swchNumber = getStringToken();
                    	
                    	setSwitch(swchNumber);
                    	break;
                    }
                    
                    case CmdLoop.CMD_RULE_METHOD: {
                    	String methodNumber = getStringToken();
                    	selectRuleMethod(methodNumber);
                    	break;
                    }
                    
                    case CmdLoop.CMD_RULE_METHODS: {
                    	showCurrentRuleMethods();
                    	break;
                    }
                    
                    case CmdLoop.CMD_UP_ONE_LEVEL: {
                    	upOneLevel();
                    	break;
                    }
                    
                    case CmdLoop.CMD_RULES_CLASSES: {
                    	// Each configured class is printed with the index that addrule accepts as
                    	// its type argument.
                    	for (int i=0; i < rulesClassesNames.length; i++) {
                    		System.out.println("\t"+i+"-"+rulesClassesNames[i]);
                    	}
                    	break;
                    }
                    
                    default: {
                            // Reached for CMD_UNKNOWN, while m_st.sval still holds the unknown
                            // word. Example: typing "rule" suggests rulelist, ruleclasses, rulemtd
                            // and rulemtds, in COMMANDS order.
                            if (verbose)
                                System.out.println("\nDon't know how to do it...\n");
                            else
                                System.out.println("Invalid command");
                            
                            printSimilarCommands(m_st.sval);
                    }
                    
                    }
                } catch (ClassCastException e) {
                	// A command assumed the current object had a type it lacks. The object is
                	// dropped, so its unsaved edits are lost, while rulesVector is left unchanged.
                	m_obj = null;
                	e.printStackTrace();
                }
                catch (Exception vfe) {
                    // Every other Exception, including those rethrown in verbose mode, is printed
                    // with its stack trace; m_obj and the rule stack are kept.
                    vfe.printStackTrace();
                }
        }

        /**
         * Sets property in a special format
         *
         * @param type Defines input format
         * @param key Key of the property
         * @param value Value of the property
         */
        private void setProperty(String type, String key, String value) {
            // Property
        	UamsPropertiesOwner propsOwner = (UamsPropertiesOwner) m_obj;
            // The text is converted before it is stored. Example: "setprop int n 5" stores Integer
            // 5, while "setprop text n 5" stores the String "5". A number that does not parse
            // throws to the loop and nothing is stored.
            Object prop = parseString(type, value);

            UamsProperties props = propsOwner.getProperties();
            
            if (props != null) props.put(key, prop);
            else {
            	// Without a properties table, a new UamsProperties is attached and then fetched
            	// back from the owner for the put.
            	propsOwner.setProperties(new UamsProperties());
            	propsOwner.getProperties().put(key, prop);
            }
        }

        /**
         * Gets object from its string representation
         *
         * @param type Object type
         * @param s Object representation
         * @return Object
         */
        private Object parseString(String type, String s) {
            Object obj = null;

            // Type names are matched ignoring case. int or integer, long, bool or boolean, short,
            // double and float are converted; any other type keeps the text. Boolean.valueOf gives
            // true only for "true" in any case, so "yes" becomes false without an error.
            if ((type == null) || type.trim().equals("")) {
                obj = s;
            } else if (type.equalsIgnoreCase("int")
                       || type.equalsIgnoreCase("integer")) {
                obj = new Integer(Integer.parseInt(s));
            } else if (type.equalsIgnoreCase("long")) {
                obj = new Long(Long.parseLong(s));
            } else if (type.equalsIgnoreCase("bool")
                       || type.equalsIgnoreCase("boolean")) {
                obj = Boolean.valueOf(s);
            } else if (type.equalsIgnoreCase("short")) {
                obj = new Short(Short.parseShort(s));
            } else if (type.equalsIgnoreCase("double")) {
                obj = new Double(Double.parseDouble(s));
            } else if (type.equalsIgnoreCase("float")) {
                obj = new Float(Float.parseFloat(s));
            } else {
                obj = s;
            }

            return obj;
        }

        /**
         * Gets type of a string
         *
         * @param objName string name
         * @return UamsObject type Id
         */
        private int getTypeFromString(String objName) {
            // Names are compared ignoring case, so "USER" and "user" both give the cached user id.
            if (objName.equalsIgnoreCase("user"))
                return m_userType;

            if (objName.equalsIgnoreCase("role"))
                return m_roleType;

            if (objName.equalsIgnoreCase("namespace"))
                return m_namespaceType;

            if (objName.equalsIgnoreCase("policy"))
                return m_policyType;

            if (objName.equalsIgnoreCase("resource"))
                return m_resourceType;

            return -1;
        }

        /**
         * Gets type of the local object
         *
         * @return Data manager type Id value
         */
        private int getObjType() {
            // Interfaces are checked in a fixed order and the first match wins. An object
            // implementing none of them gives -1, which add, rem, set and get pass on to the data
            // manager.
            if (m_obj instanceof UamsUser)
                return m_userType;

            if (m_obj instanceof UamsRole)
                return m_roleType;

            if (m_obj instanceof UamsNamespace)
                return m_namespaceType;

            if (m_obj instanceof UamsPolicy)
                return m_policyType;

            if (m_obj instanceof UamsResource)
                return m_resourceType;

            return -1;
        }

        /**
         * Converts an object type to the string
         *
         * @return String type
         */
        String getStringFromType() {
            // Builds the prompt prefix, checking in the same order as getObjType so the label and
            // the type id agree for an object that implements several of these interfaces.
            if (m_obj instanceof UamsUser)
                return "user:";

            if (m_obj instanceof UamsRole)
                return "role:";

            if (m_obj instanceof UamsNamespace)
                return "namespace:";

            if (m_obj instanceof UamsPolicy)
                return "policy:";

            if (m_obj instanceof UamsResource)
                return "resource:";

            return "unknown:";
        }

        /**
         * Gets command from the user
         *
         * @throws Exception Failed to read command from the console
         */
        void getCommand()
                throws Exception {
            // While a policy is current and the rule stack is not empty, the prompt shows the path
            // through the stack. Example: policy P with rule S and switch 1 selected prints
            // "policy:P>rule:S>switch:1>".
            if (m_obj instanceof UamsPolicy && rulesVector != null && rulesVector.size() > 0) {
            	StringBuffer rulesLevel = new StringBuffer(); 
            	
            	for (int i=0; i < rulesVector.size(); i++) {
                	Object o = rulesVector.elementAt(i);
                	if (o instanceof UamsPolicyRule) {
                		rulesLevel.append("rule:"+((UamsPolicyRule)o).getName()+">");
                	} else {
                		// Stack entries that are not rules are switch numbers, pushed by setSwitch
                		// as Integer.
                		rulesLevel.append("switch:"+(Integer)o+">");
                	}                		
                }
                
                System.out.print("\r" + ((m_obj != null) ? getStringFromType() + m_obj.getName() : "") +">"+rulesLevel);
            }
        	else System.out.print("\r" +
                ((m_obj != null) ? getStringFromType() + m_obj.getName() : "") +
                ">");

            
            // The command word comes from the same tokenizer as its arguments, so arguments may
            // follow on the same line or on later lines.
            String s = getStringToken();

            if (s == null)
                return;
            
            m_cmd = CmdLoop.CMD_UNKNOWN;

            // The whole table is scanned and an unmatched word leaves CMD_UNKNOWN. Matching is
            // case-sensitive, so "HELP" is an unknown command.
            for (int i = 0; i < COMMANDS.length; i++) {
                Command c = COMMANDS[i];

                if (c.getName().equals(m_st.sval))
                    m_cmd = c.getCommand();
            }
        }

        /**
         * Gets string token from the user input
         *
         * @return A token
         * @throws Exception Failed to read the token
         */
        String getStringToken()
               throws Exception {
            // Only an unquoted word token is accepted. A quoted string, an ordinary character or
            // the end of input sets m_cmd to CMD_UNKNOWN and throws, which aborts the current
            // command in the loop.
            if ((m_st.nextToken() == StreamTokenizer.TT_WORD) &&
                        !m_st.sval.equals(""))
                    return m_st.sval;
                else {
                    m_cmd = CmdLoop.CMD_UNKNOWN;
                    throw new Exception("String is expected");
                }
        }

        /**
         * Show all roles for a given player
         *
         * @param m_rp Role player whose roles to show
         * @param rolePath UPath at the mds tree
         * @throws RemoteException Failed to get data from the service
         */
        void showAllRoles(UamsRolePlayer m_rp, String rolePath)
                   throws RemoteException {
            // Starts the recursive walk at depth 0 and prints a blank line after it.
            showAllRoles(m_rp, 0, rolePath);
            System.out.println();
        }

        /**
         * Show all roles of a given player
         *
         * @param m_rp Role player whole roles to show
         * @param level Level of nesting at the mds tree
         * @param rolePath UPath at the mds tree
         * @throws RemoteException Failed to get data from the service
         */
        void showAllRoles(UamsRolePlayer m_rp, int level, String rolePath)
                   throws RemoteException {

            // The recursion stops after MAX_ROLE_DEPTH (256) levels. This also limits the output
            // when a role plays itself, directly or through other roles.
            if (level == MAX_ROLE_DEPTH) {
                System.out.println("Maximal role depth " + MAX_ROLE_DEPTH +
                                   " is achieved!");
            } else {
                for (Enumeration<?> e = m_rp.getRoles(); e.hasMoreElements();) {
                    // Each role line is indented with four spaces and one dash per level, then "->
                    // ". Example: at level 2 the prefix is "    ---> ".
                    System.out.print("    ");

                    for (int i = 0; i < level; i++)
                        System.out.print("-");

                    System.out.print("-> ");

                    // Role entries are cast to String names. The path prefix given at the top is
                    // reused unchanged at every depth; it is not replaced by the parent role's
                    // path.
                    String roleId = (String) e.nextElement();

                    if (rolePath != null) {
                        roleId = rolePath + "/" + roleId;
                    }

                    System.out.print(roleId);

                    UamsRole role = null;

                    try {
                        // Each role is fetched, and if it exists its own roles are shown one level
                        // deeper. A missing role is marked and its branch ends; other failures are
                        // printed and the walk goes on with the next role.
                        role = (UamsRole) m_um.getObject(session, roleId, m_roleType);
                        System.out.println();
                        showAllRoles(role, level + 1, rolePath);
                    } catch (UamsNotFoundException ex) {
                        System.out.println(" < does not exist >");
                    } catch (UamsException ex) {
                        System.out.println("Exception: " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * Sets user password
         *
         * @throws Exception Failed to read a command
         */
        void setPassword()
                   throws Exception {
            // Only a current UamsUser takes a password. Otherwise the password token is not read
            // and stays in the input for the next prompt.
            if (m_obj != null && m_obj instanceof UamsUser) {
                UamsUser user = (UamsUser) m_obj;

                // Get password
                String password = getStringToken();
                // Expiration
                long expiration;
                // The optional date is read by m_st, which has already read the character after
                // the password: the line end when no date follows. A quoted "dd/MM/yyyy" comes
                // back whole. Line ends are returned as tokens while the optional date is read.
                // nextToken resets sval, so it is null unless the token read was a quoted string
                // or a word; eolIsSignificant is switched off again once sval has been taken.
                m_st.eolIsSignificant(true);

                if (m_st.nextToken() != StreamTokenizer.TT_EOL)
                    ;

                // Format submited date
                Object d = null;

                String s = m_st.sval;

                m_st.eolIsSignificant(false);

                // Without a date, or with a blank one, the credential is built with the expiration
                // value 1. With a date, the credential is replaced only when the date parses;
                // "Illegal date" leaves the old credential in place.
                if ((s == null) || s.trim().equals("")) {
                    expiration = 1;

                    UamsPasswordCredential epc = new UamsPasswordCredential(
                                                         password, expiration);
                    user.setCredentials(epc);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    // Strict parsing refuses impossible values, such as day 31 in month 02,
                    // instead of rolling them into the next month. The time used is midnight of
                    // that day in the default time zone.
                    sdf.setLenient(false);

                    try {
                        expiration = sdf.parse(s).getTime();

                        UamsPasswordCredential epc = new UamsPasswordCredential(
                                                             password,
                                                             expiration);
                        user.setCredentials(epc);
                    } catch (ParseException ex) {
                        System.out.println("Illegal date");
                    }
                }
            } else {
                System.out.println("User is not created.");
            }
        }

        /**
         * Sets expiration date
         *
         * @throws IOException Failed to read user input
         */
        void setExpirationDate()
                        throws IOException {
            // The date comes from m_dt, which keeps the default StreamTokenizer syntax apart from
            // the quote character set here. The date has to be quoted as the help text shows: an
            // unquoted number leaves sval null, parse then throws, and the loop prints the
            // exception.
            if (m_obj != null && m_obj instanceof UamsExpirable) {
                UamsExpirable expirable = (UamsExpirable) m_obj;

                // Expiration
                m_dt.quoteChar('\"');
                m_dt.nextToken();

                // Format submitted date
                String s = m_dt.sval;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                sdf.setLenient(false);

                try {
                    long expiration = sdf.parse(s).getTime();
                    expirable.setExpiration(expiration);
                } catch (ParseException ex) {
                    System.out.println("Illegal date");
                }
            } else {
                System.out.println("Expirable object is not created.");
            }
        }

        /**
         * Sets effective date
         *
         * @throws IOException Failed to read user input
         */
        void setEffectiveDate()
                        throws IOException {
            // Reads and parses the date exactly as setExpirationDate does, then passes the time in
            // milliseconds to setEffectiveDate.
            if (m_obj != null && m_obj instanceof EffectiveDateOwner) {
                EffectiveDateOwner effective = (EffectiveDateOwner) m_obj;

                // Effective date
                m_dt.quoteChar('\"');
                m_dt.nextToken();

                // Format submitted date
                String s = m_dt.sval;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                sdf.setLenient(false);

                try {
                    long expiration = sdf.parse(s).getTime();
                    effective.setEffectiveDate(expiration);
                } catch (ParseException ex) {
                    System.out.println("Illegal date");
                }
            } else {
                System.out.println("Effective date owner object is not created.");
            }
        }

        /**
         * Adds role to the current role player
         *
         * @throws Exception Failed to read user input
         */
        void addRole()
                      throws Exception {
            // Getting role name
            String roleId = getStringToken();

            // The name has already been consumed here, even if the check below fails. A role
            // missing from the repository only prints a warning; the name is still added, so a
            // role can be attached before it is stored.
            if (m_obj != null && m_obj instanceof UamsRolePlayer) {
            	// check if exists in the data manager
            	try {
                    m_um.getObject(session, roleId, m_roleType);
                } catch (UamsException ex) {
                    System.out.println(WARNING + "Role " + roleId + " was not found.");
                }
                ((UamsRolePlayer) m_obj).addRole(roleId);
            }
            else System.out.println("No role player was created.");
        }

        /**
         * Sets account flags
         *
         * @throws Exception Failed to read parameters
         */
        void setFlags()
                      throws Exception {
            // Flags
            if (m_obj != null && m_obj instanceof UamsUser) {
                UamsUser user = (UamsUser) m_obj;
                long flags = 0;
                String s = getStringToken().toUpperCase();
                // The token is upper-cased and its first character is the sign: '+' sets flags,
                // anything else clears them, and that character is never read as a flag. Example:
                // "+AL" sets ACTIVE and LOCKED, while "AL" clears only LOCKED because its "A" sits
                // in the sign position.
                boolean add = (s.charAt(0) == '+');

                // the first character is the +/- sign
                for (int i = s.length() - 1; i != 0; i--) {
                    char c = s.charAt(i);

                    switch (c) {
                    case 'A':
                        flags |= UamsUser.ACCOUNT_ACTIVE;
                        break;
                    case 'D':
                        flags |= UamsUser.ACCOUNT_DISABLED;
                        break;
                    case 'L':
                        flags |= UamsUser.ACCOUNT_LOCKED;

                        // Clearing the lock also resets the bad login count to 0; setting the lock
                        // leaves the count alone.
                        if (!add)
                            user.setBadLoginCount(0);

                        break;
                    case 'N':
                        flags |= UamsUser.ACCOUNT_NEVER_EXPIRED;
                        break;
                    default:
                        // An unknown letter is reported, and the known letters are still applied.
                        System.out.println("Flag " + s.charAt(i) +
                                           " is unknown");
                    }
                }

                // All letters are combined into one mask and applied with a single setFlags or
                // clearFlags call. A token of one character calls it with mask 0.
                if (add)
                    user.setFlags(flags);
                else
                    user.clearFlags(flags);
            } else System.out.println("User is not created.");
        }

        /**
         * Shows methods of the current rule
         */
        void showCurrentRuleMethods() {
        	// Check that rule is selcted 
        	if ((m_obj instanceof UamsPolicy) && rulesVector.size() != 0 && 
        			rulesVector.lastElement() instanceof UamsPolicyRule) {
        		// Lists the methods cached for the rule on top of the stack, numbered from 1, the
        		// numbering rulemtd expects.
        		System.out.println(showHelpRule(currentRuleAvailableMethods));
        	} else System.out.println("This command can be used only after the policy and rule were selected");        		
        } 
        
        /**
         * Displays methods and their attribute types
         * 
         * @param rulesMethods Methods to show
         * @return Methods and their attribute types in the string
         */
        StringBuffer showHelpRule(Vector rulesMethods) {
            // Each line is a tab, the 1-based index, '-', the method name and its parameter type
            // names. Example: setX(int, String) listed first prints "1-setX(int,
            // java.lang.String)" after the tab.
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < rulesMethods.size(); i++) {
                sb.append("\t" + (i + 1) + "-" +
                          ((Method) rulesMethods.elementAt(i)).getName() + "(");

                Class[] c = ((Method) rulesMethods.elementAt(i)).getParameterTypes();

                for (int k = 0; k < c.length; k++) {
                    if (k != 0)
                        sb.append(", ");

                    sb.append(c[k].getName());
                }

                sb.append(")\n");
            }

            return sb;
        }
        
        /**
         * Gest all available rules methods for a given class
         * 
         * @param ruleClass Class whose methods to get
         * @return Array of the methods
         */
        Vector getAvailableMethods(Class ruleClass) {
        	// getMethods returns the public methods, inherited ones included, in no set order. The
        	// numbers shown by rulemtds therefore hold only until getrule, addrule or up rebuilds
        	// the list.
        	Method[] rules = ruleClass.getMethods();
        	Vector rulesMethods = new Vector();
        	
        	/* skip check/is methods, Object methods and methods with non-primitive parameters */
            for (int i = 0; i < rules.length; i++) {
                // Drops names starting with "check" or "is", the java.lang.Object methods by name,
                // and any method with a parameter type invokeRuleMethod cannot build from text.
                // Getters such as getName remain.
                if (!rules[i].getName().startsWith("check") &&
                        !rules[i].getName().startsWith("is") &&
                        !rules[i].getName().equals("clone") &&
                        !rules[i].getName().equals("equals") &&
                        !rules[i].getName().equals("finalize") &&
                        !rules[i].getName().equals("getClass") &&
                        !rules[i].getName().equals("hashCode") &&
                        !rules[i].getName().equals("notify") &&
                        !rules[i].getName().equals("notifyAll") &&
                        !rules[i].getName().equals("wait") &&
                        parametersArePrimitive(rules[i])) {
                    rulesMethods.add(rules[i]);
                }
            }
            
            return rulesMethods;
        }
        
        /**
         * Gets current rule owner
         * 
         * @return UamsRulePolicy, MultiRule, of SwithRule  
         */
        Object getRulesOwner() {
        	// Picks where rule commands act from the top of rulesVector. An empty stack means the
        	// policy itself; a UamsMultiRule on top means that rule; an Integer on top with a
        	// UamsSwitchRule below means that switch's flow. Any other top, such as a plain rule
        	// or a switch with no number chosen yet, prints a message and returns null, and every
        	// caller then does nothing.
        	Object m_rulesOwner = null;
        	Object last = null;
        	
        	if (!(m_obj instanceof UamsRulePolicy)) {
        		System.out.println("This command can be used only when managing Uams rule policy");        		
        		return null;
        	} else {
            	
            	if (rulesVector.size() > 0) {
            		last = rulesVector.lastElement();
            		if (last instanceof UamsMultiRule) {
            			m_rulesOwner = last;
            		} else if (last instanceof Integer) {
            			if (rulesVector.size() > 1) {
            				Object predlast = rulesVector.elementAt(rulesVector.size()-2);
            				if (predlast instanceof UamsSwitchRule) { 
            					m_rulesOwner = predlast; 
            				} else {
                        		System.out.println("This command can be used only after multi rule or switch was selected");
                        		return null;            				
            				}
            			} else {
                    		System.out.println("This command can be used only after multi rule or switch was selected");
                    		return null;
                    	}
            		} else { 
                		System.out.println("This command can be used only after multi rule or switch was selected");
                		return null;
                	}    
            	} else m_rulesOwner = m_obj;
        	}
        		
        	return m_rulesOwner;
        }
        
        
        /**
         * Gets adjudication strategy of the current rule policy or rule multiple owner 
         */
        void getAdjudication() {
        	Object m_rulesOwner = getRulesOwner();
    		UamsRuleAdjudicationStrategy adjudication = null;
        	
        	/* get adjudication strategy */
            if (m_rulesOwner instanceof UamsRulePolicyImpl) {
            	adjudication = ((UamsRulePolicyImpl)m_rulesOwner).getPolicyAdjudicationStrategy();
        	} else if (m_rulesOwner instanceof UamsSwitchRule) { 
        		adjudication = ((UamsSwitchRule)m_rulesOwner).getRuleAdjudicationStrategy();            	
            } else if (m_rulesOwner instanceof UamsMultiRule) {
				adjudication = ((UamsMultiRule)m_rulesOwner).getPolicyAdjudicationStrategy();
            } else return;
            
            System.out.println(adjudication);            
        }
        
        
        /**
         * Sets adjudication strategy
         * 
         * @param adjType New adjudication type
         */
        void setAdjudication(String adjType) {
        	int adjTypeId = -1;
        	
        	// Only "0" (AND) or "1" (OR) is accepted after trimming. The strategy is built before
        	// the owner is resolved, so an invalid type is reported even when no owner is
        	// selected.
        	if (adjType.trim().equals("0")) adjTypeId = 0;
        	else if (adjType.trim().equals("1")) adjTypeId = 1;
        	
        	
        	UamsRuleAdjudicationStrategy adjudication = null;
        	
        	switch (adjTypeId) {
	        	case 0:	adjudication = new UamsAndRulePolicyStrategy();
	        			break;
	        	case 1: adjudication = new UamsOrRulePolicyStrategy();
	        			break;
	        	default:
	        		System.out.println("Invalid rule strategy type.");
	        		return;
        	}
            
            /* set new adjudication */
        	Object m_rulesOwner = getRulesOwner();

            try {
            	if (m_rulesOwner instanceof UamsRulePolicyImpl) {
            		((UamsRulePolicyImpl)m_rulesOwner).setPolicyAdjudicationStrategy(adjudication);
            	} else if (m_rulesOwner instanceof UamsSwitchRule) { 
            		((UamsSwitchRule)m_rulesOwner).setRuleAdjudicationStrategy(adjudication);            	
                } else if (m_rulesOwner instanceof UamsMultiRule) {
                	((UamsMultiRule)m_rulesOwner).setPolicyAdjudicationStrategy(adjudication);
                } else return;
            } catch (UamsIllegalArgumentException e) {
            	System.out.println("Illegal Uams rule adjudication strategy");
            }
        }
        
        /**
         * Lists rules of the current policy, switch or multiple rule  
         */
        void listRules() {
        	Object m_rulesOwner = getRulesOwner();

            UamsPolicyRule[] rules = null;

            /* get rules of the current owner */
            try {
                  // Rules come from the policy, from the flow of a switch chosen by the Integer on
                  // top of the stack, or from a multi rule's single flow. If the switch rejects
                  // the flow number, the message is printed, rules stays null and nothing is
                  // listed.
                  if (m_rulesOwner instanceof UamsRulePolicy) {
                	  rules = ((UamsRulePolicy)m_rulesOwner).getRules();
                  } else if (m_rulesOwner instanceof UamsSwitchRule) {
                      Integer flow=(Integer)rulesVector.lastElement();
                      	rules = ((UamsSwitchRule) m_rulesOwner).getFlow(flow);
                  } else if (m_rulesOwner instanceof UamsMultiRule) {
                      rules = ((UamsMultiRule) m_rulesOwner).getFlow();
                  } else return;
                  
            } catch (UamsIllegalArgumentException e) {
              System.out.println("Illegal flow value for Uams switch rule");
            }
            
            if (rules == null) return;
            
            for (int i=0; i < rules.length; i++) {
            	// Each line shows the rule name and the class that implements it.
            	System.out.println("\t"+rules[i].getName()+" "+rules[i].getClass().getName());
            }
        }
        
        
        /**
         * Remove rule from the current policy, switch or multiple rule
         * 
         * @param ruleName Rule name to remove
         */
        void removeRule(String ruleName) {
            
        	Object m_rulesOwner = getRulesOwner();

            UamsPolicyRule[] rules = null;

            /* get rules of the current owner */
            try {
                  if (m_rulesOwner instanceof UamsRulePolicy) {
                	  rules = ((UamsRulePolicy)m_rulesOwner).getRules();
                  } else if (m_rulesOwner instanceof UamsSwitchRule) {
                      Integer flow=(Integer)rulesVector.lastElement();
                      	rules = ((UamsSwitchRule) m_rulesOwner).getFlow(flow);
                  } else if (m_rulesOwner instanceof UamsMultiRule) {
                      rules = ((UamsMultiRule) m_rulesOwner).getFlow();
                  } else return;
                  
            } catch (UamsIllegalArgumentException e) {
              System.out.println("Illegal flow value for Uams switch rule");
            }
            
            
            /* remove requested rule from the rules array */
            int ruleNumber = -1;
            
            // The first rule whose name equals the argument, case-sensitively, is the one removed.
            for (int i=0; i < rules.length; i++) {
            	if (rules[i].getName().equals(ruleName)) {
            		ruleNumber = i;
            		break;
            	}
            }
            
            if (ruleNumber == -1) {
            	System.out.println("Rule "+ruleName+" was not found for the current policy, multi rule or switch");
            	return;
            }
            
            // The other rules are copied in order into an array one shorter, then written back to
            // the same owner and flow they came from. Example: removing b from [a, b, c] stores
            // [a, c].
            UamsPolicyRule[] newRules = new UamsPolicyRule[rules.length-1];
            int j=0;
            for (int i=0; i < rules.length; i++) {
            	if (ruleNumber != i) newRules[j++] = rules[i];
            }
            
                  
            try {
                  // For a policy, a setRules failure is printed from its message. Switch and multi
                  // rule failures are reported by the two catches below.
                  if (m_rulesOwner instanceof UamsRulePolicy) {
                	  try {
						((UamsRulePolicy)m_rulesOwner).setRules(newRules);
                	  } catch(Exception ex) {
                		  System.out.println(ex.getMessage());
                	  }
                  } else if (m_rulesOwner instanceof UamsSwitchRule) {
                      Integer flow=(Integer)rulesVector.lastElement();
                      	((UamsSwitchRule) m_rulesOwner).setFlow(flow, newRules);
                  } else if (m_rulesOwner instanceof UamsMultiRule) {
                      ((UamsMultiRule) m_rulesOwner).setFlow(newRules);
                  } else return;
            } catch (UamsIllegalArgumentException e) {
              System.out.println("Failed to remove rule");
            } catch (UamsVerificationException e) {
				System.out.println("Failed to remove rule. "+e.getMessage());
			}
        }
        
        /**
         * Selects a rule of the current policy, multiple rule or switch
         * 
         * @param ruleName Rule name to select
         */
        void getRule(String ruleName) {
        	Object m_rulesOwner = getRulesOwner();

            UamsPolicyRule[] rules = null;

            /* get rules of the current owner */
            try {
                  if (m_rulesOwner instanceof UamsRulePolicy) {
                	  rules = ((UamsRulePolicy)m_rulesOwner).getRules();
                  } else if (m_rulesOwner instanceof UamsSwitchRule) {
                      Integer flow=(Integer)rulesVector.lastElement();
                      	rules = ((UamsSwitchRule) m_rulesOwner).getFlow(flow);
                  } else if (m_rulesOwner instanceof UamsMultiRule) {
                      rules = ((UamsMultiRule) m_rulesOwner).getFlow();
                  } else return;
                  
            } catch (UamsIllegalArgumentException e) {
              System.out.println("Illegal flow value for Uams switch rule");
            }
            
            
            /* look for requested rule  */
            int ruleNumber = -1;
            UamsPolicyRule rule = null;
            
            // The first exact name match is selected. It is pushed onto rulesVector, where it
            // becomes the target of rulemtd and, for multi or switch rules, the owner for later
            // rule commands, and its callable methods are cached in currentRuleAvailableMethods.
            for (int i=0; i < rules.length; i++) {
            	if (rules[i].getName().equals(ruleName)) {
            		ruleNumber = i;
            		rule = rules[i];
            		break;
            	}
            }
            
            if (ruleNumber == -1) {
            	System.out.println("Rule "+ruleName+" was not found for the current policy, multi rule or switch");
            	return;
            }

            /* rule found - create new target for it */
            rulesVector.addElement(rule);

            /* get rule available methods */
            currentRuleAvailableMethods = getAvailableMethods(rule.getClass());
        }
        
        
        /**
         * Creates new rule
         * 
         * @param ruleType Type of the rule to create
         * @param ruleName Name of the new rule
         * @return New UamsPolicyRule  
         */
        @SuppressWarnings("unchecked")
		UamsPolicyRule newRule(String ruleType, String ruleName) {
        	Class rule = null;
        	UamsPolicyRule newRule = null;
                	
        	Constructor m_ctr = null;
        	
            try {
            	// Every rule class needs a public constructor taking one String, the rule name.
            	// Otherwise getConstructor throws and the type is reported invalid.
            	Class[] ctrSig = { Class.forName("java.lang.String") };
                Object[] param = { ruleName };

            	// Check id the number code was then the rule class is taken from 
            	// predefined rules classes configuration 
            	try {
				   // A numeric type is replaced by the configured class name at that index. A
				   // non-number, or an index outside the array, leaves the text unchanged because
				   // the exception is swallowed. Example: with two configured classes, "1" picks
				   // the second, while "5" stays "5" and then fails to load.
				   int ruleId = Integer.parseInt(ruleType);
				   ruleType = rulesClassesNames[ruleId];
				} catch (Exception e) {			
				}
				                	
				try {
				   // The name is tried as given first, then with RULES_DEFAULT_PACKAGE prepended,
				   // so "UamsMultiRule" resolves to
				   // mellano.uamsimpl.shared.authz.policy.rule.UamsMultiRule. Class.forName also
				   // initializes the class it loads, before the type check below.
				   rule = Class.forName(ruleType);
				} catch (Exception e) {
					rule = Class.forName(RULES_DEFAULT_PACKAGE+ruleType);	
				}
            
				// The class has to implement UamsPolicyRule. Any other class is refused after
				// loading and is not instantiated.
				if (Class.forName("mellano.uams.authz.policy.UamsPolicyRule").isAssignableFrom(rule)) {
					m_ctr = rule.getConstructor(ctrSig);
					newRule = (UamsPolicyRule) m_ctr.newInstance(param);
                } else {
        			System.out.println("Invalid rule type: "+ruleType);
        			return null;
                }
            } catch(Exception ex) {
    			// Any reflection failure, including an exception thrown by the constructor, ends
    			// as a printed message and a null result.
    			System.out.println("Invalid rule type: "+ruleType+" ("+ex+")");
    			return null;				
            }
            
            return newRule;
        }
        
        
        /**
         * Add rule to the current multiple rule or switch
         * 
         * @param ruleType Rule type
         * @param ruleName Rule Name
         */
        void addRule(String ruleType, String ruleName) {
        	
        	// The rule object is built first, so an unknown type is reported even when no rule
        	// owner is selected.
        	UamsPolicyRule rule = newRule(ruleType, ruleName);
        	
        	if (rule == null) return; 
        	else {
             	Object m_rulesOwner = getRulesOwner();

                UamsPolicyRule[] rules = null;

                /* get rules of the current owner */
                try {
                      if (m_rulesOwner instanceof UamsRulePolicy) {
                    	  rules = ((UamsRulePolicy)m_rulesOwner).getRules();
                      } else if (m_rulesOwner instanceof UamsSwitchRule) {
                          Integer flow=(Integer)rulesVector.lastElement();
                          	rules = ((UamsSwitchRule) m_rulesOwner).getFlow(flow);
                      } else if (m_rulesOwner instanceof UamsMultiRule) {
                          rules = ((UamsMultiRule) m_rulesOwner).getFlow();
                      } else return;
                      
                } catch (UamsIllegalArgumentException e) {
                  System.out.println("Illegal flow value for Uams switch rule");
                }
            	
                /* look for existence of the rule with the same name */
                if (rules != null) {
                	// A name already present in the owner's list or flow is refused; the
                	// comparison is case-sensitive.
                	boolean exists = false;
                	
                	for (int i=0; i < rules.length && !exists; i++) {
                		if (rules[i].getName().equals(ruleName)) {
                			exists = true;
                		}
                	}
                
                	if (exists) {
                		System.out.println("Rule "+ruleName+" already exists in current policy, multi rule or switch");
                		return;
                	} 
                }
                
                // A null list is treated as empty, so the new rule becomes the only entry.
                if (rules == null) rules = new UamsPolicyRule[0];

                /* create a new rules array */
                UamsPolicyRule[] newRules = new UamsPolicyRule[rules.length+1];
                
                // The new rule is appended after the existing ones, which keep their order.
                System.arraycopy(rules, 0, newRules, 0, rules.length);
                
                newRules[rules.length] = rule;  
                                      
                try {
                      // The enlarged array is written back to where it was read, with the switch
                      // flow taken again from the top of the stack.
                      if (m_rulesOwner instanceof UamsRulePolicy) {
                    	  try {
    						((UamsRulePolicy)m_rulesOwner).setRules(newRules);
                    	  } catch(Exception ex) {
                    		  System.out.println(ex.getMessage());
                    	  }
                      } else if (m_rulesOwner instanceof UamsSwitchRule) {
                          Integer flow=(Integer)rulesVector.lastElement();
                          	((UamsSwitchRule) m_rulesOwner).setFlow(flow, newRules);
                      } else if (m_rulesOwner instanceof UamsMultiRule) {
                          ((UamsMultiRule) m_rulesOwner).setFlow(newRules);
                      } else return;
                } catch (UamsIllegalArgumentException e) {
                  System.out.println("Failed to remove rule");
                } catch (UamsVerificationException e) {
    				System.out.println("Failed to remove rule. "+e.getMessage());
    			}
                
                /* the new rule becomes the current target */
                rulesVector.addElement(rule);

                /* get rule available methods */
                currentRuleAvailableMethods = getAvailableMethods(rule.getClass());
        	}
        }
        
        
        /**
         * Selects new rule methods
         * 
         * @param ruleMethodNumber Rule method number as shown by showCurrentRuleMethods function
         */
        void selectRuleMethod(String ruleMethodNumber) {
        	int n = 0;
            
            // Needs a cached method list and a rule on top of the stack. After setSwitch pushes a
            // number, an Integer is on top, so rule methods are unavailable until up removes it.
            if (currentRuleAvailableMethods == null || !(rulesVector.lastElement() instanceof UamsPolicyRule)) {
            	System.out.println("This command can be used only after some rule was selected");
            	return;
            }

            UamsPolicyRule rule = (UamsPolicyRule)rulesVector.lastElement();
            
            try {
                // The number is 1-based, as printed by rulemtds, and valid from 1 to the list
                // size. Example: with 3 methods, "3" picks index 2, while "0" or "4" is refused.
                n = Integer.valueOf(ruleMethodNumber).intValue();

                if ( (n < 1) || (n > currentRuleAvailableMethods.size())) {
                    System.out.println(
                        "invalid method number, use " + COMMAND_RULE_METHODS.getName() +
                        " to see available methods");
                    return;
                }
            } catch (Exception ex) {
                System.out.println(
                    "invalid method number, use " + COMMAND_RULE_METHODS.getName() +
                    " to see available methods");
                return;
            }

            // get method
            try {
                // Failures wrapped by invokeRuleMethod as UamsOperationException are printed here
                // and do not reach the loop.
                Method m = (Method) currentRuleAvailableMethods.elementAt(n - 1);

                System.out.println("method: " + m.getName() + "\n");
                
                invokeRuleMethod(rule,m);                                               
                
            } catch (Exception ex) {
            	System.out.println(ex);
            }        	
        }
                
        /**
         * Invokes rule method 
         * 
         * @param rule Rule containing this method
         * @param m Method to invoke
         * @throws UamsOperationException Failed to invoke the method
         */
        void invokeRuleMethod(Object rule, Method m) 
        		throws UamsOperationException {
        	        	
        	Object[] cParams = null;
            Class[] c = m.getParameterTypes();
            
            cParams = new Object[c.length];
            
            boolean valid = true;
            String errorStr = null;
            
            try { 
	            // One input token is read for each parameter, in declaration order, and converted
	            // according to the parameter's type. The word null becomes a null value.
	            for (int k = 0; k < c.length; k++) {
	                String str = null;
	                
	            	try {
						str = getStringToken();
						
		            	if (str.equals("null")) str =  null;
		            	
		               	// For a String parameter, null gives an exception in the check below,
		               	// which marks the argument invalid; only non-null text is passed.
		               	if (c[k].getName().equals("java.lang.String")) {
		               		cParams[k] = str;
		               		
		               		if (cParams[k].equals("null")) throw new Exception();
		               	} else if (c[k].getName().equals("int")) {
		               		// Numbers and booleans are built with valueOf. A non-number, or null,
		               		// throws and marks the argument invalid. Boolean.valueOf turns
		               		// anything other than "true" into false.
		               		cParams[k] = Integer.valueOf(str);
		               	} else if (c[k].getName().equals("float")) {
		               		cParams[k] = Float.valueOf(str);
		               	} else if (c[k].getName().equals("long")) {
		               		cParams[k] = Long.valueOf(str);
		               	} else if (c[k].getName().equals("boolean")) {
		               		cParams[k] = Boolean.valueOf(str);
		               	} else if (c[k].getName().equals(UamsDirection.class.getName())) {
		               		// A UamsDirection is given as a number: 0 for ONCE, 1 for PRIOR, 2 for
		               		// POST. Any other number is refused.
		               		int direction = Integer.parseInt(str);
		               		switch (direction) {
		               		case 2:
		               			cParams[k] = UamsDirection.POST;
		               			break;
		               		case 1:
		               			cParams[k] = UamsDirection.PRIOR;
		               			break;
		               		case 0:
		               			cParams[k] = UamsDirection.ONCE;
		               			break;		               			
		               		default:
		               			throw new UamsIllegalArgumentException("Invalid UAMS direction value");	               			
		               		}
		               	}
		            } catch(Exception e) {
		            	// Tokens are still read for the remaining parameters after an error, so
		            	// all of this command's arguments are consumed. Only the first error
		            	// message is kept, and the method is not invoked.
		            	if (valid) {
		            		valid = false;
		            		errorStr = "Invalid value '"+str+"' for "+ c[k].getName()+" parameter";
		            	}
		            }
	            }
	            
	            if (!valid) {
	            	System.out.println(errorStr);
	            	return;
	            }
	            	            
	            // Primitive parameters get boxed values, which Method.invoke unboxes. Any
	            // exception, including one thrown by the rule method itself, is logged through
	            // DebugLog and replaced by a UamsOperationException with no message.
	            Object rc = m.invoke(rule, cParams);

	            // Only non-void methods print output, through printObject.
	            if (m.getReturnType().getName().equals("void")) {
	            } else {
	                System.out.println("method output:");
	                printObject(rc);
	            }
            } catch (Exception ex) {
                DebugLog.log("N/A", ex); // $JL-EXC$
                throw new UamsOperationException();
            }
        }
        
        
        /**
         * Goes one level up at the policy tree
         */
        void upOneLevel() {
            	/* check that policy and rule  */
            	if (rulesVector.size() < 1) {
                	System.out.println("This command can be used only after some rule was selected");
                	return;
                }

            	// Removes one entry, a rule or a switch number. The method list is rebuilt if a
            	// rule is on top again, otherwise cleared. Example: stack [S, 1, R] loses R and
            	// leaves 1 on top, so no methods are cached; a second up leaves S and its methods.
            	rulesVector.remove(rulesVector.size()-1);
            	
            	if (rulesVector.size() > 0 && rulesVector.lastElement() instanceof UamsPolicyRule) {
                	/* get available methods of the new last rule */ 
                	currentRuleAvailableMethods = getAvailableMethods(rulesVector.lastElement().getClass());            		
            	} else currentRuleAvailableMethods = null;
        }      
             
        
        /**
         * Selects current switch of Switch rule  
         * 
         * @param switchNumber Switch number
         */
        void setSwitch(String switchNumber) {
            
            /* check that netPolicy and Switch rule were selected */
            if (rulesVector == null || rulesVector.size() == 0 || 
           		!(rulesVector.lastElement() instanceof UamsSwitchRule)) {    
               	// A number can be pushed only directly onto a switch rule, so switch numbers never
               	// follow each other on the stack.
               	System.out.println("This command can be used only after the UamsSwitchRule was selected");
                return;
            }
            
            try {
               Integer flow = Integer.valueOf(switchNumber);

               // Valid numbers run from 0 to getSwitchLength()-1. Example: with length 3, numbers
               // 0, 1 and 2 are pushed as Integer, while 3 or -1 is refused. A non-number falls
               // into the catch.
               if (flow.intValue() < 0 || flow.intValue() > ((UamsSwitchRule)rulesVector.lastElement()).getSwitchLength()-1) {
            	   System.out.println("Invalid flow switch number "+switchNumber+" for current UamsSwitchRule. "+
            			   "Update allowed switch length (UamsSwitchRule.setAllowedSwithLength(int) method)."); 
                   return;
               }
               
               rulesVector.addElement(flow);
            } catch (Exception e) {
                System.out.println("Invalid flow switch number :" + switchNumber);
            }
	
		}   
        
        
        /**
         * Prints object to the output
         *
         * @param obj Object to print
         * @throws UamsException Failed to get data from the service
         */
        void printObject(Object obj)
                      throws UamsException {
            // Arrays are read through java.lang.reflect.Array, so primitive arrays such as int[]
            // also print one element per line. The checks run in this order, so an object that is
            // both a Collection and an enumeration prints as a Collection.
            if (obj.getClass().isArray()) {
                int len = Array.getLength(obj);

                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    System.out.println(o);
                }
            }
            else if (obj instanceof Collection) {
                Collection col = (Collection) obj;
                Iterator it = col.iterator();

                while (it.hasNext()) {
                    Object o = it.next();
                    System.out.println(o);
                }
            } else if (obj instanceof UamsEnumeration) {
                UamsEnumeration en = (UamsEnumeration) obj;

                while (en.hasMore()) {
                    Object o = en.next();
                    System.out.println(o);
                }
            } else if (obj instanceof Enumeration) {
                Enumeration en = (Enumeration) obj;

                while (en.hasMoreElements()) {
                    Object o = en.nextElement();
                    System.out.println(o);
                }
            } else System.out.println(obj);
        }

        /**
         * Checks if a method has only primitive type parameters
         *
         * @param method Method to check
         * @return True if all parameters are primitive
         */
        boolean parametersArePrimitive(Method method) {
            boolean ok = true;

            Class[] cp = method.getParameterTypes();

            // Accepts exactly the types invokeRuleMethod can build from text: String, boolean,
            // float, int, long and UamsDirection. A method with no parameters passes. Wrapper
            // types such as Integer, and primitives such as short or double, are refused.
            for (int k = 0; k < cp.length; k++)
                if (!(cp[k].getName().equals("java.lang.String")||
                      cp[k].getName().equals("boolean")||
                      cp[k].getName().equals("float")||
                      cp[k].getName().equals("int")||
                      cp[k].getName().equals("long")||
                      cp[k].getName().equals(UamsDirection.class.getName()))) {
                    ok = false;
                }

            return ok;
        }

        /**
         * Creates new uams resource
         *
         * @param name UamsObject name
         * @throws UamsException Failed to execute a command for any reason
         */
        void newResource(String name)
                  throws UamsException {
            // A non-zero start value lets the menu loop run. Each branch sets input to "0" after
            // creating its object, which ends the loop; entering 0 at the menu leaves without
            // creating anything.
            String input = "9999";

            System.out.println("1 - <class>");
            System.out.println("2 - <ejb>");
            System.out.println("3 - <url>");
            System.out.println("4 - <crypto>");
            System.out.println("5 - <gui>");
            System.out.println("select resource type or press 0 to exit:");

            while (!input.equals("0")) {
                try {
                    // Answers are read with readLine directly, so text typed after the command on
                    // the same line, as in "resource 1", is taken as the first answer.
                    input = m_reader.readLine();

                    if (input.trim().equals("")) {
                        continue;
                    }

                    boolean isStringValue = false;

                    if (input.equals("1")) {
                        String className = null;
                        String methodName = null;

                        while (!isStringValue) {
                            System.out.println("<class> class name:");
                            input = m_reader.readLine();
                            // Typing 0 passes this check, and the test after the loop then leaves
                            // without creating the resource.
                            isStringValue = validateJavaName(input);
                            className = input;
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue = false;

                        while (!isStringValue) {
                            System.out.println("<class> method name:");
                            input = m_reader.readLine();
                            isStringValue = validateJavaName(input);
                            methodName = input;
                        }

                        if (input.equals("0"))
                            return;

                        // Only the class resource uses the name argument; the other kinds pass an
                        // empty string or null as the name.
                        m_obj = m_um.newObject(session, name,
                                               new UamsClassResourceSpec(
                                                       className, methodName),
                                               m_resourceType);
                        input = "0";
                    } else if (input.equals("2")) {
                        String jndiName = null;
                        String ejbName = null;
                        String methodName = null;

                        boolean isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println("<ejb> JNDI name:");
                            input = m_reader.readLine();
                            isStringValue2 = validateJavaName(input);
                            jndiName = input;
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println("<ejb> EJB name:");
                            input = m_reader.readLine();
                            isStringValue2 = validateJavaName(input);
                            ejbName = input;
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println("<ejb> method name:");
                            input = m_reader.readLine();
                            isStringValue2 = validateJavaName(input);
                            methodName = input;
                        }

                        if (input.equals("0"))
                            return;

                        m_obj = m_um.newObject(session, "",
                                               new UamsEjbResourceSpec(jndiName,
                                                                       ejbName,
                                                                       methodName),
                                               m_resourceType);
                        input = "0";
                    } else if (input.equals("3")) {
                        String protocolName = null;
                        String hostName = null;
                        String path = null;
                        int portNumber = -1;

                        boolean isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println(
                                    "<url> protocol name (type 'any' for any):");
                            input = m_reader.readLine();
                            isStringValue2 = validateJavaName(input);

                            // "any" passes validateJavaName because it is a word. It leaves the
                            // protocol, and for the host prompt the host, null in the spec.
                            if (!input.equals("any"))
                                protocolName = input;
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println(
                                    "<url> host name (type 'any' for any):");
                            input = m_reader.readLine();
                            isStringValue2 = validateJavaName(input);

                            if (!input.equals("any"))
                                hostName = input;
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println(
                                    "<url> port number (type 'any' for any):");
                            input = m_reader.readLine();

                            // For the port, "any" keeps -1. Otherwise validateIntValue and
                            // parseInt run on the same text, so a non-number throws from parseInt,
                            // the outer catch prints "invalid option-", and the next line is read
                            // as a new menu choice.
                            if (!input.equals("any")) {
                                isStringValue2 = validateIntValue(input);
                                portNumber = Integer.parseInt(input);
                            } else {
                                isStringValue2 = true;
                            }
                        }

                        if (input.equals("0"))
                            return;

                        isStringValue2 = false;

                        while (!isStringValue2) {
                            System.out.println("<url> web path:");
                            input = m_reader.readLine();
                            // validateUrlPath checks only the first token built from letters,
                            // digits, Latin-1 characters, '/' and '.'. So "/app/index.html"
                            // passes, and "/a-b" passes too because only "/a" is examined; the
                            // whole line is stored.
                            isStringValue2 = validateUrlPath(input);
                            path = input;
                        }

                        if (input.equals("0"))
                            return;

                        m_obj = m_um.newObject(session, "",
                                               new UamsUrlResourceSpec(
                                                       protocolName, hostName,
                                                       portNumber, path),
                                               m_resourceType);
                        input = "0";
                    }
                    else if (input.equals("4")) {
                        String cryptoResourceName = null;
                        
                        boolean isStringValue2 = false;
                        
                        while (!isStringValue2) {
                            System.out.println("<crypto> Resource name:");                            
                            input = m_reader.readLine();
                            
                            isStringValue2 = validateJavaName(input);
                            cryptoResourceName = input;
                        }
                        
                        // The crypto spec carries only the resource name read above; its algorithm
                        // and key settings are edited later with setcrypto.
                        m_obj = m_um.newObject(session, "", new UamsCryptoResourceSpec(cryptoResourceName), m_resourceType);
                        input = "0";
                    }
                    
                    // This is a separate if, not an else-if. Branches 1 to 4 all leave input at
                    // "0", so this test fails and the final else stays silent.
                    if (input.equals("5")) {
                        String containerName = null;
                        String typeName = null;
                        String resourceName = null;
                    
                        boolean isStringValue2 = false;
                        
                        // The container name is not validated and may be any line. The type id is
                        // looked up again here instead of using m_resourceType.
                        System.out.println("<gui> container name:");                            
                        input = m_reader.readLine();
                        
                        containerName = input;
                            
                        if (input.equals("0")) return;
                            
                        isStringValue2 = false;
                        
                        while (!isStringValue2) {
                            System.out.println("<gui> component type name:");                            
                            input = m_reader.readLine();

                            isStringValue2 = validateJavaName(input);
                            typeName = input;
                        }
                        
                        if (input.equals("0")) return;
                            
                        isStringValue2 = false;
                        
                        while (!isStringValue2) {
                            System.out.println("<gui> component id name:");                            
                            input = m_reader.readLine();

                            isStringValue2 = validateJavaName(input);
                            resourceName = input;
                        }
                        
                        if (input.equals("0")) return;
                        
                        m_obj = m_um.newObject(session, null, new UamsGuiResourceSpec(typeName, containerName, resourceName), m_um.getTypeId(UamsResource.class.getName()));
                        input = "0";
                    }
                    else
                        if (!input.equals("0"))
                            System.out.println("invalid option");
                } catch (Exception ex) {
                    if (verbose) {
                        ex.printStackTrace();
                    }

                    System.out.println("invalid option-");
                }
            }
        }

        /** Set CTC for this user.
         */
        private void setCTC() {
            if (m_obj == null || !(m_obj instanceof UamsUser)) {
            	System.out.println("This command can be used only after the UAMS user was selected");
                return;
            }
            
            UamsUser user = (UamsUser) m_obj;
            
            try 
			{
				// Works by user name through the client token credential service; the local m_obj
				// is not changed. A new credential is created with 0L as the last argument and
				// installed with changeCredentials, passing null as the old credential.
				UamsClientTokenCredentialService ctcService = (UamsClientTokenCredentialService)
							UamsSystem.getService(session, "UamsClientTokenCredentialService");
				ClientTokenCredential ctc = ctcService.createClientTokenCredential(session, user.getName(), 0L);
				ctcService.changeCredentials(session, user.getName(), null, ctc);
			} catch (UamsException e) {
				
				e.printStackTrace();
			}
        }
        
        /** Remove CTC form this user.
         */
        private void remCTC() {
        	if (m_obj == null || !(m_obj instanceof UamsUser))
        	{
            	System.out.println("This command can be used only after the UAMS user was selected");
                return;
            }
            
            UamsUser user = (UamsUser) m_obj;
            
            try 
			{
				UamsClientTokenCredentialService ctcService = (UamsClientTokenCredentialService)
								UamsSystem.getService(session, "UamsClientTokenCredentialService");
				// Removes the credential by user name only. A UamsException is printed with its
				// stack trace and the loop goes on.
				ctcService.removeClientTokenCredential(session, user.getName());
			} catch (UamsException e) {
				
				e.printStackTrace();
			}
        }
        
        
        /**
         * Updates crypto resource
         * 
         */
        private void updateCryptoResource() {
        	if (!(m_obj instanceof UamsCryptoResource)) {
            	System.out.println("This command can be used only after the crypto resource was selected");
                return;
            }
            else {
            	String input = "0";
            	UamsCryptoResource cryptoResource = (UamsCryptoResource)m_obj; 
            	
            	// each step reads one non-empty line and repeats on invalid input
            	System.out.println("set algorithm name or press 's' to skip:");
            	// Each setting repeats until it succeeds. Blank lines are skipped, "s" skips the
            	// setting, and any exception from parsing or the setter prints "invalid option"
            	// and reads again without repeating the prompt.
            	while (true) {
            		try {
            			do {
	                    	input = m_reader.readLine();
            			} while (input.trim().equals(""));

	                    if (!input.trim().equalsIgnoreCase("s")) cryptoResource.setAlgorithmName(input.trim());
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
            	}
            	
            	
	            System.out.println("select encryption key length or press 's' to skip:");
	            while (true) {
	            	try {
	            		do {
	                    	input = m_reader.readLine();
	            		} while (input.trim().equals(""));

	                    // The key length is parsed from the raw line, so " 64 " with spaces around
	                    // it fails Integer.parseInt and is asked for again.
	                    if (!input.trim().equalsIgnoreCase("s")) cryptoResource.setKeyLength(Integer.parseInt(input));                    	
	                    break;
	                } catch (Exception ex) { // $JL-EXC$
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }

	            System.out.println("select padding scheme or press 's' to skip:");
	            while (true) {
	            	try {
	            		do {
	                    	input = m_reader.readLine();
	            		} while (input.trim().equals(""));

	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	// The word null clears the padding by passing null; any other text is
	                    	// stored trimmed.
	                    	if (input.trim().equals("null")) cryptoResource.setAlgorithmPadding(null);
	                    	else cryptoResource.setAlgorithmPadding(input.trim());
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }

	            System.out.println("select encryption Mode or press 's' to skip:");
	            while (true) {
	            	try {
	            		do {
	                    	input = m_reader.readLine();
	            		} while (input.trim().equals(""));
	                    
	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	if (input.trim().equals("null")) cryptoResource.setAlgorithmMode(null);
	                    	else cryptoResource.setAlgorithmMode(input.trim());
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }
	            
	            System.out.println("Enter crypto key history length ('s' - to skip):");
	            while (true) {
	            	try {
	            		do {
	            			input = m_reader.readLine();
	            		} while (input.trim().equals(""));
	                    
	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	// As with the key length, the history length and usage limit are
	                    	// parsed from the raw line.
	                    	cryptoResource.setKeyHistoryLength(Integer.parseInt(input));
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }
	            
	            
	            System.out.println("Enter crypto key usage limit (0 - for unlimited, 's' - to skip):");
	            while (true) {
	            	try {
	            		do {
	            			input = m_reader.readLine();
	            		} while (input.trim().equals(""));
	                    
	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	cryptoResource.setKeyUsageLimit(Integer.parseInt(input));
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }
	            
	            System.out.println("Enter crypto key expiration in days (0 - for unlimited, 's' - to skip):");
	            while (true) {
	            	try {
	            		do {
	            			input = m_reader.readLine();
	            		} while (input.trim().equals(""));
	                    
	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	int exp = Integer.parseInt(input);
	                    	if (exp == 0) {
	                    		cryptoResource.setKeyExpiration(0);
	                    	} else {
		                    	cryptoResource.setKeyExpiration(exp);
	                    	}
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }
	            
	            System.out.println("Enter encrypted message expiration in days (0 - for unlimited, 's' - to skip):");
	            while (true) {
	            	try {
	            		do {
	            			input = m_reader.readLine();
	            		} while (input.trim().equals(""));
	                    
	                    if (!input.trim().equalsIgnoreCase("s")) {
	                    	int exp = Integer.parseInt(input);
	                    	if (exp == 0) {
	                    		cryptoResource.setMessageExpiration(0);
	                    	} else {
		                    	cryptoResource.setMessageExpiration(exp);
	                    	}
	                    }
	                    break;
	                } catch (Exception ex) {
            			if (verbose) ex.printStackTrace();
	                    System.out.println("invalid option");
	                }
	            }
	            
	            System.out.println("\nAdd header and trailer attributes ( 's'- to skip): ");
	            System.out.println("");
	            
	            String nextToken="";
	            
	            try {
	            	System.out.println("1 - add USER ATTRIBUTE TO HEADER");
		            System.out.println("2 - add DIGEST ATTRIBUTE TO HEADER");
		            System.out.println("3 - add EXPIRATION ATTRIBUTE TO HEADER");
		            System.out.println("4 - add CREATION ATTRIBUTE TO HEADER\n");
		            
		            System.out.println("5 - add USER ATTRIBUTE TO TRAILER");
		            System.out.println("6 - add ROLE ATTRIBUTE TO TRAILER");
		            System.out.println("7 - add EXPIRATION ATTRIBUTE TO TRAILER");
		            System.out.println("8 - add CREATION ATTRIBUTE TO TRAILER\n");
		            
		            	            
		            // The loop ends when a line equal to "s", ignoring case and spaces, is read.
		            // Choosing "s" reaches the continue, which goes back to that test. Each number
		            // passes the matching UamsCryptoResource constant, and a choice may be
		            // repeated.
		            while (nextToken != null && !nextToken.trim().equalsIgnoreCase("s")) {
			            System.out.println("select attribute to add or press 's' to skip:");
			            // Header attributes
		            	nextToken = m_reader.readLine();
		            	
		            	if (nextToken.trim().equals("")) continue;		            	
		            	
		            	if (nextToken.trim().equals("1")) {
		            		cryptoResource.setHeaderAttributes(UamsCryptoResource.HEADER_ATTR_USER); // user
	            		} 
	            		else if (nextToken.trim().equals("2")) {
		            		cryptoResource.setHeaderAttributes(UamsCryptoResource.HEADER_ATTR_DIGEST); // digest
	            		}
	            		else if (nextToken.trim().equals("3")) {
		            		cryptoResource.setHeaderAttributes(UamsCryptoResource.HEADER_ATTR_EXPIRATION); // expiration
	            		}
	            		else if (nextToken.trim().equals("4")) {
		            		cryptoResource.setHeaderAttributes(UamsCryptoResource.HEADER_ATTR_CREATION); // creation
	            		}
	            		// Trailer attributes 				            		
	            		else if (nextToken.trim().equals("5")) {
		            		cryptoResource.setTrailerAttributes(UamsCryptoResource.TRAILER_ATTR_USER); // user
	            		}
	            		else if (nextToken.trim().equals("6")) {
		            		cryptoResource.setTrailerAttributes(UamsCryptoResource.TRAILER_ATTR_ROLE); // roles
	            		}
	            		else if (nextToken.trim().equals("7")) {
		            		cryptoResource.setTrailerAttributes(UamsCryptoResource.TRAILER_ATTR_EXPIRATION); // expiration
	            		}
	            		else if (nextToken.trim().equals("8")) {
		            		cryptoResource.setTrailerAttributes(UamsCryptoResource.TRAILER_ATTR_CREATION); // creation
	            		}
	            		else if (nextToken.trim().equalsIgnoreCase("s")) {
	            			continue;
	            		}
	            		else 
	            			System.out.println("invalid value");
        			}
	            } catch (IOException ioe) {
        			if (verbose) ioe.printStackTrace();
        			System.out.println("invalid value");
	            }
	            
	            System.out.println("\nRemove header and trailer attributes: ");
	            System.out.println("");
	            
	            nextToken = "";
	            
	            try {
	            	System.out.println("1 - remove USER ATTRIBUTE FROM HEADER");
		            System.out.println("2 - remove DIGEST ATTRIBUTE FROM HEADER");
		            System.out.println("3 - remove EXPIRATION ATTRIBUTE FROM HEADER");
		            System.out.println("4 - remove CREATION ATTRIBUTE FROM HEADER\n");
		            
		            System.out.println("5 - remove USER ATTRIBUTE FROM TRAILER");
		            System.out.println("6 - remove ROLE ATTRIBUTE FROM TRAILER");
		            System.out.println("7 - remove EXPIRATION ATTRIBUTE FROM TRAILER");
		            System.out.println("8 - remove CREATION ATTRIBUTE FROM TRAILER\n");
	            
		            while (nextToken != null && !nextToken.trim().equalsIgnoreCase("s")) {
			            System.out.println("select attribute to remove or press 's' to skip:");
			            // Header attributes
			            nextToken = m_reader.readLine();
		            	
		            	if (nextToken.trim().equals("")) continue;		            	
		            	
		            	// Removal passes literal bit masks, one power of two per menu item, to
		            	// clearHeaderAttributes or clearTrailerAttributes. Items 1 to 4 and 5 to 8
		            	// use the same four masks, for header and trailer respectively.
		            	if (nextToken.trim().equals("1")) {
		            		cryptoResource.clearHeaderAttributes(1L); // user
	            		} 
	            		else if (nextToken.trim().equals("2")) {
		            		cryptoResource.clearHeaderAttributes(2L); // digest
	            		}
	            		else if (nextToken.trim().equals("3")) {
		            		cryptoResource.clearHeaderAttributes(4L); // expiration
	            		}
	            		else if (nextToken.trim().equals("4")) {
		            		cryptoResource.clearHeaderAttributes(8L); // creation
	            		}
	            		// Trailer attributes
	            		else if (nextToken.trim().equals("5")) {
		            		cryptoResource.clearTrailerAttributes(1L); // user
	            		}
	            		else if (nextToken.trim().equals("6")) {
		            		cryptoResource.clearTrailerAttributes(2L); // roles
	            		}
	            		else if (nextToken.trim().equals("7")) {
		            		cryptoResource.clearTrailerAttributes(4L); // expiration
	            		}
	            		else if (nextToken.trim().equals("8")) {
		            		cryptoResource.clearTrailerAttributes(8L); // creation
	            		}
	            		else if (nextToken.trim().equalsIgnoreCase("s")) {
	            			continue;
	            		}
	            		else 
	            			System.out.println("invalid value");
        			}
	            } catch (IOException ioe) {
        			if (verbose) ioe.printStackTrace();
        			System.out.println("invalid value");
	            }
            }
            
        }
        
        /**
         * Validates URL path
         * 
         * @param path Path to check
         * @return True if path is valid
         */
        private boolean validateUrlPath(String path) {
        	StringReader strReader = new StringReader(path);
            StreamTokenizer stk = new StreamTokenizer(strReader);
            
            stk.resetSyntax();
            stk.wordChars('a', 'z');
            stk.wordChars('A', 'Z');
            stk.wordChars(160, 255);
            stk.wordChars('0', '9');
            stk.wordChars('/', '/');
            stk.wordChars('.', '.');

            try {
                // Only the first token is examined, so true does not mean the whole text is made
                // of allowed characters. An empty string gives TT_EOF and fails.
                if (stk.nextToken() != StreamTokenizer.TT_WORD ||
                    stk.sval.equals("")) {
                    System.out.println("Invalid URL path");
                    return false;
                }
            } catch (IOException ex) {
                return false;
            }
                    
            return true;
        }
        
        /**
         * Validated integer value
         * 
         * @param intValue Value to validate
         * @return True if the value is valid
         */
        private boolean validateIntValue(String intValue) {
        	
        	// Accepts anything Integer.parseInt accepts, a leading sign included, so "-5" is a
        	// valid port here.
        	try {
        		int val = Integer.parseInt(intValue);  
        		return true;
        	} catch (NumberFormatException nfe) {
        		return false;
        	}
        }
        
        /**
         * Validates Java object name
         * 
         * @param className Name to validate
         * @return True if the name is valid
         */
        private boolean validateJavaName(String className) {
        	// Letters, digits, Latin-1 characters and dots form the word; underscores and '$' do
        	// not. So "my_class" passes because only "my" is checked, while "$x" fails.
        	StringReader strReader = new StringReader(className);
            StreamTokenizer stk = new StreamTokenizer(strReader);
            
            stk.resetSyntax();
            stk.wordChars('a', 'z');
            stk.wordChars('A', 'Z');
            stk.wordChars(160, 255);
            stk.wordChars('0', '9');
            stk.wordChars('.', '.');

            try {
                if (stk.nextToken() != StreamTokenizer.TT_WORD ||
                    stk.sval.equals("")) {
                    System.out.println("Invalid string value");
                    return false;
                }
            } catch (IOException ex) {
                return false;
            }
                    
            return true;
        }
    
        /** Set resource protecting policy
         * 
         */
        void setResourcePolicy(String policyId) {
        	
			// Only the policy name on the local resource changes; the repository copy changes only
			// through set or add.
			if (!(m_obj instanceof UamsResource)) {
				System.out.println("This command can be used only after the resource was selected");
				return;
			}
			
			((UamsResource)m_obj).setPolicy(policyId);			
        }

        /** Get resource protecting policy
         * 
         */
        void getResourcePolicy() {
        	
			if (!(m_obj instanceof UamsResource)) {
				System.out.println("This command can be used only after the resource was selected");
				return;
			}
			
			// Prints nothing when no policy is attached.
			if (((UamsResource)m_obj).getPolicy() != null) System.out.println(((UamsResource)m_obj).getPolicy());
        }

        
        /**
         * Looks for commands containing the  given name as the prefix
         * 
         * @param prefix Command name prefix
         * @return Possible command names list
         */
        List getSimilarCommands(String prefix) {
        	// Case-sensitive prefix match over COMMANDS, collected in table order; an empty prefix
        	// matches every name.
        	List l = new ArrayList();
        	
        	for (int i=0; i < COMMANDS.length; i++) {
            	if (COMMANDS[i].getName().startsWith(prefix)) l.add(COMMANDS[i].getName());
            }
        	
        	return l;
        }
        
        /**
         * Display all commands that contain the given prefix   
         * 
         * @param prefix Prefix to look for 
         */
        void printSimilarCommands(String prefix) {
        	List l = getSimilarCommands(prefix);
        	
        	// Suggestions are printed four per line, each followed by two tabs; an empty list
        	// prints nothing. Example: five matches fill one line of four and put the fifth on the
        	// next.
        	if (l != null && l.size() > 0) { 
	        	System.out.println("Did you mean:");
	        	Iterator it = l.iterator();
	        	int i=1;
	        	
	        	while (it.hasNext()) {
	        		System.out.print((String)it.next()+"\t\t");
	        		if (i%4==0) {
	        			System.out.println();
	        		}
	        		i++;
	        	}
	        	System.out.println();
        	}
        }
        
        /**
         * Shows information about all authorized commands 
         */
        void help() {
        	
        	// Sections depend on the current object's interfaces and the rule stack, and several
        	// can apply at once; local and other commands always come last. With a rule policy and
        	// a non-empty stack, a switch number on top adds the switch-rule commands, a multi or
        	// switch rule on top adds the rule-owner commands, and the rule commands are listed in
        	// either case.
        	if (m_obj instanceof UamsRulePolicy && !rulesVector.isEmpty()) {
        		if (rulesVector.lastElement() instanceof Integer) {
        			/* show switch rule commands */
		        	System.out.println("Switch Rule commands:");
		        	for (int i=0; i<COMMANDS_SWITCH_RULE.length; i++) {
		        		Command c = COMMANDS_SWITCH_RULE[i];
		        		System.out.println("\t"+c);
		        	}
        		}
        		
        		if (rulesVector.lastElement() instanceof UamsMultiRule || rulesVector.lastElement() instanceof UamsSwitchRule) {
        			/* show rule owner commands */
		        	System.out.println("Rule Owner commands:");
		        	for (int i=0; i<COMMANDS_RULE_OWNER.length; i++) {
		        		Command c = COMMANDS_RULE_OWNER[i];
		        		System.out.println("\t"+c);
		        	}
        		}
        		
        		/* show rule commands */
	        	System.out.println("Rule commands:");
	        	for (int i=0; i<COMMANDS_RULE.length; i++) {
	        		Command c = COMMANDS_RULE[i];
	        		System.out.println("\t"+c);
	        	}        		
        	}
        	
        	// A policy with an empty stack shows the rule-owner and policy commands instead.
        	if (m_obj instanceof UamsPolicy && rulesVector.isEmpty()) {
	        	/* show rule owner commands */
	        	System.out.println("Rule Owner commands:");
	        	for (int i=0; i<COMMANDS_RULE_OWNER.length; i++) {
	        		Command c = COMMANDS_RULE_OWNER[i];
	        		System.out.println("\t"+c);
	        	}
	        	
	        	/* show policy commands */
	        	System.out.println("Policy commands:");
	        	for (int i=0; i<COMMANDS_POLICY.length; i++) {
	        		Command c = COMMANDS_POLICY[i];
	        		System.out.println("\t"+c);
	        	}
        	}
        	
        	if (m_obj instanceof UamsResource) {
	        	/* show resource commands */
	        	System.out.println("Resource commands:");
	        	for (int i=0; i<COMMANDS_RESOURCE.length; i++) {
	        		Command c = COMMANDS_RESOURCE[i];
	        		System.out.println("\t"+c);
	        	}        		
        	}
        	
        	if (m_obj instanceof UamsUser) {
	        	/* show user commands */
	        	System.out.println("User commands:");
	        	for (int i=0; i<COMMANDS_USER.length; i++) {
	        		Command c = COMMANDS_USER[i];
	        		System.out.println("\t"+c);
	        	}
        	}
        	
        	if (m_obj instanceof UamsRolePlayer) {
	        	/* show role player commands */
	        	System.out.println("Role Player commands:");
	        	for (int i=0; i<COMMANDS_ROLE_OWNER.length; i++) {
	        		Command c = COMMANDS_ROLE_OWNER[i];
	        		System.out.println("\t"+c);
	        	}
        	}

        	if (m_obj instanceof UamsPropertiesOwner) {
	        	/* show properties owner commands */
	        	System.out.println("Properties Owner commands:");
	        	for (int i=0; i<COMMANDS_PROPS_OWNER.length; i++) {
	        		Command c = COMMANDS_PROPS_OWNER[i];
	        		System.out.println("\t"+c);
	        	}
        	}
        	
        	// Object commands appear for any current object, whatever its type.
        	if (m_obj != null) {
	        	/* show object commands */
	        	System.out.println("Object commands:");
	        	for (int i=0; i<COMMANDS_OBJECT.length; i++) {
	        		Command c = COMMANDS_OBJECT[i];
	        		System.out.println("\t"+c);
	        	}
        	}
        	
        	/* show local commands */
        	System.out.println("Local commands:");
        	for (int i=0; i<COMMANDS_LOCAL.length; i++) {
        		Command c = COMMANDS_LOCAL[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show other commands */
        	System.out.println("Other commands:");
        	for (int i=0; i<COMMANDS_OTHER.length; i++) {
        		Command c = COMMANDS_OTHER[i];
        		System.out.println("\t"+c);
        	}
        }
        
        /**
         * Shows all commands 
         */
        void helpAll() {
        	
        	/* show switch rule commands */
        	System.out.println("Switch Rule commands:");
        	// Every group is printed whatever the state. Commands in several groups, such as
        	// addrule in both the switch-rule and rule-owner lists, appear more than once.
        	for (int i=0; i<COMMANDS_SWITCH_RULE.length; i++) {
        		Command c = COMMANDS_SWITCH_RULE[i];
        		System.out.println("\t"+c);
        	}
        		
        	/* show rule commands */
        	System.out.println("Rule commands:");
        	for (int i=0; i<COMMANDS_RULE.length; i++) {
        		Command c = COMMANDS_RULE[i];
        		System.out.println("\t"+c);
        	}        	
        	
        	/* show rule owner commands */
        	System.out.println("Rule Owner commands:");
        	for (int i=0; i<COMMANDS_RULE_OWNER.length; i++) {
        		Command c = COMMANDS_RULE_OWNER[i];
        		System.out.println("\t"+c);
        	}

        	/* show policy commands */
        	System.out.println("Policy commands:");
        	for (int i=0; i<COMMANDS_POLICY.length; i++) {
        		Command c = COMMANDS_POLICY[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show resource commands */
        	System.out.println("Resource commands:");
        	for (int i=0; i<COMMANDS_RESOURCE.length; i++) {
        		Command c = COMMANDS_RESOURCE[i];
        		System.out.println("\t"+c);
        	} 
        	
        	/* show user commands */
        	System.out.println("User commands:");
        	for (int i=0; i<COMMANDS_USER.length; i++) {
        		Command c = COMMANDS_USER[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show role player commands */
        	System.out.println("Role Player commands:");
        	for (int i=0; i<COMMANDS_ROLE_OWNER.length; i++) {
        		Command c = COMMANDS_ROLE_OWNER[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show properties owner commands */
        	System.out.println("Properties Owner commands:");
        	for (int i=0; i<COMMANDS_PROPS_OWNER.length; i++) {
        		Command c = COMMANDS_PROPS_OWNER[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show object commands */
        	System.out.println("Object commands:");
        	for (int i=0; i<COMMANDS_OBJECT.length; i++) {
        		Command c = COMMANDS_OBJECT[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show local commands */
        	System.out.println("Local commands:");
        	for (int i=0; i<COMMANDS_LOCAL.length; i++) {
        		Command c = COMMANDS_LOCAL[i];
        		System.out.println("\t"+c);
        	}
        	
        	/* show other commands */
        	System.out.println("Other commands:");
        	for (int i=0; i<COMMANDS_OTHER.length; i++) {
        		Command c = COMMANDS_OTHER[i];
        		System.out.println("\t"+c);
        	}        		
        }
        
        
        /**
         * Prints the help line of the command with exactly this name. Otherwise it prints "Invalid
         * command" and suggestions that start with the given text.
         */
        void helpOnCommand(String command) {
        	boolean commandFound = false;
			
        	for (int i=0; i < COMMANDS.length; i++) {
				Command c = COMMANDS[i];

                if (c.getName().equals(command)) {
                	System.out.println(c);
                	commandFound = true;
                	break;
                }
            }
        	
        	if (!commandFound) {
        		System.out.println("Invalid command");
        		printSimilarCommands(command);
        	}
        }
    }
}
