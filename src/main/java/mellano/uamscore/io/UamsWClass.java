/*
 * Externalizable wrapper that writes a Class as its name and returns the loaded Class itself from
 * readExternal.
 */
package mellano.uamscore.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class UamsWClass implements UamsExternalizableWrapper {

   Class classInt=null;

   public UamsWClass(){
     this(null);
   }

   public UamsWClass(Object cl){
      classInt=(Class) cl;
   }

   public void writeExternal(UamsObjectOutput out) throws IOException{
      out.writeUTF(classInt.getName());
   }

   public Object readExternal(UamsObjectInput in) throws IOException{
      String className="";
      className=in.readUTF();
      try{
        // The class is loaded without initialization. Any failure, including an unknown name,
        // becomes an IOException carrying the stack trace.
        classInt = Class.forName(className, false, UamsWClass.class.getClassLoader());
        return classInt;
      }catch (Exception e){
        StringWriter sw=new StringWriter();
	sw.write("Failed: ");
	e.printStackTrace(new PrintWriter(sw));
        throw new IOException(sw.getBuffer().toString());
      }
   }
}
