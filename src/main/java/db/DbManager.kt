/*
 * Keeps the search screen's recent searches in an SQLite table, one row per location along with
 * its position in the list. open must come first: it creates the helper, reads the rows on an IO
 * thread and delivers them to SearchCallbacks on the main thread. Saving and counting then use
 * that helper on the caller's thread until close drops it.
 */
package db

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import callbacks.SearchCallbacks
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.AppLogger
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * The search screen's recent searches, in SQLite, in the order the screen gives them (newest
 * first). Opening loads them off the main thread and hands them to the callbacks on it.
 */
class DbManager(private val context: Context, private val callbacks: SearchCallbacks) {

    private var helper: Helper? = null
    /**
     * Held so that close can dispose the load and the callback is not delivered after the screen
     * closes.
     */
    private var loading: Disposable? = null

    fun open() {
        val helper = Helper(context).also { this.helper = it }
        loading = Single.fromCallable { read(helper.readableDatabase) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callbacks.onRecentSearchesLoaded(it) }) { AppLogger.error(it, "Error loading recent searches") }
    }

    fun close() {
        loading?.dispose()
        helper?.close()
        helper = null
    }

    /** Replaces the stored recent searches with these. */
    fun saveRecentSearches(locations: List<MetLocation>) {
        // Throws if open has not been called or close has already run, because helper is then
        // null.
        val db = helper!!.writableDatabase
        db.beginTransaction()
        // Deleting and inserting run in one transaction, so a failure partway through ends it
        // without success and the earlier list is kept rather than a partial one.
        try {
            db.delete(TABLE, null, null)
            locations.forEachIndexed { position, location ->
                db.insert(TABLE, null, ContentValues().apply {
                    // The list index becomes the position, and read sorts by it: saving [A, B, C]
                    // stores 0, 1, 2 and reads back A, B, C.
                    put("position", position)
                    put("geohash", location.geohash)
                    put("name", location.name)
                    put("area", location.area)
                    put("type", location.type)
                    put("latitude", location.latitude)
                    put("longitude", location.longitude)
                    put("unitary_authority", location.unitaryAuthority)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun hasRecentSearches(): Boolean = DatabaseUtils.queryNumEntries(helper!!.readableDatabase, TABLE) > 0

    /**
     * Columns are looked up by name, so a missing column throws rather than reading the wrong
     * field.
     */
    private fun read(db: SQLiteDatabase): MutableList<MetLocation> =
        db.query(TABLE, null, null, null, null, null, "position").use { cursor ->
            val locations = mutableListOf<MetLocation>()
            while (cursor.moveToNext()) {
                locations.add(MetLocation().apply {
                    geohash = cursor.getString(cursor.getColumnIndexOrThrow("geohash"))
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    area = cursor.getString(cursor.getColumnIndexOrThrow("area"))
                    type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
                    latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                    longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
                    unitaryAuthority = cursor.getString(cursor.getColumnIndexOrThrow("unitary_authority"))
                })
            }
            locations
        }

    private class Helper(context: Context) : SQLiteOpenHelper(context, "search.db", null, 1) {

        /**
         * Runs when the database file does not exist yet, on whichever thread first asks the
         * helper for a database.
         */
        override fun onCreate(db: SQLiteDatabase) = db.execSQL(
            "CREATE TABLE $TABLE (position INTEGER, geohash TEXT, name TEXT, area TEXT, type TEXT, " +
                "latitude REAL, longitude REAL, unitary_authority TEXT)"
        )

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private companion object {
        const val TABLE = "recent_searches"
    }
}
