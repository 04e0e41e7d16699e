package mellano.uamsimpl.shared.service;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * This class enables obtaining the system properties.
 */
public class SystemPropertiesReaderModule extends UamsAbstractModule
{

   protected UamsConfigProperties props = null;

   /**
    * Saves the properties fetched by the <code>props</code> in member parameter. 
    */
   public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
   {
      // The base init runs before props is stored. The reader reads props only when called, so the
      // order of createService does not matter.
      super.init(context, props);

      this.props = props;
   }

   /**
    * Sets the props parameter to null.
    */
   public void terminate() throws UamsOperationException
   {
      super.terminate();
      // Once this is null, any reader still held will throw NullPointerException. Readers must
      // only be used between init and terminate.
      props = null;
   }

   /*
    * the returned reader reads from the props set in init
    */
   protected UamsService createService() throws UamsOperationException
   {
      // This is a non-static inner class. Each call reads the module's props field at that moment
      // rather than a copy taken here.
      return new SystemPropertiesReader();
   }

   /**
    * This class enables obtaining the system properties.
    * It provides other utility methods as well which fetch the properties from
    * the config properties after handling the exception. 
    */
   protected class SystemPropertiesReader implements UamsSystemPropertiesReader
   {

      /**
       * Returns the String value of the key using the config file properties.
       */
      public String getString(Object requester, String key, String dflt)
      {
         // The requester argument is ignored by every getter. A config read failure is logged and
         // dflt is returned in place of an exception.
         try
         {
            return props.getString(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getString

      /**
       * Returns the int value of the key using the config file properties.
       */
      public int getInt(Object requester, String key, int dflt)
      {
         try
         {
            return props.getInt(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getInt()


      /**
       * Returns the float value of the key using the config file properties.
       */
      public float getFloat(Object requester, String key, float dflt)
      {
         try
         {
            return props.getFloat(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getFloat


      /**
       * Returns the boolean value of the key using the config file properties.
       */
      public boolean getBoolean(Object requester, String key, boolean dflt)
      {
         try
         {
            return props.getBoolean(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getBoolean

      /**
       * Returns the Object value of the key using the config file properties.
       */
      public Object getObject(Object requester, String key, Object dflt)
      {
         try
         {
            return props.getObject(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getObject

      /**
       * Returns the String array value of the key using the config file properties.
       */
      public String[] getStringArray(Object requester, String key, String[] dflt)
      {
         try
         {
            return props.getStringArray(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getStringArray


      /**
       * Returns the int array value of the key using the config file properties.
       */
      public int[] getIntArray(Object requester, String key, int[] dflt)
      {
         try
         {
            return props.getIntArray(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getIntArray


      /**
       * Returns the float array value of the key using the config file properties.
       */
      public float[] getFloatArray(Object requester, String key, float[] dflt)
      {
         try
         {
            return props.getFloatArray(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getFloatArray

      /**
       * Returns the boolean array value of the key using the config file properties.
       */
      public boolean[] getBooleanArray(Object requester, String key, boolean[] dflt)
      {
         try
         {
            return props.getBooleanArray(key, dflt);
         }
         catch (UamsOperationException e)
         {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM, e);
            return dflt;
         }
      }//getBooleanArray


      /**
       * Returns the Object array value of the key using the config file properties.
       */
      public Object[] getObjectArray(Object requester, String key, Object[] dflt)
      {
         try
         {
            // This returns dflt when the lookup is not implemented. Unlike the other getters, no
            // UamsOperationException is caught here.
            return props.getObjectArray(key, dflt);
         }
         catch (UamsNotImplementedException e)
         {
            return dflt;
         }
      }//getObjectArray

   }//class SystemPropertiesReader

}//class SystemPropertiesReaderModule
