package mellano.uamsimpl.server.obj.storage.policy.optlock;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * The Optimistic Lock is a policy that verifies that the object that is being modified
 * has not been modified in the meantime.<br>
 * The policy property is called 'UpdateTimestamp'; it is set to the current time on
 * every add and set, and on set it has to match the timestamp of the previous object.
 */
public class OptimisticLockPolicy implements UamsObjectPolicy
{
  /** The update timestamp property name. */
  protected static final String UPDATE_TIMESTAMP = "UpdateTimestamp";
  
  /**
   * @see UamsObjectPolicy#getPolicyEvents()
   */
  public int getPolicyEvents()
  {
    return 6;
  }

  /**
   * @see UamsObjectPolicy#verify(java.lang.Object, 
   * mellano.uams.UamsObject, mellano.uams.UamsObject, int)
   */
  public UamsObject verify(Object caller, UamsObject current, UamsObject previous, int policyEvent) 
    throws UamsVerificationException, UamsOperationException
  {
    if (current == null)
    {
      throw new UamsVerificationException("The object for verification cannot be null");  
    }
    // The object and the previous should be an instance of UamsPropertiesOwner
    // because of the property support
    if ((current instanceof UamsPropertiesOwner) && ((previous == null) || (previous instanceof UamsPropertiesOwner)))
    {
      try
      {
        UamsPropertiesOwner currentPO = (UamsPropertiesOwner)current;
        Long defaultValueLong = new Long(0);
        // The timestamp the caller read is taken from the incoming object itself. A missing
        // property counts as 0, so an object that was never stamped matches a stored copy that was
        // never stamped either.
        long previousTimestamp = ((Long)currentPO.getProperty(UPDATE_TIMESTAMP, defaultValueLong)).longValue();
        // The now timestamp to set into the object, later than the one read even within the same
        // millisecond, so a copy read before this write never matches it
        Long nowTimestamp = new Long(Math.max(System.currentTimeMillis(), previousTimestamp + 1));
        // Any event other than 2 or 4 fails in the default branch, before the property is set.
        switch (policyEvent)
        {
          case 2 : 
          {
            // We will add the update timestamp
            break;
          }
          case 4 : 
          {
            // get the previous timestamp
            UamsPropertiesOwner prevPO = (UamsPropertiesOwner)previous;
            long previousPreviousTimestamp = prevPO != null ? 
                ((Long)prevPO.getProperty(UPDATE_TIMESTAMP, defaultValueLong)).longValue() : 0 ;
            // The stored copy's timestamp must equal the one the caller read. For example, if the
            // caller read 1000 but the stored copy now holds 1500, another write came in between.
            if (previousPreviousTimestamp != previousTimestamp)
            {
              // The object was changed since it was read
              UamsOptimisticLockException lockException = new UamsOptimisticLockException(
                  900006,
                  new String[] {current.getName(), current.getClass().getName() });
              DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_OBJECT_STORAGE, lockException);
              throw lockException;
            }
            // otherwise we will update the timestamp.
            break;
          }
          default : 
          {
            throw new UamsOperationException("Unexpected policy event");
          }
        }
        // Set the property into the object
        currentPO.setProperty(UPDATE_TIMESTAMP, nowTimestamp);
      }
      catch (UamsVerificationException ve)
      {
        // Verification and operation failures pass through unchanged. Without these two clauses,
        // the generic catch below would wrap them again.
        throw ve;
      }
      catch (UamsOperationException oe)
      {
        throw oe;
      }
      catch (Exception e)
      {
        // Anything else becomes an operation failure carrying the nested message, such as a
        // ClassCastException when the property is not a Long.
        String message = UamsException.getNestedMessage(e);
        throw new UamsOperationException(message);
      }
    }
    // If either object is not a UamsPropertiesOwner (a null previous is accepted), nothing is checked
    // or stamped. The object is returned as it came.
    return current;
  }  
}
