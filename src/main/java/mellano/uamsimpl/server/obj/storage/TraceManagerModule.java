/*
 * Wraps a delegated object manager so that each storage call, its arguments, its result and any
 * UamsException are printed to standard output before the call proceeds or the exception is
 * rethrown. The init method reads two flags. toTrace decides whether createService hands out the
 * tracing wrapper or the bare delegate. toMultiTrace decides whether getObjects and getNames also
 * print every item they return. TraceManager forwards each call to the inherited delegation
 * service and only adds printing around it, so results and exceptions reach the caller unchanged.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

/**
 * This class is a filter for UAMS manager
 * that traces the calls, parameters and responses to the console.<br>
 *
 * You can optionally configure this manager to dump all results into the
 * console by configuring "multi.trace" property.
 */
public class TraceManagerModule extends DelegationObjectManagerModule {
  /**
   * Starts every printed line so trace output can be picked out of other console text.
   */
  public static final String TRACE_HEADER = ">>>UAMS>>> ";
    
  protected static final String PN_TRACE = "trace";
  protected static final String PN_MULTI_TRACE = "multi.trace";
  
  /**
   * Set this flag to do the trace 
   */
  protected boolean toTrace;
  /**
   * Set this flag to dump multi results as well 
   */
  protected boolean toMultiTrace;
  
  /**
   * @see mellano.uams.module.UamsModule#init(UamsModuleManagmentContext, UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
  {
    // When the properties are absent, tracing defaults to on and dumping of multi-item results
    // defaults to off.
    toTrace = props.getBoolean(PN_TRACE, true);;
    toMultiTrace = props.getBoolean(PN_MULTI_TRACE, false); 
    // The flags are set before super.init, so createService sees the configured toTrace even if it
    // is called from inside super.init.
    super.init(context,props);
  }

  protected UamsService createService()
  {
    // With tracing off, callers get the inherited delegateManager itself, so no wrapper or
    // printing sits in the call path.
    if(toTrace) return new TraceManager();
    return delegateManager;
  }
  
  protected class TraceManager
  extends
    DelegationObjectManagerModule.DelegationManagerService
  {
    /**
     * Used as the class part of every trace line, for example "TraceManager.addObject()".
     */
    protected String ManagerLabel = "TraceManager";

    public void addObject(Object session, UamsObject obj) 
          throws UamsException
    {
      TRACE(ManagerLabel,"addObject", obj);
      try
      {
        super.addObject(session, obj);
      }
      catch(UamsException e)
      {
        // The message is printed, then the stack trace, and the same exception is rethrown. Only
        // UamsException is caught here, so other runtime exceptions pass through without being
        // traced.
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }
    }

    public void removeObject(Object session, String name) 
          throws UamsException
    {
      TRACE(ManagerLabel,"removeObject", name);
      try
      {
        super.removeObject(session, name);
      }
      catch(UamsException e)
      {
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }
    }

    public UamsObject getObject(Object session, String name)
          throws UamsException
    {
      TRACE(ManagerLabel,"getObject", name);
      UamsObject obj = null;
      try
      {
        obj = super.getObject(session, name);
      }
      catch(UamsException e)
      {
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }

      // Reached only when the delegate returned normally, so a failed lookup prints the exception
      // and no "Return" line.
      TRACE(ManagerLabel,"getObject","Return :\n" + obj);
      return obj;
    }

    public void setObject(Object session, UamsObject obj) 
          throws UamsException
    {
      TRACE(ManagerLabel,"setObject", obj);
      try
      {
        super.setObject(session, obj);
      }
      catch(UamsException e)
      {
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }
    }

    public UamsEnumeration getObjects(Object session, String filter, 
                                      long limit) throws UamsException
    {
      TRACE(ManagerLabel,"getObjects","Filter : " + filter + "\tMax : " + limit);

      UamsEnumeration en = null;

      try
      {
        en = super.getObjects(session, filter, limit);
      }
      catch(UamsException e)
      {
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }
      
      // Reading the enumeration to print it uses up its items. They are therefore buffered in
      // order and wrapped in a new UamsVectorEnumeration, so the caller still receives all of
      // them. For three results, lines "Object 0" to "Object 2" are printed.
      if(toMultiTrace)
      {
        Vector vec = new Vector();
        Object obj = null;
        int i = 0;
        while(en.hasMore())
        {
          obj = en.next();
          vec.add(obj);
          TRACE(ManagerLabel,"getObjects","\tObject " + i + " : \n" + obj);
          i++;
        }
        // re-create enumeration        
        en = new UamsVectorEnumeration(vec);
      }
      
      return en;
    }

    public UamsEnumeration getNames(Object session, String filter, 
                                    long limit) throws UamsNotActiveException,
                                    UamsException
    {
      TRACE(ManagerLabel,"getNames","Filter : " + filter + "\tMax : " + limit);

      UamsEnumeration en = null;

      try
      {
        en = super.getNames(session, filter, limit);
      }
      catch(UamsException e)
      {
        TRACE(ManagerLabel,"Exception",e.getMessage());
        e.printStackTrace();
        throw e;
      }

      // Uses the same buffer-and-rebuild step as getObjects, because printing the names uses up
      // the original enumeration.
      if(toMultiTrace)
      {
        Vector vec = new Vector();
        Object obj = null;
        int i = 0;
        while(en.hasMore())
        {
          obj = en.next();
          vec.add(obj);
          TRACE(ManagerLabel,"getNames","\tName " + i + " : " + obj);
          i++;
        }
        // re-create enumeration        
        en = new UamsVectorEnumeration(vec);
      }
      
      return en;
    }
    
    protected void TRACE(String className, String methodName, Object trace)
    {
      // Produces lines such as ">>>UAMS>>> {<m_name>}:TraceManager.getNames()\tFilter : x\tMax :
      // 10", where the braces hold the inherited m_name value.
      System.out.println(
        TRACE_HEADER + "{" + m_name + "}:" 
        + className + "." + methodName + "()"
        + "\t" + trace);
    }
  }
}
