/*
 * Copies each object returned by one object manager's getObjects call into a second manager,
 * printing one numbered line per object. Both managers are looked up as services named by the
 * first two arguments.
 */
package mellano.uamsimpl.tools.general;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

/**
  Transferes objects from one object manager to another.
 */
public class TranferObjectBatch {

  public static void main(String[] args) throws Exception {
    UamsObjectManager objectsManager1, objectsManager2;
    // create service instance
    objectsManager1 = (UamsObjectManager)UamsSystem.getService(null, args[0]);
    objectsManager2 = (UamsObjectManager)UamsSystem.getService(null, args[1]);

    UamsEnumeration objects = objectsManager1.getObjects(null, null, Long.MAX_VALUE);
    // Counts objects attempted and advances on success, duplicate and failure alike, so each
    // printed number matches the object's position in the enumeration.
    int i = 1;
    while(objects.hasMore()) {
      UamsObject object = (UamsObject) objects.next();
      try {
        objectsManager2.addObject(null, object);
        System.out.println("Uams Object " + object.getName() + " added: "+ i++);
      } catch (UamsDuplicationException e) {
          System.out.println("Failed: Uams Object " + object.getName() + " already exists: "+ i++);
      } catch (UamsException e) {
          System.out.println(i++ + " Error: Failed to add " + object.getName());
          e.printStackTrace();
      }
    }
  }
}
