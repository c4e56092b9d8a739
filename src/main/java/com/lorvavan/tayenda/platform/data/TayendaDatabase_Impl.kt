/*
 * Concrete database that Room builds for TayendaDatabase. It supplies the open delegate that
 * creates, drops and validates the trips table, the invalidation tracker that watches it, and the
 * TripDao. When the database opens, Room uses the delegate's version and identity hash to create
 * tables, run migrations, or check the live schema against the column list in onValidateSchema.
 * The DAO is built on the first tripDao() call and shared after that.
 */
package com.lorvavan.tayenda.platform.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class TayendaDatabase_Impl : TayendaDatabase() {
  /**
   * kotlin lazy uses synchronized mode by default, so callers racing on the first access still get
   * a single TripDao_Impl.
   */
  private val _tripDao: Lazy<TripDao> = lazy {
    TripDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 3 matches the @Database version. The first hash is the same value written into
    // room_master_table by createAllTables, so later opens compare against that stored value.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "072cafdbcad14dd11636856a44ec89fd", "fbd9825516710085edabeca617bd620d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The columns match what the migrations leave behind, including nullable lastError and
        // hazardTagCount with DEFAULT 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`id` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `endedAt` INTEGER, `state` TEXT NOT NULL, `captureMode` TEXT NOT NULL, `mountType` TEXT NOT NULL, `mountQuality` TEXT NOT NULL, `mountQualityRms` REAL NOT NULL, `vehicleType` TEXT NOT NULL, `roadSurface` TEXT NOT NULL, `samplingProfile` TEXT NOT NULL, `totalSamples` INTEGER NOT NULL, `totalDistance` REAL NOT NULL, `avgSpeed` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `qualityScore` REAL, `uploadStatus` TEXT NOT NULL, `fileSizeBytes` INTEGER NOT NULL, `chunkCount` INTEGER NOT NULL, `chunksUploaded` INTEGER NOT NULL, `lastChunkSeq` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastError` TEXT, `hazardTagCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed row id makes INSERT OR REPLACE overwrite the same row, so only one hash record
        // ever exists.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '072cafdbcad14dd11636856a44ec89fd')")
      }

      // Only trips is dropped; room_master_table stays and is overwritten by createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts invalidation tracking on every open, so Flow queries such as observeAll run again
      // after writes to trips.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step touches the tables.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected trips layout and compares it with the table read from the open
      // connection. Any difference in a column's name, type, nullability, primary-key position or
      // default fails the open.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0 for every
        // other column), default value and origin.
        _columnsTrips.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("endedAt", TableInfo.Column("endedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("captureMode", TableInfo.Column("captureMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("mountType", TableInfo.Column("mountType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("mountQuality", TableInfo.Column("mountQuality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("mountQualityRms", TableInfo.Column("mountQualityRms", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("vehicleType", TableInfo.Column("vehicleType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("roadSurface", TableInfo.Column("roadSurface", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("samplingProfile", TableInfo.Column("samplingProfile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("totalSamples", TableInfo.Column("totalSamples", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("totalDistance", TableInfo.Column("totalDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("avgSpeed", TableInfo.Column("avgSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("maxSpeed", TableInfo.Column("maxSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("qualityScore", TableInfo.Column("qualityScore", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("uploadStatus", TableInfo.Column("uploadStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("fileSizeBytes", TableInfo.Column("fileSizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("chunkCount", TableInfo.Column("chunkCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("chunksUploaded", TableInfo.Column("chunksUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("lastChunkSeq", TableInfo.Column("lastChunkSeq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // hazardTagCount is the only column whose expected default is set, matching DEFAULT 0 in
        // the CREATE statement and in MIGRATION_2_3.
        _columnsTrips.put("hazardTagCount", TableInfo.Column("hazardTagCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips, _indicesTrips)
        val _existingTrips: TableInfo = read(connection, "trips")
        // A mismatch is returned as a failed result that lists the expected layout and then the
        // one found.
        if (!_infoTrips.equals(_existingTrips)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trips(com.lorvavan.tayenda.platform.data.TripEntity).
              | Expected:
              |""".trimMargin() + _infoTrips + """

              | Found:
              |""".trimMargin() + _existingTrips)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no FTS shadow tables and no views, so trips is the only table tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "trips")
  }

  public override fun clearAllTables() {
    // Empties trips but leaves room_master_table. The false argument tells Room there are no
    // foreign keys to handle.
    super.performClear(false, "trips")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Converter requirements are reported per DAO class, here only for TripDao.
    _typeConvertersMap.put(TripDao::class, TripDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * There are no auto-migrations, so this set and the list below stay empty and upgrades depend
   * only on ALL_MIGRATIONS.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call after the first returns the same DAO object.
   */
  public override fun tripDao(): TripDao = _tripDao.value
}
