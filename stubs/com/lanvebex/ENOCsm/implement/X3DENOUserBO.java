/*
 * Stand-in for the platform's user business object handle, over the business object table: a
 * lookup gives a new handle on the object found.
 */
package com.lanvebex.ENOCsm.implement;

import com.lanvebex.ENOCsm.interfaces.X3DENOIUserBO;
import com.matrixone.vplm.posbusinessmodel.GroupProxy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import matrix.db.BusinessObjectTable;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class X3DENOUserBO implements X3DENOIUserBO {
	private Map<String, List<String>> _object;

	@Override
	public X3DENOIUserBO getFromID(Context ctx, String physicalid) throws MatrixException {
		return bind(BusinessObjectTable.find(null, "physicalid", physicalid));
	}

	@Override
	public X3DENOIUserBO getPerson(Context ctx, String login) throws MatrixException {
		return bind(BusinessObjectTable.find("Person", "name", login));
	}

	@Override
	public X3DENOIUserBO getGroup(Context ctx, String uri) throws MatrixException {
		return bind(BusinessObjectTable.find(null, GroupProxy.SELECT_ATTR_GROUP_URI, uri));
	}

	/**
	 * Adds a Person named by the MD5 hex of the lower-cased e-mail, holding that e-mail.
	 */
	@Override
	public X3DENOIUserBO synchroNewPendingUser(Context ctx, String email) throws MatrixException {
		String lName;
		try {
			byte[] lDigest = MessageDigest.getInstance("MD5").digest(email.toLowerCase(ctx.getLocale()).getBytes(StandardCharsets.UTF_8));
			lName = HexFormat.of().formatHex(lDigest);
		} catch (NoSuchAlgorithmException e) {
			throw new MatrixException(e);
		}
		BusinessObjectTable.add("Person", lName, UUID.randomUUID().toString(), "attribute[Email Address]", email);
		return getPerson(ctx, lName);
	}

	/**
	 * @return each selectable with its first value, "" when it has none
	 */
	@Override
	public Map getInfo(Context ctx, StringList selects) throws MatrixException {
		Map<String, String> lInfos = new HashMap<>();
		for (String lSelect : selects) {
			List<String> lValues = _object.getOrDefault(lSelect, List.of());
			lInfos.put(lSelect, lValues.isEmpty() ? "" : lValues.get(0));
		}
		return lInfos;
	}

	@Override
	public StringList getInfoList(Context ctx, String select) throws MatrixException {
		StringList lValues = new StringList();
		lValues.addAll(_object.getOrDefault(select, List.of()));
		return lValues;
	}

	private X3DENOIUserBO bind(Map<String, List<String>> pObject) {
		if (pObject == null) {
			return null;
		}
		X3DENOUserBO lFound = new X3DENOUserBO();
		lFound._object = pObject;
		return lFound;
	}
}
