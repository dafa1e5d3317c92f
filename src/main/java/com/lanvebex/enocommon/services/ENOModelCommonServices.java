/*
 * Static helpers shared by the model services. They escape strings for JSON and HTML, convert
 * between the platform date text and epoch seconds, switch or restore the Context role, reject
 * names with forbidden characters, look up object types, and request file check-in tickets
 * returned as JSON. They also build user objects by type, compose name-search where clauses, and
 * rename STEP file extensions. formatDate and parseDate share one lazily created SimpleDateFormat
 * and are synchronized on the class because that formatter is not thread-safe. Role helpers build
 * names as "ctx::role.company.project", with the company read from the role_CompanyName schema
 * property.
 */
package com.lanvebex.enocommon.services;

import jakarta.json.Json;
import com.lanvebex.ENOCsm.interfaces.X3DENOIObjectFactory;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUser;
import com.lanvebex.enocommon.implement.X3DENOGroup;
import com.lanvebex.enocommon.implement.X3DENOPerson;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.fcs.http.HttpPreCheckin;
import com.matrixone.vplm.poscollaborativespace.CollaborativeSpaceServices;
import com.matrixone.vplm.poscollaborativespace.CollaborativeSpaceServicesFactory;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOModelCommonServices {
	private static final String ADMIN_ROLE = "VPLMAdmin";
	private static final String ADMIN_PROJECT = "Default";
	private static XLogger _log = XLoggerFactory.getXLogger(ENOModelCommonServices.class);
	/**
	 * Created on the first formatDate or parseDate call, then reused by both.
	 */
	private static SimpleDateFormat DATE_FORMATTER = null;

	/**
	 * @param pName
	 * @return
	 */
	public static String stringForJson(String pName) {
		// Backslashes are escaped first, so backslashes added by later steps are not doubled.
		// "\r\n" is handled before "\r" and "\n", so a CRLF becomes one \n rather than two.
		return pName.replace("\\", "\\\\") //
				.replace("\"", "\\\"") //
				.replace("\r\n", "\\n") //
				.replace("\r", "\\n") //
				.replace("\n", "\\n") //
				.replace("\t", "\\t");
	}

	/**
	 * @param pString
	 * @return
	 */
	public static String echapSpecialCharaters(String pString) {
		// The ampersand goes first, so the ampersands in entities made by later steps are not
		// escaped again; "a<b/c" becomes "a&lt;b&#x2F;c". None of these characters is special in a
		// regex, so replaceAll matches them literally.
		String lOutput = pString.replaceAll("&", "&amp;") //
				.replaceAll("<", "&lt;") //
				.replaceAll(">", "&gt;") //
				.replaceAll("/", "&#x2F;");
		return lOutput;
	}

	/**
	 * @param pContext
	 * @param pDate
	 * @return
	 */
	public static synchronized String formatDate(Context pContext, String pDate) {
		String lTimestamp = null;
		// clone() gives this class its own formatter instance built for Locale.US. If
		// initDateFormat fails, the field stays null and the parse below throws a
		// NullPointerException.
		if (null == DATE_FORMATTER) {
			try {
				DATE_FORMATTER = (SimpleDateFormat) DateFormatUtil.initDateFormat(pContext, Locale.US)
						.clone();
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}
		// Parsing starts at position 0 and returns null when the text does not fit the pattern, in
		// which case the method returns null.
		Date lDate = DATE_FORMATTER.parse(pDate, new ParsePosition(0));
		if (lDate != null) {
			// Milliseconds are truncated to whole seconds; for example, 90,500 ms gives "90".
			lTimestamp = Long.toString((lDate.getTime() / 1000));
		}
		return lTimestamp;
	}

	/**
	 * @param pContext
	 * @param pEpochTime
	 * @return
	 */
	public static synchronized String parseDate(Context pContext, String pEpochTime) {
		String lDateString = null;
		if (null == DATE_FORMATTER) {
			try {
				DATE_FORMATTER = (SimpleDateFormat) DateFormatUtil.initDateFormat(pContext, Locale.US)
						.clone();
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}

		// The inverse of formatDate: "90" becomes 90,000 ms and is formatted in the same pattern.
		// Non-numeric input throws NumberFormatException.
		Date lDate = new Date(Long.parseLong(pEpochTime) * 1000L);
		lDateString = DATE_FORMATTER.format(lDate);

		return lDateString;
	}

	/**
	 * @return
	 */
	public static X3DENOIObjectFactory getObjectFactory() {
		X3DENOIObjectFactory objectFactory = null;
		String className = "com.lanvebex.ENOCsm.implement.X3DENOObjectFactoryImpl";
		try {
			// The factory is loaded by name via reflection. Each checked failure is printed and
			// leaves null, while a ClassCastException still propagates.
			objectFactory = (X3DENOIObjectFactory) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return objectFactory;
	}

	/**
	 * Restore Role
	 * 
	 * @param pContext
	 * @param pRole
	 * @param pProject
	 * @param pCompany
	 * @throws MatrixException
	 */
	public static void restoreRole(Context pContext, String pRole, String pProject, String pCompany)
			throws MatrixException {
		// The arguments arrive as role, project, company but are joined as role.company.project,
		// for example "ctx::R.C.P".
		String lNewRole = "ctx::" + pRole + "." + pCompany + "." + pProject;
		pContext.resetRole(lNewRole);
	}

	/**
	 * @param pContext
	 * @param pName
	 * @param pBadcharToAdd
	 * @throws MatrixException
	 */
	public static void checkBadChars(Context pContext, String pName, String[] pBadcharToAdd)
			throws FrameworkException, MatrixException {

		if (pName != null) {
			// Whitespace is stripped from the configured list, so spaces in it never count as bad
			// characters; an extra string can still add a space.
			String lBadChars = FrameworkProperties.getProperty(pContext, "emxFramework.Javascript.NameBadChars")
					.replaceAll("\\s", "");
			if (pBadcharToAdd != null) {
				// Every character of every extra string becomes a bad character. For example, the
				// property "# $" plus {"/"} gives "#$/".
				for (int i = 0; i < pBadcharToAdd.length; i++) {
					lBadChars = lBadChars.concat(pBadcharToAdd[i]);
				}
			}
			for (int i = 0; i < lBadChars.length(); i++) {
				// The first forbidden character found throws; a null name skips the check
				// entirely.
				if (pName.indexOf(lBadChars.charAt(i)) != -1) {
					_log.debug("The unauthorized char " + lBadChars.charAt(i) + " is in the string " + pName + ".");
					throw new MatrixException("Unauthorized char");
				}
			}
		}
	}

	/**
	 * @param pContext
	 * @param pObjectId
	 * @return
	 */
	public static String getTypeFromID(Context pContext, String pObjectId) {
		String lType = "";
		if (null == pObjectId || pObjectId.isEmpty()) {
			return lType;
		}

		try {
			// Prints only the type; a failed lookup is logged and the method returns "".
			lType = MqlUtil.mqlCommand(pContext, "print bus $1 select $2 dump $3", pObjectId, "type", "|");
		} catch (MatrixException e) {
			_log.error("Error while getting Type from ID {}", pObjectId);
		}
		return lType;
	}

	/**
	 * @param pContext
	 * @param pHttpRequest
	 * @param pHttpResponse
	 * @return
	 * @throws MatrixException
	 */
	public static JsonObjectBuilder getTicketforUpload(Context pContext, HttpServletRequest pHttpRequest,
			HttpServletResponse pHttpResponse) throws MatrixException {
		TicketWrapper lTicketWrap = null;
		String lAttributeFormat = "";
		String lReaderVersion = "";
		String lServlet = "/eServiceError.jsp";
		String lStore = "STORE";
		int lCount = 1;

		try {
			// Asks the file collaboration server for a one-file check-in ticket on the store named
			// "STORE"; the request and response are passed through for the call to use.
			lTicketWrap = HttpPreCheckin.doIt(pContext, lStore, lCount, lReaderVersion, lAttributeFormat,
					lServlet, pHttpRequest, pHttpResponse);
		} catch (MatrixException e) {
			_log.error("Error while getting ticket", e);
			throw e;
		}
		if (null == lTicketWrap)
			throw new MatrixException("Ticket is empty");
		JsonObjectBuilder lJsonObjBuild = Json.createObjectBuilder();
		String lTicketJson = lTicketWrap.getExportString();
		String lActionURL = lTicketWrap.getActionURL();
		lJsonObjBuild.add("ticket", lTicketJson);
		lJsonObjBuild.add("actionurl", lActionURL);
		// Returns a flat object with "ticket", "actionurl" and "jobticket" keys.
		lJsonObjBuild.add("jobticket", ENOCSCollabSpaceConstant.CONTENT_JOBRECEIPT);

		return lJsonObjBuild;
	}

	/**
	 * @param pContext
	 * @param pHttpRequest
	 * @param pHttpResponse
	 * @return
	 * @throws MatrixException
	 */
	public static JsonObjectBuilder getTicketforCheckin(Context pContext, HttpServletRequest pHttpRequest,
			HttpServletResponse pHttpResponse) throws MatrixException {
		TicketWrapper lTicketWrap = null;
		String lAttributeFormat = "";
		String lReaderVersion = "";
		String lServlet = "/eServiceError.jsp";
		String lStore = "STORE";
		int lCount = 1;

		try {
			lTicketWrap = HttpPreCheckin.doIt(pContext, lStore, lCount, lReaderVersion, lAttributeFormat,
					lServlet, pHttpRequest, pHttpResponse);
		} catch (MatrixException e) {
			_log.error("Error while getting ticket", e);
			throw e;
		}
		if (null == lTicketWrap)
			throw new MatrixException("Ticket is empty");
		JsonObjectBuilder lJsonObjBuild = Json.createObjectBuilder();
		String lTicketJson = lTicketWrap.getExportString();
		String lActionURL = lTicketWrap.getActionURL();
		lJsonObjBuild.add("ticket", lTicketJson);
		// Unlike getTicketforUpload, the key is "ticketURL", and the pair is wrapped as {success,
		// status: 200, data: [{dataelements: {...}}]}.
		lJsonObjBuild.add("ticketURL", lActionURL);

		JsonObjectBuilder lJsonfilearray = Json.createObjectBuilder();
		lJsonfilearray.add("dataelements", lJsonObjBuild);
		JsonArrayBuilder lJsonioArrayBuilder = Json.createArrayBuilder();
		lJsonioArrayBuilder.add(lJsonfilearray);

		JsonObjectBuilder lJsonBuild = Json.createObjectBuilder();
		lJsonBuild.add("success", true);
		lJsonBuild.add("status", 200);
		lJsonBuild.add("data", lJsonioArrayBuilder);

		return lJsonBuild;
	}

	/**
	 * @param pContext
	 * @return
	 */
	public static boolean isOnPremise(Context pContext) {
		// Defaults to true, so a failed check counts as on-premise.
		boolean lOnPremise = true;
		try {
			lOnPremise = FrameworkUtil.isOnPremise(pContext);
		} catch (MatrixException e) {
			_log.error("Error on isOnPremise", e);
		}
		return lOnPremise;
	}

	/**
	 * @param pContext
	 * @param pUserName
	 * @return
	 */
	public static boolean isUserAdmin(Context pContext, String pUserName) {
		boolean lIsAdmin = false;
		String lCompany = PropertyUtil.getSchemaProperty(pContext, "role_CompanyName");
		// A null services factory, or a lookup error, leaves the result false.
		CollaborativeSpaceServices colserv = CollaborativeSpaceServicesFactory.getCollaborativeSpaceServices();
		if (colserv != null) {
			try {
				lIsAdmin = colserv.isSecurityContextAssigned(pContext, pUserName, ADMIN_ROLE, lCompany,
						ADMIN_PROJECT);
			} catch (MatrixException e) {
				_log.error("Fail getting security context.", e);
			}
		}
		return lIsAdmin;
	}

	/**
	 * @param pContext
	 * @return
	 */
	public static boolean switchToAdmin(Context pContext) {
		boolean lStatus = false;
		String lRole = ADMIN_ROLE;
		String lCompany = PropertyUtil.getSchemaProperty(pContext, "role_CompanyName");
		String lProject = ADMIN_PROJECT;
		String lNewRole = "ctx::" + lRole + "." + lCompany + "." + lProject;

		// Exact, case-sensitive comparison, unlike setAdminRoleonContext in ENOCommonWSServices,
		// which ignores case.
		if (pContext.getRole().equals(lNewRole)) {
			// Already set to Admin Role
			lStatus = true;
		} else {
			// Switch to Admin role
			CollaborativeSpaceServices colServs = CollaborativeSpaceServicesFactory.getCollaborativeSpaceServices();

			/* If the user is VPLMAdmin Switch to Admin */
			if (colServs != null) {
				try {
					// The role is switched only when the user really holds the admin security
					// context; otherwise the role is unchanged and false is returned.
					if (colServs.isSecurityContextAssigned(pContext, pContext.getUser(), lRole, lCompany, lProject)) {
						pContext.resetRole(lNewRole);
						lStatus = true; // Role set to admin, Mark lStatus as true
					} else {
						lStatus = false; // User is not admin
					}
				} catch (MatrixException lMatEx) {
					lStatus = false;
				}
			}
		}
		return lStatus;
	}

	/**
	 * @param bytes
	 * @return
	 */
	public static double convertBytesToMB(long bytes) {
		// Binary megabytes: 1,048,576 bytes gives 1.0, and 524,288 gives 0.5.
		return ((double) bytes / 1024) / 1024;
	}

	/**
	 * @param pContext
	 * @param params
	 * @return
	 */
	public static X3DENOIUser createUser(Context pContext, Map params) {
		X3DENOIUser user = null;
		String type = (String) params.getOrDefault("type", null);
		if (null == type || type.isEmpty()) {
			// Without a "type" entry, the type is looked up from "physicalid". A missing id gives
			// "", which matches no branch below and yields null.
			type = getTypeFromID(pContext, (String) params.getOrDefault("physicalid", null));
		}
		if (null != type) {
			_log.debug(type);
			// Group and group-proxy types build an X3DENOGroup and "Person" builds an
			// X3DENOPerson; any other type returns null without reading params.
			if (ENOCSCollabSpaceConstant.TYPE_GROUPPROXY.equals(type) || ENOCSCollabSpaceConstant.TYPE_GROUP
					.equals(type))
				user = new X3DENOGroup();
			else {
				if ("Person".equals(type))
					user = new X3DENOPerson();
			}
			if (null != user)
				user.setInformations(pContext, params);
		}
		return user;
	}

	/**
	 * @param pSearchString
	 * @return
	 */
	public static String getWhereClauseNameOnUser(String pSearchString) {
		String lWhereClause = "";
		String lSearchString = toMatchPattern(pSearchString);
		// Example: "ab cd" gives "(attribute[Title]~~'ab cd*' || (attribute[First Name]~~'ab*' &&
		// attribute[Last Name]~~'cd*' ))".
		lWhereClause += "(attribute[Title]~~" + "\'" + lSearchString + "*' || ";
		lWhereClause += getPersonWhereClause(lSearchString);
		lWhereClause += ")";

		return lWhereClause;
	}

	/**
	 * A quote cannot stand inside a quoted match pattern; it is matched by the
	 * single-character wildcard instead.
	 */
	private static String toMatchPattern(String pSearchString) {
		return pSearchString.replace('\'', '?');
	}

	private static String getPersonWhereClause(String pSearchString) {

		String lFirstName = "";
		String lLastName = "";
		String lWhereClause = "";

		String[] lSplitNames = pSearchString.split(" ");
		String lSearchString = pSearchString;
		int lLength = lSplitNames.length;
		// With three or more words, the first three are joined by "*" and any further words are
		// dropped; "a b c d" searches "a*b*c*" in both name attributes.
		if (lLength >= 3) {
			lFirstName = lSplitNames[0];
			lLastName = lSplitNames[1] + "*" + lSplitNames[2];
			lSearchString = lFirstName + "*" + lLastName;
		} else {
			lSearchString.replaceAll(" ", "*");
		}

		String lTilde = "~~";
		// Two words must match first and last name together. One word, or three or more, may match
		// either attribute alone.
		if (lLength == 2) {
			lFirstName = lSplitNames[0] + "*";
			lLastName = lSplitNames[1] + "*";
			lWhereClause += "(attribute[First Name]" + lTilde + "\'" + lFirstName + "\' && attribute[Last Name]" + lTilde + "\'" + lLastName + "\' )";
		} else {
			lSearchString += "*";
			lWhereClause += "(attribute[First Name]" + lTilde + "\'" + lSearchString + "\'";
			lWhereClause += ") || ";
			lWhereClause += "(attribute[Last Name]" + lTilde + "\'" + lSearchString + "\')";
		}

		return lWhereClause;
	}

	public static String formatStepPath(String pStepPath, boolean pForStepOnly) {
		if (!pForStepOnly)
			return pStepPath;
		String lChangePath = pStepPath;
		String lExtension = "";
		int lExtIdx = pStepPath.lastIndexOf('.');
		// An extension is found only when the last dot is neither the first nor the last
		// character, so ".stp" and "part." stay unchanged.
		if (lExtIdx > 0 && lExtIdx < pStepPath.length() - 1) {
			lExtension = pStepPath.substring(lExtIdx + 1);
		}
		// The comparison ignores case and the output is lowercase: "Part.STP" becomes "Part.stpz"
		// and "a.stpx" becomes "a.stpxz".
		if (lExtension.toLowerCase().equals("stp"))
			lChangePath = pStepPath.substring(0, lExtIdx) + ".stpz";
		else if (lExtension.toLowerCase().equals("stpx"))
			lChangePath = pStepPath.substring(0, lExtIdx) + ".stpxz";
		return lChangePath;
	}

}
