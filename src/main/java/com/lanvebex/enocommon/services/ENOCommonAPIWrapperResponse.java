/*
 * Adapts a JSON envelope holding responsecode, body and responseheaders into a JAX-RS Response
 * subclass. The constructor copies the status, body text and a flat string header map out of the
 * envelope. getResponse rebuilds a standard Response from those fields, and getEntity and
 * getMetadata delegate to a freshly built one on each call. setBody and addHeader change the
 * fields that later getResponse calls use. Most other Response accessors return fixed null, false
 * or zero values.
 */
package com.lanvebex.enocommon.services;

import jakarta.json.Json;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.ws.rs.core.EntityTag;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.Link;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ENOCommonAPIWrapperResponse extends Response {
	/**
	 * Keeps the original envelope; getAttribute reads its body from here, not from the body field.
	 */
	private JsonObject response = null;
	private int status = 0;
	private String body = null;
	private HashMap<String, String> headers = new HashMap<String, String>();
	
	public ENOCommonAPIWrapperResponse(JsonObject ecResponse,
			String tenant) {
		this.response = ecResponse;
		// The envelope must contain an int responsecode, a string body and an object
		// responseheaders; otherwise the jakarta.json getters throw during construction.
		this.status = response.getInt("responsecode");
		this.body = response.getString("body");
		JsonObject responseheaders = this.response.getJsonObject("responseheaders");
		Set<Map.Entry<String,JsonValue>> set = responseheaders.entrySet();
		Iterator<Map.Entry<String,JsonValue>> iterator = set.iterator();
		
		while(iterator.hasNext()) {
			Map.Entry<String,JsonValue> e = iterator.next();
			String key = e.getKey();
			// A string header is stored as its text, without JSON quoting; other values as JSON.
			String value = e.getValue() instanceof JsonString ? ((JsonString)e.getValue()).getString() : e.getValue().toString();
			
			headers.put(key,value);
		} 
	}

	@Override
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Parses the envelope's original body text, so setBody does not affect it. For example, with
	 * body {"id":"a1"}, getAttribute("id") returns "a1"; a missing or non-string member makes
	 * getString throw.
	 */
	public String getAttribute(String parmAttr) {	
		String attrReturn = null;
		
		String body = response.getString("body");
		JsonObject ecBodyObject = Json.createReader(new StringReader(body)).readObject();
		attrReturn = ecBodyObject.getString(parmAttr);
		return attrReturn;
	}
	
	public JsonObject getBodyObject() {
		// Parses the current body field, so it reflects any setBody call. The body must hold a
		// JSON object.
		return Json.createReader(new StringReader(body)).readObject();
	}

	public Response getResponse() {
		// The 500 is only a starting value; it is immediately replaced by the stored status.
		ResponseBuilder responseBuilder = Response.status(500);
		
		
		responseBuilder.status(this.status);
		responseBuilder.entity(body);
		
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			responseBuilder.header(entry.getKey(), entry.getValue());
		}
		return responseBuilder.build();
	}

	@Override
	public Object getEntity() {
		// A new Response is built on every call, so the entity reflects the latest setBody.
		return this.getResponse().getEntity();
	}

	@Override
	public MultivaluedMap<String, Object> getMetadata() {
		return this.getResponse().getMetadata();
	}

	@Override
	public MultivaluedMap<String, Object> getHeaders() {
		// Each stored header becomes a one-element value list in a new map, so changes to the
		// returned map do not reach this object.
		return new MultivaluedHashMap(headers);
	}

	public void addHeader(String parmHeader, String parmValue) {
		// A header with the same name replaces the earlier value, since the map holds one value
		// per name.
		this.headers.put(parmHeader,parmValue);
	}
	
	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public boolean bufferEntity() {
		// From here on, the overrides return constant null, false or 0 and ignore the stored
		// status, body and headers; getResponse gives the full view.
		return false;
	}

	@Override
	public void close() {

		
	}

	@Override
	public Set<String> getAllowedMethods() {
		return null;
	}

	@Override
	public Map<String, NewCookie> getCookies() {
		return null;
	}

	@Override
	public Date getDate() {
		return null;
	}

	@Override
	public EntityTag getEntityTag() {
		return null;
	}

	@Override
	public String getHeaderString(String name) {
		return null;
	}

	@Override
	public Locale getLanguage() {
		return null;
	}

	@Override
	public Date getLastModified() {
		return null;
	}

	@Override
	public int getLength() {
		return 0;
	}

	@Override
	public Link getLink(String relation) {
		return null;
	}

	@Override
	public Link.Builder getLinkBuilder(String relation) {
		return null;
	}

	@Override
	public Set<Link> getLinks() {
		return null;
	}

	@Override
	public URI getLocation() {
		return null;
	}

	@Override
	public MediaType getMediaType() {
		return null;
	}

	@Override
	public StatusType getStatusInfo() {
		return null;
	}

	@Override
	public MultivaluedMap<String, String> getStringHeaders() {
		return null;
	}

	@Override
	public boolean hasEntity() {
		return false;
	}

	@Override
	public boolean hasLink(String relation) {
		return false;
	}

	@Override
	public <T> T readEntity(Class<T> entityType) {
		return null;
	}

	@Override
	public <T> T readEntity(GenericType<T> entityType) {
		return null;
	}

	@Override
	public <T> T readEntity(Class<T> entityType, Annotation[] annotations) {
		return null;
	}

	@Override
	public <T> T readEntity(GenericType<T> entityType, Annotation[] annotations) {
		return null;
	}
	
	
}
