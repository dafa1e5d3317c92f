/*
 * Gives the REST services their shared plumbing: choosing and applying a security context (role)
 * on a Matrix Context, issuing and checking a per-session CSRF token, building JAX-RS responses
 * from an error type, and working out the server's external base URL. The CSRF token is kept in
 * the HTTP session. getCSRFToken creates it, buildResponse sends it back in a header on every
 * response it builds, and checkCSRFToken compares the client's copy with it. buildResponse also
 * shuts down the Context it is given, so callers must finish all database work before calling it.
 */
package com.lanvebex.enocommon.services;

import jakarta.json.Json;
import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplm.posbusinessmodel.SecurityContext;

import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOCommonWSServices {

	/** Attribute name used in HTTP Session to store current CSRF token */
	private static final String CSRF_TOKEN_ATTRIBUTE = "CSRF_TOKEN";

	/**
	 * Prefix that resetRole expects before a security-context name; setRoleOnContext adds it only
	 * when the name lacks it.
	 */
	private static final String CTX_STRING = "ctx::";

	/** Text message returned to the user when CSF token analyze failed */
	private static final String UNAUTHORIZED_CALL = "Unauthorized call for current session";
	/**
	 * Admin security-context name, compared case-sensitively so that setRoleOnContext and
	 * getOneSecurityContext can pass over it when a non-admin context exists.
	 */
	private static final String ADMINCTX = "VPLMAdmin.MyCompany.Default";

	private static final XLogger _log = XLoggerFactory.getXLogger(ENOCommonWSServices.class);

	/**
	 * @param pContext
	 * @throws MatrixException
	 */
	public static void setRoleOnContext(Context pContext) throws MatrixException {

		String lUserId = pContext.getUser();
		// An empty or admin preferred context triggers a lookup of the Person's assigned contexts;
		// any other preferred context is used as it stands.
		String lSecurityContext = SecurityContext.getPreferredSecurityContext(pContext, lUserId);
		if ("".equals(lSecurityContext) || ADMINCTX.equals(lSecurityContext)) {
			// The dump joins every assigned context name with "|". When the Person has none, the
			// dump is empty and splits into a single "" element.
			String[] lList = MQLCommand
					.exec(pContext, "print bus $1 $2 $3 select $4 dump $5", "Person", lUserId, "-",
							"from[Assigned Security Context].to.name", "|")
					.split("\\|");
			lSecurityContext = lList[0];
			// Example: dump "VPLMAdmin.MyCompany.Default|Role.Org.Proj" gives the second name. An
			// admin name with nothing after it is kept.
			if (ADMINCTX.equals(lSecurityContext) && lList.length > 1) {
				lSecurityContext = lList[1];
			}

			if (null == lSecurityContext || "".equals(lSecurityContext)) {
				// Reached when the dump was empty; falls back to the SecurityContext API lookup
				// below.
				lSecurityContext = getOneSecurityContext(pContext, lUserId);
			}

			// Stores the choice as the user's preferred context, so later calls skip the lookup.
			SecurityContext.setPreferredSecurityContext(pContext, lUserId, lSecurityContext);
		}

		// Example: "Role.Org.Proj" becomes "ctx::Role.Org.Proj"; a name that already starts with
		// "ctx::" is left unchanged.
		if (lSecurityContext.startsWith(CTX_STRING) == false)
			lSecurityContext = CTX_STRING + lSecurityContext;
		pContext.resetRole(lSecurityContext);
	}

	/**
	 * @param pContext
	 * @param pUserName
	 * @return
	 */
	public static String getOneSecurityContext(Context pContext, String pUserName) {
		// Only the "name" column is requested, and each row map is read by that same key.
		StringList lValuesShown = new StringList(1);
		String lValue = "name";
		lValuesShown.add(lValue);
		String lStrSecuCxt = "";
		try {
			Person lPerson = Person.getPerson(pContext, pUserName);
			MapList lMapSecuCxt = SecurityContext.getSecurityContexts(pContext, lPerson, "*", lValuesShown, null,
					false);
			// No assigned contexts yields "", which setRoleOnContext then stores and applies.
			if (null == lMapSecuCxt || lMapSecuCxt.isEmpty()) {
				return lStrSecuCxt;
			}

			// Returns the first non-admin name. If every row is the admin context, the loop ends
			// with the last name read, so the admin name is returned.
			for (int i = 0; i < lMapSecuCxt.size(); i++) {
				Map<?, ?> ma = (Map<?, ?>) lMapSecuCxt.get(i);
				lStrSecuCxt = (String) ma.get(lValue);
				if (!ADMINCTX.equals(lStrSecuCxt)) {
					return lStrSecuCxt;
				}
			}

		} catch (Exception e) {
			// Any failure is logged and turned into "", so this method never throws.
			_log.error("ERROR", e);
			e.printStackTrace();
			lStrSecuCxt = "";
		}

		return lStrSecuCxt;
	}

	/**
	 * @param pContext
	 * @throws MatrixException
	 */
	public static void setAdminRoleonContext(Context pContext) throws MatrixException {
		String lRole = "VPLMAdmin";
		// The company part comes from the schema property, so the result matches ADMINCTX only
		// when that property holds "MyCompany".
		String lCompany = PropertyUtil.getSchemaProperty(pContext, "role_CompanyName");
		String lProject = "Default";
		lRole = "ctx::" + lRole + "." + lCompany + "." + lProject;
		// Compared ignoring case; a role that differs only in case counts as already admin and is
		// not reset.
		if (pContext.getRole().equalsIgnoreCase(lRole)) {
			// already admin
		} else {
			// change role
			pContext.resetRole(lRole);
		}

	}

	/**
	 * Render the CSRF token for current session
	 * 
	 * @param pRequest
	 * @return An string corresponding to the CSRF token
	 */
	public static String getCSRFToken(HttpServletRequest pRequest) {
		String csrfToken = null;
		try {
			// true creates a session when none exists, so a first call always gets somewhere to
			// store the token.
			HttpSession reqSession = pRequest.getSession(true);
			Object sessionId = reqSession.getAttribute(CSRF_TOKEN_ATTRIBUTE);
			// The first call in a session generates the token; later calls return the stored one,
			// so the value stays fixed for the session's lifetime.
			if (sessionId == null) {
				/**
				 * No CSRF Token has been found in the current session, defined a new one
				 */
				csrfToken = generateCSRFToken();
				reqSession.setAttribute(CSRF_TOKEN_ATTRIBUTE, csrfToken);

				_log.debug("GetCSGSessionId - Define new CSG session id");
			} else {
				csrfToken = sessionId.toString();
			}
		} catch (Exception e) {
			// On failure, null is returned, and buildResponse then puts that null into the token
			// header.
			_log.error("Fail to define CSG Session ID.", e);
		}
		return csrfToken;
	}

	private static String generateCSRFToken() {
		String csrfToken = UUID.randomUUID().toString();
		// Keeps the last 8 characters of the 36-character UUID text, which all come from its final
		// hex group; "...-0a1b2c3d4e5f" gives "2c3d4e5f".
		return csrfToken.substring(csrfToken.length() - 8, csrfToken.length());
	}

	/**
	 * Compare the CSRF token set in the current client session with the one stored
	 * in the server session
	 * 
	 * @param pHttpRequest
	 * @param pCsrfToken
	 * @throws MatrixException
	 */
	public static void checkCSRFToken(HttpServletRequest pHttpRequest, String pCsrfToken) throws MatrixException {

		_log.debug("checkCSRFToken - CSRFToken provided : " + (pCsrfToken != null));

		// Retrieved stored CSRF ID for current session
		HttpSession reqSession = pHttpRequest.getSession(true);
		// getSession(true) may create a new, empty session here, which has no token and is then
		// rejected below.
		Object sessionId = reqSession.getAttribute(CSRF_TOKEN_ATTRIBUTE);
		if (sessionId == null) {
			/*
			 * If CSRF session Id is missing then the session is corrupted discard this
			 * request
			 */
			_log.debug("checkCSRFToken - Session on context is null");
			// Both rejection paths throw the same message, so the caller cannot tell a missing
			// session token from a wrong one.
			throw new MatrixException(UNAUTHORIZED_CALL);
		} else {
			String lSessionId = sessionId.toString();

			// compareTo returns 0 only for identical strings, so the check needs an exact,
			// case-sensitive match.
			if (pCsrfToken == null || pCsrfToken.compareTo(lSessionId) != 0) {
				// CSRF token null or not equal to the stored one, discard the call
				_log.debug("checkCSRFToken - Unauthorized call, CSRF token mismatch");
				throw new MatrixException(UNAUTHORIZED_CALL);
			}

		}
	}

	public static void checkSecurity(HttpServletRequest pHttpRequest, String pCsrfToken) throws MatrixException {
		// Delegates with null context, security context and action type; only the request and
		// token take part in the check.
		checkSecurity(null, pHttpRequest, pCsrfToken, null, null);
	}

	/**
	 * @param pContext
	 * @param pHttpRequest
	 * @param pCsrfToken
	 * @param pSecurityContext
	 * @param pActionType
	 * @throws MatrixException
	 */
	public static void checkSecurity(Context pContext, HttpServletRequest pHttpRequest, String pCsrfToken,
			String pSecurityContext, String pActionType) throws MatrixException {
		/**
		 * Check CSRF Token
		 */
		checkCSRFToken(pHttpRequest, pCsrfToken);
	}

	private static Response.ResponseBuilder buildResponseWithCache(boolean pCacheAllowed, String pJsonString,
			int pCacheAge) {
		// Shortcut that answers 200 OK.
		return buildResponseWithCache(Response.Status.OK.getStatusCode(), pCacheAllowed, pJsonString, pCacheAge);
	}

	private static Response.ResponseBuilder buildResponseWithCache(int pStatus, boolean pCacheAllowed,
			String pJsonString, int pCacheAge) {
		Response.ResponseBuilder builder = null;
		if (pCacheAllowed) {
			builder = Response.status(pStatus).type(MediaType.APPLICATION_JSON).entity(pJsonString);
		} else {
			// Status 418 with no body; every caller in this class passes true, so only the branch
			// above is taken from them.
			builder = Response.status(418);
		}

		// A cache age of 0 sends no-cache headers and an expiry at the epoch; a positive age, for
		// example 60, sends "max-age=60".
		if (pCacheAge == 0 || !pCacheAllowed) {
			// Do not cache
			builder.header("Cache-Control", "max-age=0, no-cache, no-store, must-revalidate");
			builder.header("Pragma", "no-cache");
			builder.expires(new Date(0));
		} else {
			// cache if permit by cacheAge
			builder.header("Cache-Control", "max-age=" + pCacheAge);
		}
		return builder;
	}

	/**
	 * @param pMessage
	 * @return
	 */
	public static Response getErrorResponse(String pMessage) {
		Response lResponse = null;
		// null yields an empty 418. An empty string still takes the JSON path and returns "{}".
		if (null == pMessage) {
			lResponse = Response.status(418).build();
		} else {
			JsonObjectBuilder lJsonObjBuild = Json.createObjectBuilder();
			if (null != pMessage && !"".equals(pMessage))
				lJsonObjBuild.add("errormessage", pMessage);

			// ok() sets the JSON body, then status(202) replaces its 200, so errors reach the
			// client as 202 Accepted with a body.
			lResponse = Response.ok(lJsonObjBuild.build().toString(), MediaType.APPLICATION_JSON)
					.status(202).build();
		}

		return lResponse;
	}

	/**
	 * @param pErrorId
	 * @param pMessage
	 * @return
	 */
	public static Response getErrorResponse(String pErrorId, String pMessage) {
		Response lResponse = null;
		if (null == pMessage) {
			lResponse = Response.status(418).build();
		} else {
			JsonObjectBuilder lJsonObjBuild = Json.createObjectBuilder();
			if (null != pMessage && !"".equals(pMessage))
				lJsonObjBuild.add("errorMessage", pMessage);
			if (null != pErrorId && !"".equals(pErrorId))
				lJsonObjBuild.add("errorID", pErrorId);
			lResponse = Response.ok(lJsonObjBuild.build().toString(), MediaType.APPLICATION_JSON)
					.status(202).build();
		}

		return lResponse;
	}

	/**
	 * Build the HTTP response matching the given error type
	 * 
	 * @param pContext
	 * @param pErrorType
	 * @param pJsonString
	 * @param pHttpRequest
	 * @return
	 */
	public static Response buildResponse(Context pContext, ENOCSCollabSpaceConstant.ERROR_TYPE pErrorType,
			String pJsonString, HttpServletRequest pHttpRequest) {
		// Passes a cache age of 0.
		return buildResponse(pContext, pErrorType, pJsonString, pHttpRequest, 0);
	}

	/**
	 * @param pContext
	 * @param pErrorType
	 * @param pJsonString
	 * @param pHttpRequest
	 * @param pCacheAge
	 * @return
	 */
	public static Response buildResponse(Context pContext, ENOCSCollabSpaceConstant.ERROR_TYPE pErrorType,
			String pJsonString, HttpServletRequest pHttpRequest, int pCacheAge) {
		Response lResponse = null;
		Response.ResponseBuilder lBuilder = null;

		// Only NO_ERROR and CREATED get the JSON content type and no-cache headers. SERVER_ERROR,
		// NAMING_ERROR and MULTI_CONTENT attach pJsonString with no content type, and the other
		// statuses send no body.
		switch (pErrorType) {
		case NO_ERROR:
			lBuilder = buildResponseWithCache(true, pJsonString, 0);
			break;
		case AUTHENTIFICATION_FAILED:
			lBuilder = Response.status(402);
			break;
		case SECURITY_FAILED:
			lBuilder = Response.status(403);
			break;
		case RESOURCE_NOT_FOUND:
			lBuilder = Response.status(404);
			break;
		case INVALID_PARAMETER:
			lBuilder = Response.status(412);
			break;
		case SERVER_ERROR:
			lBuilder = Response.status(500).entity(pJsonString);
			break;
		case NO_CONTENT:
			lBuilder = Response.status(204);
			break;
		case NAMING_ERROR:
			lBuilder = Response.status(409).entity(pJsonString);
			break;
		case REDIRECT:
			// For REDIRECT, pJsonString carries the target URL, not JSON.
			lBuilder = buildRedirect(pContext, pJsonString);
			break;
		case CREATED:
			lBuilder = buildResponseWithCache(201, true, pJsonString, 0);
			break;
		case LOCKED:
			lBuilder = Response.status(423);
			break;
		case MULTI_CONTENT:
			lBuilder = Response.status(207).entity(pJsonString);
			break;
		}

		// An error type with no case leaves the builder null, so null is returned without headers
		// and the context is left open.
		if (null == lBuilder) {
			return null;
		}

		// Every built response carries the session's CSRF token, creating one if needed, and
		// exposes the header to cross-origin scripts so the client can send it back.
		lBuilder.header("X-DS-CSRFTOKEN", getCSRFToken(pHttpRequest));
		lBuilder.header("Access-Control-Expose-Headers", "X-DS-CSRFTOKEN");
		lResponse = lBuilder.build();

		// The context is closed after the response is built, so it cannot be used after this call;
		// a shutdown failure is only logged.
		try {
			if (null != pContext)
				pContext.shutdown();
		} catch (MatrixException e) {
			_log.error("Impossible to shutdown context", e);
		}

		return lResponse;
	}

	/**
	 * @param pHttpRequest
	 * @return String seerver real path
	 * @throws Exception
	 */
	public static String getSeverRealPath(HttpServletRequest pHttpRequest) throws Exception {
		String lSchemeNoEncoded = pHttpRequest.getHeader("X-Forwarded-Proto");
		String lHostNoEncoded = pHttpRequest.getHeader("X-Forwarded-Host");
		String lPortNoEncoded = pHttpRequest.getHeader("X-Forwarded-Port");

		// Without X-Forwarded-Host, all three parts come from the request itself, and any
		// forwarded scheme or port is discarded.
		if (lHostNoEncoded == null) {
			lSchemeNoEncoded = pHttpRequest.getScheme();
			lHostNoEncoded = pHttpRequest.getServerName();
			lPortNoEncoded = "" + pHttpRequest.getServerPort();
		} else {
			// A port inside the host header wins over X-Forwarded-Port; for example "host:8443"
			// gives host "host" and port "8443".
			int lIndex = lHostNoEncoded.indexOf(':');
			if (lIndex != -1) {
				lPortNoEncoded = lHostNoEncoded.substring(lIndex + 1);
				lHostNoEncoded = lHostNoEncoded.substring(0, lIndex);
			}

		}
		// Without a scheme, it is inferred from the port: "443" gives https, "80" or "" gives
		// http, and any other port or null uses the request's scheme.
		if (lSchemeNoEncoded == null) {
			if ("443".equals(lPortNoEncoded))
				lSchemeNoEncoded = "https";
			else if ("80".equals(lPortNoEncoded) || "".equals(lPortNoEncoded))
				lSchemeNoEncoded = "http";
			else if (pHttpRequest.getScheme() != null) {
				lSchemeNoEncoded = pHttpRequest.getScheme();
			} else
				lSchemeNoEncoded = "http";
		}
		URL lHostURL = null;

		String lPathNoEncoded = pHttpRequest.getContextPath();
		if (lPortNoEncoded == null) {
			lHostURL = new URL(lSchemeNoEncoded, lHostNoEncoded, lPathNoEncoded);
		} else {
			lHostURL = new URL(lSchemeNoEncoded, lHostNoEncoded, Integer.parseInt(lPortNoEncoded), lPathNoEncoded);
		}

		return lHostURL.toString();
	}

	private static Response.ResponseBuilder buildRedirect(Context pContext, String pJsonString) {
		Response.ResponseBuilder builder = Response.status(302);

		// The Location header takes the URL string unchanged.
		builder.header("Location", pJsonString);
		return builder;
	}
}
