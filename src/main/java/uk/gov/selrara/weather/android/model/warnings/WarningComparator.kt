/*
 * Sorts warnings most urgent first: nulls go last, a higher level goes before a lower one, and
 * within one level the earlier validFrom goes first. A single stateless instance is shared through
 * warningComparator().
 */
package uk.gov.selrara.weather.android.model.warnings

import java.util.Comparator

class WarningComparator private constructor() : Comparator<Warning> {

    /**
     * A negative result puts warningOne first. Levels are compared only when they differ and
     * validFrom only when the levels match, so both values must be non-null at that point or the
     * !! throws.
     */
    override fun compare(warningOne: Warning?, warningTwo: Warning?): Int {
        val warningOneLevel = warningOne?.warningLevel
        val warningTwoLevel = warningTwo?.warningLevel
        val warningOneValidFrom = warningOne?.validFrom
        val warningTwoValidFrom = warningTwo?.validFrom

        when {
            warningOne == null && warningTwo == null -> {
                return PRIORITY_SAME
            }
            warningOne == null -> {
                return PRIORITY_LOW
            }
            warningTwo == null -> {
                return PRIORITY_HIGH
            }
            warningOneLevel != warningTwoLevel -> {
                return compareWarningLevel(warningOneLevel!!, warningTwoLevel!!)
            }
            warningOneValidFrom != warningTwoValidFrom -> {
                return compareWarningValidFrom(warningOneValidFrom!!, warningTwoValidFrom!!)
            }
            else -> return PRIORITY_SAME
        }
    }

    /**
     * Never returns 0, because compare calls it only for differing times; for example, 1000 vs
     * 2000 gives -1, so the earlier warning comes first.
     */
    private fun compareWarningValidFrom(firstDateTime: Long, secondDateTime: Long): Int {
        return if (firstDateTime > secondDateTime) {
            PRIORITY_LOW
        } else {
            PRIORITY_HIGH
        }
    }

    companion object {
        const val PRIORITY_HIGH = -1
        private const val PRIORITY_LOW = 1
        private const val PRIORITY_SAME = 0
        private val INSTANCE = WarningComparator()

        @JvmStatic
        fun compareWarningLevel(firstWarningLevel: String, secondWarningLevel: String): Int {
            when {
                firstWarningLevel == "RED" -> {
                    return PRIORITY_HIGH
                }
                firstWarningLevel == "AMBER" && secondWarningLevel == "YELLOW" -> {
                    return PRIORITY_HIGH
                }
                else -> return PRIORITY_LOW
            }
        }

        @JvmStatic
        fun warningComparator(): WarningComparator {
            return INSTANCE
        }
    }
}
