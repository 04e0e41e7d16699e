/*
 * Orders reflected Field objects by lower-cased name, so "age" sorts before "Name"; non-Field
 * arguments throw ClassCastException.
 */
package mellano.uamscore.io;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Compares fields by name, ignoring case
 */
public class FieldComparator
implements Comparator{

  public int compare(Object a, Object b)
  {
    String sa = ((Field)a).getName(),
    sb = ((Field)b).getName();
    return sa.toLowerCase().compareTo(sb.toLowerCase());
  }
}
