/*
 * Presents the children of a DOM node as a Swing list, keeping DomNode wrappers in a TreeSet so
 * list order is the set's sort order rather than document order. add and remove change both the
 * DOM and the set, then fire list events for the affected index. contains and find search the
 * elements by their toString text. Every index-based call copies the set into a new array.
 */
package mellano.uamsimpl.tools.log.edit;

import java.util.TreeSet;

import javax.swing.AbstractListModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public  class NodeListModel extends AbstractListModel
{
    private Node root;    // Hidden root

    /**
     * The TreeSet keeps only one of any elements that compare equal, so such duplicate children
     * appear once in the list.
     */
    private TreeSet set;

    /**
     * Construct a NodeListModel
     * @param root A hidden node under which all those displayed in the list
     * are children
     */

    NodeListModel(Node root)
    {
        super();

        this.root = root;
        set = new TreeSet();

        NodeList kids = this.root.getChildNodes();

        for (int i = 0; i < kids.getLength(); i++)
        {
            set.add(new DomNode(kids.item(i)));
        }
    }

    public int getSize()
    {
        return set.size();
    }

    public Object getElementAt(int i)
    {
        return set.toArray()[i];
    }

    /**
     * Returns the index of the first element whose text equals s, or -1; the early stop assumes
     * set order matches toString order, so texts a and c with s = b stop at c and give -1.
     */
    public int contains(String s, boolean ignoreCase)
    {
        Object[] array = set.toArray();

        int i = 0;
        int compare = -1; // the set is sorted, stop once an element is past s

        while(i < array.length && compare < 0)
        {
             if( ignoreCase )
             {
               compare = array[i].toString().compareToIgnoreCase(s);
             }
             else
             {
  	           compare = array[i].toString().compareTo(s);
             }

            if (compare == 0)
            {
                return i;      // found the item, return it
            }

            i++;
        }
        return -1;
    }

    /**
     * Prefix search that returns the first index whose text starts with s, lower-casing both when
     * ignoreCase is set; texts alpha, beta and gamma give 1 for s = be, while s = c stops at gamma
     * because c sorts before it, giving -1.
     */
    public int find(String s, boolean ignoreCase)
    {
        Object[] array = set.toArray();

        int i = -1;

        if( ignoreCase )
        {
          s = s.toLowerCase();
        }

        for(i = 0 ; i < array.length ; i++ )
        {
          String text = array[i].toString();

          if( ignoreCase )
          {
            text = text.toLowerCase();
          }

          if( text.startsWith( s ) )
          {
            return i;
          }
          else if( s.compareTo( text ) < 0 )
          {
            return -1;
          }
        }

        return -1;
    }

    public int add(Node node)
    {
        // The node is appended to the DOM even when the set rejects it as a duplicate; then no
        // event fires and the index of the first element with the same text is returned.
        root.appendChild(node);
        DomNode element = new DomNode(node);
        boolean added = set.add(element);
        int index = contains(element.toString(),false);
        if (added)
        {
            fireIntervalAdded(this, index, index);
        }
        return index;
    }

    public Object remove(int index) throws ArrayIndexOutOfBoundsException
    {
         // Negative indexes are rejected here; an index at or past the size fails on the array
         // access below with the same exception type.
         if( index < 0 )
         {
           throw new ArrayIndexOutOfBoundsException();
         }

         Object[] array = set.toArray();

         set.remove( array[ index ] );

         // The same wrapped node is removed from the DOM, and the removed node is what the method
         // returns.
         Node res = root.removeChild(((DomNode)array[index]).m_node);
         fireIntervalRemoved(this,index,index);

         return res;
    }
}
