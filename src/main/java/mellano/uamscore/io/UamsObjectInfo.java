/*
 * Builds the serialization description of a class: which UAMS mechanism it uses (serializable,
 * externalizable or externalizable wrapper), an object ID, a stream class name, the fields to
 * stream sorted case-insensitively by FieldComparator, and one type code per field. The
 * Class-and-oid constructor derives the mechanism from the implemented interfaces and computes the
 * type codes; the type-byte constructor takes the mechanism as given and skips the type codes.
 * Both collect fields through init, which fills m_list from the class and, recursively, from its
 * superclasses; the list is then copied into m_fields and sorted.
 */
package mellano.uamscore.io;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collect important Information 
 * about De/Serialized object
 */
public class UamsObjectInfo 
{
  private long ObjectID;
  private boolean  serializable = false, 
  externalizable = false,
  externalizableWrap = false;
  private String className;
  private Field[] m_fields;
  private Class m_ofClass;
  /**
   * Accumulates fields across init's superclass recursion; its contents become m_fields after
   * construction.
   */
  private List m_list = new ArrayList();

  public static final Field[] NO_FIELDS = new Field[0];

  /**
   * Filled by computeFieldInfo in m_fields order, with I, B, J, F, D, S, C, Z for primitives, '['
   * for arrays and 'L' for other references; stays null when there are no fields or when the
   * type-byte constructor was used.
   */
  char[] primFieldTypecodes;

  public UamsObjectInfo(Class ofClass, long oid, UamsGenericNameMap gnm)
  {
    // An oid of 0 is replaced by a fixed ID.
    ObjectID = (oid == 0)?-6120832682080437368L:oid;
	className = gnm.getName(ofClass);
	m_ofClass = ofClass;
	externalizable = UamsExternalizable.class.isAssignableFrom(ofClass);
    if (externalizable)
    {
    	//Externalizable only if a public writeExternal(UamsObjectOutput) is found
    	try
    	{
			// Only the method's existence matters here; a SecurityException is printed and leaves
			// the class counted as externalizable.
			ofClass.getMethod("writeExternal", new Class[] { UamsObjectOutput.class });
    	}
		catch (NoSuchMethodException e)
		{
			externalizable = false;
		}
    	catch (SecurityException se)
    	{
    		se.printStackTrace();
    	}
    }
    // Externalizable takes priority, so a class implementing both interfaces is not treated as
    // serializable.
    serializable = externalizable ? false : UamsSerializable.class.isAssignableFrom(ofClass);
    if (!serializable) {
    	if (externalizable) {
    		// A wrapper is recorded as a wrapper instead of as externalizable; in both cases no
    		// fields are collected, so m_fields and the type codes stay null.
    		externalizableWrap = UamsExternalizableWrapper.class.isAssignableFrom(ofClass);
    		externalizable = !externalizableWrap;
    		return;
    	}
    	else {
    		//Not implements any UAMS serialization interface
    		return;
    	}
    }
	// init sees m_fields as null and fills m_list, which is then turned into a sorted array.
	init();
	m_fields = new Field[m_list.size()];
	m_list.toArray(m_fields);
	if(m_fields.length > 1)
	  Arrays.sort(m_fields, new FieldComparator());
	computeFieldInfo(m_fields);
  }
  
  public UamsObjectInfo(byte type, Class ofClass)
  {
  	// 2 = serializable, 4 = externalizable, 3 = externalizable wrapper
  	if((type == UamsObjectStreamConstans.SC_UAMS_SERIALIZABLE))
  	  serializable = true;
  	// Any byte other than the three constants leaves every flag false, and init then yields an
  	// empty field array.
  	if((type == UamsObjectStreamConstans.SC_UAMS_EXTERNALIZABLE))
  	  externalizable = true;
  	if((type == UamsObjectStreamConstans.SC_UAMS_EXTERNALIZABLE_WRAP))
  	  externalizableWrap = true;
 	m_ofClass = ofClass;
    className = ofClass.getName();
 	init();
	m_fields = new Field[m_list.size()];
	m_list.toArray(m_fields);
	if(m_fields.length > 1)
	  Arrays.sort(m_fields, new FieldComparator());
  }
  
  protected static boolean isArrayObj(Object o)
  {
  	return(o.getClass().isArray());
  }
  
  protected static boolean isPrimitiveObj(Object o)
  {
	return(isPrimitiveObj(o.getClass()));
  }
  
  /**
   * Checks the exact class, so String and the boxed primitive types count as primitive, and arrays
   * and all other types do not.
   */
  protected static boolean isPrimitiveObj(Class type)
  {
	return (
		(type == String.class)     ||
		(type == Boolean.class)    ||
		(type == Integer.class)    ||
		(type == Byte.class)       ||
		(type == Short.class)      ||
		(type == Character.class)  ||
		(type == Long.class)       ||
		(type == Double.class)     ||
		(type == Float.class)
	);
  }
  
  public long getOID()
  {
	return(ObjectID);
  }
  
  public String getClassName()
  {
	return(className);
  }
 
  boolean isSerializable()
  {
	return(serializable);
  }

  boolean isExternalizable()
  {
	return(externalizable);
  }
  boolean isExternalizableW()
  {
	return(externalizableWrap);
  }
  /**
   * Returns the internal array itself, not a copy.
   */
  public Field[] getFields()
  {
	return(m_fields);
  }
  
  private void init()
  {
  	//Lazy init
  	if (m_fields != null) {
  		return;
  	}
  	// The recursion below relies on m_fields being reset to null before each superclass call, so
  	// that this lazy-init check does not stop it.
  	if(!serializable) {
  		m_fields = NO_FIELDS;
  	}
  	else if(serializable) {
  		try {
  			// A serialPersistentFields declaration is used only when it is private static final
  			// and holds a Field[]; otherwise m_fields stays null and the declared non-static,
  			// non-transient fields are taken instead.
  			Field fd = m_ofClass.getDeclaredField("serialPersistentFields");
  			fd.setAccessible(true);
			// The field is static, so the object argument plays no part in the read.
			Field[] tmp = (Field[])fd.get(m_ofClass);
			int modifiers = fd.getModifiers();
			if (Modifier.isPrivate(modifiers) && Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)) {
				m_fields = tmp; 
			}
		}
		catch (NoSuchFieldException e) {
			m_fields = null;
		}
		catch (IllegalAccessException e){
			m_fields = null;
		}
		catch (IllegalArgumentException e)
		{
			m_fields = null;
		}
		catch (ClassCastException e)
		{
			m_fields = null;
		}

		if (m_fields == null)
  		{
  			Field[] tmp = m_ofClass.getDeclaredFields();
  			for(int i = 0; i < tmp.length; i++)
  			{
  			  int modifiers = tmp[i].getModifiers();
  			  if( !(Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)))
  				m_list.add(tmp[i]);
  			}
  		}
  		else {
  			// Each listed field is looked up again by name in this class and kept only if its
  			// declared type matches; missing names are skipped, and the reverse order does not
  			// matter because the constructor sorts the result.
  			Field[] tmp = new Field[m_fields.length];
  			Field fd;
  			for(int i = tmp.length-1; i >= 0; i--) {
  				try {
  				  fd = m_ofClass.getDeclaredField(m_fields[i].getName());
					if(m_fields[i].getType() == fd.getType())
					  m_list.add(fd);
				} catch (NoSuchFieldException e){}
  			}
  		}  		
  		// Reset so that the recursive call passes the lazy-init check; the superclass's fields are
  		// then appended to m_list while m_ofClass is swapped and restored. E.g. for C extends B
  		// extends Object, C's fields and then B's are collected, and recursion stops at Object.
  		m_fields = null;
  		Class cl = m_ofClass.getSuperclass();
  		if(!(cl == Object.class || cl == null))
  		{
  		  Class ofClass = m_ofClass;
  		  m_ofClass = cl;
  		  init();
  		  m_ofClass = ofClass;
  		}
  	}
  }

  private void computeFieldInfo(Field fields[])
  {
	final int[] types = {'I','B','J','F','D','S','C','Z'};
	if (m_ofClass != null)
	{
	  int len = fields.length, pos = 0;
	  if (len > 0)
	  {
		// With no fields the array is not allocated and the loop does not run, so pos and len are
		// both 0.
		primFieldTypecodes = new char[len];
	  }
	  try
	  {
	    // Every field yields exactly one code, so pos should end equal to len; the two
	    // InternalError throws enforce that.
	    for(int j = 0; j < fields.length; j++)
	    {
	      Class type = fields[j].getType();
		  if (type.isPrimitive())
		  {
		    if(type == int.class)
			{
		      primFieldTypecodes[pos++] = (char)types[0];
			 }
		    else if(type == byte.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[1];
		    }
		    else if(type == long.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[2];
		    }
		    else if(type == float.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[3];
		    }
		    else if(type == double.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[4];
		    }
		    else if(type == short.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[5];
		    }
		    else if(type == char.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[6];
		    }
		    else if(type == boolean.class)
		    {
			  primFieldTypecodes[pos++] = (char)types[7];
		    }
	    }
		  else if (type.isArray())
		  {
			primFieldTypecodes[pos++] = '[';			
		  }
		  else
		  {
		    primFieldTypecodes[pos++] = 'L';
		  }
		}
	  }
	  catch (ArrayIndexOutOfBoundsException e)
	  {
		throw new InternalError("field count mismatch for class " + m_ofClass.getName());
	  }
	  if(pos != len)
  		throw new InternalError("field count mismatch for class " + m_ofClass.getName());
	}
  }
}
