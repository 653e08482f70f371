/*
 * Reads a JSON array of location search results into a list of MetLocation objects, using the Gson
 * streaming reader. Each object's name, geohash, area and type values are picked out by key, and
 * any other key is skipped. Objects that have neither a name nor an area are dropped. For the
 * rest, formatName builds the display name, and the geohash is decoded into latitude and longitude
 * through GeoHashUtils.
 */
package uk.gov.selrara.weather.android.network.deserialiser;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import uk.gov.selrara.weather.android.model.GeoHashUtils;
import uk.gov.selrara.weather.android.model.GeoHashUtils.GeoPoint;
import uk.gov.selrara.weather.android.model.MetLocation;

public class SearchTypeAdapter extends BaseTypeAdapter<List<MetLocation>> {
  @Override public void write(JsonWriter jsonWriter, List<MetLocation> metLocation) {

  }

  private String formatName(String name, String area) {
    // With no area the bare name is used, and with no name the bare area.
    if (TextUtils.isEmpty(area)) {
      return name;
    } else if (name == null) {
      return area;
    } else {
      // For example, name "Leeds" with area "West Yorkshire" gives "Leeds (West Yorkshire)". An
      // empty area counts as missing, but only a null name does.
      return name + " (" + area + ")";
    }
  }

  public static GeoPoint decodeGeoHash(String geoHash) {
    return GeoHashUtils.decode(geoHash);
  }

  @Override public List<MetLocation> read(JsonReader reader) throws IOException {
    MetLocation metLocation;
    List<MetLocation> metLocationList = new ArrayList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      // type starts empty rather than null, so an object with no type key still stores an empty
      // type.
      String name, type = "", geoHash, area;
      name = geoHash = area = null;
      reader.beginObject();
      // A fresh MetLocation is made for each object, so no fields carry over from the previous
      // entry.
      metLocation = new MetLocation();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case "name":
            name = readNullableString(reader);
            break;
          case "geohash":
            geoHash = readNullableString(reader);
            break;
          case "area":
            area = readNullableString(reader);
            break;
          case "type":
            type = readNullableString(reader);
            break;
          default:
            // Unknown values must be consumed here, or the reader would be positioned wrongly for
            // the next nextName call.
            reader.skipValue();
            break;
        }
      }

      // Entries with neither name nor area are dropped; when only area is present the name is the
      // area.
      if (name != null || area != null) {
        name = formatName(name, area);
        metLocation.setType(type);
        metLocation.setName(name);
        metLocation.setGeohash(geoHash);
        // The geohash is decoded once for the latitude and again for the longitude.
        metLocation.setLatitude(decodeGeoHash(geoHash).getLat());
        metLocation.setLongitude(decodeGeoHash(geoHash).getLon());
        metLocationList.add(metLocation);
      }
      // endObject runs for dropped entries too, so the reader stays aligned for the next array
      // element.
      reader.endObject();
    }
    reader.endArray();
    return metLocationList;
  }
}
