/*
 * Graph node for DepthFirstSearch: it holds a name, a weakly referenced payload, a child list, and
 * the color, depth and found/finished timestamps that the search writes. compareTo orders nodes by
 * finish timestamp, so sorting an array of nodes orders them by when the search finished each one.
 */
package mellano.uamsimpl.shared.utils.graph;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

public class GraphNodeImpl implements GraphNode {

	protected String m_name = null;
	/**
	 * Set by DepthFirstSearch: 0 means not yet visited, 1 means discovered with children still in
	 * progress, and 2 means finished.
	 */
	protected int m_color = 0;
	protected int m_depth = 0;
	/**
	 * The payload is held weakly, so getObject returns null once nothing else references the
	 * object, and toString then throws NullPointerException at its class-name lookup.
	 */
	protected WeakReference m_obj = null;

	protected Vector m_children = new Vector(); // Children of type GraphNode

	private int m_foundTimeStamp = 0;
	private int m_finishedTimeStamp = 0;

	public GraphNodeImpl(String name, Object obj) {
		this.m_name = name;
		m_obj = new WeakReference(obj);
	}

	public String getName() {
		return m_name;
	}

	public Object getObject() {
		return m_obj.get();
	}

	public int getColor() {
		return m_color;
	}

	public void setColor(int color) {
		this.m_color = color;
	}

	public int getDepth() {
		return m_depth;
	}

	public void setDepth(int depth) {
		this.m_depth = depth;
	}

	public int getFoundTimeStamp() {
		return m_foundTimeStamp;
	}

	public void setFoundTimeStamp(int m_foundTimeStamp) {
		this.m_foundTimeStamp = m_foundTimeStamp;
	}

	public void setFinishedTimeStamp(int m_finishedTimeStamp) {
		this.m_finishedTimeStamp = m_finishedTimeStamp;
	}

	public int getFinishedTimeStamp() {
		return m_finishedTimeStamp;
	}

	public Enumeration getChildren() {
		return m_children.elements();
	}

	public void addChild(GraphNode child) {
		m_children.add(child);
	}

	/**
	 * Example: finish stamps 7 here and 3 on o give 4, so this node sorts after o.
	 */
	public int compareTo(Object o) throws ClassCastException {
		return m_finishedTimeStamp - ((GraphNode) o).getFinishedTimeStamp();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(16);
		sb.append("GraphNodeImpl :: ");
		sb.append(" name : " + this.m_name);
		sb.append(" depth : " + this.m_depth);
		sb.append(" found : " + this.m_foundTimeStamp);
		sb.append(" finished : " + this.m_finishedTimeStamp);
		sb.append(" object : " + m_obj.get().getClass().getName());
		return sb.toString();
	}
}
