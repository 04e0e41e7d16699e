/*
 * Runs an interactive administration console that reads commands from standard input and applies
 * them to a single locally held user or role object. It pushes that object to the repository
 * through the UamsManager and session passed in at construction. loop() repeatedly calls
 * getCommand(), which prints a prompt, reads the first word with m_st and sets m_cmd; the switch
 * then reads that command's own arguments from the same tokenizer. Creation and edit commands
 * change only m_obj, and nothing reaches the repository until add, set or rem is run. showAllRoles
 * walks the role graph recursively, fetching each role from the manager.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 *  Command processor.
 *  The class receives commands from a command stream and perform them.
 *
 */
class CmdLoop {
    
    /**
     * Depth limit for the recursive role listing, so a role graph that loops back on itself stops
     * after this many levels instead of recursing without end.
     */
    static final int MAX_ROLE_DEPTH  = 256;

    /**
     * Command codes stored in m_cmd; CMD_UNKNOWN is also set by getStringToken when a token read
     * fails, and CMD_QUIT when input ends.
     */
    static final int CMD_UNKNOWN         = 0 ;
    static final int CMD_NEW_USER        = 1 ;
    static final int CMD_NEW_ROLE        = 2 ; 
    static final int CMD_DEL_OBJECT      = 3 ;
    static final int CMD_SET_PWD         = 10;
    static final int CMD_ADD_ROLE        = 11;
    static final int CMD_REM_ROLE        = 12;
    static final int CMD_SET_PROP        = 13;
    static final int CMD_REM_PROP        = 14;
    static final int CMD_SET_EXPR_DATE   = 15;
    static final int CMD_ROLE_LIST       = 16;
    static final int CMD_FLAGS           = 20;
    static final int CMD_ADD_OBJECT      = 30;	
    static final int CMD_REM_OBJECT      = 31;	
    static final int CMD_SET_OBJECT      = 32;	
    static final int CMD_GET_OBJECT      = 33;	
    static final int CMD_SEARCH_OBJECT   = 40;
    static final int CMD_PRN_OBJECT      = 41;
    static final int CMD_HELP            = 42;
    static final int CMD_QUIT            = 43;

    /** a list of uams commands to be parsed by admin client
     */
    static final String COMMANDS = 
        "\nCreation Commands: \n"+
        "    user  name     create new local user\n"+
        "    role  name     create new local role\n"+
        "    del            delete a current local user or role\n"+
        "\n"+
        "Edit commands:\n"+
        "    pwd password   set password of the current user\n"+
        "    addr name      add role name to the current user\n"+
        "    remr name      remove role name from the current user\n"+
        "    setp name val  set property name with value val\n"+
        "    remp name      remove property name\n"+
        "    setd \"date(dd/mm/yyyy)\"    set new expire date of the account\n"+
        "\n"+
        "Set/Clear account flags commands:\n"+
        "    [+|-]Flags\n"+
        "       where 'Flags' is one or more of:\n"+
        "                   A - active\n"+
        "                   D - disabled\n"+
        "                   L - locked\n"+
        "                   N - never expired\n"+
        "\n"+
        "Repository Access/Update Commands:\n"+
        "    add            add the current user/role to uams\n"+
        "    rem            remove the current user/role from uams\n"+
        "    set            update the current user/role in uams\n"+
        "    get            get an user/role from uams\n"+
        "\n"+
        "Other Commands:\n"+
        "    rlist          show all roles (direct and indirect) of the object\n"+
        "    search Object ResSize Filter\n"+
        "       where 'Object'  is user or role\n"+
        "             'ResSize' is a maximal object number of a search\n"+
        "             'Filter'  is RFC 2254 filter\n"+
        "    print          print current user/role\n"+
        "    help           print help message\n"+
        "    quit           quit";


    /**  UAMS manager
     */
    protected UamsManager m_um;
    /**  An uams Session
     */
    protected Object      session;
    /**  Current selected user/role
     */
    protected UamsObject  m_obj = null ;
    /**  Current command
     */
    protected int         m_cmd = 0;
    /** 
     *  Command line readers and tokenizers
     */
    protected BufferedReader    m_reader = new BufferedReader( new InputStreamReader( System.in ) );
    /**
     * Main tokenizer used by getCommand and getStringToken; all three tokenizers wrap the same
     * m_reader, so whatever one consumes is gone for the others.
     */
    protected StreamTokenizer   m_st  = new StreamTokenizer( m_reader );
    /**
     * Used only by the setd command to read the date argument, and configured there rather than in
     * the constructor.
     */
    protected StreamTokenizer   m_dt  = new StreamTokenizer( m_reader );
    protected StreamTokenizer   m_fst  = new StreamTokenizer( m_reader );
    

    /** Constructor
     * @param   	session         Session object
     * @param	m_um            Uams manager
     */
    CmdLoop( Object session, UamsManager m_um ) {
        // The constructor only stores the manager and session and sets up m_st's syntax; no
        // repository call happens until a command needs one.
        this.m_um = m_um;
        this.session  = session;
        // resetSyntax makes every character ordinary, so only the ranges listed after it form
        // words.
        m_st.resetSyntax();
        m_st.wordChars(   'a', 'z' );
        m_st.wordChars(   'A', 'Z' );
        // Also treats the upper half of Latin-1 (160 to 255) as word characters, so accented names
        // stay in one token.
        m_st.wordChars( 160, 255 );
        m_st.wordChars( '0', '9' );

        // add some special characters
        m_st.wordChars( '+', '+' );
        // Together with '+' this keeps a flag argument such as +DL or -L in one word, which
        // getCommand recognises by its first character.
        m_st.wordChars( '-', '-' );
        // Lets a hierarchical role name such as a/b/c arrive as one word, which rlist later splits
        // at its last slash.
        m_st.wordChars( '/', '/' );
        m_st.wordChars( '_', '_' );
        
        // All control characters, including newline, and space separate tokens, and end of line is
        // not reported, so a command's arguments may continue on following lines.
        m_st.whitespaceChars( 0, ' ' );
        // A quoted string comes back with the quote character as its token type rather than
        // TT_WORD, so getStringToken refuses it with "String is expected".
        m_st.quoteChar( '\"' );
        m_st.quoteChar( '\'' );
        
        m_fst.resetSyntax();
        m_fst.wordChars(   'a', 'z' );
        m_fst.wordChars(   'A', 'Z' );
        m_st.whitespaceChars( 0, 25 );
    } 


    /** 
     *  main loop
     */
    void loop() {
        // Every exception from one command is caught inside the loop, so a bad command does not
        // end the console; only m_cmd equal to CMD_QUIT, set by quit or by end of input, stops it.
        do {
            try {
                getCommand();
                switch( m_cmd ) {
                    case CMD_NEW_USER: 
                        // Replaces the current object, dropping any edits to the previous one that
                        // were not sent with add or set.
                        m_obj = new UamsUserImpl ( getStringToken() );
                    	((UamsUser) m_obj).setProperties(null);
                        break;
                    case CMD_NEW_ROLE: 
                        m_obj = new UamsRoleImpl ( getStringToken() );
                        break;
                    case CMD_DEL_OBJECT: 
                        // Only forgets the local object; the repository entry is untouched (rem
                        // removes that).
                        m_obj = null;
                        break;
                    case CMD_SET_PWD:
                        if( m_obj != null ) {
                            // With a role as the current object this cast fails, and the
                            // ClassCastException goes to the catch at the end of the loop, which
                            // prints it.
                            UamsUser    target_user = (UamsUser)m_obj;
                            String      strPwd      = getStringToken();
                            // The new password credential replaces the user's credentials locally;
                            // the repository sees it only after add or set.
                            target_user.setCredentials(new UamsPasswordCredential(strPwd));
                        } else {
                            System.out.println("User is not created.");
                        }
                        break;
                    case CMD_ADD_ROLE:
                        if( m_obj != null )
                           ((UamsRolePlayer)m_obj).addRole( new UamsPrincipalImpl( getStringToken() ));
                        else 
                            System.out.println("User or Role is not created.");
                        break;
                    case CMD_REM_ROLE:
                        if( m_obj != null )
                            ((UamsRolePlayer)m_obj).removeRole( new UamsPrincipalImpl( getStringToken() ));
                        else 
                            System.out.println("User or Role is not created.");
                        break;
                    case CMD_SET_PROP: {
                            if( m_obj != null ) {
                                UamsPropertiesOwner  target = (UamsPropertiesOwner)m_obj;
                                String               name   = getStringToken();
                                String               value  = getStringToken();
                                // A user made by the user command starts with null properties, so
                                // the first setp takes the else branch and creates a fresh
                                // property set.
                                UamsProperties props        = target.getProperties();
                                if ( props != null )
                                    props.put( name, value );
                                else {
                                    target.setProperties(new UamsProperties());
                                    target.getProperties().put( name, value );
                                }
                            } 
                            else 
                                System.out.println("User or Role is not created.");
                        }
                        break;
                    case CMD_REM_PROP:
                        if( m_obj != null ) {
                            UamsPropertiesOwner target = (UamsPropertiesOwner)m_obj;
                            String      name        = getStringToken();
                            UamsProperties props        = target.getProperties();
                            if ( props != null ) {
                                // With no property set at all, remp silently does nothing.
                                props.remove( name );
                            }
                        } 
                        else 
                            System.out.println("User or Role is not created.");
                        break;
                    case CMD_SET_EXPR_DATE:
                        if( m_obj != null ) {
                            UamsUser    target_user = (UamsUser)m_obj;
                            String      strDate     = null;
                            
                            // The help text asks for the date in double quotes, and this makes the
                            // whole quoted text one token whose sval is the date string.
                            m_dt.quoteChar( '\"' );
                            m_dt.nextToken();
                            strDate    = m_dt.sval;
                            
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            // Strict parsing rejects, for example, day 31 in a 30-day month
                            // instead of rolling it into the next month, and the rejection lands
                            // in the "Illegal date" branch.
                            sdf.setLenient(false);
                            
                            try {
                                Date d = sdf.parse(strDate);
                                // The expiration is stored as milliseconds since the epoch for
                                // midnight of that day in the default time zone.
                                target_user.setExpiration(d.getTime());
                            } catch( ParseException ex ) {
                                System.out.println("Illegal date");
                            }
                        } else  {
                                System.out.println("User is not created.");
                        }
                        break;
                    case CMD_ROLE_LIST: 
                        if( m_obj != null ) {
                            if( m_obj instanceof UamsRole ) {
                                String sPath = m_obj.getName();
                                String sSharedTree;
                                // For a role named a/b/c the shared tree is a/b, and every child
                                // role name listed below is shown and looked up as a/b/<name>; a
                                // name with no slash gets no prefix.
                                int idx = sPath.lastIndexOf('/');
                                if( idx != -1 ) 
                                    sSharedTree =  sPath.substring( 0,  idx );
                                else 
                                    sSharedTree = null;
                                System.out.println ( sPath );
                                // Only roles are accepted here; a user as current object gets the
                                // "not supported" message.
                                showAllRoles( (UamsRolePlayer)m_obj, sSharedTree );
                            }
                            else {
                                System.out.println ("This command is not supported for this object.");
                            }
                        } else {
                            System.out.println ("Object is not created.");
                        }
                        break;
                    case CMD_FLAGS: {
                            if( m_obj == null ) {
                                System.out.println("User is not created.");
                                break;
                            }
                            UamsUser target_user = (UamsUser)m_obj;
                            int  i;
                            long flags = 0 ;
                            // Upper-casing lets +dl and +DL mean the same; for +dl the loop below
                            // reads L then D, and setFlags receives ACCOUNT_DISABLED |
                            // ACCOUNT_LOCKED.
                            String sFlags = getStringToken().toUpperCase();
                            boolean set = sFlags.charAt(0) == '+';
                            // index 0 holds the '+' or '-' sign
                            for ( i = sFlags.length() - 1 ; i != 0 ; i -- ) {
                                switch( sFlags.charAt( i ) ) {
                                    case 'D' : flags |= UamsUser.ACCOUNT_DISABLED; break;      // disabled
                                    case 'L' : flags |= UamsUser.ACCOUNT_LOCKED;             // locked
                                        // Unlocking with -L also resets the bad login count to
                                        // zero; +L leaves the count alone.
                                        if( ! set ) target_user.setBadLoginCount(0);
                                        break;
                                    case 'A' : flags |= UamsUser.ACCOUNT_ACTIVE; break;   // active
                                    case 'N' : flags |= UamsUser.ACCOUNT_NEVER_EXPIRED; break;   // never expired
                                    default:
                                        System.out.println("Flag " + (sFlags.charAt( i )) + " is unknown");
                                }
                            }
                            // All recognised letters are applied in one call with the combined
                            // mask, and an unknown letter is only reported, not allowed to block
                            // the others.
                            if ( set ) {
                                target_user.setFlags( flags );
                            } 
                            else {
                                target_user.clearFlags( flags );
                            }
                        }
                        break;

                    case CMD_ADD_OBJECT: 
                        if( m_obj != null ) {
                            // verify() runs first, so any exception it throws reaches the loop's
                            // catch and the object is not added.
                            m_obj.verify();
                            if ( m_obj instanceof UamsUser ) {
                                // Whether the user or the role call is made depends on the runtime
                                // type of the current object.
                                m_um.addUser( session, (UamsUser)m_obj );
                            }
                            else {
                                m_um.addRole( session, (UamsRole)m_obj );
                            }
                        } else {
                            System.out.println("User or Role is not created.");
                        }
                    break;
                    case CMD_REM_OBJECT:
                        if( m_obj != null ) {
                            if( m_obj instanceof UamsUser ) {
                                // The object stays selected after removal, so a following add can
                                // store it again.
                                m_um.removeUser( session, m_obj );
                            }
                            else {
                                m_um.removeRole( session, m_obj );
                            }
                        } else {
                            System.out.println("User or Role is not created.");
                        }
                    break;
                    case CMD_SET_OBJECT:
                        if( m_obj != null ) {
                            if ( m_obj instanceof UamsUser ) {
                               m_um.setUser( session, (UamsUser)m_obj );
                            } 
                            else {
                               m_um.setRole( session, (UamsRole)m_obj );
                            }
                        } else {
                            System.out.println("User is not created.");
                        }
                    break;
                    case CMD_GET_OBJECT:
                        if( m_obj != null ) {
                            if ( m_obj instanceof UamsUser ) {
                              // The current object serves as the lookup key and is replaced by the
                              // copy the manager returns, so local edits not yet sent are
                              // discarded.
                              m_obj =  m_um.getUser( session, m_obj );
                            } 
                            else {
                              m_obj =  m_um.getRole( session, m_obj );
                            }
                        } else {
                            System.out.println("User or Role was not created.");
                        }
                    break;

                    case CMD_SEARCH_OBJECT: {
                            String   target_type =  getStringToken();
                            // A non-numeric ResSize throws NumberFormatException here, which the
                            // loop's catch prints.
                            int      max_items   =  Integer.parseInt ( getStringToken(), 10 ) ;
                            // The filter is the rest of the line read straight from the reader, so
                            // it can hold spaces, parentheses and '=' that the word tokenizer
                            // would not accept.
                            String   filter      =  m_reader.readLine();

                            UamsEnumeration list = null;

                            if ( target_type.equalsIgnoreCase( "user" ) ) {
                                list = m_um.getUsers( session, filter, max_items );
                            } 
                            else if ( target_type.equalsIgnoreCase( "role" ) ) {
                                list = m_um.getRoles( session, filter, max_items );
                            } else {
                                System.out.println( "Unexpected object type." );
                                // Leaves the switch without searching, so list is never used while
                                // null.
                                break;
                            }
                            // Each result is printed through its toString.
                            while( list.hasMore() ) {
                                System.out.println ( list.next() );
                            }
                        }
                    break;
                    case CMD_PRN_OBJECT:
                        if( m_obj != null )
                            System.out.println( m_obj );
                        else
                            System.out.println( "null" );
                        break;
                    case CMD_HELP:
                        System.out.println (COMMANDS);
                        break;
                    case CMD_QUIT:
                        // Nothing to do here; the loop condition sees CMD_QUIT and ends.
                        break;
                    default:
                        System.out.println( "\nDon't know how to do it...\n" );
                        break;
                }
            } catch ( Exception ex ) {
              // After printing, control returns to the prompt; at end of input m_cmd is already
              // CMD_QUIT, so the loop ends.
              ex.printStackTrace() ;
            }
        } while( m_cmd != CMD_QUIT ) ;
    }

   /** 
     * Returns the type prefix of the current object for the command prompt
     * @return type prefix string
     */
    String getObjectType() {
        // Gives the prefix shown before the current object's name in the prompt, such as
        // user:alice>.
        if ( m_obj instanceof UamsUser ) {
            return "user:";
        }
        else {
            if (m_obj instanceof UamsRole) {
                return "role:";
            }
        }
        return "unknown:";
    }


    /** 
   *  Read a command with arguments
   */
    void getCommand()
        throws Exception
    {
        // The prompt shows the kind and name of the current object, or just ">" when none is
        // selected.
        System.out.print( "\r" + ( (m_obj != null)? getObjectType() + m_obj.getName() : "") + ">" );
        // A failed read throws out of this method with m_cmd already set by getStringToken, so the
        // switch in loop is skipped.
        if( getStringToken() == null )
        	return; // do nothing

        // Keywords are compared exactly and are case sensitive, so "Quit" falls through to
        // CMD_UNKNOWN.
        if( m_st.sval.equals( "user" ) )
            m_cmd = CMD_NEW_USER;
        else if( m_st.sval.equals( "role" ) )
            m_cmd = CMD_NEW_ROLE;
        else if( m_st.sval.equals( "del" ) )
            m_cmd = CMD_DEL_OBJECT;
        else if( m_st.sval.equals( "pwd" ) )
            m_cmd = CMD_SET_PWD;
        else if( m_st.sval.equals( "addr" ) )
            m_cmd = CMD_ADD_ROLE;
        else if( m_st.sval.equals( "remr" ) )
            m_cmd = CMD_REM_ROLE;
        else if( m_st.sval.equals( "setp" ) )
            m_cmd = CMD_SET_PROP;
        else if( m_st.sval.equals( "remp" ) )
            m_cmd = CMD_REM_PROP;
        else if( m_st.sval.equals( "setd" ) )
                  m_cmd = CMD_SET_EXPR_DATE;
        else if( m_st.sval.equals( "rlist" ) )
            m_cmd = CMD_ROLE_LIST;
        else if( m_st.sval.charAt(0) == '+' || m_st.sval.charAt(0) == '-' ) {
            m_cmd = CMD_FLAGS;
            // Pushing the token back makes the flags case's getStringToken return the same word,
            // sign included, for example +DL.
            m_st.pushBack();
        }
        else if( m_st.sval.equals( "add" ) )
            m_cmd = CMD_ADD_OBJECT;
        else if( m_st.sval.equals( "rem" ) )
            m_cmd = CMD_REM_OBJECT;
        else if( m_st.sval.equals( "set" ) )
            m_cmd = CMD_SET_OBJECT;
        else if( m_st.sval.equals( "get" ) )
            m_cmd = CMD_GET_OBJECT;
        else if( m_st.sval.equals( "search" ) )
            m_cmd = CMD_SEARCH_OBJECT;
        else if( m_st.sval.equals( "print" ) )
            m_cmd = CMD_PRN_OBJECT;
        else if( m_st.sval.equals( "quit" ) )
            m_cmd = CMD_QUIT;
        else if( m_st.sval.equals( "help" ) )
            m_cmd = CMD_HELP;
        else 
            m_cmd = CMD_UNKNOWN;
    }

    /** 
     * Read a string token from the command line. If read fails
     * throw an exception, otherwise returns read string.
     * 
     * @return a string.
     */
    String getStringToken() throws Exception {
        // The token type is checked before sval is used. On failure, m_cmd becomes CMD_UNKNOWN so
        // a half-read command is not run; at end of input it becomes CMD_QUIT, ending the loop.
        int tokenType = m_st.nextToken();
        if ( tokenType == StreamTokenizer.TT_EOF ) {
            m_cmd = CMD_QUIT;
            throw new Exception( "End of input" );
        }
        // Besides empty words, this refuses quoted strings and single ordinary characters such as
        // '=' or '(', whose token types are not TT_WORD.
        if ( tokenType != StreamTokenizer.TT_WORD || m_st.sval.equals("") ) {
            m_cmd = CMD_UNKNOWN;
            throw new Exception( "String is expected" );
        }
        return m_st.sval;
    }
    
    /**
     * Show all roles of an object using recursive method
     *
     * @param   player      role player to show its roles
     */
    void showAllRoles( UamsRolePlayer player, String sSharedTree ) throws RemoteException {
        // Starts the recursion at depth 0 and ends the listing with a blank line.
        showAllRoles( player, 0, sSharedTree ) ;
        System.out.println() ;
    }
    /**
     * Show all roles of an object using recursive method
     *
     * @param   player      role player to show its roles
     * @param   depth       current depth of the role tree
     */
    void showAllRoles( UamsRolePlayer player, int depth, String sSharedTree ) 
                       throws RemoteException
    {
        // Stops one branch at the limit and prints a notice, while the caller's other roles at
        // shallower depths are still listed.
        if( depth == MAX_ROLE_DEPTH ) {
            System.out.println("Maximal role depth "+ MAX_ROLE_DEPTH +" is achieved!");
            return;
        }
        // The player's roles are enumerated as name strings, hence the String cast below.
        Enumeration list = player.getRoles();
        
        while( list.hasMoreElements() ) {
            System.out.print("    ") ;
            // The indent grows with depth: depth 0 prints "    -> name" and depth 2 prints "
            // ---> name".
            for( int i = 0; i < depth; i ++ )
                System.out.print( "-" );
	          System.out.print("-> ") ;
            String sRoleName = (String)list.nextElement();
            if ( sSharedTree != null ) {
                sRoleName = sSharedTree+ "/" + sRoleName;
            }
            System.out.print( sRoleName );
            
            UamsRole role = new UamsRoleImpl( sRoleName );
                    
            try {
                // Each role is fetched from the repository to learn its own roles, and the
                // recursion then lists those one level deeper with the same shared-tree prefix.
                role = m_um.getRole( session, role );
                System.out.println() ;
                showAllRoles( role, depth+1, sSharedTree ) ;
            } catch ( UamsNotFoundException e ) {
                System.out.println(" < does not exist >");
            } catch ( UamsException e ) {
                // error accessing UAMS
                System.out.println("Exception: "+e) ;
                e.printStackTrace() ;
            }
        }
    }

}
