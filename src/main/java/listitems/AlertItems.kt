package listitems

/** A row of a legacy alerts page. */
abstract class AlertItem

/** A region row: its code and whether its alerts are on. */
interface AlertHeaderRow {
    var code: String
    var isEnabled: Boolean
}

/** A saved location under its region. */
interface AlertLocationRow {
    val name: String
}

open class PollenAlertItem : AlertItem()

class PollenAlertHeaderItem : PollenAlertItem(), AlertHeaderRow {
    override var code = ""
    override var isEnabled = false
}

class PollenAlertLocationItem(override val name: String) : PollenAlertItem(), AlertLocationRow

open class WarningAlertItem : AlertItem()

class WarningAlertHeaderItem : WarningAlertItem(), AlertHeaderRow {
    override var code = ""
    override var isEnabled = false
}

class WarningAlertLocationItem(override val name: String) : WarningAlertItem(), AlertLocationRow
