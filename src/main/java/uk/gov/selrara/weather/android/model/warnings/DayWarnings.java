/*
 * Holds the list of warnings that fall on one day and carries it across an Android Parcel, writing
 * the list as a typed list that the private constructor reads back with the Warning creator.
 */
package uk.gov.selrara.weather.android.model.warnings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * POJO to represent warnings on a given day
 */
public class DayWarnings implements Parcelable {

  public static final Parcelable.Creator<DayWarnings> CREATOR = new Parcelable.Creator<DayWarnings>() {
    public DayWarnings createFromParcel(Parcel source) {
      return new DayWarnings(source);
    }

    public DayWarnings[] newArray(int size) {
      return new DayWarnings[size];
    }
  };
  private List<Warning> warnings;

  public DayWarnings() {
    // zero-arg constructor
  }

  private DayWarnings(Parcel in) {
    // Rebuilds the list through Warning.CREATOR, so this must stay the mirror of writeToParcel,
    // which writes nothing but this one typed list.
    warnings = in.createTypedArrayList(Warning.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<Warning> getWarnings() {
    return warnings;
  }

  public void setWarnings(List<Warning> warnings) {
    this.warnings = warnings;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(warnings);
  }
}
