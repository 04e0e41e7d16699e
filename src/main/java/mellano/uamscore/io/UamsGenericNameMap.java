/*
 * Maps classes to stream names and to wrapper constructors using the CLASSES_MAP and WRAPPERS_NAME
 * tables, each entry of which pairs a class cl with a name. The constructor resolves every wrapper
 * name into its constructor taking one Object, so getWCtor is a hash lookup, while the name
 * lookups scan the tables linearly and fall back to the plain Java class name.
 */
package mellano.uamscore.io;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class UamsGenericNameMap
implements UamsObjectStreamConstans{
  
  Map m_hash;

  public UamsGenericNameMap() 
	throws ClassNotFoundException,NoSuchMethodException
  {
	m_hash = new HashMap(WRAPPERS_NAME.length);
	for(int i = 0; i < WRAPPERS_NAME.length; i++)
	{
	  // Construction fails with ClassNotFoundException or NoSuchMethodException if any wrapper
	  // class or its Object constructor is missing.
	  Class wraper = Class.forName(WRAPPERS_NAME[i].name);
	  Constructor ctor = wraper.getConstructor(new Class[]{Object.class});
	  m_hash.put(WRAPPERS_NAME[i].cl,ctor);
	}
  }

  /**
   * @return Constructor for find wraper
   */
  public Constructor getWCtor(Class cl)
	throws UamsIOException
  {
	Constructor ctor = (Constructor)m_hash.get(cl);
	if(ctor != null)
	  return ctor;
	else
	  throw new UamsIOException("No Wrraper for " + cl.getName() + " class");
  }
  
  public String getName(Class cl)
  {
	String  name = null; 
	for(int i = 0, len = CLASSES_MAP.length;i < len;i++)
	{
	  if(cl == CLASSES_MAP[i].cl)
	  {
		name = CLASSES_MAP[i].name;
		break;
	  }
	}	
	return((name == null)?cl.getName():name);
  }  
  
  /**
   * Returns null when the class has no wrapper entry.
   */
  public String getWrapper(Class cl)
  {
	String  name = null; 
	for(int i = 0, len = WRAPPERS_NAME.length;i < len;i++)
	{
	  if(cl == WRAPPERS_NAME[i].cl)
	  {
		name = WRAPPERS_NAME[i].name;
		break;
	  }
	}	
	return(name);
  }  
  
  public Class getMapClass(String CN)
  	throws ClassNotFoundException
  {
	Class cl = null;
	for(int i = 0, len = CLASSES_MAP.length;i < len;i++)
	{
	  if(CLASSES_MAP[i].name.equals(CN))
	  {
		cl = CLASSES_MAP[i].cl;
		break;
	  }
	}	
	// Reverse of getName: a name not in the table is loaded with Class.forName, which may throw.
	return((cl == null)?Class.forName(CN):cl);
  }

  public String getMapName(String CN)
  	throws ClassNotFoundException
  {
	Class cl = null;
	for(int i = 0, len = CLASSES_MAP.length;i < len;i++)
	{
	  if(CLASSES_MAP[i].name.equals(CN))
	  {
		cl = CLASSES_MAP[i].cl;
		break;
	  }
	}	
	// Returns the mapped class's Java name, or the input unchanged when it is not mapped.
	return((cl == null)?CN:cl.getName());
  }
}
