/*
 * Wraps a Hashtable for the UAMS streams as two arrays, keys then values. Reading rebuilds a new
 * Hashtable and returns it instead of the wrapper.
 */
package mellano.uamscore.io;

import java.io.IOException;
import java.util.Hashtable;

public class UamsWHash implements UamsExternalizableWrapper {

   Hashtable hash=null;

   public UamsWHash(){
     this(null);
   }

   public UamsWHash(Object h){
      hash=(Hashtable) h;
   }

   public void writeExternal(UamsObjectOutput out) throws IOException{
      // Both views of one unchanged Hashtable iterate in the same order, so index i of each array
      // is one entry: {a=1,b=2} is written as [a,b] then [1,2], or both reversed.
      out.writeArray(hash.keySet().toArray(), null);
      out.writeArray(hash.values().toArray(), null);
   }

   public Object readExternal(UamsObjectInput in) throws IOException{
      // Reads follow the write order.
      Object[] keys=(Object[]) in.readArray();
      Object[] values=(Object[]) in.readArray();
      hash=new Hashtable();
      for (int i=0;i<keys.length;i++){
        hash.put(keys[i], values[i]);
      }
      return hash;
   }
}
