package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Exports objects read through the data manager rather than straight from a table.
 */
public class UamsExportFileHelper implements ObjectHelper{

	protected long m_objectsCount = 0;
	protected UamsEnumeration m_objects = null;


	/**
	 * Creates a new instance of the helper
	 *
	 * @param dataManager the uams data manager
	 * @param className   class name in UAMS for this objects
	 * @param expName     name expression of the objects to export
	 */
	public UamsExportFileHelper(UamsDataManager dataManager, String className, String expName)
	{
		m_objectsCount = 0;
		try
		{

			int typeId = dataManager.getTypeId(className);

			//get number of objects first
			UamsEnumeration emObjs = dataManager.getNames(null, expName, Long.MAX_VALUE, typeId);
			if(emObjs!=null)
			{
			  	while (emObjs.hasMore())
				{
					++m_objectsCount;
					emObjs.next();
				}
			}

			m_objects = dataManager.getObjects(null, expName, m_objectsCount, typeId);

		}
		catch (UamsException exp)
		{
			// On failure the count is reset and m_objects is null, so
			// getNext returns null at once.
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, exp);
			m_objectsCount = 0;
			m_objects = null;
		}
	}



	/**
	 * Returns null when there is no enumeration or it is exhausted.
	 */
	@Override
	public UamsObject getNext() throws UamsOperationException{
		UamsObject ret = null;

		if (m_objects == null)
			return ret;

		try {
			if (!m_objects.hasMore())
				return ret;
			ret = (UamsObject) m_objects.next();
		} catch (UamsException e) {
				throw new UamsOperationException("Next object can't be obtained.");
		}

		return ret;
	}

	@Override
	public long getObjectsCount() throws UamsOperationException {
		return this.m_objectsCount;
	}

}
