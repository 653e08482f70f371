/*
 * Holds the full set of warnings returned by the API, plus the response time and whether the
 * response came from the HTTP cache, and passes them across an Android Parcel. It answers queries
 * over the list: which warnings are still running, which calendar days from today on have any
 * warning, and which warnings apply to one day. Those queries lean on Warning.warningDays and
 * Warning.isForDay. A null list is treated as empty by every query.
 */
package uk.gov.selrara.weather.android.model.warnings;

import static util.ObjectHelper.equal;
import static util.ObjectHelper.hash;

import utils.DateUtils;
import util.Timestamps;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Warnings implements Parcelable {

  public static final Creator<Warnings> CREATOR = new Creator<Warnings>() {
    public Warnings createFromParcel(Parcel source) {
      return new Warnings(source);
    }

    public Warnings[] newArray(int size) {
      return new Warnings[size];
    }
  };

  private List<Warning> warnings;

  private Long apiResponseTime;
  private boolean fromHttpCache;

  public Warnings() {
    // Zero-arg constructor
  }

  public Warnings(Parcel parcel) {
    warnings = parcel.createTypedArrayList(Warning.CREATOR);

    // A stored zero means no time was set, so reading turns it back into null; a real response
    // time of zero would also come back as null.
    apiResponseTime = parcel.readLong();

    // 0 is written to the parcel when no response time is set
    if (apiResponseTime == 0L) {
      apiResponseTime = null;
    }

    fromHttpCache = parcel.readInt() == 1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    Warnings other = (Warnings) obj;
    // Only the warning list is compared; response time and cache flag do not affect equality or
    // hashCode.
    return equal(warnings, other.warnings);
  }

  /**
   * Returns the timestamp of API response.
   */
  public Long getApiResponseTime() {
    return apiResponseTime;
  }

  public List<Warning> getOnlyActiveWarnings() {
    if (warnings == null) {
      return Collections.emptyList();
    }

    // withZone leaves the instant unchanged, so this is the current epoch millis whatever the
    // zone.
    long now = DateTime.now().withZone(DateUtils.ZONE).getMillis();
    List<Warning> onlyActiveWarnings;

    onlyActiveWarnings = new ArrayList<>();

    for (Warning item : warnings) {
      // Skips warnings whose start or end fails Timestamps.isSet, then keeps those whose end is
      // still in the future; a warning ending exactly now is dropped.
      if (Timestamps.isSet(item.getValidFrom()) && Timestamps.isSet(item.getValidTo())) {
        if (item.getValidTo() > now) {
          onlyActiveWarnings.add(item);
        }
      }
    }
    return onlyActiveWarnings;
  }

  public List<Warning> getWarnings() {
    return warnings;
  }

  public boolean hasWarnings() {
    return !isEmpty();
  }

  @Override
  public int hashCode() {
    return hash(warnings);
  }

  public boolean isEmpty() {
    return warnings == null || warnings.isEmpty();
  }

  public boolean isFromHttpCache() {
    return fromHttpCache;
  }

  public void setApiResponseTime(Long apiResponseTime) {
    this.apiResponseTime = apiResponseTime;
  }

  public void setFromHttpCache(boolean fromHttpCache) {
    this.fromHttpCache = fromHttpCache;
  }

  public void setWarnings(List<Warning> warnings) {
    this.warnings = warnings;
  }

  @Override
  public String toString() {
    return "Warnings{warnings=" + warnings + '}';
  }

  public List<DateTime> warningDays() {
    if (warnings == null) {
      return Collections.emptyList();
    }

    // Expands each warning to its local-midnight days, sorts and de-duplicates them, then drops
    // any day before the start of today in the default zone.
    return warnings.stream()
        .flatMap(Warning::warningDays)
        .sorted()
        .distinct()
        .filter((item) -> !item.isBefore(DateTime.now().withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay()))
        .collect(Collectors.toList());
  }

  public List<Warning> warningsForDay(DateTime day) {
    if (warnings == null) {
      return Collections.emptyList();
    }

    return warnings.stream()
        .filter((warning) -> warning.isForDay(day))
        .collect(Collectors.toList());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(warnings);
    // Writes zero for a missing response time and the flag as 1 or 0, matching what the parcel
    // constructor expects.
    dest.writeLong(getApiResponseTime() == null ? 0 : getApiResponseTime());
    dest.writeInt(fromHttpCache ? 1 : 0);
  }
}
