/*
 * Deletes a namespace object together with everything under it, walking the namespace tree depth
 * first. myDelObject collects every OID in the namespace table, hands them to myDelNamespace, and
 * only then lets the inherited myDelObject remove the object itself. myDelNamespace lists the
 * direct children of a namespace by NS_OID in the name table, recurses into any child that is
 * itself a namespace, batch-deletes the children from the OID table and batch-inserts the deleted
 * OIDs into the free-OID table.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GenericNamespaceSchemaLink extends GenericObjectSchemaLink
{
	protected void myDelObject(Object _context, Connection _con,
                    long _dnOID,
                    String _rdn) throws UamsException, SQLException, Exception
	{
		Statement st = null;
		try
		{
			st = _con.createStatement();
			// Every OID in this table is treated as a namespace, which tells the recursion below
			// which children have contents of their own.
			ResultSet rs = st.executeQuery("select OID from "+m_table);
			ArrayList allnames = new ArrayList();
			while (rs.next())
			{
				long child_id = rs.getLong(1);
				allnames.add(new Long(child_id));
			}
			rs.close();
			// Contents are removed first, so the namespace row is deleted by super.myDelObject
			// only after its children are gone.
			myDelNamespace(_context, _con, _dnOID, (Long[])allnames.toArray(new Long[allnames.size()]));
		}
		finally
        {
           if(st!=null)
			   st.close();
        }
		super.myDelObject(_context, _con, _dnOID, _rdn);
	}

	protected void myDelNamespace(Object _context, Connection _con,
                    long _nsOID, Long[] allnames) throws UamsException, SQLException, Exception
    {
		PreparedStatement psDel = null;
		PreparedStatement psFree = null;
		try
		{
			psDel = _con.prepareStatement("delete from "+m_oid_table+" where OID=?");
			List children = getNamespaceObjects(_context, _con, _nsOID);
            Long[] child_ar = (Long[])children.toArray(new Long[children.size()]);
			for (int i = 0; i < child_ar.length; i++)
			{
                Long child_id = child_ar[i];
				if (child_id != null)
				{
					for (int j = 0; j < allnames.length; j++)
					{
						// A child that is itself a namespace is emptied recursively before it is
						// queued for deletion, so grandchildren are deleted before their parent.
						if (child_id.equals(allnames[j]))
							myDelNamespace(_context, _con, child_id.longValue(), allnames);
					}
					// delete from OID table using batch update.
					psDel.setLong(1, child_id.longValue());
					psDel.addBatch();
				}
			}
			// Each entry of updateArray is the count for the batch entry at the same position,
			// which is why it is paired with child_ar by index.
			int[] updateArray = psDel.executeBatch();
			// log all objects that were not found or failed to delete

			processUpdateCounts(updateArray, child_ar);
			// insert deleted objects to the free_oid table (using batch update):
			psFree = _con.prepareStatement("insert into "+m_free_oid_table+" values (?)");
			for (int i = 0; i < updateArray.length; i++)
			{
				// -2 is Statement.SUCCESS_NO_INFO and a positive count means a deleted row; only
				// these OIDs are written to the free-OID table, while 0 and -3 are merely logged.
				if (updateArray[i] == -2 || updateArray[i] > 0)
				{
					Long childID = child_ar[i];
					if (childID != null)
					{
						psFree.setLong(1, childID.longValue());
						psFree.addBatch();
					}
				}
			}
			psFree.executeBatch();
		}
		finally
		{
			if(psDel != null)
				psDel.close();
			if(psFree != null)
				psFree.close();

		}
	}

	/**
	 * Logs a zero count as not found and -3 (Statement.EXECUTE_FAILED) as a failed delete, using
	 * the OID at the same index; other counts are ignored.
	 */
	public void processUpdateCounts(int[] _updateCounts, Long[] _oidsToDelete)
	{
		for ( int i = 0 ; i < _updateCounts.length ; i++ )
		{
			if ( _updateCounts[i] == 0 )// object not found
			{
				DebugLog.log("N/A", this, "deleteObject", "Object with oid "+_oidsToDelete[i].longValue()+" was not found.");
				continue;
			}
			if ( _updateCounts[i] == -3 ) // failed to delete
			{
				DebugLog.log("N/A", this, "deleteObject", "Failed to delete object with oid "+_oidsToDelete[i].longValue());
				continue;
			}
		}
	}

	protected List getNamespaceObjects(Object _context, Connection _con,
								long _dnOID) throws UamsException, SQLException, Exception
	{
		PreparedStatement ps = null;
		ArrayList allnames = new ArrayList();
		try
		{
			// Direct children only: rows of the name table whose NS_OID equals the given namespace
			// OID.
			ps = _con.prepareStatement("select OID from "+m_name_table+" where NS_OID=?");
			ps.setLong(1,_dnOID);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				long child_id = rs.getLong(1);
				allnames.add(new Long(child_id));
			}
		}
		finally
		{
			if(ps!=null)
				ps.close();
		}
		return allnames;
	}
}
