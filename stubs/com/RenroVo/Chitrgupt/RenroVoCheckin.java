// Stand-in for the Chitrgupt library's RenroVoCheckin: a check-in (who, where, when, on what
// device, at which place, about which thing, with which photo and OSDs) as sent to the server.
package com.RenroVo.Chitrgupt;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class RenroVoCheckin {
	private UUID id;
	private RenroVoLocation location;
	private Date time;
	private RenroVoGrouping grouping;
	private RenroVoDevice device;
	private RenroVoPerson person;
	private RenroVoPlace place;
	private RenroVoPhoto photo;
	private RenroVoThing thing;
	private ArrayList<RenroVoOSD> osds;

	public RenroVoCheckin(UUID id, RenroVoLocation location, Date time) {
		this.id = id;
		this.location = location;
		this.time = time;
	}

	public void setGrouping(RenroVoGrouping grouping) {
		this.grouping = grouping;
	}

	public void setDevice(RenroVoDevice device) {
		this.device = device;
	}

	public void setPerson(RenroVoPerson person) {
		this.person = person;
	}

	public void setPlace(RenroVoPlace place) {
		this.place = place;
	}

	public void setPhoto(RenroVoPhoto photo) {
		this.photo = photo;
	}

	public void setThing(RenroVoThing thing) {
		this.thing = thing;
	}

	public void setOSDArray(ArrayList<RenroVoOSD> osds) {
		this.osds = osds;
	}

	// The JSON object sent to the server. Ids are strings; time is milliseconds since the epoch;
	// the photo's bytes go along in Base64 when its file exists.
	Map<String, Object> toJSONMap() throws IOException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", (id == null) ? null : id.toString());
		map.put("time", (time == null) ? null : time.getTime());
		if (location != null) {
			map.put("latitude", location.getLatitude());
			map.put("longitude", location.getLongitude());
			map.put("altitude", location.getAltitude());
			map.put("accuracy", location.getAccuracy());
		}
		map.put("grouping", (grouping == null || grouping.id == null) ? null : grouping.id.toString());
		map.put("device", (device == null) ? null : device.id);
		map.put("person", (person == null || person.id == null) ? null : person.id.toString());
		map.put("place", (place == null || place.getUUID() == null) ? null : place.getUUID().toString());
		map.put("thing", (thing == null || thing.getUUID() == null) ? null : thing.getUUID().toString());
		Map<String, String> osdMap = new LinkedHashMap<String, String>();
		if (osds != null) {
			for (RenroVoOSD osd : osds) {
				osdMap.put(osd.getName(), osd.getValue());
			}
		}
		map.put("osds", osdMap);
		if (photo != null) {
			Map<String, Object> photoMap = new LinkedHashMap<String, Object>();
			photoMap.put("name", photo.name);
			photoMap.put("isEncrypted", photo.getIsEncrypted());
			if (photo.file != null && photo.file.isFile()) {
				photoMap.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(photo.file.toPath())));
			}
			map.put("photo", photoMap);
		}
		return map;
	}
}
