/*
 * Table model over a Vector of row Vectors, with the column names taken from a second Vector. Both
 * vectors are kept as given and are changed in place by insertRow and deleteRow.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class WTableModel extends AbstractTableModel
{
	protected Vector columnNames;
	protected Vector data;    
	
	WTableModel(Vector data, Vector columnNames)
	{
		this.data = data;
		this.columnNames = columnNames;
	}		

	public int getColumnCount()
	{
		return columnNames.size();
	}
	
	public int getRowCount()
	{
		return data.size();
	}
	
	public String getColumnName(int col)
	{
		return (String)columnNames.elementAt(col);
	}
	
	public Object getValueAt(int row, int col)
	{
		return ((Vector)data.elementAt(row)).elementAt(col);
	}
	
	/**
	 * Appends at the end and reports the row's index, which is the old size: with 3 rows, the new
	 * row is index 3.
	 */
	void insertRow(Vector newRow) {
		int row = data.size();
		data.addElement(newRow);
		fireTableRowsInserted(row, row);
	}
	
	/**
	 * Later rows move up by one, so callers deleting in a loop must re-read indexes.
	 */
	void deleteRow(int row) {
		data.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}
	
	Object getRow(int row) {
		return data.elementAt(row);
	}
	
	/**
	 * Returns the first row whose column-0 value has the same runtime class as value and the same
	 * toString, or -1 if none does. For example, Integer 1 never matches the String "1".
	 */
	int getRowIndex (Object value) {
	    Object key = null;
		int row = 0;
		int idx = -1;
		int n = data.size ();
		while (row < n) {
			key = ((Vector) data . elementAt(row)).firstElement();
			if ((key.getClass() == value.getClass()) && value.toString().equals (key.toString ())) {
				idx = row;
				break;	
			}
			row ++;
		}
		return idx;	
	}

}
