/*
 * Module that finds the configuration file location through the environment loader, makes sure the
 * file exists, copies it to a ".bak" file, and only then builds the properties service. That order
 * matters because the service's constructor opens the file and would fail on a missing one. The
 * home property is joined to the file name with no separator, so "/opt/sec/" gives
 * "/opt/sec/uams.properties", while an empty value gives "uams.properties" relative to the working
 * directory. createService returns null on an IOException, so getService can return null after
 * init.
 */
package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;

import java.io.File;
import java.io.IOException;

public class LocalPropertiesManagerModule extends UamsAbstractModule
{
  protected UamsService service = null;
  private UamsEnvironmentLoader env = null;
  protected String path = null;
  protected File storage = null;

  @Override
  public UamsModuleDescriptor introduce()
  {
	  return null;
  }

  @Override
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException
  {
    env = (UamsEnvironmentLoader)context.lookup("system.properties");
    if (env == null)
      throw new UamsOperationException("Failed to obtain environment loader module.");

    path = env.getProperty("mellano.security.home","").trim();
    storage = new File(path + "uams.properties");
    try
    {
	    if (!storage.exists())
		      storage.createNewFile();
    }
    catch(IOException ie)
    {
    	throw new UamsOperationException("Failed to create uams.properties file: " + ie.getMessage());
    }
    try
    {
      File backup = new File(path + "uams.properties" + ".bak");
      mellano.uamsimpl.shared.utils.io.AccessFileHelper.copy(storage, backup);
    }
    catch (java.io.IOException e)
    {
      throw new UamsOperationException("Failed to create uams.properties backup file.");
    }
    // Runs only after the file and its backup exist.
    service = createService();
  }

  @Override
  public void terminate()
               throws UamsOperationException
  {
    // Drops references so the service is gone after terminate; path and storage are kept.
    service = null;
    env = null;
  }

  @Override
  public UamsService getService()
  {
    return service;
  }

  @Override
  public UamsService createService()
  {
	try
	{
		return new LocalPropertiesManagerImpl(storage, "UAMS properties file");
	}
	catch ( IOException e)
	{
		return null;
    }
  }
}
