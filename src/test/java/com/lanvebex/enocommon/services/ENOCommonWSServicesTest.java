/*
 * Exercises the request helpers of ENOCommonWSServices and the role helpers of both service
 * classes, covering the CSRF token, response building, error replies, server path and security
 * context switching. Each test builds its request from PlatformServer. That request must be a
 * Mockito mock or spy, since one test stubs getHeader on it with when. Contexts are plain local
 * ones for a named user. Users and their assigned security contexts are seeded through
 * BusinessObjectTable.add before the role methods read them back.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanvebex.enocommon.PlatformServer;
import com.lanvebex.enocommon.services.ENOCSCollabSpaceConstant.ERROR_TYPE;
import com.matrixone.vplm.posbusinessmodel.SecurityContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

class ENOCommonWSServicesTest {

	/**
	 * Tests that compare CSRF tokens call this once and reuse the request, because the token is
	 * tied to the request's session.
	 */
	private static HttpServletRequest request() {
		return PlatformServer.request(PlatformServer.session());
	}

	/**
	 * Only the user is set; a role is set later by the test itself or by the role helpers under
	 * test.
	 */
	private static Context context(String pUser) {
		Context lContext = new Context("localhost");
		lContext.setUser(pUser);
		return lContext;
	}

	@Test
	void csrfTokenIsOnePerSessionAndTheStoredOnePasses() throws Exception {
		HttpServletRequest lRequest = request();
		String lToken = ENOCommonWSServices.getCSRFToken(lRequest);

		// The token is 8 characters long. A second call on the same request gives the same value,
		// so it is issued once and then stored.
		assertEquals(8, lToken.length());
		assertEquals(lToken, ENOCommonWSServices.getCSRFToken(lRequest));
		ENOCommonWSServices.checkCSRFToken(lRequest, lToken);
		ENOCommonWSServices.checkSecurity(lRequest, lToken);
	}

	@Test
	void aMissingOrDifferentCsrfTokenIsRefused() {
		HttpServletRequest lRequest = request();
		// This check runs before getCSRFToken is called, so there is no stored token yet, and even
		// a well-formed 8-character value is refused.
		assertThrows(MatrixException.class, () -> ENOCommonWSServices.checkCSRFToken(lRequest, "12345678"));
		String lToken = ENOCommonWSServices.getCSRFToken(lRequest);
		assertThrows(MatrixException.class, () -> ENOCommonWSServices.checkCSRFToken(lRequest, null));
		assertThrows(MatrixException.class, () -> ENOCommonWSServices.checkSecurity(lRequest, lToken.toUpperCase() + "0"));
	}

	@Test
	void buildResponseGivesEachErrorTypeItsStatusWithCsrfHeadersAndShutsTheContextDown() throws Exception {
		// Expected statuses are indexed by ERROR_TYPE ordinal. This array must follow the enum's
		// declaration order with one entry per constant. A reordered enum gives wrong
		// expectations, and an added constant throws ArrayIndexOutOfBoundsException here.
		int[] lStatuses = { 200, 402, 403, 404, 412, 500, 204, 409, 302, 201, 423, 207 };
		HttpServletRequest lRequest = request();
		String lToken = ENOCommonWSServices.getCSRFToken(lRequest);
		for (ERROR_TYPE lType : ERROR_TYPE.values()) {
			// The context is a spy so that verify can check that buildResponse shut it down
			// exactly once (Mockito's default times(1)).
			Context lContext = spy(context("ws15"));
			Response lResponse = ENOCommonWSServices.buildResponse(lContext, lType, "{\"a\":1}", lRequest);
			assertEquals(lStatuses[lType.ordinal()], lResponse.getStatus(), lType.name());
			assertEquals(lToken, lResponse.getHeaderString("X-DS-CSRFTOKEN"));
			// The token goes out in X-DS-CSRFTOKEN, and that header is named in
			// Access-Control-Expose-Headers so cross-origin scripts can read it.
			assertEquals("X-DS-CSRFTOKEN", lResponse.getHeaderString("Access-Control-Expose-Headers"));
			verify(lContext).shutdown();
		}
		// The five-argument form accepts a null context. It still returns the body as the entity
		// and a Cache-Control header that forbids caching.
		Response lOk = ENOCommonWSServices.buildResponse(null, ERROR_TYPE.NO_ERROR, "{\"a\":1}", lRequest, 60);
		assertEquals("{\"a\":1}", lOk.getEntity());
		assertEquals("max-age=0, no-cache, no-store, must-revalidate", lOk.getHeaderString("Cache-Control"));
		// For REDIRECT the third argument is sent back as the Location header.
		assertEquals("https://login.example.com/x",
				ENOCommonWSServices.buildResponse(null, ERROR_TYPE.REDIRECT, "https://login.example.com/x", lRequest).getHeaderString("Location"));
	}

	@Test
	void getErrorResponseGivesA418OrA202WithTheMessage() {
		// A null message gives status 418. A message gives 202 with the key "errormessage", while
		// the two-argument form uses "errorMessage" and "errorID", so the key spelling differs
		// between the forms.
		assertEquals(418, ENOCommonWSServices.getErrorResponse(null).getStatus());
		Response lResponse = ENOCommonWSServices.getErrorResponse("Oops");
		assertEquals(202, lResponse.getStatus());
		assertEquals("{\"errormessage\":\"Oops\"}", lResponse.getEntity());
		assertEquals("{\"errorMessage\":\"Oops\",\"errorID\":\"E1\"}", ENOCommonWSServices.getErrorResponse("E1", "Oops").getEntity());
	}

	@Test
	void getSeverRealPathUsesForwardedHeadersOrTheRequest() throws Exception {
		HttpServletRequest lRequest = request();
		// With no forwarded headers, the scheme, host, port and context path all come from the
		// request.
		assertEquals("http://app.example.com:8080/space", ENOCommonWSServices.getSeverRealPath(lRequest));

		when(lRequest.getHeader("X-Forwarded-Host")).thenReturn("proxy.example.com");
		when(lRequest.getHeader("X-Forwarded-Port")).thenReturn("443");
		// A forwarded host without a port, plus X-Forwarded-Port 443, gives https and port 443.
		assertEquals("https://proxy.example.com:443/space", ENOCommonWSServices.getSeverRealPath(lRequest));

		when(lRequest.getHeader("X-Forwarded-Host")).thenReturn("proxy.example.com:9443");
		assertEquals("http://proxy.example.com:9443/space", ENOCommonWSServices.getSeverRealPath(lRequest));
	}

	@Test
	void setRoleOnContextReplacesAPreferredAdminContextByTheNextAssignedOne() throws Exception {
		// Passing the same select twice gives role17 two assigned contexts, with the admin context
		// listed first.
		BusinessObjectTable.add("Person", "role17", "P-ROLE17", "from[Assigned Security Context].to.name", "VPLMAdmin.MyCompany.Default",
				"from[Assigned Security Context].to.name", "Designer.MyCompany.Proj17");
		Context lContext = context("role17");
		SecurityContext.setPreferredSecurityContext(lContext, "role17", "VPLMAdmin.MyCompany.Default");

		// The preferred context is the admin one, so it is replaced by the next assigned context.
		// That context is set as the role with the "ctx::" prefix and also stored as the new
		// preferred context.
		ENOCommonWSServices.setRoleOnContext(lContext);

		assertEquals("ctx::Designer.MyCompany.Proj17", lContext.getRole());
		assertEquals("Designer.MyCompany.Proj17", SecurityContext.getPreferredSecurityContext(lContext, "role17"));
		assertEquals("Designer.MyCompany.Proj17", ENOCommonWSServices.getOneSecurityContext(lContext, "role17"));
		// An unknown user gives an empty string, not null.
		assertEquals("", ENOCommonWSServices.getOneSecurityContext(lContext, "nobody17"));

		// A preferred context that is not admin is applied as it is, even though it is not among
		// role17's assigned contexts.
		SecurityContext.setPreferredSecurityContext(lContext, "role17", "Reader.Other.Proj");
		ENOCommonWSServices.setRoleOnContext(lContext);
		assertEquals("ctx::Reader.Other.Proj", lContext.getRole());
	}

	@Test
	void switchToAdminOnlyForAUserWhoHasTheAdminContext() throws Exception {
		// admin17's only assigned context is the admin one, so isUserAdmin and switchToAdmin both
		// succeed.
		BusinessObjectTable.add("Person", "admin17", "P-ADMIN17", "from[Assigned Security Context].to.name", "VPLMAdmin.CompanyName.Default");
		Context lAdmin = context("admin17");
		assertTrue(ENOModelCommonServices.isUserAdmin(lAdmin, "admin17"));
		assertTrue(ENOModelCommonServices.switchToAdmin(lAdmin));
		assertEquals("ctx::VPLMAdmin.CompanyName.Default", lAdmin.getRole());

		Context lUser = context("role17");
		lUser.setRole("ctx::Designer.MyCompany.Proj17");
		// With a non-admin role, switchToAdmin returns false and leaves the role unchanged.
		assertFalse(ENOModelCommonServices.isUserAdmin(lUser, "role17"));
		assertFalse(ENOModelCommonServices.switchToAdmin(lUser));
		assertEquals("ctx::Designer.MyCompany.Proj17", lUser.getRole());

		// Unlike switchToAdmin, this sets VPLMAdmin.CompanyName.Default even for a user without
		// that context. The company is CompanyName, not the user's MyCompany.
		ENOCommonWSServices.setAdminRoleonContext(lUser);
		assertEquals("ctx::VPLMAdmin.CompanyName.Default", lUser.getRole());
		// The arguments run role, project, organization, and they come out as
		// role.organization.project in the role string.
		ENOModelCommonServices.restoreRole(lUser, "Designer", "Proj17", "MyCompany");
		assertEquals("ctx::Designer.MyCompany.Proj17", lUser.getRole());
	}
}
