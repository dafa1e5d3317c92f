/*
 * Tests ENOCSNotificationServices against a notify endpoint that PlatformServer runs. It checks
 * the posted NOTIF_UI item for a single user. It checks the retry after a failed send, where
 * settings and NLS are posted and the item is sent again. It also checks the app links built for
 * notifications.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.enocommon.PlatformServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.List;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;

import org.junit.jupiter.api.Test;

class ENOCSNotificationServicesTest {

	/**
	 * Parses a logged request body and returns the first element of its "items" array.
	 */
	private static JsonObject item(PlatformServer.Request pRequest) {
		return Json.createReader(new StringReader(pRequest.body())).readObject().getJsonArray("items").getJsonObject(0);
	}

	/**
	 * Person sender9 named Sam Send; the context's user supplies the "username" data of the
	 * message.
	 */
	private static Context sender() {
		BusinessObjectTable.add("Person", "sender9", "P-SENDER9", "attribute[First Name]", "Sam", "attribute[Last Name]", "Send");
		Context lContext = new Context("localhost");
		lContext.setUser("sender9");
		return lContext;
	}

	@Test
	void sendInvitationNotificationPostsTheMessageToTheNotificationService() throws Exception {
		try (PlatformServer lServer = new PlatformServer("3dnotifications")) {
			lServer.reply("/3dnotifications/api/notify", "[{\"statusCode\":0}]");

			JsonObject lSent = ENOCSNotificationServices.sendInvitationNotification(sender(), "ann", "Space A", "Reader", "/#app");

			assertEquals(1, lServer.requests.size());
			assertEquals(lSent.getJsonArray("items").getJsonObject(0), item(lServer.requests.get(0)));
			JsonObject lItem = item(lServer.requests.get(0));
			assertEquals("NOTIF_UI", lItem.getString("type"));
			assertEquals(List.of(Json.createValue("ann")), lItem.getJsonArray("users_target"));
			assertEquals("{\"msg\":\"space.csinvitation.v2.msg\",\"data\":{\"accessRoleName\":\"Reader\",\"csName\":\"Space A\",\"username\":\"Sam Send\"}}",
					lItem.getJsonObject("message").getJsonObject("nls").toString());
		}
	}

	@Test
	void aFailedSendPostsTheSettingsAndNLSThenSendsAgain() throws Exception {
		try (PlatformServer lServer = new PlatformServer("3dnotifications")) {
			// The first send gets statusCode 1, and every later one gets statusCode 0.
			lServer.reply("/3dnotifications/api/notify", "[{\"statusCode\":1}]", "[{\"statusCode\":0}]");

			ENOCSNotificationServices.sendMemberNotification(sender(), "Group", "uri:g9", "changerole", "Space B", "Author", "/#b");

			List<PlatformServer.Request> lRequests = lServer.requests;
			assertEquals(List.of("NOTIF_UI", "PUSH_NOTIFICATIONID", "NOTIF_UI"), lRequests.stream().map(r -> item(r).getString("type")).toList());
			assertEquals(item(lRequests.get(0)), item(lRequests.get(2)));
			assertEquals(List.of(Json.createValue("uri:g9")), item(lRequests.get(0)).getJsonArray("users_groups"));
			assertTrue(item(lRequests.get(0)).getJsonArray("users_target").isEmpty());
			assertEquals("space.changeaccessrole.setting", item(lRequests.get(0)).getJsonObject("service").getString("notificationID"));
			JsonObject lEnglish = item(lRequests.get(1)).getJsonArray("nls").getJsonObject(0);
			assertEquals("en", lEnglish.getString("language"));
			// The English NLS text keeps {csName} as a placeholder for the space name.
			assertTrue(lEnglish.getJsonObject("values").getString("space.changeaccessrole.v2.msg").contains("{csName}"));
		}
	}

	@Test
	void getSpaceURIForNotifBuildsTheEncodedAppLinks() {
		assertEquals("/#app:X3DCSMA_AP/content:granted-D1=true&firstlyLoading=false&saved-fragment=drives%252FD1"
				+ "%252Fmimetype%252Fcollaborative%252520Space%252Finode%252Fa%252Fb%252Fpreview",
				ENOCSNotificationServices.getSpaceURIForNotif("D1", "a%252Fb", true));
		// The four-argument form adds content/<object id> before preview, with spaces in the inode
		// encoded as %2520. It ends with an X3DContentId holding an encoded JSON objectId.
		String lUri = ENOCSNotificationServices.getSpaceURIForNotif("E1", "T - my folder", "O1", "Document");
		// Only the prefix up to and including "X3DContentId=", which is 13 characters, is
		// compared; the remainder is checked through its objectId alone.
		assertEquals("/#app:X3DCSMA_AP/content:granted-E1=true&firstlyLoading=false&saved-fragment="
				+ "drives%2FE1%2Fmimetype%2Fcollaborative%2520Space%2Finode%2FT%2520-%2520my%2520folder%2Fcontent%2FO1%2Fpreview&X3DContentId=",
				lUri.substring(0, lUri.indexOf("X3DContentId=") + 13));
		assertTrue(lUri.contains("%22objectId%22%3A%22O1%22"));
	}
}
