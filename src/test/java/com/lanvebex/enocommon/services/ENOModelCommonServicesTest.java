/*
 * Checks ENOModelCommonServices's helpers: JSON and HTML escaping, STEP path naming,
 * forbidden-character checks, user-name where clauses, a date round trip, type lookup, upload and
 * check-in tickets, and factory loading. It also checks the JSON form of X3DENOSpaceException and
 * the key lists in ENOCSCollabSpaceConstant. Most tests are direct input/output pairs. Objects
 * that lookups must find are seeded with BusinessObjectTable.add.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

class ENOModelCommonServicesTest {

	/**
	 * JUnit's default per-method lifecycle gives each test a new instance, so each test gets its
	 * own context.
	 */
	private final Context _context = new Context("localhost");

	@Test
	void textHelpersEscapeAndFormat() {
		// Backslash is doubled, tab becomes \t and a quote becomes \". Both "\r\n" and "\n" become
		// one \n, so "a\b\r\nc" gives "a\\b\nc".
		assertEquals("a\\\\b\\nc\\nd\\te\\\"f", ENOModelCommonServices.stringForJson("a\\b\r\nc\nd\te\"f"));
		// <, >, & and / become entities, while spaces and = are kept.
		assertEquals("&lt;a href=&#x2F;x&gt;&amp;", ENOModelCommonServices.echapSpecialCharaters("<a href=/x>&"));
		// With true, the extension is lower-cased and a z is appended: "part.STP" gives
		// "part.stpz" and "part.stpx" gives "part.stpxz". With false, "part.stp" is left as it is.
		assertEquals("dir/part.stpz", ENOModelCommonServices.formatStepPath("dir/part.STP", true));
		assertEquals("part.stpxz", ENOModelCommonServices.formatStepPath("part.stpx", true));
		assertEquals("part.stp", ENOModelCommonServices.formatStepPath("part.stp", false));
		// 1572864 = 1.5 × 1024 × 1024, so a megabyte here is 1024² bytes.
		assertEquals(1.5, ENOModelCommonServices.convertBytesToMB(1572864));
	}

	@Test
	void checkBadCharsRefusesConfiguredAndAddedCharacters() throws Exception {
		// This sets a JVM-wide property that stays set for any later test in the same JVM. The
		// test relies on checkBadChars reading its space-separated list.
		System.setProperty("emxFramework.Javascript.NameBadChars", "# $ @");
		// A space is not refused even though it separates the list, and a null name passes.
		ENOModelCommonServices.checkBadChars(_context, "plain name", null);
		ENOModelCommonServices.checkBadChars(_context, null, null);
		assertThrows(MatrixException.class, () -> ENOModelCommonServices.checkBadChars(_context, "a$b", null));
		// The extra entry "%/" makes / refused too, so "a/b" fails.
		assertThrows(MatrixException.class, () -> ENOModelCommonServices.checkBadChars(_context, "a/b", new String[] { "%/" }));
	}

	@Test
	void getWhereClauseNameOnUserMatchesTitleAndNames() {
		// A single word is matched as a prefix against Title, First Name and Last Name, joined by
		// OR.
		assertEquals("(attribute[Title]~~'ann*' || (attribute[First Name]~~'ann*') || (attribute[Last Name]~~'ann*'))",
				ENOModelCommonServices.getWhereClauseNameOnUser("ann"));
		// Two words are read as first name then last name, matched together with AND. Title is
		// matched against the whole text.
		assertEquals("(attribute[Title]~~'ann lee*' || (attribute[First Name]~~'ann*' && attribute[Last Name]~~'lee*' ))",
				ENOModelCommonServices.getWhereClauseNameOnUser("ann lee"));
		// Three or more words are joined by * and matched against each name attribute on its own.
		assertEquals("(attribute[Title]~~'ann van lee*' || (attribute[First Name]~~'ann*van*lee*') || (attribute[Last Name]~~'ann*van*lee*'))",
				ENOModelCommonServices.getWhereClauseNameOnUser("ann van lee"));
		// The apostrophe is replaced by ?, so it cannot end the single-quoted literals early.
		assertEquals("(attribute[Title]~~'o?brien*' || (attribute[First Name]~~'o?brien*') || (attribute[Last Name]~~'o?brien*'))",
				ENOModelCommonServices.getWhereClauseNameOnUser("o'brien"));
	}

	@Test
	void parseDateThenFormatDateGivesTheSecondsBack() {
		// parseDate takes a count of seconds as text, and formatDate turns its result back into
		// the same seconds. Text that is not a date gives null.
		String lDate = ENOModelCommonServices.parseDate(_context, "1767225600");
		assertEquals("1767225600", ENOModelCommonServices.formatDate(_context, lDate));
		assertNull(ENOModelCommonServices.formatDate(_context, "not a date"));
	}

	@Test
	void getTypeFromIDReadsTheStoredObject() {
		// The third argument is the physical id that getTypeFromID looks up. An unknown or empty
		// id gives "", not null.
		BusinessObjectTable.add("Group Proxy", "gp20", "GP-20");
		assertEquals("Group Proxy", ENOModelCommonServices.getTypeFromID(_context, "GP-20"));
		assertEquals("", ENOModelCommonServices.getTypeFromID(_context, "NONE-20"));
		assertEquals("", ENOModelCommonServices.getTypeFromID(_context, ""));
		assertTrue(ENOModelCommonServices.isOnPremise(_context));
	}

	@Test
	void ticketsForUploadAndCheckin() throws Exception {
		HttpServletRequest lRequest = mock(HttpServletRequest.class);
		when(lRequest.getScheme()).thenReturn("https");
		when(lRequest.getServerName()).thenReturn("fcs.example.com");
		when(lRequest.getServerPort()).thenReturn(443);

		JsonObject lUpload = ENOModelCommonServices.getTicketforUpload(_context, lRequest, mock(HttpServletResponse.class)).build();
		assertEquals("https://fcs.example.com:443", lUpload.getString("actionurl"));
		assertEquals("jobTicket", lUpload.getString("jobticket"));
		assertTrue(lUpload.getString("ticket").startsWith("STORE:1:"));

		JsonObject lCheckin = ENOModelCommonServices.getTicketforCheckin(_context, lRequest, mock(HttpServletResponse.class)).build();
		// The check-in ticket is wrapped as {status, data:[{dataelements:{ticketURL, ticket}}]}.
		assertEquals(200, lCheckin.getInt("status"));
		JsonObject lElements = lCheckin.getJsonArray("data").getJsonObject(0).getJsonObject("dataelements");
		assertEquals("https://fcs.example.com:443", lElements.getString("ticketURL"));
		assertTrue(lElements.getString("ticket").startsWith("STORE:1:"));
	}

	@Test
	void getObjectFactoryLoadsTheNamedFactory() {
		// The factory is loaded by class name, so moving or renaming that class breaks this
		// assertion.
		assertEquals("com.lanvebex.ENOCsm.implement.X3DENOObjectFactoryImpl", ENOModelCommonServices.getObjectFactory().getClass().getName());
	}

	@Test
	void spaceExceptionAsJson() {
		// The expected text is compared as a string, so it relies on message being added before
		// errorCode.
		assertEquals("{\"message\":\"No space\",\"errorCode\":\"CS404\"}", new X3DENOSpaceException("No space", "CS404").toJson().build().toString());
	}

	@Test
	void collabSpaceKeyListsHoldThePrefixedKeys() {
		// containsAll allows extra keys. Each list must hold both the bare key and its dotted
		// sub-keys.
		assertTrue(ENOCSCollabSpaceConstant.MEMBER_LISTJSONKEYS.containsAll(List.of("people", "people.login", "people.employment")));
		assertTrue(ENOCSCollabSpaceConstant.COLLABSPACE_LISTJSONKEYS.containsAll(List.of("owner", "owner.picture")));
		assertTrue(ENOCSCollabSpaceConstant.CONTENT_LISTJSONKEYS.containsAll(List.of("businessobj", "businessobj.version")));
		assertEquals("jobTicket", ENOCSCollabSpaceConstant.CONTENT_JOBRECEIPT);
	}
}
