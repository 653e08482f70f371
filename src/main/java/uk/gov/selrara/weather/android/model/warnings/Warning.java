/*
 * Models one weather warning: its identity, validity window, weather types, level, texts, areas
 * and cancelled flag, with Parcelable support so it can be passed between Android components.
 * Validity is held as Joda DateTime values and exposed both as DateTime and as epoch millis, with
 * Long.MIN_VALUE standing for an unset time. isForDay tests whether the window overlaps one
 * calendar day, and warningDays lists each day the window touches. Those two methods are what
 * Warnings uses to group warnings by day. Parcel reading and writing rely on a fixed field order
 * kept in step by hand.
 */
package uk.gov.selrara.weather.android.model.warnings;

import static util.ObjectHelper.equal;
import static util.ObjectHelper.hash;
import static utils.WarningIcons.joinTypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/*
  POJO to represent warnings
 */
public class Warning implements Parcelable {

  public static final Parcelable.Creator<Warning> CREATOR = new Parcelable.Creator<Warning>() {
    public Warning createFromParcel(Parcel source) {
      return new Warning(source);
    }

    public Warning[] newArray(int size) {
      return new Warning[size];
    }
  };
  private String warningId;
  private DateTime validTo;
  private DateTime validFrom;
  private List<String> weather;
  private String warningLevel;
  private String warningFurtherDetails;
  private List<String> areas;
  private List<String> whatToExpect;
  private String warningHeadline;
  /**
   * Every constructor and the setter fill this through Optional.absent or fromNullable, so it is
   * never null and writeToParcel can call orNull on it directly.
   */
  private Optional<String> warningUpdateDescription;
  private boolean cancelled;
  /**
   * Read only by warningDays; it is neither parcelled nor part of equals or hashCode.
   */
  private DateTimeZone unitTestOverrideTimeZone;
  /**
   * Long.MIN_VALUE marks a time that has not been set, the same value getValidFrom and getValidTo
   * return for a missing DateTime.
   */
  private long modifiedTime = Long.MIN_VALUE;
  private long createdDate = Long.MIN_VALUE;

  public Warning() {
    warningUpdateDescription = Optional.absent();
  }

  /**
   * Reads fields in the exact order writeToParcel writes them; the two DateTime values travel as
   * Serializable and the update description comes back absent when a null string was written.
   */
  private Warning(Parcel in) {
    warningId = in.readString();
    modifiedTime = in.readLong();
    validTo = (DateTime) in.readSerializable();
    validFrom = (DateTime) in.readSerializable();
    createdDate = in.readLong();
    weather = in.createStringArrayList();
    warningLevel = in.readString();
    warningFurtherDetails = in.readString();
    areas = in.createStringArrayList();
    whatToExpect = in.createStringArrayList();
    warningHeadline = in.readString();
    warningUpdateDescription = Optional.fromNullable(in.readString());
    cancelled = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    Warning other = (Warning) obj;
    // Compares every parcelled field except warningId, and hashCode below uses the same set, so
    // the two stay consistent.
    return equal(modifiedTime, other.modifiedTime)
        && equal(validTo, other.validTo)
        && equal(validFrom, other.validFrom)
        && equal(createdDate, other.createdDate)
        && equal(weather, other.weather)
        && equal(warningLevel, other.warningLevel)
        && equal(warningFurtherDetails, other.warningFurtherDetails)
        && equal(areas, other.areas)
        && equal(whatToExpect, other.whatToExpect)
        && equal(warningHeadline, other.warningHeadline)
        && equal(warningUpdateDescription, other.warningUpdateDescription)
        && equal(cancelled, other.cancelled);
  }

  public List<String> getAreas() {
    return areas;
  }

  public long getCreatedDate() {
    return createdDate;
  }

  public long getModifiedTime() {
    return modifiedTime;
  }

  public long getValidFrom() {
    // Converts to epoch millis, giving Long.MIN_VALUE when no start is set so callers can test for
    // it with a plain long.
    return null == validFrom ? Long.MIN_VALUE : validFrom.toDate().getTime();
  }

  public DateTime getValidFromDateTime() {
    return validFrom;
  }

  public long getValidTo() {
    return null == validTo ? Long.MIN_VALUE : validTo.toDate().getTime();
  }

  public DateTime getValidToDateTime() {
    return validTo;
  }

  public String getWarningFurtherDetails() {
    return warningFurtherDetails;
  }

  public String getWarningHeadline() {
    return warningHeadline;
  }

  public String getWarningId() {
    return warningId;
  }

  public String getWarningLevel() {
    return warningLevel;
  }

  /**
   * Passes the weather list to WarningIcons.joinTypes to build the type string.
   */
  public String getWarningTypes() {
    return joinTypes(getWeather());
  }

  public Optional<String> getWarningUpdateDescription() {
    return warningUpdateDescription;
  }

  public List<String> getWeather() {
    return weather;

  }

  public List<String> getWhatToExpect() {
    // Creates and keeps an empty list on first call when none was set, so callers always get a
    // list and additions to it stay on this warning.
    if (null == whatToExpect) {
      whatToExpect = new ArrayList<>();
    }
    return whatToExpect;
  }

  @Override
  public int hashCode() {
    return hash(modifiedTime, validTo, validFrom, createdDate, weather, warningLevel, warningFurtherDetails, areas, whatToExpect, warningHeadline, warningUpdateDescription, cancelled);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isForDay(DateTime day) {
    // Builds the day's first and last millisecond in local time; a warning counts if it is already
    // running at the day's start or begins within the day and has not ended before the start.
    // Example: a warning from 22:00 the night before to 02:00 passes the first test, and one
    // starting at 10:00 passes the second.
    LocalDateTime startTime = new LocalDateTime(day).withTime(0, 0, 0, 0);
    LocalDateTime endTime = new LocalDateTime(day).withTime(23, 59, 59, 999);

    long end = endTime.toDate().getTime();
    long starts = startTime.toDate().getTime();

    long warningValidFrom = getValidFromDateTime().getMillis();
    long warningValidTo = getValidToDateTime().getMillis();

    // Requirement for inclusion on a given day
    // Warning period starts before the day begins and is still running when the day begins
    return (warningValidFrom <= starts && warningValidTo >= starts)
        // Warning period starts during the day in question
        || (warningValidFrom > starts && warningValidFrom <= end && warningValidTo >= starts);
  }

  public void setAreas(List<String> areas) {
    this.areas = areas;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void setCreatedDate(long createdDate) {
    this.createdDate = createdDate;
  }

  public void setModifiedTime(long modifiedTime) {
    this.modifiedTime = modifiedTime;
  }

  /**
   * This should only be used by unit tests.
   */
  public void setUnitTestOverrideTimeZone(DateTimeZone unitTestOverrideTimeZone) {
    this.unitTestOverrideTimeZone = unitTestOverrideTimeZone;
  }

  public void setValidFrom(DateTime validFrom) {
    this.validFrom = validFrom;
  }

  public void setValidTo(DateTime validTo) {
    this.validTo = validTo;
  }

  public void setWarningFurtherDetails(String warningFurtherDetails) {
    this.warningFurtherDetails = warningFurtherDetails;
  }

  public void setWarningHeadline(String warningHeadline) {
    this.warningHeadline = warningHeadline;
  }

  public void setWarningId(String warningId) {
    this.warningId = warningId;
  }

  public void setWarningLevel(String warningLevel) {
    this.warningLevel = warningLevel;
  }

  public void setWarningUpdateDescription(String warningUpdateDescription) {
    // A null description, as the API sends for a first issue, leaves the Optional absent.
    this.warningUpdateDescription = Optional.fromNullable(warningUpdateDescription);
  }

  public void setWeather(List<String> weather) {
    this.weather = weather;
  }

  public void setWhatToExpect(List<String> whatToExpect) {
    this.whatToExpect = whatToExpect;
  }

  public Stream<DateTime> warningDays() {
    if (validFrom != null && validTo != null) {
      // Days are cut in the test override zone if one is set, otherwise in the device default
      // zone.
      DateTimeZone dateTimeZone = unitTestOverrideTimeZone != null ? unitTestOverrideTimeZone : DateTimeZone.getDefault();

      DateTime validFromDay = this.validFrom.withZone(dateTimeZone).withTime(0, 0, 0, 0);
      DateTime validToDay = this.validTo.withZone(dateTimeZone).withTime(23, 59, 59, 999);

      // Example: a warning from 18:00 on one day to 06:00 two days later gives
      // midnight-to-23:59:59.999 spanning two whole days, so daysBetween is 2 and the stream
      // yields three midnights.
      return Stream.iterate(validFromDay, (input) -> input.plusDays(1)).limit(Days.daysBetween(validFromDay, validToDay).getDays() + 1);
    }
    // With either end missing the warning covers no days.
    return Stream.empty();
  }

  /**
   * Mutates this warning and returns it, allowing chained setup.
   */
  public Warning withLevel(String level) {
    this.setWarningLevel(level);
    return this;
  }

  public Warning withWeather(String... weather) {
    // Arrays.asList gives a fixed-size list backed by the argument array, so adding to it later
    // throws.
    this.setWeather(Arrays.asList(weather));
    return this;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the parcel constructor; the Optional is unwrapped to a nullable
    // string and cancelled is stored as one byte.
    dest.writeString(warningId);
    dest.writeLong(modifiedTime);
    dest.writeSerializable(validTo);
    dest.writeSerializable(validFrom);
    dest.writeLong(createdDate);
    dest.writeStringList(weather);
    dest.writeString(warningLevel);
    dest.writeString(warningFurtherDetails);
    dest.writeStringList(areas);
    dest.writeStringList(whatToExpect);
    dest.writeString(warningHeadline);
    dest.writeString(warningUpdateDescription.orNull());
    dest.writeByte((byte) (cancelled ? 1 : 0));
  }
}
