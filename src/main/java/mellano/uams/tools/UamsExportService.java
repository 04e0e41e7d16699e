/*
 * Declares an export call that takes a name and an ExportUtils.ExportInput and returns a status
 * code: 0 for success, 4 for success with warnings, 8 for errors.
 */
package mellano.uams.tools;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.obj.generator.ExportUtils;

public interface UamsExportService
{
   public static final int EXPORT_SUCCESSFUL = 0;
   public static final int EXPORT_SUCCESSFUL_WITH_WARNINGS = 4;
   public static final int EXPORT_FINISHED_WITH_ERRORS = 8;

   public int exportObjects(String name, ExportUtils.ExportInput exportInput)
   throws UamsOperationException;
}
