/*
 * Builds a place record from one server JSON object, copying the event ID, place name, address,
 * coordinates and property fields into public fields. The no-argument constructor leaves every
 * field at its default, so callers can fill the fields in by hand.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPlace extends BaseInfo {

	public String objectId;
	public String placeName;
	public String address;
	public String houseId;
	public double latitue;
	public double longitude;
	
	public String houseLogo;
	public String houseCover;
	
	public EventPlace() {
		
	}
	
	public EventPlace(JSONObject json) throws JSONException {
		this.objectId = JsonParse.jsonStringValue(json, "EvtID");
		this.placeName = JsonParse.jsonStringValue(json, "PlaceName");
		this.address = JsonParse.jsonStringValue(json, "Address");
		
		// Coordinates come either as EvtLng/EvtLat or as plain Lng/Lat
		if(json.has("EvtLng")) {
			// Only EvtLng is tested, so an object that has EvtLng also has its latitude read from
			// EvtLat, never from Lat.
			this.longitude = JsonParse.jsonDoubleValue(json, "EvtLng");
			this.latitue = JsonParse.jsonDoubleValue(json, "EvtLat");
		} else {
			this.longitude = JsonParse.jsonDoubleValue(json, "Lng");
			this.latitue = JsonParse.jsonDoubleValue(json, "Lat");
		}
		
		// The property keys fill the house fields: PropertyID goes to houseId, PropertyLogo to
		// houseLogo and PropertyImg to houseCover.
		this.houseId = JsonParse.jsonStringValue(json, "PropertyID");
		this.houseLogo = JsonParse.jsonStringValue(json, "PropertyLogo");
		this.houseCover = JsonParse.jsonStringValue(json, "PropertyImg");
	}
}
