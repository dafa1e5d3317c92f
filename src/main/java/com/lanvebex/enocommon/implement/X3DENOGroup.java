/*
 * Represents a group. The group URI is used as its id, and its member count is taken from the
 * back-end object's "Group Member" relationships. The JSON output adds the count and forces a
 * fixed group type. Lookup by id goes through getGroup. Groups have no pending variant, so a
 * failed id lookup with "withpending" set makes get return null.
 */
package com.lanvebex.enocommon.implement;

import com.lanvebex.ENOCsm.interfaces.X3DENOIUserBO;
import com.lanvebex.enocommon.adaptors.X3DENOUserAdaptor;
import com.lanvebex.enocommon.services.ENOCSCollabSpaceConstant;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.vplm.posbusinessmodel.GroupProxy;

import jakarta.json.JsonObjectBuilder;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class X3DENOGroup extends X3DENOUserAdaptor {

	/**
	 * -1 suppresses the "members" JSON field; 0 is the default until set from the map or counted
	 * in getBasics.
	 */
	protected long _members;

	public X3DENOGroup() {
		super();
		_members = 0;
	}

	@Override
	public JsonObjectBuilder getJson(StringList selectables, boolean isInHref) {
		JsonObjectBuilder rtn = super.getJson(selectables, isInHref);
		if (_members != -1) {
			rtn.add("members",_members);
		}
		// Adding "type" again replaces the base value in the jakarta.json builder, so the JSON
		// type is constant whatever _type holds.
		rtn.add("type", ENOCSCollabSpaceConstant.TYPE_GROUP);
		return rtn;
	}

	@Override
	public void setInformations(Context ctx, Map infos) {
		if (infos.containsKey("members")) {
			// The value must be a Long. It is removed from the caller's map before delegation, so
			// the base loop never sees it.
			_members = (Long)infos.remove("members");
		}
		super.setInformations(ctx, infos);
	}

	protected void getBasics(Context ctx, X3DENOIUserBO userbo, String fields) throws MatrixException {
		StringList slsel = new StringList();
		slsel.add("type");
		slsel.add(GroupProxy.SELECT_ATTR_GROUP_URI);
		slsel.add("physicalid");
		slsel.add(DomainConstants.SELECT_ATTRIBUTE_TITLE);
		Map infosmap = userbo.getInfo(ctx,slsel);
		infosmap.forEach((key, value) -> {
			if ("type".equals(key)) {
				_type = (String) value;
			} else if (GroupProxy.SELECT_ATTR_GROUP_URI.equals(key)) {
				// The group URI, not the name, becomes the resource id that getID and getBOfromID
				// use.
				_resourceid = (String) value;
			} else if (DomainConstants.SELECT_ATTRIBUTE_TITLE.equals(key)) {
				_displayname = (String) value;
			} else if ("physicalid".equals(key)) {
				_physicalid = (String) value;
			}
		});
		StringList members = userbo.getInfoList(ctx, "from[Group Member].to.name");
		// For example, three related member names give 3, while a null list gives 0 rather than
		// keeping the previous count.
		_members = (null == members) ? 0 : members.size();
		_trace.debug("type {} id {} physicalid {} name {} members {}",_type,_resourceid,_physicalid,_displayname,_members);
	}

	@Override
	public String getType() {
		return ENOCSCollabSpaceConstant.TYPE_GROUP;
	}

	@Override
	protected void getPicture() {
		if (null == _wrapper) {
			return;
		}
		// Appends a fixed image path to the wrapper's group URL; without a wrapper the picture
		// stays as it was.
		_pictureurl = _wrapper.getGroupURL() + "3drdfpersist/common/images/T_dsaccess_Group.png";
	}

	@Override
	protected X3DENOIUserBO getBOfromID(Context ctx, X3DENOIUserBO userbo) {
		X3DENOIUserBO rtn = null;
		try {
			// A lookup error becomes null, so the base get decides between the pending fallback
			// and "Can't get user".
			rtn = userbo.getGroup(ctx,_resourceid);
		} catch (MatrixException e) {}
		return rtn;
	}

	@Override
	protected X3DENOIUserBO getPendingUser(Context ctx, X3DENOIUserBO userbo) throws MatrixException {
		return null;
	}
}
