package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;

public class UamsServerStartup
{
    /**
     * A UamsNotFoundException still means the server answered, so it prints the same success text.
     * Only other exceptions print a failure, and main returns normally either way.
     */
    public static void main(String[] argv)
    {
        // check if the server is running
        try 
        {
            // try to load the service
            UamsSystem.getService(null, "UamsLog");
            // print server started message.
            System.out.println("Server started successfully");
        } 
        catch (UamsNotFoundException e) 
        {
            // the server is running, but the service is not up yet.
            System.out.println("Server started successfully");
        }
        catch (Exception ex)
        {
            System.out.println
                    ("StartUp class failed to load the service:" + ex);
            ex.printStackTrace();
        }
    }
}
