package mellano.uamsimpl.shared.utils.collection;

/**
 * Key of an ordered map: a name and a depth, ordered by name, then by depth.
 */
public class StringOrderedEntry implements Comparable {

	private final String name;
	private final int depth;

	public StringOrderedEntry(String name, int depth) {
		this.name = name;
		this.depth = depth;
	}

	public String getName() {
		return name;
	}

	public int compareTo(Object o) {
		StringOrderedEntry other = (StringOrderedEntry) o;
		int rc = name.compareTo(other.name);
		return (rc != 0) ? rc : Integer.compare(depth, other.depth);
	}

	public boolean equals(Object o) {
		return (o instanceof StringOrderedEntry) && compareTo(o) == 0;
	}

	public int hashCode() {
		return name.hashCode() * 31 + depth;
	}

	public String toString() {
		return name + "/" + depth;
	}
}
