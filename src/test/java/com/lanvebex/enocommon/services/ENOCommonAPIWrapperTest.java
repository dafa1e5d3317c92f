/*
 * Tests the wrappers that call platform services. It checks how service URLs are read from the
 * registry, how callApi signs and sends a request with the tenant added, and how a call without a
 * proxy ticket gets invalid_grant and a login URL. It also checks that callAPIRaw passes on only
 * certain headers and how ENOCommonAPIWrapperResponse reads a wrapped reply. Requests go to a
 * PlatformServer, with servlet mocks supplying the session and the caller's URL.
 */
package com.lanvebex.enocommon.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.verify;

import com.lanvebex.enocommon.PlatformServer;
import com.lanvebex.enocommon.util.Helper;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

class ENOCommonAPIWrapperTest {

	private final Context _context = new Context("localhost");

	/**
	 * The key PROXY_TICKET_space holds the proxy ticket for service id "space".
	 */
	private static HttpSession sessionWithTicket() {
		HttpSession lSession = PlatformServer.session();
		lSession.setAttribute("PROXY_TICKET_space", "ticket");
		return lSession;
	}

	@Test
	void serviceUrlsComeFromTheRegistryForTheTenant() throws Exception {
		try (PlatformServer lServer = new PlatformServer("swym", "usersgroup", "3dnotifications")) {
			assertEquals(lServer.url("/swym"), Helper.getServiceUrl(_context, "OnPremise", "swym"));
			assertEquals("", Helper.getServiceUrl(_context, "OnPremise", "unknown"));
			assertEquals("", Helper.getServiceUrl(_context, "OtherTenant", "swym"));
			assertEquals(lServer.url("/3dnotifications/api/notify"), new ENOCommonNotifWrapper(_context).getNotifURL());
			assertEquals(lServer.url("/swym"), new ENOCommonSwymWrapper(_context, "").getURL());
			ENOCommonUserWrapper lWrapper = new ENOCommonUserWrapper(_context, null, "");
			assertEquals(lServer.url("/swym/"), lWrapper.getSwymURL());
			assertEquals(lServer.url("/usersgroup/"), lWrapper.getGroupURL());
		}
	}

	@Test
	void callApiSendsTheSignedRequestWithTheTenantAndGivesTheReply() throws Exception {
		try (PlatformServer lServer = new PlatformServer("space")) {
			lServer.reply("/space/api/items", "{\"ok\":true}");
			ENOCommonAPIWrapper lWrapper = new ENOCommonAPIWrapper(_context, PlatformServer.request(sessionWithTicket()), "", "space");
			String lBody = "{\"a\":1}";

			Response lResponse = lWrapper.callApi("POST", "/api/items?x=1", "application/json", lBody,
					lWrapper.buildSecurityHeaders("secret", "POST", "/api/items", "application/json", lBody));

			assertEquals(200, lResponse.getStatus());
			assertEquals("{\"ok\":true}", lResponse.getEntity());
			PlatformServer.Request lRequest = lServer.requests.get(0);
			assertEquals("/space/api/items?x=1&tenant=OnPremise", lRequest.uri());
			assertEquals(lBody, lRequest.body());
			String lServiceUrl = lRequest.headers().getFirst("X-3DSO-Service-Url");
			assertEquals("http://app.example.com:8080/space", lServiceUrl);
			// The signed text joins, with newlines: the method, the hex MD5 of the body, the
			// content type, the X-3DSO-Date header, the path without its query, and the service
			// URL. It is signed with HMAC-SHA256 under the given key and sent as "3DSO " plus
			// Base64.
			String lSigned = String.join("\n", "POST", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(lBody.getBytes())),
					"application/json", lRequest.headers().getFirst("X-3DSO-Date"), "/api/items", lServiceUrl);
			Mac lMac = Mac.getInstance("HmacSHA256");
			lMac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
			assertEquals("3DSO " + Base64.getEncoder().encodeToString(lMac.doFinal(lSigned.getBytes())),
					lRequest.headers().getFirst("Authorization"));

			// The stream overload sends the multipart bytes unchanged and passes on the
			// Authorization header that buildSecurityHeaders made from the same stream.
			ByteArrayOutputStream lParts = new ByteArrayOutputStream();
			lParts.write("--b\r\npart\r\n--b--".getBytes());
			Map<String, String> lHeaders = lWrapper.buildSecurityHeaders("secret", "PUT", "/api/items", "multipart/form-data; boundary=b", lParts);
			assertEquals(200, lWrapper.callApi("PUT", "/api/items", "multipart/form-data; boundary=b", lParts, lHeaders).getStatus());
			assertEquals("--b\r\npart\r\n--b--", lServer.requests.get(1).body());
			assertEquals(lHeaders.get("Authorization"), lServer.requests.get(1).headers().getFirst("Authorization"));

			// call takes an absolute URL and null headers. toJson wraps the reply as responsecode
			// and body.
			JsonObject lDirect = new ENOCommonNotifWrapper(_context).call("POST", lServer.url("/space/api/items"), "application/json", "{}", null).toJson();
			assertEquals(200, lDirect.getInt("responsecode"));
			assertEquals("{\"ok\":true}", lDirect.getString("body"));
		}
	}

	@Test
	void withoutProxyTicketTheReplyIsInvalidGrantWithTheLoginUrl() throws Exception {
		try (PlatformServer lServer = new PlatformServer("space", "3DPassport")) {
			HttpSession lSession = PlatformServer.session();

			Response lResponse = new ENOCommonAPIWrapper(_context, PlatformServer.request(lSession), "", "space").callApi("GET", "/api/items", null, (String) null, null);

			assertEquals(400, lResponse.getStatus());
			JsonObject lError = Json.createReader(new StringReader((String) lResponse.getEntity())).readObject();
			assertEquals("invalid_grant", lError.getString("error"));
			assertEquals(lServer.url("/3DPassport/login?service=") + URLEncoder.encode(lServer.url("/space/api/items?tenant=OnPremise"), "UTF-8"),
					lError.getString("x3ds_auth_url"));
			assertEquals(List.of(), lServer.requests);
			verify(lSession).invalidate();

			// With no session at all, the string call still gives 400, but the multipart stream
			// call gives 401.
			ENOCommonAPIWrapper lNoSession = new ENOCommonAPIWrapper(_context, PlatformServer.request(null), "", "space");
			assertEquals(400, lNoSession.callApi("GET", "/api/items", null, (String) null, null).getStatus());
			assertEquals(401, lNoSession.callApi("PUT", "/api/items", "multipart/form-data; boundary=b", new ByteArrayOutputStream(), null).getStatus());
		}
	}

	@Test
	void callAPIRawPassesOnlyTheNamedHeaders() throws Exception {
		try (PlatformServer lServer = new PlatformServer("space")) {
			lServer.reply("/space/api/file", "content");

			Response lResponse = new ENOCommonAPIWrapper(_context, PlatformServer.request(sessionWithTicket()), "", "space").callAPIRaw("GET", "/api/file", null, null, null);

			assertEquals(200, lResponse.getStatus());
			assertArrayEquals("content".getBytes(StandardCharsets.UTF_8), (byte[]) lResponse.getEntity());
			assertEquals("inline", lResponse.getHeaderString("Content-Disposition"));
			assertEquals("application/json", lResponse.getHeaderString("Content-Type"));
			assertNull(lResponse.getHeaderString("X-Extra"));
		}
	}

	@Test
	void apiWrapperResponseReadsTheWrappedReply() {
		JsonObject lReply = Json.createObjectBuilder().add("responsecode", 201).add("body", "{\"id\":\"X1\"}")
				.add("responseheaders", Json.createObjectBuilder().add("ETag", "v1")).build();
		ENOCommonAPIWrapperResponse lResponse = new ENOCommonAPIWrapperResponse(lReply, "OnPremise");

		assertEquals(201, lResponse.getStatus());
		assertEquals("X1", lResponse.getAttribute("id"));
		assertEquals("X1", lResponse.getBodyObject().getString("id"));
		assertEquals(List.of("v1"), lResponse.getHeaders().get("ETag"));
		lResponse.setBody("{\"id\":\"X2\"}");
		lResponse.addHeader("Location", "/x2");
		assertEquals("{\"id\":\"X2\"}", lResponse.getEntity());
		assertEquals("X2", lResponse.getBodyObject().getString("id"));
		assertEquals("X1", lResponse.getAttribute("id"));
		assertEquals(List.of("/x2"), lResponse.getMetadata().get("Location"));
	}
}
