/*
 * Node contract for a depth-first search: the search writes each node's color, depth and found and
 * finished stamps, walks its children, and TopologicalSort orders nodes through their compareTo.
 */
package mellano.uamsimpl.shared.utils.graph;

import java.util.Enumeration;

/**
 * A node of a graph searched by DepthFirstSearch.
 */
public interface GraphNode extends Comparable {

	public String getName();

	public Object getObject();

	public int getColor();

	public void setColor(int color);

	public int getDepth();

	public void setDepth(int depth);

	public int getFoundTimeStamp();

	public void setFoundTimeStamp(int stamp);

	public int getFinishedTimeStamp();

	public void setFinishedTimeStamp(int stamp);

	public Enumeration getChildren();

	public void addChild(GraphNode child);
}
