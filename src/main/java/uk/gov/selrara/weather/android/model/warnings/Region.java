/*
 * Holds one region name and travels between components as a Parcel holding just that string;
 * equality and hash go by the name alone.
 */
package uk.gov.selrara.weather.android.model.warnings;

import static util.ObjectHelper.equal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One region that a warning level covers.
 */
public class Region implements Parcelable {

  public static final Creator<Region> CREATOR = new Creator<Region>() {
    public Region createFromParcel(Parcel source) {
      return new Region(source);
    }

    public Region[] newArray(int size) {
      return new Region[size];
    }
  };

  private String name;

  private Region(Parcel in) {
    // Must read fields in the same order writeToParcel writes them.
    name = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Region && equal(name, ((Region) obj).name);
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0 instead of throwing.
    return name == null ? 0 : name.hashCode();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
  }
}
