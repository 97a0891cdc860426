/*
 * Base for service records shown as list items: ids are strings of the form server id, underscore,
 * number, and getPhotoUrls turns photo names into full URLs.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.api.SelneRiaEngine;

import app.async.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.model.StringArrayList;

public abstract class ServiceObject implements Serializable, ListItem {

    public static final String SERVER_ID_OBJECT_ID_SEPARATOR = "_";
	public static final String API_PHOTO_PART = "/proxy/service/v1/photos/";

	public String operator_id;
	public String obj_id;
	public Short status;
	public Long id;

	public abstract ArrayList<String> getPhotoUrls();

	/**
	 * Entries containing "http" in any letter case are kept as they are; others are prefixed with
	 * the engine base URL and API_PHOTO_PART. Null input yields an empty list.
	 */
	protected ArrayList<String> getPhotoUrls(ArrayList<String> photos) {
		ArrayList<String> photoUrls = new StringArrayList();
		if (photos == null) {
			return photoUrls;
		}

		for (String photo : photos) {
			if (photo.toLowerCase().contains("http")) {
				photoUrls.add(photo);
			} else {
				photoUrls.add(SelneRiaEngine.getBaseUrl() + API_PHOTO_PART + photo);
			}
		}
		return photoUrls;
	}
	
	@Override
	public long getId() {
		return id;
	}
	
	@Override
	public boolean meetsCondition(CharSequence condition) {
		return false;
	}

    /**
     * Parses the part after the first underscore, so "srv_42" gives 42; with no underscore indexOf
     * returns -1, and the whole string is parsed.
     */
    public int getObjId() {
        return Integer.parseInt(obj_id.substring(obj_id.indexOf(SERVER_ID_OBJECT_ID_SEPARATOR) + 1));
    }

	public void setObjId(String serverId, int objId) {
		obj_id = serverId + SERVER_ID_OBJECT_ID_SEPARATOR + objId;
	}

    public int getOperatorId() {
        return Integer.parseInt(operator_id.substring(operator_id.indexOf(SERVER_ID_OBJECT_ID_SEPARATOR) + 1));
    }
}
