package com.lanvebex.enocommon.services;

import jakarta.json.Json;
import com.lanvebex.rest.client.ENO3DResponseWrapper;
import com.matrixone.apps.domain.util.PropertyUtil;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the "3dcompass" service on behalf of a servlet request.
 */
public class ENOCommonUserWrapper extends ENOCommonAPIWrapper {
	private static Logger _trace = LoggerFactory.getLogger(ENOCommonUserWrapper.class);
	private final static String MYAPPS_SERVICE_ID  = "3dcompass";
	
	public ENOCommonUserWrapper(Context context, HttpServletRequest request, String tenant) {
		super(context, request, tenant, MYAPPS_SERVICE_ID);
	}
	
	/**
	 * 
	 * @return url or null if error
	 */
	public String getSwymURL() {
		return returnServiceURL("swym");
	}
		
	public String getGroupURL() {
		return returnServiceURL("usersgroup");
	}
	
	/**
	 * 
	 * @param serviceId
	 * @return url or null if error
	 */
	private String returnServiceURL(String serviceId) {
		String url = null;
		try {
			url = getServiceUrl(serviceId);
			_trace.debug("ENOCommonUserWrapper : {} URL : {}", serviceId, url);
			// On failure, returns null with no trailing slash.
			url = url + "/";
		} catch (Exception e) {
			_trace.error(e.toString());
		}
		return url;
	}


	
	public boolean callInviteUser(String emails) {
		String method = "POST" ;
		String contentType = "application/x-www-form-urlencoded" ;
		String urlSuffix = "/resources/AppsMngt/platform/invitemember" ;
		
		// The emails are URL-encoded, so characters such as '+' or '&' stay in their field; the
		// tenant is sent as the platform names it.
		String os = "os=windows&";
		String sBody = os ;
		String platform = "platform="+tenant+"&";
		sBody = sBody + platform;
		String emailsParams = "emails="+ URLEncoder.encode(emails, StandardCharsets.UTF_8) +"&";
		sBody = sBody + emailsParams;
		String rolemapping = "role=1&";
		sBody = sBody + rolemapping;
		String agreement = "agreement=0&";
		sBody = sBody + agreement;
		String casual = "casual=0";
		sBody = sBody + casual;
		Map<String, String> securityHeader = null;
		
		_trace.debug("DATA : {}", sBody);
		
		boolean code = false;
		
		
		try {
			// The URL is not given the tenant parameter, and it is sent without security headers.
			ENO3DResponseWrapper ecResponse = this.call(method, getServiceUrl(serviceId)+ urlSuffix, contentType, sBody, securityHeader);
			JsonObject jsonObjectRsp = ecResponse.toJson();
			_trace.debug("ALLDATARSP : {}", jsonObjectRsp.toString());
			int status = jsonObjectRsp.getInt("responsecode");
			if (status == 200 ) {
				String body = jsonObjectRsp.getString("body");
				JsonObject jsonObject = Json.createReader(new StringReader(body)).readObject();
				// Success needs HTTP 200 and a body code of 0; every other outcome, including any
				// exception, returns false.
				int errCode = jsonObject.getInt("code");
				_trace.debug("ERRORCODE : {}", errCode);
				if (errCode == 0) code = true;
			}
		} catch (Exception e) {
			_trace.error("Invite user failed", e);
		}
		return code;
	}
	
	/**
	 * To change MQL context and use VPLMAdmin
	 * @return the admin context, or null if authentication failed
	 */
	public Context changeContextforAdmin() {
		Context 	adminContext = null;
		try {
			// Looked up with a null context, because adminContext is still null at this point.
			final String propertyName = PropertyUtil.getSchemaProperty(adminContext, "role_CompanyName");
			
			// Null, empty or "OnPremise" tenants connect on the current host with the admin account
			// of the settings VPLM_ADMIN_USER and VPLM_ADMIN_PASSWORD (VPLMAdminUser by default);
			// other tenants reset into a per-tenant cloud user with a file-based password.
			if(tenant==null || tenant.equals("") || tenant.equalsIgnoreCase("OnPremise")){
				adminContext = new Context(context.getSession().getHost());
				String user = System.getProperty("VPLM_ADMIN_USER", "VPLMAdminUser");
				String password = System.getProperty("VPLM_ADMIN_PASSWORD", "VPLMAdminUser");
				adminContext.setUser(user);
				adminContext.setPassword(password);
				adminContext.setRole("ctx::VPLMAdmin."+propertyName+".Default");
				adminContext.setLocale(context.getLocale());
				adminContext.connect();
			}else {
				adminContext = new Context("");
				String file = Environment.getValue(context, "MATRIXHOME")+ ".cldusr";
				String user = "ENOVIA_CLOUD@@" + tenant;
				adminContext.setLocale(context.getLocale());
				adminContext.resetContext(user,  Context.makeFileBasedPassword(file), null);
				adminContext.resetRole("ctx::VPLMAdmin."+ propertyName+".Default");
			}
		} catch(MatrixException e) {
			_trace.error("FAIL AUTHENTICATE", e);
		}
		return adminContext;
	}

}
