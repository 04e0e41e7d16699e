/*
 * Wraps a Vector for the UAMS streams as one array of its elements.
 */
package mellano.uamscore.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class UamsWVector implements UamsExternalizableWrapper {

   Vector vector=null;

   public UamsWVector(){
     this(null);
   }

   public UamsWVector(Object v){
      vector=(Vector) v;
   }

   public void writeExternal(UamsObjectOutput out) throws IOException{
      out.writeArray(vector.toArray(), null);
   }

   public Object readExternal(UamsObjectInput in) throws IOException{
      // On reading, the array is copied into a new Vector in the same element order, and that
      // Vector is returned in place of the wrapper.
      vector=new Vector(Arrays.asList((Object[]) in.readArray()));
      return vector;
   }
}
