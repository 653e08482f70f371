/*
 * Pairs a warning level string with the list of regions it covers, and lets the pair travel across
 * an Android Parcel. The parcel constructor reads the level and then the regions in exactly the
 * order writeToParcel writes them. equals, hashCode and toString all use the same two fields, so
 * two Geometry objects with matching level and equal region lists count as one in hashed
 * collections.
 */
package uk.gov.selrara.weather.android.model.warnings;

import static util.ObjectHelper.equal;
import static util.ObjectHelper.hash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * POJO to represent the regions covered by a warning level
 */
public class Geometry implements Parcelable {

  public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
    public Geometry createFromParcel(Parcel source) {
      return new Geometry(source);
    }

    public Geometry[] newArray(int size) {
      return new Geometry[size];
    }
  };

  private String warningLevel;
  private List<Region> regions;

  public Geometry() {
    // Empty constructor
  }

  /**
   * The read order here, level then regions, must match writeToParcel; swapping either side would
   * misread the parcel.
   */
  private Geometry(Parcel in) {
    warningLevel = in.readString();
    regions = in.createTypedArrayList(Region.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    Geometry other = (Geometry) obj;
    // Region equality is delegated to the list's equals, so regions must be in the same order to
    // match.
    return equal(warningLevel, other.warningLevel)
        && equal(regions, other.regions);
  }

  public List<Region> getRegions() {
    return regions;
  }

  public String getWarningLevel() {
    return warningLevel;
  }

  @Override
  public int hashCode() {
    return hash(warningLevel, regions);
  }

  public void setRegions(List<Region> regions) {
    this.regions = regions;
  }

  public void setWarningLevel(String warningLevel) {
    this.warningLevel = warningLevel;
  }

  @Override
  public String toString() {
    return "Geometry{" +
        "warningLevel=\'" + warningLevel + '\'' +
        ", regions=" + regions +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(warningLevel);
    dest.writeTypedList(regions);
  }
}
