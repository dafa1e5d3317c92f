/*
 * Tests the user resources that ENOModelCommonServices.createUser and X3DENOPerson.get produce.
 * Resources built from given keys take picture URLs from the registry the PlatformServer serves.
 * get reads a person by physical id, or a person or group by id and type, from
 * BusinessObjectTable. It refuses missing keys and unknown users and answers "creator" without the
 * user BO. With withpending, a valid e-mail address is invited through 3dcompass.
 */
package com.lanvebex.enocommon.adaptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import com.lanvebex.ENOCsm.implement.X3DENOUserBO;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUser;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUserBO;
import com.lanvebex.enocommon.PlatformServer;
import com.lanvebex.enocommon.implement.X3DENOPerson;
import com.lanvebex.enocommon.services.ENOCommonUserWrapper;
import com.lanvebex.enocommon.services.ENOModelCommonServices;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

class X3DENOUserAdaptorTest {

	/**
	 * The user is not set on this context; these tests do not depend on a logged-in user.
	 */
	private final Context _context = new Context("localhost");

	/**
	 * Gives null when get returns null, as for a refused invitation; otherwise the JSON the
	 * resource built during get.
	 */
	private JsonObject lookUp(Map<String, Object> pInfos) throws MatrixException {
		X3DENOIUser lUser = ENOModelCommonServices.createUser(_context, new HashMap<>(pInfos));
		return lUser.get(_context, pInfos) == null ? null : lUser.getJson().build();
	}

	@Test
	void createUserShowsPersonAndGroupWithRegistryPictures() throws Exception {
		try (PlatformServer lServer = new PlatformServer("swym", "usersgroup")) {
			ENOCommonUserWrapper lWrapper = new ENOCommonUserWrapper(_context, null, "");
			X3DENOIUser lPerson = ENOModelCommonServices.createUser(_context, new HashMap<>(Map.of("type", "Person", "id", "ann",
					"physicalid", "P-ANN1", "title", "Ann Lee", "email", "ann@example.com", "user_wrapper", lWrapper)));
			JsonObject lJson = lPerson.getJson().build();
			String lSwym = lServer.url("/swym/");
			assertEquals("{\"type\":\"Person\",\"id\":\"ann\",\"physicalid\":\"P-ANN1\",\"title\":\"Ann Lee\",\"picture\":\"" + lSwym
					+ "api/passport/login?redirect=" + lSwym + "api/user/getpicture/login/ann/format/normal\",\"email\":\"ann@example.com\"}",
					lJson.toString());
			assertEquals(Map.of("name", "Ann Lee", "login", "ann"), lPerson.getInfos());

			// "Group Proxy" is reported as Group, the Long members 3 is read back as the int 3,
			// and the picture is a fixed image under the usersgroup URL.
			X3DENOIUser lGroup = ENOModelCommonServices.createUser(_context, new HashMap<>(Map.of("type", "Group Proxy",
					"id", "uri:team1", "title", "Team", "members", 3L, "user_wrapper", lWrapper)));
			lJson = lGroup.getJson().build();
			assertEquals("Group", lGroup.getType());
			assertEquals("Group", lJson.getString("type"));
			assertEquals(3, lJson.getInt("members"));
			assertEquals(lServer.url("/usersgroup/") + "3drdfpersist/common/images/T_dsaccess_Group.png", lJson.getString("picture"));
		}
	}

	@Test
	void getReadsTheUserFromThePlatformByPhysicalIdOrByIdAndType() throws Exception {
		BusinessObjectTable.add("Person", "bea2", "P-BEA2", "attribute[First Name]", "Bea", "attribute[Last Name]", "Stone",
				"attribute[Email Address]", "bea@example.com");
		BusinessObjectTable.add("Group", "team2", "G-TEAM2", "attribute[Group URI]", "uri:team2", "attribute[Title]", "Team 2",
				"from[Group Member].to.name", "bea2", "from[Group Member].to.name", "cal2");

		JsonObject lById = lookUp(Map.of("physicalid", "P-BEA2", "userbo", new X3DENOUserBO()));
		assertEquals("{\"type\":\"Person\",\"id\":\"bea2\",\"physicalid\":\"P-BEA2\",\"title\":\"Bea Stone\",\"picture\":\"\",\"email\":\"bea@example.com\"}",
				lById.toString());
		// Lookup by id and type gives the same JSON as lookup by physical id.
		assertEquals(lById, lookUp(Map.of("id", "bea2", "type", "Person", "userbo", new X3DENOUserBO())));

		JsonObject lGroup = lookUp(Map.of("id", "uri:team2", "type", "Group", "userbo", new X3DENOUserBO()));
		assertEquals("{\"type\":\"Group\",\"id\":\"uri:team2\",\"physicalid\":\"G-TEAM2\",\"title\":\"Team 2\",\"picture\":\"\",\"members\":2}",
				lGroup.toString());
	}

	@Test
	void getRefusesMissingKeysAndUnknownUsersAndSkipsTheCreator() throws Exception {
		assertEquals("Missing Mandatory Parameter", assertThrows(MatrixException.class,
				() -> new X3DENOPerson().get(_context, Map.of("physicalid", "P-X"))).getMessage());
		assertEquals("Missing Mandatory Parameter", assertThrows(MatrixException.class,
				() -> new X3DENOPerson().get(_context, Map.of("id", "bea2", "userbo", new X3DENOUserBO()))).getMessage());
		assertEquals("Can't get user", assertThrows(MatrixException.class,
				() -> lookUp(Map.of("id", "nobody", "type", "Person", "userbo", new X3DENOUserBO()))).getMessage());
		assertEquals("Can't get user", assertThrows(MatrixException.class,
				() -> new X3DENOPerson().get(_context, Map.of("physicalid", "P-NONE", "userbo", new X3DENOUserBO()))).getMessage());

		// A mock user BO with no stubbing: id "creator" yields JSON with that id, and the BO is
		// never called.
		X3DENOIUserBO lUserBO = mock(X3DENOIUserBO.class);
		JsonObject lCreator = lookUp(Map.of("id", "creator", "type", "Person", "userbo", lUserBO));
		assertEquals("creator", lCreator.getString("id"));
		verifyNoInteractions(lUserBO);
	}

	@Test
	void getWithPendingInvitesAPersonWhoIsNotYetAUser() throws Exception {
		try (PlatformServer lServer = new PlatformServer("3dcompass")) {
			lServer.reply("/3dcompass/resources/AppsMngt/platform/invitemember", "{\"code\":0}");
			HttpSession lSession = PlatformServer.session();
			// The session key is PROXY_TICKET_ followed by the service id.
			lSession.setAttribute("PROXY_TICKET_3dcompass", "ticket");
			ENOCommonUserWrapper lWrapper = new ENOCommonUserWrapper(_context, PlatformServer.request(lSession), "");

			JsonObject lJson = lookUp(Map.of("id", "New.User+cad@Example.com", "type", "Person", "withpending", true,
					"userbo", new X3DENOUserBO(), "user_wrapper", lWrapper));

			// The new Person is named by the 32-digit hex MD5 of the lower-cased address, with
			// %032x padding leading zeros. The JSON id and title keep the case as given.
			String lHash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("new.user+cad@example.com".getBytes())));
			assertNotNull(BusinessObjectTable.find("Person", "name", lHash));
			assertEquals("New.User+cad@Example.com", lJson.getString("id"));
			assertEquals("New.User+cad@Example.com", lJson.getString("title"));
			assertEquals(1, lServer.requests.size());
			assertEquals("POST", lServer.requests.get(0).method());
			// The form body is URL-decoded before the check. A + sent as %2B decodes back to +,
			// while a raw + would decode to a space, so the check passes only if the plus was
			// percent-encoded.
			assertTrue(URLDecoder.decode(lServer.requests.get(0).body(), StandardCharsets.UTF_8).contains("emails=new.user+cad@example.com&"));

			// An id that is not an e-mail address gives null and sends no request, so the count
			// stays 1.
			assertNull(lookUp(Map.of("id", "not-an-email", "type", "Person", "withpending", true,
					"userbo", new X3DENOUserBO(), "user_wrapper", lWrapper)));
			assertEquals(1, lServer.requests.size());

			// An invitemember answer with code 1 gives null, but the request is still sent,
			// raising the count to 2.
			lServer.reply("/3dcompass/resources/AppsMngt/platform/invitemember", "{\"code\":1}");
			assertNull(lookUp(Map.of("id", "refused@example.com", "type", "Person", "withpending", true,
					"userbo", new X3DENOUserBO(), "user_wrapper", lWrapper)));
			assertEquals(2, lServer.requests.size());
		}
	}
}
