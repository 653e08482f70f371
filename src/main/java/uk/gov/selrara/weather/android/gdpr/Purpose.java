/*
 * Eleven consent purposes, each carrying a number from 1 to 11 that follows declaration order. The
 * number is kept separately from the ordinal, which runs from 0 to 10. For example,
 * MeasureContentPerformance has number 8 and ordinal 7. getEntries returns one list that is built
 * once.
 */
package uk.gov.selrara.weather.android.gdpr;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Purpose {
    StoreInformationOnADevice(1),
    UseLimitedDataToSelectAdvertising(2),
    CreateProfilesForAdvertising(3),
    UseProfilesToSelectAdvertising(4),
    CreateProfilesToPersonaliseContent(5),
    UseProfilesToPersonaliseContent(6),
    MeasureAdvertisingPerformance(7),
    MeasureContentPerformance(8),
    UnderstandAudiencesThroughStats(9),
    DevelopAndImproveServices(10),
    UseLimitedDataToSelectContent(11);

    /**
     * Built once from values(), so callers share one list instead of receiving a new array on each
     * call.
     */
    private static final EnumEntries<Purpose> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int number;

    Purpose(int number) {
        this.number = number;
    }

    public static EnumEntries<Purpose> getEntries() {
        return ENTRIES;
    }

    public final int getNumber() {
        return this.number;
    }
}
