/*
 * Represents a person. Attributes are read into a "First Last" display name, an e-mail and a
 * login-based id, and the picture URL goes through a passport login redirect. When a person is not
 * found by id and pending is allowed, an e-mail-shaped id is turned into a pending person: an
 * existing one is reused, otherwise one is created and invited under an admin context. A person
 * counts as pending when its id equals the MD5 hex of its lower-cased e-mail. In that case the
 * JSON shows the e-mail as id and title.
 */
package com.lanvebex.enocommon.implement;

import com.lanvebex.ENOCsm.interfaces.X3DENOIUserBO;
import com.lanvebex.enocommon.adaptors.X3DENOUserAdaptor;

import jakarta.json.JsonObjectBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class X3DENOPerson extends X3DENOUserAdaptor {

	/**
	 * Filled from the map or from the "Email Address" attribute; isPending compares the id against
	 * this value's hash.
	 */
	protected String _email;

	public X3DENOPerson() {
		super();
		_email = "";
	}

	@Override
	public JsonObjectBuilder getJson(StringList selectables, boolean isInHref) {
		JsonObjectBuilder rtn = super.getJson(selectables, isInHref);
		rtn.add("email", _email);
		if (isPending()) {
			// Adding "id" and "title" again replaces the base values, hiding the hash id behind
			// the e-mail.
			rtn.add("id",_email);
			rtn.add("title", _email);
		}
		return rtn;
	}

	@Override
	public void setInformations(Context ctx, Map infos) {
		if (infos.containsKey("email")) {
			// Removed from the caller's map before delegation, like "members" in the group class.
			_email = (String)infos.remove("email");
		}
		super.setInformations(ctx, infos);
	}


	protected void getBasics(Context ctx, X3DENOIUserBO userbo, String fields) throws MatrixException {
		StringList slsel = new StringList();
		slsel.add("type");
		slsel.add("name");
		slsel.add("attribute[First Name]");
		slsel.add("attribute[Last Name]");
		slsel.add("attribute[Email Address]");
		slsel.add("physicalid");

		Map infosmap = userbo.getInfo(ctx,slsel);
		// The single-space seed lets the first name be prepended and the last name appended in
		// either map order: "Ada" then "Lovelace" gives "Ada Lovelace".
		_displayname = " ";
		infosmap.forEach((key, value) -> {
			if ("type".equals(key)) {
				_type = (String) value;
			} else if ("name".equals(key)) {
				_resourceid = (String) value;
			} else if ("attribute[First Name]".equals(key)) {
				_displayname = (String) value + _displayname;
			} else if ("attribute[Last Name]".equals(key)) {
				_displayname = _displayname + (String) value;
			} else if ("attribute[Email Address]".equals(key)) {
				_email = (String) value;
			} else if ("physicalid".equals(key)) {
				_physicalid = (String) value;
			}
		});
		_trace.debug("type {} id {} physicalid {} name {} email {}",_type,_resourceid,_physicalid,_displayname,_email);
	}

	@Override
	public String getType() {
		return "Person";
	}

	@Override
	protected void getPicture() {
		if (null == _wrapper) {
			return;
		}
		String baseurl = _wrapper.getSwymURL();
		// The redirect target embeds _resourceid, so the id must be set before this runs.
		_pictureurl = baseurl + "api/passport/login?redirect=" + baseurl + "api/user/getpicture/login/" + _resourceid + "/format/normal";
	}

	@Override
	protected X3DENOIUserBO getBOfromID(Context ctx, X3DENOIUserBO userbo) {
		X3DENOIUserBO rtn = null;
		try {
			rtn = userbo.getPerson(ctx,_resourceid);
		} catch (MatrixException e) {}
		return rtn;
	}

	@Override
	protected X3DENOIUserBO getPendingUser(Context ctx, X3DENOIUserBO userbo) throws MatrixException {
		String key = _resourceid.toLowerCase(ctx.getLocale());
		// Ids that do not look like an e-mail return null, which makes the base get return null.
		if (!key.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
			return null;
		}
		// pending users are stored under the MD5 of their lower-cased e-mail
		String hashedKey = hashMD5(key.getBytes());
		X3DENOIUserBO rtn = null;
		try {
			rtn = userbo.getPerson(ctx,hashedKey);
		} catch (MatrixException e) {}
		if (rtn == null) {
			// Creation runs on the wrapper's admin context, and a transaction is started only if
			// none is active.
			Context c = _wrapper.changeContextforAdmin();
			try {
				if (!c.isTransactionActive()) {
					c.start(true);
				}
				rtn = userbo.synchroNewPendingUser(c, _resourceid);
				// Creation and invitation must both succeed; either failing throws, aborts the
				// transaction and leaves rtn null.
				if (rtn == null || !_wrapper.callInviteUser(key)) {
					throw new MatrixException("No pending user.");
				}
				c.commit();
			} catch (MatrixException ex) {
				_trace.error("Fail creating PENDING user",ex);
				c.abort();
				rtn = null;
			}
			// Runs after both commit and abort, so the admin context is released in either case.
			c.shutdown();
		}
		return rtn;
	}

	private String hashMD5(byte[] bytes) {
		try {
			byte[] mdbytes = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder hexString = new StringBuilder();
			for (int i=0;i<mdbytes.length;++i) {
				// Adding 0x100 forces three hex digits and substring drops the leading one, so
				// byte 0x0a gives "10a" and then "0a", keeping two digits per byte.
				hexString.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {}
		// Reached only when the MD5 algorithm is unavailable.
		throw new IllegalArgumentException();
	}

	private boolean isPending() {
		// Hashes the lower-cased e-mail the same way as getPendingUser and compares the result
		// with the id.
		String key = _email.toLowerCase();
		return _resourceid.equals(hashMD5(key.getBytes()));
	}
}
