/*
 * Holds the common identity of a user-like resource (type, id, physical id, display name, picture
 * URL) and fills it either directly from a map in setInformations or by resolving a back-end
 * object in get. Subclasses supply four hooks: reading attributes from the back-end object,
 * looking it up by id, creating a pending entry, and building the picture URL. get needs a userbo
 * plus either a physical id or both id and type. It resolves by physical id first, otherwise by
 * id, and falls back to a pending user only when "withpending" is true. After the fields are
 * filled, both entry points call getPicture, so the picture always reflects the id that was just
 * set.
 */
package com.lanvebex.enocommon.adaptors;

import com.lanvebex.ENOCsm.interfaces.X3DENOIJsonObj;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUser;
import com.lanvebex.ENOCsm.interfaces.X3DENOIUserBO;
import com.lanvebex.enocommon.services.ENOCommonUserWrapper;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class X3DENOUserAdaptor implements X3DENOIUser {

	/**
	 * Starts empty and is overwritten from the input map or by the subclass getBasics; get tests
	 * these string fields with isEmpty, so they are kept non-null by default.
	 */
	protected String				_type;
	protected String				_resourceid;
	protected String				_physicalid;
	protected String				_displayname;

	protected String				_pictureurl;
	/**
	 * Stays null until supplied under "user_wrapper"; subclass getPicture implementations leave
	 * the picture empty while it is null.
	 */
	protected ENOCommonUserWrapper	_wrapper;
	/**
	 * Before get it is the object used to perform lookups; after a physical-id lookup it is
	 * replaced by the found object.
	 */
	protected X3DENOIUserBO			_userbo;

	/**
	 * One logger is shared by all subclasses, which also use it in their getBasics.
	 */
	protected static XLogger		_trace	= XLoggerFactory.getXLogger(X3DENOUserAdaptor.class);

	public X3DENOUserAdaptor() {
		_type = "";
		_resourceid = "";
		_physicalid = "";
		_displayname = "";
		_pictureurl = "";
		_wrapper = null;
		_userbo = null;
	}

	@Override
	public JsonObjectBuilder getJson() {
		// Passes empty selectables and isInHref false; the base implementation ignores both
		// arguments.
		return getJson(new StringList(), false);
	}

	@Override
	public JsonObjectBuilder getJson(StringList selectables, boolean isInHref) {
		JsonObjectBuilder rtn = Json.createObjectBuilder();
		rtn.add("type",_type);
		rtn.add("id", _resourceid);
		rtn.add("physicalid", _physicalid);
		// Only the title is null-checked, because jakarta.json builders reject null values and a
		// map or back-end read can set it to null.
		if (null!=_displayname) {
			rtn.add("title", _displayname);
		}
		rtn.add("picture", _pictureurl);
		return rtn;
	}

	@Override
	public void setInformations(Context ctx, Map infos) {
		String key;
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) infos).entrySet() ) {
			key = entry.getKey();
			if ("type".equals(key)) {
				_type = (String) entry.getValue();
			} else if ("id".equals(key)) {
				_resourceid = (String) entry.getValue();
			} else if ("physicalid".equals(key)) {
				_physicalid = (String) entry.getValue();
			} else if ("title".equals(key)) {
				_displayname = (String) entry.getValue();
			} else if ("user_wrapper".equals(key)) {
				_wrapper = (ENOCommonUserWrapper) entry.getValue();
			} else if ("userbo".equals(key)) {
				_userbo = (X3DENOIUserBO) entry.getValue();
			}
		}
		getPicture();
	}

	@Override
	public X3DENOIJsonObj get(Context ctx, Map infos) throws MatrixException {
		String key;
		String fields = "";
		boolean withPending = false;
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) infos).entrySet() ) {
			key = entry.getKey();
			if ("physicalid".equals(key)) {
				_physicalid = (String) entry.getValue();
			} else if ("id".equals(key)) {
				_resourceid = (String) entry.getValue();
			} else if ("type".equals(key)) {
				_type = (String) entry.getValue();
			} else if ("fields".equals(key)) {
				fields = (String) entry.getValue();
			} else if ("userbo".equals(key)) {
				_userbo = (X3DENOIUserBO) entry.getValue();
			} else if ("user_wrapper".equals(key)) {
				_wrapper = (ENOCommonUserWrapper) entry.getValue();
			} else if ("withpending".equals(key)) {
				// The value must be a Boolean; any other key leaves withPending false, which
				// disables the pending fallback.
				withPending = (Boolean) entry.getValue();
			}
		}
		_trace.debug("GET USER {} {} {} {}", _type, _resourceid, _physicalid, String.valueOf(_userbo));
		// For example, physicalid "" with id "jdoe" and type "" throws, while the same id with
		// type "Person" passes, because an id alone needs a type.
		if (null == _userbo || (_physicalid.isEmpty() && (_resourceid.isEmpty() || _type.isEmpty()))) {
			throw new MatrixException("Missing Mandatory Parameter");
		}
		// The special id "creator" skips every lookup and returns this with the fields exactly as
		// given, and without a picture.
		if (!"creator".equals(_resourceid)) {
			if (!_physicalid.isEmpty()) {
				_userbo = _userbo.getFromID(ctx, _physicalid);
				if (null != _userbo) {
					getBasics(ctx, _userbo, fields);
				} else {
					throw new MatrixException("Can't get user");
				}
			} else {
				// Uses a separate variable, so _userbo keeps the original lookup object when the
				// id path is taken.
				X3DENOIUserBO bo = getBOfromID(ctx, _userbo);
				if (null != bo) {
					getBasics(ctx, bo, fields);
				} else if (withPending) {
					try {
						bo = getPendingUser(ctx, _userbo);
					} catch(MatrixException e) {
						_trace.error("Enable to get or create pending user",e);
						throw new MatrixException("Can't get user", e);
					}
					if (null != bo) {
						getBasics(ctx, bo, fields);
					} else {
						// A missing pending user yields null instead of an exception, so callers
						// of get must handle a null result.
						return null; 
					}
				} else {
					throw new MatrixException("Can't get user");
				}
			}
			getPicture();
		}
		return this;
	}

    /**
     * getBasics must set the identity fields from the resolved object; getBOfromID and
     * getPendingUser return null when nothing is found.
     */
    protected abstract void getBasics(Context ctx, X3DENOIUserBO userbo, String fields) throws MatrixException;
	protected abstract void getPicture();
	protected abstract X3DENOIUserBO getBOfromID(Context ctx, X3DENOIUserBO userbo);
	protected abstract X3DENOIUserBO getPendingUser(Context ctx, X3DENOIUserBO userbo) throws MatrixException;

	@Override
	public String getID() {
		return _resourceid;
	}

	@Override
	public String getPhysicalID() {
		return _physicalid;
	}

	@Override
	public Map getInfos() {
		// Returns a new map on each call, exposing the display name as "name" and the resource id
		// as "login".
		Map infos = new HashMap();
		infos.put("name", _displayname);
		infos.put("login", _resourceid);
		return infos;
	}
}
