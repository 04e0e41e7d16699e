/*
 * Extends the change message with the changed object itself. The object is serialized after the
 * name and class strings, so a receiver gets the full object as well as its identity. Reading
 * follows the same order and restores the object through readObject.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsObject;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;

/**
 * "Object updated" event message class
 */
public class ObjectUpdateEventMessage extends ObjectChangeEventMessage {

  protected UamsObject obj = null;

  public ObjectUpdateEventMessage(String topicid, UamsObject obj) {
    super(topicid, obj);
    // Name and class are taken from the object by the superclass constructor, and the object
    // itself is kept as well.
    this.obj = obj;
  }

  public ObjectUpdateEventMessage() {
  }

  public UamsObject getObject() {
    return obj;
  }

  public void writeExternal(UamsObjectOutput out) throws IOException {
    super.writeExternal(out);
    // Written last, after the superclass strings, matching the order readExternal uses.
    out.writeObject(obj);
  }

  public Object readExternal(UamsObjectInput in) throws IOException {
    super.readExternal(in);
    // The decoded object must be a UamsObject, or this cast throws ClassCastException.
    obj = (UamsObject)in.readObject();
    return this;
  }
  
  public String toString() {
    return "ObjectUpdateEventMessage: "+topicid+"/"+objName+"/"+objClass+"/"+obj.toString();
  }

}
