/*
 * Looks up a service URL in a registry by platform ID and service name. The registry's address is
 * read from the Matrix environment value REGISTRY_URL, with a process environment variable as
 * fallback. Any failure along the way is logged at debug level and returns an empty string.
 */
package com.lanvebex.enocommon.util;

import com.lanvebex.registry.client.PlatformDTO;
import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.registry.client.ServiceDTO;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Helper 
{
	private static Logger _trace = LoggerFactory.getLogger(Helper.class);
	
	public static String getServiceUrl(Context context, String platformID, String serviceName) throws Exception
	{
		String myResult = "";
		try 
		{
			RegistryClient myRegistryClient = RegistryClient.getInstance();
			myRegistryClient.setUrl(getMyAppsPlatformsURL(context));
			// takes the first service of the first platform returned
			myResult = ((ServiceDTO) ((PlatformDTO) myRegistryClient.getServicesByPlatformNoAuth(platformID, serviceName).getPlatforms().get(0))
					.getServices().get(0)).getUrl();
		}
		catch (Exception e) 
		{
			// Failures, including an empty platform or service list, leave the result as the empty
			// string.
			_trace.debug("Calling registry failed : " + e.getMessage());
		}
		
		_trace.debug("Service Url from wrapper : " + myResult);		
		return myResult;		
	}
	
	private static String getMyAppsPlatformsURL(Context context) throws MatrixException
    {
        String myRegistryURL = Environment.getValue(context, "REGISTRY_URL");

        // Both the text "null" and an empty value count as unset; System.getenv then returns null
        // if the variable is also absent.
        if ("null".equals(myRegistryURL) || "".equals(myRegistryURL)) 
        {
            myRegistryURL = System.getenv("ODTServerMyAppsURL");
        }
        return myRegistryURL;
    }
	
}
