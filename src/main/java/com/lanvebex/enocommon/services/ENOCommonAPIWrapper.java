/*
 * Calls remote platform services for one tenant and turns their replies into JAX-RS responses. A
 * call resolves the service base URL through Helper, appends the caller's suffix, adds the tenant
 * as a query parameter, then runs the request through an ENOCommonHttpClient bound to the caller's
 * existing HTTP session. Callers that sign requests first build the date, service-URL and
 * authorization headers with buildSecurityHeaders and pass that map into callApi or callAPIRaw.
 * The signature covers the body bytes, so the body given to both must be the same. Subclasses can
 * override call to change the transport, or customizeResponse to adjust replies.
 */
package com.lanvebex.enocommon.services;

import com.lanvebex.enocommon.util.Helper;
import com.lanvebex.rest.client.ENO3DResponseWrapper;
import com.lanvebex.rest.client.ENOCommonClientRequest;
import com.lanvebex.rest.client.ENOCommonHttpClient;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;
import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOCommonAPIWrapper {
	private final static String HEADER_AUTHORIZATION = "Authorization";
	private final static String HEADER_DATE = "X-3DSO-Date";
	private final static String HEADER_SERVICE_URL = "X-3DSO-Service-Url";
	
	/**
	 * Used both to resolve service URLs and as the tenant query parameter on every proxied URL;
	 * stays null when neither a non-empty tenant nor a context is given.
	 */
	protected String tenant;
	protected String serviceId;
	protected Context context;
	
	protected HttpServletRequest request;
	private static Logger _trace = LoggerFactory.getLogger(ENOCommonAPIWrapper.class);
	
	/**
	 * Tenant resolution order: a non-empty explicit tenant wins; otherwise the context's tenant,
	 * with "" mapped to "OnPremise". For example tenant "" with a context whose tenant is "" gives
	 * "OnPremise", while tenant null with a null context leaves tenant null.
	 */
	public ENOCommonAPIWrapper(Context context, HttpServletRequest request, String tenant, String serviceId) {
		super();
		this.tenant = null;
		if (null != tenant && !tenant.isEmpty()) {
			this.tenant = tenant;
		} else if (null != context) {
			this.tenant = context.getTenant();
			if ("".equals(this.tenant)) this.tenant="OnPremise";
		}
		
		this.serviceId = serviceId;
		this.context = context;
		this.request = request;
	}

	/**
	 * Constructor with MQL context
	 * @param context
	 */
	public ENOCommonAPIWrapper(Context context) {
		// The context must be non-null here because its tenant is read before delegating.
		this(context, context.getTenant());
	}

	/**
	 * Sets only context and tenant, so serviceId and request stay null. A null tenant stays null;
	 * only "" becomes "OnPremise".
	 */
	public ENOCommonAPIWrapper(Context context, String tenant) {
		super();
		this.context = context;
		this.tenant = tenant;
		if ("".equals(this.tenant)) this.tenant="OnPremise";
	}

	/**
	 * Shortcut to get service URL for current tenant
	 * @param serviceId
	 * @return
	 * @throws Exception
	 */
	protected String getServiceUrl(String serviceId) throws Exception {
		return Helper.getServiceUrl(context, tenant, serviceId);
	}
	
	/**
	 * 
	 * @param method : REST client method (GET, POST, PUT, DELETE)
	 * @param urlSuffix : suffix appended to the service URL
	 * @param contentType : 
	 * @param sBody : message body
	 * @param securityHeader
	 * @return
	 * @throws Exception
	 */
	protected Response callApi(String method, String urlSuffix, String contentType, String sBody, Map<String, String> securityHeader) throws Exception {
		// The URL is built first, the call made, and the hook run, in that order, so
		// customizeResponse sees the raw reply before it becomes a Response.
		ENO3DResponseWrapper wrapper = this.call(method, proxifyURL(getServiceUrl(serviceId) + urlSuffix), contentType, sBody, securityHeader);
		customizeResponse(wrapper);
		return wrapper.toResponse();
	}
	
	protected ENO3DResponseWrapper call(String method, String url, String contentType, String sBody, Map<String, String> securityHeader) throws Exception {
		// Passing false returns the existing session or null and never creates one, so an
		// unauthenticated caller reaches the client with a null session.
		HttpSession session = request.getSession(false);
		ENOCommonHttpClient client = new ENOCommonHttpClient(session, serviceId);
		ENOCommonClientRequest r = new ENOCommonClientRequest(url, method, contentType, sBody, securityHeader);
		ENO3DResponseWrapper wrapper = client.executeAndConsume(r);
		// A null reply with no proxy ticket is treated as a missing login. A null reply while a
		// proxy ticket exists is passed back unchanged.
		if (wrapper == null && !client.hasProxyTicket()) {
			// Invalid, expired or missing authenticated session. New service ticket required
			String login_url = getServiceUrl("3DPassport") + "/login?service=" + URLEncoder.encode(url, "UTF-8");
			JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
			String content = responseBuilder
					.add("error", "invalid_grant")
					.add("error_description", "Invalid, expired or missing authenticated session. New service ticket required")
					.add("x3ds_auth_url", login_url)
					.build().toString();
			wrapper = new ENO3DResponseWrapper(400, content, content);
			// Invalidate session attached, if any
			if (session != null) session.invalidate();
		}
		return wrapper;
	}
	
	/**
	 * Hook called with the reply just before it is converted to a Response; the default leaves it
	 * unchanged.
	 */
	protected void customizeResponse(ENO3DResponseWrapper wrapper) {
		// Nothing by default, subclasses may override
	}
	
	private String proxifyURL(String url) throws UnsupportedEncodingException, URISyntaxException {
		System.out.println("    proxifyURL " + url);
		URIBuilder builder = new URIBuilder(url);
		builder.addParameter("tenant", tenant);
		return builder.toString();
	}
	
	protected String hashMD5(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < thedigest.length; i++) {
				// Adding 0x100 forces three hex digits, and dropping the first one keeps a
				// zero-padded pair. For example, byte 0x0A gives 266, which is "10a", which
				// becomes "0a". The result is always 32 lowercase hex characters.
				sb.append(Integer.toString((thedigest[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException nse) {
			// Should never occur : MD5 algorithm exists on all JVM
			throw new IllegalArgumentException();
		}
	}
	
	protected String hashHmacSHA256(String secretKey, String message)  {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			// The 32-byte MAC is Base64-encoded, giving a 44-character string that ends in one
			// '='.
			return encodeB64(mac.doFinal(message.getBytes()));
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// Should never occur : HmacSHA256 algorithm exists on all JVM
			throw new IllegalArgumentException();
		}
	}
	
	private static String encodeB64(byte[] bytes) throws UnsupportedEncodingException {
		return  DatatypeConverter.printBase64Binary(bytes);
	}
	
	/**
	 * Builds six newline-separated lines (method, body MD5, content type, date, path, service URL)
	 * and signs them with HMAC-SHA256. A null field becomes an empty line, so the line count never
	 * changes.
	 */
	private String computeSignature(String secretKey, String method, byte[] bytes, String contentType, String date, String path, String serviceUrl) {
		StringBuilder builder = new StringBuilder();
		// Line 1
		builder.append((method != null) ? method : "");
		builder.append("\n");
		// Line 2
		builder.append((bytes.length > 0) ? hashMD5(bytes) : "");
		builder.append("\n");
		// Line 3
		builder.append((contentType != null) ? contentType : "");
		builder.append("\n");
		// Line 4
		builder.append((date != null) ? date : "");
		builder.append("\n");
		// Line 5
		builder.append((path != null) ? path : "");
		builder.append("\n");
		// Line 6 (ServiceUrl)
		builder.append((serviceUrl != null) ? serviceUrl : "");
		// No newline follows the sixth line, so the signed text has exactly five separators.
		String stringToSign = builder.toString();
		_trace.debug("Signature Computation: " + stringToSign.replaceAll("\\n", " "));
		return hashHmacSHA256(secretKey, stringToSign);
	}
	
	protected Map<String, String> buildSecurityHeaders(String secretKey, String method, String path, String contentType, String sBody) throws Exception {
		Map<String, String> securityHeaders = new HashMap<>();
		// DateUtils formats the current time in GMT. The same string goes into both the date
		// header and the signed text, so the two always match.
		String date = DateUtils.formatDate(new Date(), "EEE, dd-MMM-yy HH:mm:ss zzz");
		securityHeaders.put(HEADER_DATE, date);
		// Get the X3DS-Service URL
		String x3dsServiceURL = ENOCommonWSServices.getSeverRealPath(request);
		securityHeaders.put(HEADER_SERVICE_URL, x3dsServiceURL);
		// A null body is signed as zero bytes, giving an empty MD5 line. The path signed is the
		// caller's argument, not the URL that callApi later builds.
		String authorization = "3DSO " + computeSignature(secretKey, method, (null != sBody ? sBody : "").getBytes(), contentType, date, path, x3dsServiceURL);
		securityHeaders.put(HEADER_AUTHORIZATION, authorization);
		return securityHeaders;
	}
	
	// For multipart
	protected Response callApi(String method, String urlSuffix, String contentType, ByteArrayOutputStream boas, Map<String, String> securityHeader) throws Exception {
		ENO3DResponseWrapper wrapper = this.callMultipart(method, proxifyURL(getServiceUrl(serviceId) + urlSuffix), contentType, boas, securityHeader);
		// Unlike the string-body callApi, a null reply here gives 401 Unauthorized directly, and
		// customizeResponse is skipped.
		if (wrapper == null) return Response.status(Response.Status.UNAUTHORIZED).build();
		customizeResponse(wrapper);
		return wrapper.toResponse();
	}
	
	/**
	 * Unlike call, a null result here is returned without a login error and the session is kept;
	 * callApi answers it with 401 Unauthorized.
	 */
	private ENO3DResponseWrapper callMultipart(String method, String url, String contentType, ByteArrayOutputStream boas, Map<String, String> securityHeader) throws Exception {
		HttpSession session = request.getSession(false);
		ENOCommonHttpClient client = new ENOCommonHttpClient(session, serviceId);
		ENOCommonClientRequest r = new ENOCommonClientRequest(url, method, contentType, boas, securityHeader);
		return client.executeAndConsume(r);
	}
	
	// Raw response, passing selected headers through
	protected Response callAPIRaw(String method, String urlSuffix, String contentType, String sBody, Map<String, String> securityHeader) throws Exception {
		// The raw response is not converted into an ENO3DResponseWrapper, so customizeResponse is
		// not applied on this path.
		return buildResponse(this.callRaw(method, proxifyURL(getServiceUrl(serviceId) + urlSuffix), contentType, sBody, securityHeader));
	}
	
	private CloseableHttpResponse callRaw(String method, String url, String contentType, String body, Map<String, String> securityHeader) throws Exception {
		HttpSession session = request.getSession(false);
		ENOCommonHttpClient client = new ENOCommonHttpClient(session, serviceId);
		ENOCommonClientRequest r = new ENOCommonClientRequest(url, method, contentType, body, securityHeader);
		// Uses execute rather than executeAndConsume, so the response entity is still unread and
		// buildResponse consumes it.
		return client.execute(r);
	}
	
	protected Response buildResponse(CloseableHttpResponse resp) throws NumberFormatException, MatrixException, IOException {
		int code = resp.getStatusLine().getStatusCode();	
		ByteArrayOutputStream listContent = new ByteArrayOutputStream();
		// The whole upstream entity is buffered into memory before the Response is built.
		resp.getEntity().writeTo(listContent);
		byte[] responseData = listContent.toByteArray();
		// The 500 is only a starting value; the next line replaces it with the upstream status
		// code.
		Response.ResponseBuilder responseBuilder = Response.status(500);
		responseBuilder.status(code);
		responseBuilder.entity(responseData);
		HeaderIterator hd = resp.headerIterator();
		while(hd.hasNext()) {
			Header header = hd.nextHeader();
			String headerKey = header.getName();
			String headerValue = header.getValue();
			// Only these three headers are copied, matched case-insensitively; all other upstream
			// headers are dropped.
			if(	"Content-Disposition".equalsIgnoreCase(headerKey) ||
					"Content-Transfer-Encoding".equalsIgnoreCase(headerKey) ||
					"Content-Type".equalsIgnoreCase(headerKey)) {
				responseBuilder.header(headerKey, headerValue);
			}
		}

		return responseBuilder.build();		
	}

	protected Map<String, String> buildSecurityHeaders(String secretKey, String method, String path, String contentType, ByteArrayOutputStream boas) throws Exception {
		Map<String, String> securityHeaders = new HashMap<>();
		String date = DateUtils.formatDate(new Date(), "EEE, dd-MMM-yy HH:mm:ss zzz");
		securityHeaders.put(HEADER_DATE, date);
		// Get the X3DS-Service URL
		String x3dsServiceURL = ENOCommonWSServices.getSeverRealPath(request);
		securityHeaders.put(HEADER_SERVICE_URL, x3dsServiceURL);
		// Signs the full buffered multipart bytes. An empty stream gives an empty MD5 line, as in
		// computeSignature.
		String authorization = "3DSO " + computeSignature(secretKey, method, boas.toByteArray(), contentType, date, path, x3dsServiceURL);
		securityHeaders.put(HEADER_AUTHORIZATION, authorization);
		return securityHeaders;
	}
}
