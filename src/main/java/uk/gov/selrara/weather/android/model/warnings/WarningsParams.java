/*
 * Holds the identifying details passed along with a warnings message: warning id, level, previous
 * and updated version, and when the message was sent, all kept as plain strings with no parsing or
 * checks. Getters and setters simply read and write the fields, and toString lists all five fields
 * in a fixed order through Guava's MoreObjects helper.
 */
package uk.gov.selrara.weather.android.model.warnings;

import com.google.common.base.MoreObjects;

/**
 * POJO to represent warnings params
 */
public class WarningsParams {

  private String warningId;
  private String warningLevel;
  private String previousVersion;
  private String updatedVersion;
  private String messageSentDate;

  public String getMessageSentDate() {
    return messageSentDate;
  }

  public String getPreviousVersion() {
    return previousVersion;
  }

  public String getUpdatedVersion() {
    return updatedVersion;
  }

  public String getWarningId() {
    return warningId;
  }

  public String getWarningLevel() {
    return warningLevel;
  }

  public void setMessageSentDate(String messageSentDate) {
    this.messageSentDate = messageSentDate;
  }

  public void setPreviousVersion(String previousVersion) {
    this.previousVersion = previousVersion;
  }

  public void setUpdatedVersion(String updatedVersion) {
    this.updatedVersion = updatedVersion;
  }

  public void setWarningId(String warningId) {
    this.warningId = warningId;
  }

  public void setWarningLevel(String warningLevel) {
    this.warningLevel = warningLevel;
  }

  @Override
  public String toString() {
    // Null fields are printed by the helper rather than skipped, so each of the five names always
    // appears.
    return MoreObjects.toStringHelper(this)
        .add("warningId", warningId)
        .add("warningLevel", warningLevel)
        .add("previousVersion", previousVersion)
        .add("updatedVersion", updatedVersion)
        .add("messageSentDate", messageSentDate)
        .toString();
  }
}
