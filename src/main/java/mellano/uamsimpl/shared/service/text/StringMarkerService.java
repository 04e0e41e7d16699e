/*
 * Defines how to add, detect and remove a start and end marker around text; getStartMark and
 * getEndMark expose the markers in use.
 */
package mellano.uamsimpl.shared.service.text;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

public interface StringMarkerService extends UamsService
{
	public String getStartMark();
	public String getEndMark();
	public boolean isMarked(String text) throws UamsOperationException;
	public String mark(String text) throws UamsOperationException;
	public String unmark(String text) throws UamsOperationException;
}
