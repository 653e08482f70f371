package util

import result.Result
import uk.gov.selrara.weather.android.model.warnings.Warnings

/** The warnings in force, or the error that stopped their load. */
typealias WarningsLoadResult = Result<Warnings, Throwable>
