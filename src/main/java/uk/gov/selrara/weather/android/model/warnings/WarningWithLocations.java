/*
 * Binds one Warning to the MetLocation objects it affects and carries both across an Android
 * Parcel. The parcel constructor reads the warning with Warning's class loader and then the
 * location list, matching the order writeToParcel writes them.
 */
package uk.gov.selrara.weather.android.model.warnings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.gov.selrara.weather.android.model.MetLocation;

public class WarningWithLocations implements Parcelable {

  private Warning warning;
  /**
   * Starts as an empty ArrayList so the single-location constructor can add to it; the list
   * constructor and setLocations replace it with the caller's own list.
   */
  private List<MetLocation> locations = new ArrayList<>();

  public static final Parcelable.Creator<WarningWithLocations> CREATOR = new Parcelable.Creator<WarningWithLocations>() {
    public WarningWithLocations createFromParcel(Parcel source) {
      return new WarningWithLocations(source);
    }

    public WarningWithLocations[] newArray(int size) {
      return new WarningWithLocations[size];
    }
  };

  private WarningWithLocations(Parcel in) {
    // Reading needs a class loader that can see Warning, taken from Warning itself.
    warning = in.readParcelable(Warning.class.getClassLoader());
    locations = in.createTypedArrayList(MetLocation.CREATOR);
  }

  public WarningWithLocations() {
    // zero-arg constructor
  }

  public WarningWithLocations(Warning warning, MetLocation location) {
    this.warning = warning;
    // Adds to the default list, giving a one-element list owned by this object.
    this.locations.add(location);
  }

  public WarningWithLocations(Warning warning, List<MetLocation> locations) {
    this.warning = warning;
    // Keeps the caller's list reference, so later changes through either side are shared.
    this.locations = locations;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<MetLocation> getLocations() {
    return locations;
  }

  public Warning getWarning() {
    return warning;
  }

  public void setLocations(List<MetLocation> locations) {
    this.locations = locations;
  }

  public void setWarning(Warning warning) {
    this.warning = warning;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(warning, flags);
    dest.writeTypedList(locations);
  }
}
