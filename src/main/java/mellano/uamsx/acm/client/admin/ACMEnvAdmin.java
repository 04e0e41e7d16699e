/*
 * Runs an interactive console for creating and deleting ACM objects through the UamsDataManager
 * service. main fetches the manager and four type ids, then loops over a numbered menu until Quit.
 * Create commands read a name, then for Env and EnvItem a list of "<name> <value>" property lines
 * ending with "end", and finally hand the object to addObject with the matching type id. The
 * reader, the tokenizer variable and the type ids are shared by all commands.
 */
package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItemImpl;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ACMEnvAdmin
{
  /**
   * Menu numbers; they match the printed menu and the cases of the switch in main.
   */
  public static final int LEnv = 1;
  public static final int Env = 2;
  public static final int EnvItem = 3;
  public static final int Role = 4;
  public static final int Delete = 5;
  public static final int Quit = 6;

  public static void main( String[] args ) throws IOException
  {
    boolean done = false;
    int userSelection = 0;
    UamsDataManager mgr = null;
    int logicEnvTypeID = 0;
    int env_type_id = 0;
    int item_type_id = 0;
    int role_type_id = 0;
    try
    {
      // Without the manager no command can run, so a failure here ends the tool.
      mgr = (UamsDataManager) UamsSystem.getService( null, "UamsDataManager" );
    }
    catch ( UamsException e )
    {
      System.out.println( "Couldn't get the manager" );
      e.printStackTrace();
      return;
    }
    try
    {
      // logicEnvTypeID receives the ACMEnvironment type id and is used for Env objects;
      // env_type_id receives the ACMLogicEnvironment type id and is used for LE objects.
      logicEnvTypeID = mgr.getTypeId( ACMEnvironment.class.getName() );
      env_type_id = mgr.getTypeId( ACMLogicEnvironment.class.getName() );
      item_type_id = mgr.getTypeId( ACMEnvironmentItem.class.getName() );
      role_type_id = mgr.getTypeId( ACMRole.class.getName() );
    }
    catch ( UamsException e )
    {
      System.out.println( "Can't get type id's - wrong configuration" );
      e.printStackTrace();
      return;
    }
    String command = null;


    // Every readLine call below dereferences its result (trim, equalsIgnoreCase), so this subclass
    // guarantees it never returns null.
    BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) )
    {
      @Override
      public String readLine() throws IOException
      {
        String line = super.readLine();
        if ( line == null )
        {
          // End of console input ends the tool, as Quit does.
          System.out.println();
          System.exit( 0 );
        }
        return line;
      }
    };
    StringTokenizer tokenizer = null;

    while ( !done )
    {
      System.out.print( "Choose the number of command you wish to use: \n" );
      System.out.print( " 1. Create LE \n 2. Create Env \n 3. Create EnvItem \n 4. Create Role \n 5. Delete \n 6. Quit \n >" );
      // Each pass of the loop handles one command and then shows the menu again.
      command = in.readLine().trim();

      try
      {
        // Non-numeric input returns from main instead of prompting again. A number outside 1 to 6
        // matches no case, so the menu is simply shown again.
        userSelection = Integer.parseInt( command );
      }
      catch ( NumberFormatException e )
      {
        System.out.print( "Wrong NumberFormat" );
        return;
      }


      switch ( userSelection )
      {
        case LEnv:
        {
          System.out.print( "Enter the LE name: " );
          command = in.readLine().trim();
          ACMLogicEnvironmentImpl newLEnv = null;
          try
          {
            // The cast to the Impl class gives access to the setters used below before the object
            // is stored.
            newLEnv = (ACMLogicEnvironmentImpl) mgr.newObject( null, command, env_type_id );
          }
          catch ( UamsException e )
          {
            System.out.print( "Uams Exception was caught: couldn't create the LE object" );
            // This break leaves the switch, so the tool goes back to the menu without asking for
            // the remaining fields.
            break;
          }

          String envName = null;
          System.out.print( "Enter the Env name: " );
          envName = in.readLine().trim();

          System.out.print( "Enter the BE name: " );
          String beName = in.readLine().trim();

          newLEnv.setEnvironment( envName );
          newLEnv.setBusinessEntity( beName );
          try
          {
            // A duplicate and any other failure print different messages, but in both cases the
            // new object is discarded and the menu returns.
            mgr.addObject( null, newLEnv, env_type_id );
          }
          catch ( UamsDuplicationException e )
          {
            System.out.print( "Object is already in the system" );
          }
          catch ( UamsException e )
          {
            System.out.print( "Uams Exception was caught" );
          }
        }
        break;

        case Env:
        {
          System.out.print( "Enter the Env name: " );
          command = in.readLine().trim();

          ACMEnvironmentImpl newEnv = null;
          try
          {
            newEnv = (ACMEnvironmentImpl) mgr.newObject( null, command, logicEnvTypeID );
          }
          catch ( UamsException e )
          {
            System.out.print( "Uams Exception was caught: couldn't create the Env object" );
            break;
          }

          boolean property_done = false;
          int numberOfEnvItems = 0;
          System.out.print( "How many env items do you want to add to the " + command + " ?" );
          // Prompts again until the input parses as an int. Zero or a negative count adds no
          // items, because the loop below then never runs.
          while ( !property_done )
          {
            command = in.readLine().trim();
            try
            {
              numberOfEnvItems = Integer.parseInt( command );
              property_done = true;
            }
            catch ( NumberFormatException e )
            {
              System.out.print( "Wrong NumberFormat" );
            }
          }

          for ( int i = 0; i < numberOfEnvItems; i++ )
          {
            System.out.print( "Enter the env item's name: " );
            String ItemName = in.readLine().trim();
            newEnv.addEnvItem( ItemName );
          }

          System.out.println( "You may enter properties to the " + newEnv.getName() + " environment." );
          System.out.println( "To do so please enter <prop name> <prop value> and than press enter." );
          System.out.println( "when you finish write 'end'" );
          // Not trimmed, so the list ends only on a line that is exactly "end" in any letter case,
          // with no surrounding spaces.
          command = in.readLine();
          while ( !command.equalsIgnoreCase( "end" ) )
          {
            String mName = null;
            String mValue = null;
            boolean fill_name_and_value = true;
            // Default delimiters split on whitespace, and only the first two tokens are used:
            // "timeout 30 s" sets timeout to 30, so a value cannot contain spaces.
            tokenizer = new StringTokenizer( command );
            if ( tokenizer.hasMoreTokens() )
            {
              mName = tokenizer.nextToken();
            }
            else
            {
              System.out.println( "wrong format. should be : <prop name> <prop value> " );
              fill_name_and_value = false;
            }

            if ( tokenizer.hasMoreTokens() )
            {
              mValue = tokenizer.nextToken();
            }
            else
            {
              System.out.println( "wrong format. should be : <prop name> <prop value> " );
              fill_name_and_value = false;
            }

            // A line with fewer than two tokens is reported and skipped, and reading continues.
            if ( fill_name_and_value )
            {
              System.out.println( "prop_name= " + mName + " prop_val= " + mValue );
              newEnv.setProperty( mName, mValue );
            }


            command = in.readLine();
          }
          try
          {
            mgr.addObject( null, newEnv, logicEnvTypeID );
          }
          catch ( UamsDuplicationException e )
          {
            System.out.print( "Object is already in the system" );
          }
          catch ( UamsException e )
          {
            System.out.print( "Uams Exception was caught" );
          }
        }
        break;

        case EnvItem:
        {
          System.out.print( "Enter the env item's name: " );
          command = in.readLine().trim();

          // Unlike LE and Env, the item is built with its constructor instead of mgr.newObject.
          ACMEnvironmentItemImpl newItem = new ACMEnvironmentItemImpl();
          newItem.setName( command );

          System.out.print( "Enter the env item'ss target (application ID): " );
          // The scope is stored untrimmed, so surrounding spaces are kept.
          command = in.readLine();
          newItem.setScope( command );

          System.out.println( "You may enter properties to the " + newItem.getName() + " item." );
          System.out.println( "To do so please enter <prop name> <prop value> and than press enter." );
          System.out.println( "when you finish write 'end'" );

          command = in.readLine();
          while ( !command.equalsIgnoreCase( "end" ) )
          {
            String mName = null;
            String mValue = null;
            boolean fill_name_and_value = true;
            tokenizer = new StringTokenizer( command );
            if ( tokenizer.hasMoreTokens() )
            {
              mName = tokenizer.nextToken();
            }
            else
            {
              System.out.println( "wrong format. should be : <prop name> <prop value> " );
              fill_name_and_value = false;
            }

            if ( tokenizer.hasMoreTokens() )
            {
              mValue = tokenizer.nextToken();
            }
            else
            {
              System.out.println( "wrong format. should be : <prop name> <prop value> " );
              fill_name_and_value = false;
            }

            if ( fill_name_and_value )
            {
              System.out.println( "prop_name= " + mName + " prop_val= " + mValue );
              newItem.setProperty( mName, mValue );
            }
            command = in.readLine();
          }

          try
          {
            mgr.addObject( null, newItem, item_type_id );
          }
          catch ( UamsDuplicationException e )
          {
            System.out.print( "Object is already in the system" );
          }
          catch ( UamsException e )
          {
            System.out.print( "Uams Exception was caught" );
          }
        }
        break;

        case Role:
        {
          System.out.print( "Enter the Role name: " );
          String name = in.readLine().trim();

          System.out.print( "Enter the Role type (0-Business, 1-AppPublic, 2-AppPrivate): " );
          String typeS = in.readLine().trim();
          int roleType = -1;
          // A non-numeric type prints a message, leaves roleType at -1 and still goes on to create
          // the role.
          try
          {
            roleType = Integer.parseInt( typeS );
          }
          catch ( NumberFormatException ex )
          {
            System.out.println( "Illegal type." );
          }
          // Final copies let the anonymous ACMRoleSpec return these values from getType and
          // getScope.
          final int type = roleType;


          System.out.print( "Enter the Role scope: " );
          final String scope = in.readLine().trim();

          ACMRoleSpec spec = new ACMRoleSpec()
          {
            @Override
            public int getType()
            {
              return type;
            }

            @Override
            public String getScope()
            {
              return scope;
            }
          };

          ACMRole newRole = null;
          try
          {
            // Creation and storing share one try, so a failure in either prints the stack trace
            // and nothing is stored.
            newRole = (ACMRole) mgr.newObject( null, name, spec, role_type_id );
            mgr.addObject( null, newRole, role_type_id );
          }
          catch ( UamsException e )
          {
            e.printStackTrace();
          }
        }
        break;

        case Delete:
        {
          System.out.print( "Do you want to delete Role, LE , Env or EnvItem ? " );
          String obj_type = in.readLine().trim();

          // An unrecognised type only prints a warning; the name is still read, but no branch
          // below matches, so nothing is removed.
          if ( !obj_type.equals( "Role" ) && !obj_type.equals( "LE" ) && !obj_type.equals( "Env" ) && !obj_type.equals( "EnvItem" ) )
          {
            System.out.print( "You entered wrong data ! " );
          }
          System.out.print( "Please enter the name of the " + obj_type + " to remove: " );
          String obj_name = in.readLine().trim();

          try
          {
            // Type names are matched exactly and are case-sensitive, and each maps to the type id
            // it was created with.
            if ( obj_type.equals( "Role" ) )
            {
              mgr.removeObject( null, obj_name, role_type_id );
            }
            if ( obj_type.equals( "LE" ) )
            {
              mgr.removeObject( null, obj_name, env_type_id );
            }
            if ( obj_type.equals( "Env" ) )
            {
              mgr.removeObject( null, obj_name, logicEnvTypeID );
            }
            if ( obj_type.equals( "EnvItem" ) )
            {
              mgr.removeObject( null, obj_name, item_type_id );
            }
          }
          catch ( UamsException e )
          {
            // Any UamsException from removeObject is reported as a missing item, whatever its
            // cause.
            System.out.println( "The item you wished to remove didn't exist in the storage" );
          }
        }
        break;

        case Quit:
        {
          // Ends the loop after this pass, so main returns.
          done = true;
        }
        break;
      }
    }
  }
}
