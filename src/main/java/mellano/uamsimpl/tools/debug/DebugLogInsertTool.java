/*
 * Rewrites one module's Java source as plain text: reflection on the compiled module class finds
 * the nested service and lists its methods, while regular expressions over the source text supply
 * parameter names and the places to edit. All edits go into the shared sourceCode buffer, which
 * insertTrace fills from the file and then changes in a fixed order before writeNewFile saves it
 * to the target path. The facility expression embedded in every generated log call comes from the
 * fourth argument or else from a Swing chooser that blocks the main thread until a choice is made.
 * The class named on the command line must be loadable by Class.forName, since method lists come
 * from it and parameter names from the text.
 */
package mellano.uamsimpl.tools.debug;

import mellano.uams.UamsException;
import mellano.uams.log.UamsLog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This tool creates a Trace version of a UAMS Service.
 *
 * The generated "Trace" class extends the service nested in the given module
 * class and overrides each method declared by the service. Every override
 * logs the method entry (input parameters and their values) and the method
 * exit (return value, if any) through DebugLog with the given facility, and
 * calls the super method in between.
 *
 * A createService() method is generated that returns the Trace service if
 * mellano.uams.UamsSystem.DEBUG_ON or toTrace is set, and the original service
 * otherwise. An original createService() is commented out and the
 * "= new Service(...)" statements are replaced by "= createService()".
 */
public class DebugLogInsertTool implements ActionListener
{
    private String sourceFile;
    /**
     * FileWriter replaces any existing file at this path, which may be the input file itself, as
     * in the usage example.
     */
    private String newSourceFile;
    private String className;
    /**
     * Java expression text for the log facility, spliced verbatim into each generated isLoggable
     * and log call; null until the constructor or the chooser sets it, and the chooser's wait loop
     * tests for that null.
     */
    private String facility;
    /**
     * Working copy of the source text, loaded by insertTrace and edited in place by each later
     * step; fixNewServiceStatements swaps in a new buffer, so later steps must read the field
     * rather than keep a reference.
     */
    private StringBuffer sourceCode;

    //Constants
    private static final String CREATE_SERVICE_METHOD = "createService";
    private static final String UAMS_SERVICE_CLASS = "mellano.uams.UamsService";
    private static final String PROTECTED_CLASS = "protected class ";
    private static final String EXTENDS = " extends ";
    private static final String TRACE = "Trace";
    private static final String NEW_LINE = "\n";
    private static final String TAB = "\t";
    private static final String OPEN_BRACKET = "{";
    private static final String CLOSE_BRACKET = "}";
    private static final String VOID = " void ";
    private static final String THROWS = " throws ";
    private static final String RETURN_OBJECT_DECLARATION = " returnObject;";
    private static final String RETURN_OBJECT = "return returnObject;";
    private static final String SUPER = "super.";
    /**
     * Left open with a trailing comma: prepareMethod appends the facility and "))" to close both
     * the call and the if condition.
     */
    private static final String IF_LOGGABLE = "if (mellano.uamsimpl.shared.utils.debug.DebugLog.isLoggable(mellano.uams.log.UamsLog.S_UAMS_DEBUG,";
    private static final String NEW_PARAMS_HASHTABLE = "java.util.Hashtable params = new java.util.Hashtable();";
    private static final String LOG_METHOD_ENTRY1 = "mellano.uamsimpl.shared.utils.debug.DebugLog.log(mellano.uams.log.UamsLog.S_UAMS_DEBUG, ";
    private static final String LOG_METHOD_ENTRY2 = ", \"method entry\", params);";
    private static final String LOG_METHOD_EXIT1 = "mellano.uamsimpl.shared.utils.debug.DebugLog.log(mellano.uams.log.UamsLog.S_UAMS_DEBUG, ";
    private static final String LOG_METHOD_EXIT2 = ", \"method exit\", params);";
    private static final String REMARKS1 = "/**";
    private static final String REMARKS2 = "* Trace version of service was added by mellano.uamsimpl.tools.debug.DebugLogInsertTool";
    private static final String REMARKS3 = "* Date: ";
    private static final String REMARKS4 = "*/";
    /**
     * METHOD_PATTERN1 and METHOD_PATTERN2 wrap a method name so that it must follow whitespace and
     * precede an opening parenthesis, with optional spaces before the parenthesis.
     */
    private static final String METHOD_PATTERN1 = "\\s+?";
    private static final String METHOD_PATTERN2 = "\\s*?\\(";

    //UI
    private JFrame frame;
    private JPanel panel;
    private JButton button;
    private JComboBox comboBox;

    private DebugLogInsertTool( String sourceFile, String className, String newSourceFile,
                                String facilityName )
    {
        this.sourceFile = sourceFile;
        this.className = className;
        this.newSourceFile = newSourceFile;

        try
        {
            // Only checks that the name is a public field of UamsLogEventBundle; if that class
            // cannot be loaded, checkFacility prints the error and returns normally, so the name
            // is accepted.
            checkFacility( facilityName );
            facility = "mellano.uams.log.UamsLogEventBundle." + facilityName;
        }
        catch( NoSuchFieldException ex )
        {
            System.out.println( "Facility " + facilityName + " is invalid." );

            // An unknown name falls back to the interactive chooser, which blocks here until a
            // facility is chosen or the window closes.
            facilitySelectionPanel();
        }
    } //DebugLogInsertTool constructor

    /**
     * Leaves facility null; main calls facilitySelectionPanel right after to fill it.
     */
    private DebugLogInsertTool( String sourceFile, String className, String newSourceFile )
    {
        this.sourceFile = sourceFile;
        this.className = className;
        this.newSourceFile = newSourceFile;
    } //DebugLogInsertTool constructor

    /**
     * Shows a list of UamsLog facility names and blocks the calling thread on frame's monitor
     * until actionPerformed or the closing of the window notifies it. If the wait is interrupted,
     * the method returns with facility still unset; a closed window ends the tool.
     */
    private void facilitySelectionPanel()
    {
        frame = new JFrame( "Please select facility" );
        frame.setSize( 600, 80 );
        panel = new JPanel();
        panel.setLayout( new BorderLayout( 2, 2 ) );
        frame.getContentPane().add( panel );
        button = new JButton( "GO!" );
        button.addActionListener( this );
        comboBox = new JComboBox();

        String[] facilityNames = UamsLog.getFacilityNames();

        for( int i = 0; i < facilityNames.length; i++ )
            comboBox.addItem( facilityNames[i] );

        panel.add( "Center", comboBox );
        panel.add( "South", button );
        // Disposing on close makes isDisplayable false, which lets the wait loop below end and
        // lets the code after it tell a closed window from a choice.
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        frame.addWindowListener( new WindowAdapter()
        {
            public void windowClosed( WindowEvent e )
            {
                // windowClosed fires after any dispose, including the one in actionPerformed, so
                // this wakes the waiting thread in both cases.
                synchronized( frame )
                {
                    frame.notify();
                }
            }
        } );
        frame.setVisible( true );

        //make thread wait while user selects facility
        synchronized( frame )
        {
            try
            {
                // Loops instead of waiting once, so a spurious wakeup re-checks both conditions: a
                // selection sets facility, a close makes the frame undisplayable.
                while( ( facility == null ) && frame.isDisplayable() )
                    frame.wait();
                System.out.println( "free" );
            }
            catch( InterruptedException ex )
            {
                ex.printStackTrace();
            }
        }

        // After a button choice facility is set even though the frame is disposed, so only a close
        // without a choice exits with status 1.
        if( ( facility == null ) && !frame.isDisplayable() )
        {
            System.out.println( "No facility was selected." );
            System.exit( 1 );
        }
    } //facilitySelectionPanel

    private void checkFacility( String facilityName ) throws NoSuchFieldException
    {
        Class bundle;

        try
        {
            bundle = Class.forName( "mellano.uams.log.UamsLogEventBundle" );
            // getField throws NoSuchFieldException for a name that is not a public field of the
            // bundle class; that is the only exception passed on to the caller.
            bundle.getField( facilityName );
        }
        catch( SecurityException ex )
        {
            ex.printStackTrace();
        }
        catch( ClassNotFoundException ex )
        {
            ex.printStackTrace();
        }
    } //checkFacility

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource().equals( button ) )
        {
            facility = comboBox.getSelectedItem().toString();
            // The selected name is prefixed with UamsLog here, while the four-argument constructor
            // prefixes UamsLogEventBundle.
            facility = "mellano.uams.log.UamsLog." + facility;
            // Disposing also fires windowClosed, which notifies again; the wait loop tolerates the
            // extra wakeup because facility is already set by then.
            frame.dispose();

            //release
            synchronized( frame )
            {
                // facility is written before the monitor is taken, so the thread woken in
                // facilitySelectionPanel sees the value when it reacquires the monitor.
                frame.notify();
            }
        }
    } //actionPerformed

    private StringBuffer insertTrace() throws Exception
    {
        // className must resolve on the classpath; its nested classes and declared methods drive
        // everything generated below.
        Class c = Class.forName( className );
        Class service = getServiceName( c );
        // The steps below depend on their order: the source must be loaded before the trace is
        // prepared because parameter names are read from it; the creation statement is captured
        // before fixNewServiceStatements rewrites the assignments; and the old createService is
        // commented out before the new one is inserted, so the search cannot hit the generated
        // method.
        StringBuffer newService;

        // Only methods declared directly on the service are overridden, so a superclass other than
        // Object triggers a warning about inherited methods being left out.
        if( !service.getSuperclass().getName().equals( "java.lang.Object" ) )
        {
            System.out.println( "\n\n===================================================" );
            System.out.println( "Important! The service " + service.getName() );
            System.out.println( "extends " + service.getSuperclass().getName() );
            System.out.println( "Notice, that " + service.getSuperclass().getName() );
            System.out.println( "methods, that are not overloaded in " + service.getName() );
            System.out.println( "will not appear in newly generated Trace Service" );
            System.out.println( "===================================================\n\n" );
        }

        //check if there is a createService method in the original service
        boolean isCreateService = doesCreateServiceMethodExist( c );

        //load source code
        sourceCode = loadSourceCode( sourceFile );

        //prepare Trace Service code
        newService = prepareTraceService( service );
        //insert Trace Service code in the source code
        insertTraceService( newService );

        //prepare createService code
        StringBuffer createService = prepareCreateService( service );

        //fix caller of original service inside source code
        fixNewServiceStatements( service );

        //comment out original createService, if it exists
        if( isCreateService )
            commentOldCreateStatement();

        //insert createService code for Trace service inside source code
        insertCreateStatement( createService, service );

        // Returns only the generated Trace class text; the full edited source stays in sourceCode
        // for writeNewFile.
        return newService;
    } //insertTrace

    private void writeNewFile()
    {
        try
        {
            // Called only after insertTrace completes, so a failed edit leaves the target
            // untouched; an IOException is printed and the success message is skipped.
            FileWriter writer = new FileWriter( newSourceFile );
            writer.write( sourceCode.toString() );
            writer.close();
            System.out.println( "Trace version was successfully created in "
                                + newSourceFile );
        }
        catch( IOException ex )
        {
            ex.printStackTrace();
        }
    } //writeNewFile

    private void commentOldCreateStatement()
    {
        int index = 0;
        // Matches the first createService declaration returning UamsService with an explicit
        // access modifier; the leading whitespace is part of the match, so start points before the
        // indentation.
        Matcher matcher = Pattern.compile(
            "\\s*?(public|protected|private)\\s+?UamsService\\s+?createService\\s*?\\(" ).matcher(
            sourceCode );

        if( !matcher.find() )
        {
            System.out.println(
                "WARNING: Can't find the old createService() method. Please remove it manually." );
            return;
        }

        //find out from where method starts
        int start = matcher.start();
        index = matcher.start();

        //find method closing bracket
        int opens = 0;
        boolean stop = false;

        // Steps to whichever of the next "{" or "}" comes first while tracking depth; for example
        // "x() { if (a) { } }" goes 1, 2, 1, 0 and stops just past the last brace.
        while( !stop )
        {
            int nextOpen = sourceCode.indexOf( OPEN_BRACKET, index );
            int nextClose = sourceCode.indexOf( CLOSE_BRACKET, index );

            if( nextOpen > nextClose )
            {
                //we found closing bracket
                index = nextClose + 1;
                opens--;

            }
            else
            {
                index = nextOpen + 1;
                opens++;
            }

            if( opens == 0 )
                stop = true;
        }

        // The closing marker is inserted first, at the higher offset, so start still marks the
        // right place for the opening marker.
        sourceCode.insert( index, NEW_LINE + NEW_LINE + REMARKS4 );
        sourceCode.insert( start, NEW_LINE + NEW_LINE + NEW_LINE + "/*" );
    } //commentOldCreateStatement

    private void fixNewServiceStatements( Class service )
    {
        String oldName = service.getName();
        // The name of a nested class has the form "pkg.Module$Service"; keeping what follows the
        // "$" gives the simple name used in the source text.
        oldName = oldName.substring( oldName.indexOf( "$" ) + 1 );

        // The lazy (\s|.)*? stops at the first ")", so "= new Service(a, b)" becomes "=
        // createService()" whatever the arguments; only assignments are rewritten, a bare creation
        // expression elsewhere is left as is.
        Matcher matcher = Pattern.compile( "=\\s*?new\\s+?" + oldName + "\\((\\s|.)*?\\)" ).matcher(
            sourceCode );

        if( matcher.find() )
        {
            String newSrc = matcher.replaceAll( "= createService()" );

            // replaceAll returns a String, so the field gets a new buffer holding the rewritten
            // text.
            sourceCode = new StringBuffer( newSrc );
        }
    } //fixNewServiceStatements

    private void insertCreateStatement( StringBuffer createService, Class service )
    throws UamsException
    {
        String oldName = service.getName();
        oldName = oldName.substring( oldName.indexOf( "$" ) + 1 );

        // Looks for the service's own declaration at the start of a line, with any access modifier
        // or none, followed by implements or extends; the generated method goes just before that
        // line, inside the module class.
        Matcher matcher = Pattern.compile(
            NEW_LINE + "\\s*?(public|protected|private|)\\s+?class\\s+?" + oldName +
            "\\s+?(implements|extends)" ).matcher( sourceCode );

        if( matcher.find() )
        {
            sourceCode.insert( matcher.start(), createService );
        }
        else
        {
            // The buffer is already edited by now, but main's catch skips writeNewFile, so nothing
            // is saved.
            throw new UamsException( "FATAL: Service class declaration not found" );
        }
    } //insertCreateStatement

    private StringBuffer prepareCreateService( Class service ) throws UamsException
    {
        StringBuffer createService;
        String oldName = service.getName();
        oldName = oldName.substring( oldName.indexOf( "$" ) + 1 );

        //find "new Service" statement
        Matcher matcher = Pattern.compile( "new\\s+?" + oldName + "\\((\\s|.)*?\\)" ).matcher( sourceCode );

        if( matcher.find() )
        {
            String statement = matcher.group().trim();
            createService = new StringBuffer();
            // The generated text names UamsService, UamsOperationException and toTrace without
            // qualification, so these must resolve inside the edited module source.
            createService.append( NEW_LINE + NEW_LINE + NEW_LINE + TAB +
                                  "protected UamsService createService() throws UamsOperationException" +
                                  NEW_LINE );
            createService.append( TAB + OPEN_BRACKET + NEW_LINE );
            createService.append( TAB + TAB +
                                  "if (mellano.uams.UamsSystem.DEBUG_ON || toTrace)" +
                                  NEW_LINE );
            // replaceFirst swaps only the first occurrence of the name, turning "new Service(cfg)"
            // into "new TraceService(cfg)" with the same arguments.
            createService.append( TAB + TAB + TAB + "return " +
                                  statement.replaceFirst( oldName, TRACE + oldName ) + ";" +
                                  NEW_LINE );
            createService.append( TAB + TAB + "else" + NEW_LINE );
            createService.append( TAB + TAB + TAB + "return " + statement + ";" +
                                  NEW_LINE );
            createService.append( TAB + CLOSE_BRACKET + NEW_LINE + NEW_LINE );
        }
        else
            throw new UamsException( "FATAL: Can't find service creation statement in source file." );

        return createService;
    } //prepareCreateService

    private void insertTraceService( StringBuffer trace )
    {
        // The last "}" in the file is taken as the end of the module class, so the Trace class
        // becomes another nested class of it.
        int position = sourceCode.lastIndexOf( CLOSE_BRACKET );
        sourceCode.insert( position, trace );
    } //insertTraceService

    private StringBuffer loadSourceCode( String sourceName ) throws IOException
    {
        BufferedReader reader = new BufferedReader( new FileReader( sourceName ) );
        StringBuffer sourceCode = new StringBuffer();
        String line = "";

        try
        {
            while( ( line = reader.readLine() ) != null )
            {
                // Every line ends with "\n" whatever the file used, which the NEW_LINE-based
                // pattern in insertCreateStatement relies on; the saved file therefore also uses
                // "\n".
                sourceCode.append( line ).append( "\n" );
            }
        }
        finally
        {
            reader.close();
        }

        return sourceCode;
    } //loadSourceCode

    private StringBuffer prepareTraceService( Class service ) throws UamsException
    {
        StringBuffer newClass = new StringBuffer();
        StringBuffer declaration;
        StringBuffer methods;

        declaration = prepareHeader( service );
        methods = prepareAllMethods( service );

        // The header ends with the extends clause, so adding the braces around the method bodies
        // here completes the nested class declaration.
        newClass.append( declaration ).append( NEW_LINE ).append( TAB ).append( OPEN_BRACKET );
        newClass.append( methods ).append( NEW_LINE ).append( TAB ).append( CLOSE_BRACKET );
        newClass.append( NEW_LINE ).append( NEW_LINE );

        return newClass;
    } //prepareTraceService

    private StringBuffer prepareAllMethods( Class service ) throws UamsException
    {
        // Emits every declared method of any access, except final, static and bridge methods, in
        // the order reflection returns them, which is unspecified. Inherited methods not
        // redeclared are not traced.
        Method[] methods = service.getDeclaredMethods();
        StringBuffer methodsCode = new StringBuffer();

        for( int i = 0; i < methods.length; i++ )
        {
            // Final and static methods cannot be overridden; bridge methods are skipped because
            // the method they forward to is emitted itself.
            if( Modifier.isFinal( methods[i].getModifiers() ) ||
                Modifier.isStatic( methods[i].getModifiers() ) || methods[i].isBridge() )
                continue;

            methodsCode.append( prepareMethod( methods[i] ) );
        }

        return methodsCode;
    } //prepareAllMethods

    private StringBuffer prepareMethod( Method method ) throws UamsException
    {
        StringBuffer methodCode = new StringBuffer();
        Class returnType = method.getReturnType();
        Class[] params = method.getParameterTypes();
        Class[] exceptions = method.getExceptionTypes();
        String name = method.getName();
        int modifiers = method.getModifiers();
        // Names come from the source text when the signature matches there, otherwise param0,
        // param1 and so on; they are used both as declared names and as arguments to super.
        String[] paramsNames = getMethodParametersNames( method );

        methodCode.append( NEW_LINE ).append( NEW_LINE ).append( addTabs( 2 ) );
        // The override repeats the original modifiers, apart from the bridge and varargs flags,
        // which share the volatile and transient bits.
        methodCode.append( Modifier.toString( modifiers &
                                              ~( Modifier.TRANSIENT | Modifier.VOLATILE ) ) );

        // For "public int count(String s)" this builds "public int count(java.lang.String s )" and
        // a body that declares returnObject, logs entry, assigns returnObject = super.count(s),
        // logs exit and returns the value.
        if( ( returnType == null ) || returnType.getName().equalsIgnoreCase( "void" ) )
            methodCode.append( VOID );
        else
            methodCode.append( " " + prepareClassName( returnType ) );

        methodCode.append( " " + name ).append( "(" );

        for( int i = 0; i < params.length; i++ )
        {
            if( i != 0 )
                methodCode.append( "," );

            methodCode.append( prepareClassName( params[i] ) + " " + paramsNames[i] + " " );
        }

        methodCode.append( ")" );

        //add throws section
        if( ( exceptions != null ) && ( exceptions.length > 0 ) )
        {
            methodCode.append( THROWS );

            for( int i = 0; i < exceptions.length; i++ )
            {
                if( i != 0 )
                    methodCode.append( "," );

                methodCode.append( prepareClassName( exceptions[i] ) + " " );
            }
        }

        methodCode.append( NEW_LINE ).append( addTabs( 2 ) ).append( OPEN_BRACKET );

        //if has return type, declare return object
        if( ( returnType != null ) &&
            ( !returnType.getName().equalsIgnoreCase( "void" ) ) )
        {
            // The local has no initializer; the super call assigns it before the exit log reads
            // it, and if the super call throws, neither the exit log nor the return runs.
            methodCode.append( NEW_LINE ).append( addTabs( 3 ) ).append(
                prepareClassName( returnType ) ).append( RETURN_OBJECT_DECLARATION );
        }

        //add method param logging
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) ).append( IF_LOGGABLE );
        // facility closes the isLoggable call, so the parameter table is built only when logging
        // is enabled for that facility.
        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( facility + "))" );
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) ).append( OPEN_BRACKET );
        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( NEW_PARAMS_HASHTABLE );

        for( int i = 0; i < params.length; i++ )
        {
            methodCode.append( NEW_LINE ).append( addTabs( 4 ) );

            if( params[i].isPrimitive() )
            {
                // Primitives are boxed with their wrapper constructor, so an int named n becomes
                // "new Integer(n)".
                methodCode.append( "params.put(\"" + paramsNames[i] + "\", new " +
                                   getPrimitiveWrapper( params[i].getName() ) + "(" +
                                   paramsNames[i] + "));" );
            }
            else
            {
                // Hashtable rejects null values, so a null argument is stored as the string
                // "null"; the (Object) cast gives both branches of the conditional a common type.
                methodCode.append( "params.put(\"" + paramsNames[i] + "\", " +
                                   paramsNames[i] + "==null ? (Object)\"null\" : " +
                                   paramsNames[i] + ");" );
            }
        }

        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( LOG_METHOD_ENTRY1 );
        methodCode.append( facility ).append( LOG_METHOD_ENTRY2 ).append( NEW_LINE ).append(
            addTabs( 3 ) ).append( CLOSE_BRACKET );

        //add call to super method
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) );

        if( ( returnType != null ) &&
            ( !returnType.getName().equalsIgnoreCase( "void" ) ) )
        {
            methodCode.append( "returnObject = " );
        }
        methodCode.append( SUPER + name ).append( "(" );

        for( int i = 0; i < params.length; i++ )
        {
            if( i != 0 )
                methodCode.append( "," );

            methodCode.append( paramsNames[i] );
        }

        methodCode.append( ");" );

        //add method logging
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) ).append( IF_LOGGABLE );
        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( facility + "))" );
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) ).append( OPEN_BRACKET );
        // Each logging block is its own scope, so this second params declaration does not clash
        // with the one in the entry block.
        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( NEW_PARAMS_HASHTABLE );

        if( ( returnType != null ) &&
            ( !returnType.getName().equalsIgnoreCase( "void" ) ) )
        {
            methodCode.append( NEW_LINE ).append( addTabs( 4 ) );

            if( returnType.isPrimitive() )
            {
                methodCode.append( "params.put(\"returnObject\", new " +
                                   getPrimitiveWrapper( returnType.getName() ) +
                                   "(returnObject));" );
            }
            else
            {
                // Same null substitution as for the arguments, stored under the key returnObject.
                methodCode.append( "params.put(\"returnObject\", returnObject==null ? (Object)\"null\" : returnObject);" );
            }
        }

        methodCode.append( NEW_LINE ).append( addTabs( 4 ) ).append( LOG_METHOD_EXIT1 );
        methodCode.append( facility ).append( LOG_METHOD_EXIT2 ).append( NEW_LINE ).append(
            addTabs( 3 ) ).append( CLOSE_BRACKET );

        //add return object
        methodCode.append( NEW_LINE ).append( addTabs( 3 ) );

        if( ( returnType != null ) &&
            ( !returnType.getName().equalsIgnoreCase( "void" ) ) )
        {
            // Void methods get an empty line here instead of a return.
            methodCode.append( RETURN_OBJECT );
        }

        methodCode.append( NEW_LINE ).append( addTabs( 2 ) ).append(
            CLOSE_BRACKET );

        return methodCode;
    } //prepareMethod

    private String getPrimitiveWrapper( String type ) throws UamsException
    {
        if( type.equals( "byte" ) )
            return "Byte";
        if( type.equals( "char" ) )
            return "Character";
        if( type.equals( "double" ) )
            return "Double";
        if( type.equals( "float" ) )
            return "Float";
        if( type.equals( "int" ) )
            return "Integer";
        if( type.equals( "long" ) )
            return "Long";
        if( type.equals( "short" ) )
            return "Short";
        if( type.equals( "boolean" ) )
            return "Boolean";

        // Only reached for a name outside the eight listed; the callers handle void before calling
        // this.
        throw new UamsException( "Invalid primitive type: " + type );
    } //getPrimitiveWrapper

    private String prepareClassName( Class clazz )
    {
        String returnValue;

        if( !clazz.isArray() )
        {
            // Nested classes are written in source form, so "Module$Inner" becomes "Module.Inner".
            returnValue = clazz.getName().replace( '$', '.' );
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            prepareArrayName( clazz, buffer );

            returnValue = buffer.toString();
        }

        return returnValue;
    } //prepareClassName

    private void prepareArrayName( Class clazz, StringBuffer returnValue )
    {
        if( clazz.isArray() )
        {
            // Appends one "[]" per dimension while descending to the component type, then puts the
            // base name in front: int[][] gives "[]", "[]" and then "int[][]".
            returnValue.append( "[]" );
            prepareArrayName( clazz.getComponentType(), returnValue );
        }
        else
            returnValue.insert( 0, clazz.getName().replace( '$', '.' ) );
    } //prepareArrayName

    /**
     * Builds a regex from simple type names, e.g. foo(String, int[]) gives
     * "\s+?foo\s*?\(String\s+?[^,()]+?\s*?,\s*?int\s*?\[\s*?\]\s+?[^,()]+?\s*?\s*?\)". The first match
     * anywhere in the file supplies the names.
     */
    private String[] getMethodParametersNames( Method m )
    {
        try
        {
            Class[] params = m.getParameterTypes();
            String[] returnValue = new String[params.length]; 
            String paramsPattern = "";

            // A method without parameters skips the source search entirely.
            if( ( params == null ) || ( params.length == 0 ) )
                return new String[0];

            //build parameters pattern
            for( int i = 0; i < params.length; i++ )
            {
                if( i != 0 )
                    paramsPattern += (",\\s*?");

                String paramFullTypeName = prepareClassName( params[i] );
                // Only the simple name is matched because the source may rely on imports, so
                // "java.lang.String[]" is searched as "String[]" and a nested "Outer.Inner" as
                // "Inner".
                String paramClassName = paramFullTypeName.substring( paramFullTypeName.lastIndexOf( "." ) + 1 );
                // Each "[]" becomes a pattern that allows spaces around the brackets, so "int [ ]"
                // in the source also matches.
                paramClassName = paramClassName.replaceAll( "\\[(\\s*?)\\]", "\\\\s*?\\\\[\\\\s*?\\\\]" );
                paramsPattern += paramClassName + "\\s+?" + "[^,()]+?\\s*?";
            }

            String patternString = METHOD_PATTERN1 + m.getName() + METHOD_PATTERN2 + paramsPattern + "\\s*?\\)";
            Matcher match = Pattern.compile( patternString ).matcher( sourceCode );

            // The first match wins, so another method with the same name and parameter types
            // earlier in the file, such as one in another nested class, supplies the names
            // instead.
            if( match.find() )
            {
                //found method signature
                String methodSignature = match.group();

                // Keeps the text between "(" and the final ")", then takes the last
                // space-separated word of each comma-separated part: " foo(String a, int[] b)"
                // yields "a" and "b".
                methodSignature = methodSignature.substring( methodSignature.indexOf( "(" ) + 1, methodSignature.length() - 1 );
                returnValue = methodSignature.split( "," );

                for( int i = 0; i < returnValue.length; i++ )
                    returnValue[i] = returnValue[i].substring( returnValue[i].lastIndexOf( " " ) ).trim();

                return returnValue;
            }
            else
            {
               System.out.println( "WARNING: Method " + m.getName() + " was not found in source file. Default parameter names used." );
               return getMethodDefaultParametersNames( m );
            }
        }
        catch( Exception ex )
        {
            // Any exception while building or applying the pattern falls back to default names
            // instead of stopping the tool.
            System.out.println( "WARNING: Failed to get method " + m.getName() + " parameters. Default parameter names used." );
            System.out.println( ex );

            return getMethodDefaultParametersNames( m );
        }
    }  //method getMethodParametersNames

    private String[] getMethodDefaultParametersNames( Method m )
    {
        String[] returnValue = new String[m.getParameterTypes().length];

        // Positional names such as param0 and param1 are valid identifiers for both the generated
        // declaration and the super call.
        for( int i = 0; i < returnValue.length; i++ )
            returnValue[i] = "param" + i;

        return returnValue;
    } //getMethodDefaultParametersNames

    private StringBuffer prepareHeader( Class service )
    {
        String oldName = service.getName();
        oldName = oldName.substring( oldName.indexOf( "$" ) + 1 );

        StringBuffer header = new StringBuffer();

        header.append( NEW_LINE ).append( NEW_LINE );
        header.append( TAB ).append( REMARKS1 );
        header.append( NEW_LINE ).append( TAB ).append( REMARKS2 );
        // The date is formatted in the default locale's medium style when the code is generated.
        header.append( NEW_LINE ).append( TAB ).append(
            REMARKS3 +
            DateFormat.getDateInstance( DateFormat.MEDIUM ).format( new Date() ) );
        header.append( NEW_LINE ).append( TAB ).append( REMARKS4 );
        header.append( NEW_LINE ).append( TAB ).append( PROTECTED_CLASS );
        // Produces, for example, "protected class TraceService extends Service"; the body braces
        // are added by prepareTraceService.
        header.append( TRACE + oldName ).append( EXTENDS + oldName );

        return header;
    } //prepareHeader

    private StringBuffer addTabs( int number )
    {
        StringBuffer tabs = new StringBuffer();

        for( int i = 0; i < number; i++ )
            tabs.append( TAB );

        return tabs;
    } //addTabs

    private boolean doesCreateServiceMethodExist( Class c )
    {
        Method[] methods = c.getDeclaredMethods();

        for( int i = 0; i < methods.length; i++ )
        {
            // Matches by name only, on the module class and not on the service, regardless of
            // parameters or return type; the later text search is stricter and warns when it finds
            // nothing.
            if( methods[i].getName().equals( CREATE_SERVICE_METHOD ) )
            {
                return true;
            }
        }

        return false;
    } //doesCreateServiceMethodExist

    /**
     * Returns the first nested class of the module assignable to mellano.uams.UamsService. The
     * order of getDeclaredClasses is unspecified.
     */
    private Class getServiceName( Class c ) throws Exception
    {
        Class service = Class.forName( UAMS_SERVICE_CLASS );
        Class[] declaredClasses = c.getDeclaredClasses();

        for( int i = 0; i < declaredClasses.length; i++ )
        {
            if( service.isAssignableFrom( declaredClasses[i] ) )
                return declaredClasses[i];
        }

        // Reached when no nested class is assignable to UamsService; the exception travels up to
        // main, which prints it and writes nothing.
        throw new Exception( "Service not found in module" );
    } //getServiceName

    public static void main( String[] args )
    {
        // Two arguments pass this check but fall through to the final else below, so only three or
        // four arguments are accepted.
        if( ( args == null ) || ( args.length < 2 ) )
        {
            System.out.println( "Usage:" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName" );
            System.out.println( "or" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName facility" );
            System.out.println( "Example:" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool D:/src/mellano/uams/credential/CredentialModule.java mellano.uams.credential.CredentialModule D:/src/mellano/uams/credential/CredentialModule.java F_UAMS_CREDENTIAL_SERVICE" );

            System.exit( 1 );
        }

        DebugLogInsertTool insertTool = null;

        if( args.length == 4 )
        {
            // With four arguments the facility name is checked at once; an unknown name opens the
            // chooser inside the constructor.
            insertTool = new DebugLogInsertTool( args[0], args[1], args [2], args[3] );
        }
        else if( args.length == 3 )
        {
            insertTool = new DebugLogInsertTool( args[0], args[1], args[2] );

            insertTool.facilitySelectionPanel();
        }
        else
        {
            System.out.println( "Usage:" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName" );
            System.out.println( "or" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool JavaSourceNameWithDirectory className newFileName facility" );
            System.out.println( "Example:" );
            System.out
            .println(
                "mellano.uamsimpl.tools.debug.DebugLogInsertTool D:/src/mellano/uams/credential/CredentialModule.java mellano.uams.credential.CredentialModule D:/src/mellano/uams/credential/CredentialModule.java F_UAMS_CREDENTIAL_SERVICE" );

            System.exit( 1 );
        }

        // This check runs after construction, so the chooser may already have been shown before a
        // wrong file name is reported.
        if( !args[0].endsWith( ".java" ) )
        {
            System.out.println( "First argument should be Java source name with directory" );
            System.exit( 1 );
        }

        try
        {
            // Any exception from reflection, file reading or a missing statement is printed here,
            // and no file is written.
            insertTool.insertTrace();

            insertTool.writeNewFile();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    } //main
}
