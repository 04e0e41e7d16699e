/*
 * Implements a storage module whose service adds, reads, updates, deletes and queries objects kept
 * in a relational database. init builds the symbol table, creates the schema link class named in
 * configuration, looks up the JDBC pool from the management context and only then creates the
 * inner manager that getService returns, so init must complete before any manager call. Each
 * manager method borrows one pooled Connection, hands the work to the schema link, and releases
 * the connection in finally, flagging it broken when a RAC_ERROR operation exception was seen. The
 * two query methods first translate the caller's filter to SQL through the shared symbol table.
 * terminate clears all four fields.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.sql.Connection;
import java.util.Vector;

public class RdbmsObjectManagerModule extends UamsAbstractModule
{
   /**
    * Configuration key naming the translation table passed to HashSymbolTable; the other two keys
    * name the schema link class and the pool service to look up.
    */
   protected static final String PN_TRANSLATION_TABLE = "name.map";
   protected static final String PN_SCHEMA_LINK_CLASS = "schema.link.class";
   protected static final String PN_JDBC_POOL_CLASS = "jdbc.pool.service";
   /**
    * Used when name.map is absent, so the symbol table is then built from null.
    */
   protected static final String DEFAULT_TRANSLATION_TABLE = null;

   /**
    * Inner class that reads the outer module's m_pool, m_schemaLink and m_symTable, so it only
    * works while init has set them and terminate has not cleared them.
    */
   protected class MyObjectManager implements UamsObjectManager
   {

      //-- UamsObjectManager interface implementation
      public void addObject(Object authenticationContext, UamsObject obj) throws UamsException
      {
         Tracer.TRACE(this, "addObject", obj);
         activeCheck();
         // Validation runs before a connection is borrowed, so an invalid object fails without
         // touching the pool.
         obj.verify();

         Connection conn = null;
         // Read in finally to tell the pool whether the connection can be reused.
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();
            // The pool's key duplication code is handed to the schema link together with the
            // object.
            m_schemaLink.addObject(authenticationContext, conn, obj, m_pool.getKeyDuplicationCode());
         }
         catch (UamsDuplicationException ex)
         {
            //we should allow UamsDuplicationException to pass to the client
            throw ex;
         }
         catch (UamsOperationException ex)
         {
            // error type 5 marks a broken storage connection
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            // Any non-Uams failure, such as an SQLException or a ClassCastException from the pool,
            // is wrapped in an operation exception with code 900009, so callers only ever see
            // UamsException types.
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            // conn stays null when getIndividualResource itself threw, and then there is nothing
            // to release.
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }

      public void removeObject(Object authenticationContext, String name)
          throws UamsException
      {
         Tracer.TRACE(this, "removeObject", name);
         activeCheck();

         Connection conn = null;
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();
            m_schemaLink.deleteObject(authenticationContext, conn, name);
         }
         catch (UamsNotFoundException ex)
         {
            //we should allow UamsNotFoundException to pass to the client
            throw ex;
         }
         catch (UamsOperationException ex)
         {
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }

      public UamsObject getObject(Object authenticationContext, String name)
          throws UamsException
      {
         Tracer.TRACE(this, "getObject", name);
         activeCheck();
         Connection conn = null;
         UamsObject obj = null;
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();
            // The return happens inside try, so finally releases the connection before the object
            // reaches the caller.
            return (UamsObject) m_schemaLink.getObject(authenticationContext, conn, name);
         }
         catch (UamsNotFoundException ex)
         {
            //we should allow UamsNotFoundException to pass to the client
            throw ex;
         }
         catch (UamsOperationException ex)
         {
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }

      public void setObject(Object authenticationContext, UamsObject obj) throws UamsException
      {
         Tracer.TRACE(this, "setObject", obj);
         activeCheck();
         // Same validation as addObject, before any connection is taken.
         obj.verify();
         Connection conn = null;
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();
            m_schemaLink.setObject(authenticationContext, conn, obj);
         }
         catch (UamsNotFoundException ex)
         {
            //we should allow UamsNotFoundException to pass to the client
            throw ex;
         }
         catch (UamsOperationException ex)
         {
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }

      public UamsEnumeration getObjects(Object authenticationContext, String queryFilter, long expectedSize)
          throws UamsException
      {
         Tracer.TRACE(this, "getObjects", "");
         activeCheck();
         Connection conn = null;
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();

            // A new parser is built per call over the shared symbol table, and the query filter is
            // translated to SQL before the schema link sees it.
            // A limit of 0 means no limit, as for the other object managers.
            SQLFilterParser conv = new SQLFilterParser(m_symTable);
            String sqlFilter = conv.convert(queryFilter);
            return m_schemaLink.enumObjects(authenticationContext, conn, sqlFilter, expectedSize == 0 ? Long.MAX_VALUE : expectedSize);

         }

         catch (UamsOperationException ex)
         {
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }

      public UamsEnumeration getNames(Object authenticationContext, String queryFilter, long expectedSize)
          throws UamsException
      {
         Tracer.TRACE(this, "getNames", "");
         activeCheck();
         Connection conn = null;
         boolean brokenConn = false;
         try
         {
            conn = (Connection) m_pool.getIndividualResource();

            SQLFilterParser conv = new SQLFilterParser(m_symTable);
            String sqlFilter = conv.convert(queryFilter);
            // Same filter translation and size rule as getObjects; for example expectedSize 0
            // becomes Long.MAX_VALUE while 50 stays 50, and the returned Vector of names is
            // wrapped as an enumeration.
            Vector v = m_schemaLink.getObjectsNames(authenticationContext, conn, sqlFilter, expectedSize == 0 ? Long.MAX_VALUE : expectedSize);
            return new UamsVectorEnumeration(v);

         }

         catch (UamsOperationException ex)
         {
            if (ex.getErrorType() == UamsOperationException.RAC_ERROR)
               brokenConn = true;
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (UamsException ex)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, ex);
            throw ex;
         }
         catch (Exception ex)
         {
            UamsOperationException benignEx = new UamsOperationException(900009,ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, benignEx);
            throw benignEx;
         }
         finally
         {
            if (conn != null)
                m_pool.releaseResource(conn, brokenConn);
         }
      }
   }


   /**
    * Returns no descriptor.
    */
   public UamsModuleDescriptor introduce()
   {
      return null;
   }

   public void init(UamsModuleManagmentContext moduleManagmentContext,
                    UamsConfigProperties moduleConfiguration)
       throws UamsOperationException
   {
      // Created before the schema link check, so it is already set even when init then fails on a
      // missing schema link.
      m_symTable = new HashSymbolTable(moduleConfiguration.getString(PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE));
      String schemaLinkClass = moduleConfiguration.getString(PN_SCHEMA_LINK_CLASS, null);
      // A schema link class is mandatory; without it init stops here.
      if (schemaLinkClass == null)
         throw new UamsConfigurationException("Object schema link not configured.");
      try
      {
         // Needs a public no-argument constructor and a class implementing ExtObjectSchemaLink;
         // any failure, including a failed cast, becomes a configuration exception carrying the
         // nested message.
         m_schemaLink = (ExtObjectSchemaLink) Class.forName(schemaLinkClass).newInstance();
      }
      catch (Exception e)
      {
         throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to intialialize schema link object", e));
      }
      // The schema link receives the same context and configuration, so it can read its own keys.
      m_schemaLink.init(moduleManagmentContext, moduleConfiguration);
      // When jdbc.pool.service is absent the lookup is made with null; a null result stops init.
      m_pool = (JDBCObjectPool) moduleManagmentContext.lookup(moduleConfiguration.getString(PN_JDBC_POOL_CLASS, null));
      if (m_pool == null)
         throw new UamsConfigurationException("Failed to intialialize JDBC pool object");
      // Created last, so getService returns null until every earlier step has succeeded.
      m_manager = new MyObjectManager();
   }

   /**
    * Only drops references; a manager call made after this reaches null fields.
    */
   public void terminate()
       throws UamsOperationException
   {
      m_symTable = null;
      m_schemaLink = null;
      m_pool = null;
      m_manager = null;
   }

   public UamsService getService()
   {
      return m_manager;
   }

   /**
    * Service handed out by getService; subclasses may replace it after calling this init.
    */
   protected UamsService m_manager = null;
   protected SymbolTable m_symTable = null;
   protected ExtObjectSchemaLink m_schemaLink = null;
   protected JDBCObjectPool m_pool = null;
}
