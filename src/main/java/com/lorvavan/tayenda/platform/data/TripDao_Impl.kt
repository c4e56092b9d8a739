/*
 * Stores and reads trip rows in the `trips` table of a Room database and maps each row to and from
 * TripEntity, field by field. Writing a whole row goes through an insert adapter that binds all 24
 * columns. The read methods prepare a SELECT, find each column's index by name, and rebuild one
 * entity per row. Every targeted update prepares a statement, binds its positional parameters in
 * the order the SQL lists them, steps it once, and closes it in a finally block. observeAll wraps
 * the same row mapping in a Flow, which runs the query again whenever the `trips` table is
 * reported as changed.
 */
package com.lorvavan.tayenda.platform.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "RedundantVisibilityModifier",
      "UNUSED_PARAMETER", "RedundantUnitReturnType", "PrivatePropertyName", "LocalVariableName",
      "RemoveRedundantQualifierName", "UNUSED_VARIABLE", "REDUNDANT_PROJECTION")
/**
 * The RoomDatabase arrives through the constructor. Every method below runs its SQL through this
 * one object, so they all share its connections and the table-change tracking that drives
 * observeAll.
 */
public class TripDao_Impl(
  __db: RoomDatabase,
) : TripDao {
  /**
   * Kept for the lifetime of the DAO and passed to performSuspending or createFlow on every call;
   * no method opens a connection on its own.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call; it combines the statement text from
   * createQuery with the parameter filling in bind.
   */
  private val __insertAdapterOfTripEntity: EntityInsertAdapter<TripEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTripEntity = object : EntityInsertAdapter<TripEntity>() {
      // Lists 24 columns and exactly 24 placeholders in the same order. OR ABORT means a
      // constraint conflict stops the statement and surfaces as an exception rather than replacing
      // or skipping the row, so insert is not an upsert.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `trips` (`id`,`startedAt`,`endedAt`,`state`,`captureMode`,`mountType`,`mountQuality`,`mountQualityRms`,`vehicleType`,`roadSurface`,`samplingProfile`,`totalSamples`,`totalDistance`,`avgSpeed`,`maxSpeed`,`qualityScore`,`uploadStatus`,`fileSizeBytes`,`chunkCount`,`chunksUploaded`,`lastChunkSeq`,`createdAt`,`lastError`,`hazardTagCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions start at 1 and must follow the column list in createQuery exactly;
      // shifting one index would put every later value into the wrong column.
      protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.startedAt)
        // Nullable fields are checked first because bindLong takes a non-null Long; a null endedAt
        // is written as SQL NULL, not as 0.
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndedAt)
        }
        statement.bindText(4, entity.state)
        statement.bindText(5, entity.captureMode)
        statement.bindText(6, entity.mountType)
        statement.bindText(7, entity.mountQuality)
        // Float fields are widened to Double because the statement binds only 64-bit reals. The
        // widening is exact, so a value such as 0.75f written here reads back as 0.75f through
        // getDouble().toFloat().
        statement.bindDouble(8, entity.mountQualityRms.toDouble())
        statement.bindText(9, entity.vehicleType)
        statement.bindText(10, entity.roadSurface)
        statement.bindText(11, entity.samplingProfile)
        statement.bindLong(12, entity.totalSamples)
        statement.bindDouble(13, entity.totalDistance.toDouble())
        statement.bindDouble(14, entity.avgSpeed.toDouble())
        statement.bindDouble(15, entity.maxSpeed.toDouble())
        // Same null handling as endedAt; a null score stays NULL in the table and comes back as
        // null on every read path.
        val _tmpQualityScore: Float? = entity.qualityScore
        if (_tmpQualityScore == null) {
          statement.bindNull(16)
        } else {
          statement.bindDouble(16, _tmpQualityScore.toDouble())
        }
        statement.bindText(17, entity.uploadStatus)
        statement.bindLong(18, entity.fileSizeBytes)
        // Int counters are stored as 64-bit integers through toLong; the read methods narrow them
        // back with toInt.
        statement.bindLong(19, entity.chunkCount.toLong())
        statement.bindLong(20, entity.chunksUploaded.toLong())
        statement.bindLong(21, entity.lastChunkSeq.toLong())
        statement.bindLong(22, entity.createdAt)
        // A null lastError becomes SQL NULL; updateUploadStatus, finalize and markUploaded can
        // later change this column without rewriting the row.
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpLastError)
        }
        statement.bindLong(24, entity.hazardTagCount.toLong())
      }
    }
  }

  /**
   * Runs with read-only false and in-transaction true, so this single-row insert executes inside a
   * write transaction. The adapter prepares, binds and steps the statement on the connection it is
   * given.
   */
  public override suspend fun insert(trip: TripEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTripEntity.insert(_connection, trip)
  }

  /**
   * Returns a Flow that runs the query when collected and again after each reported change to
   * `trips`, emitting a complete new list each time. Rows come newest startedAt first; rows with
   * equal startedAt have no defined order among themselves.
   */
  public override fun observeAll(): Flow<List<TripEntity>> {
    val _sql: String = "SELECT * FROM trips ORDER BY startedAt DESC"
    // The array names the tables whose changes trigger a new run; writes to any other table never
    // cause an emission. The false argument keeps the read outside a transaction.
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than assumed by position, so SELECT * still maps
        // correctly if the table's column order differs from the entity's. A missing column throws
        // here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "endedAt")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfCaptureMode: Int = getColumnIndexOrThrow(_stmt, "captureMode")
        val _columnIndexOfMountType: Int = getColumnIndexOrThrow(_stmt, "mountType")
        val _columnIndexOfMountQuality: Int = getColumnIndexOrThrow(_stmt, "mountQuality")
        val _columnIndexOfMountQualityRms: Int = getColumnIndexOrThrow(_stmt, "mountQualityRms")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfRoadSurface: Int = getColumnIndexOrThrow(_stmt, "roadSurface")
        val _columnIndexOfSamplingProfile: Int = getColumnIndexOrThrow(_stmt, "samplingProfile")
        val _columnIndexOfTotalSamples: Int = getColumnIndexOrThrow(_stmt, "totalSamples")
        val _columnIndexOfTotalDistance: Int = getColumnIndexOrThrow(_stmt, "totalDistance")
        val _columnIndexOfAvgSpeed: Int = getColumnIndexOrThrow(_stmt, "avgSpeed")
        val _columnIndexOfMaxSpeed: Int = getColumnIndexOrThrow(_stmt, "maxSpeed")
        val _columnIndexOfQualityScore: Int = getColumnIndexOrThrow(_stmt, "qualityScore")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfFileSizeBytes: Int = getColumnIndexOrThrow(_stmt, "fileSizeBytes")
        val _columnIndexOfChunkCount: Int = getColumnIndexOrThrow(_stmt, "chunkCount")
        val _columnIndexOfChunksUploaded: Int = getColumnIndexOrThrow(_stmt, "chunksUploaded")
        val _columnIndexOfLastChunkSeq: Int = getColumnIndexOrThrow(_stmt, "lastChunkSeq")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfHazardTagCount: Int = getColumnIndexOrThrow(_stmt, "hazardTagCount")
        // An empty table yields an empty list, never null.
        val _result: MutableList<TripEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: TripEntity
          val _tmpId: String
          // Getters take 0-based column indexes from the lookups above, while binds take 1-based
          // parameter positions.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpCaptureMode: String
          _tmpCaptureMode = _stmt.getText(_columnIndexOfCaptureMode)
          val _tmpMountType: String
          _tmpMountType = _stmt.getText(_columnIndexOfMountType)
          val _tmpMountQuality: String
          _tmpMountQuality = _stmt.getText(_columnIndexOfMountQuality)
          val _tmpMountQualityRms: Float
          // Reals come back as Double and are narrowed to Float to match the entity; values
          // written by this class round-trip unchanged.
          _tmpMountQualityRms = _stmt.getDouble(_columnIndexOfMountQualityRms).toFloat()
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpRoadSurface: String
          _tmpRoadSurface = _stmt.getText(_columnIndexOfRoadSurface)
          val _tmpSamplingProfile: String
          _tmpSamplingProfile = _stmt.getText(_columnIndexOfSamplingProfile)
          val _tmpTotalSamples: Long
          _tmpTotalSamples = _stmt.getLong(_columnIndexOfTotalSamples)
          val _tmpTotalDistance: Float
          _tmpTotalDistance = _stmt.getDouble(_columnIndexOfTotalDistance).toFloat()
          val _tmpAvgSpeed: Float
          _tmpAvgSpeed = _stmt.getDouble(_columnIndexOfAvgSpeed).toFloat()
          val _tmpMaxSpeed: Float
          _tmpMaxSpeed = _stmt.getDouble(_columnIndexOfMaxSpeed).toFloat()
          val _tmpQualityScore: Float?
          if (_stmt.isNull(_columnIndexOfQualityScore)) {
            _tmpQualityScore = null
          } else {
            _tmpQualityScore = _stmt.getDouble(_columnIndexOfQualityScore).toFloat()
          }
          val _tmpUploadStatus: String
          _tmpUploadStatus = _stmt.getText(_columnIndexOfUploadStatus)
          val _tmpFileSizeBytes: Long
          _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes)
          val _tmpChunkCount: Int
          // Narrowed from the stored 64-bit value; the values this class writes come from Int or
          // the literal 1, so they fit.
          _tmpChunkCount = _stmt.getLong(_columnIndexOfChunkCount).toInt()
          val _tmpChunksUploaded: Int
          _tmpChunksUploaded = _stmt.getLong(_columnIndexOfChunksUploaded).toInt()
          val _tmpLastChunkSeq: Int
          _tmpLastChunkSeq = _stmt.getLong(_columnIndexOfLastChunkSeq).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpHazardTagCount: Int
          _tmpHazardTagCount = _stmt.getLong(_columnIndexOfHazardTagCount).toInt()
          // The constructor arguments are positional, so their order must match TripEntity's
          // parameter list; if the entity's properties are reordered, this call must be changed to
          // match.
          _item = TripEntity(_tmpId,_tmpStartedAt,_tmpEndedAt,_tmpState,_tmpCaptureMode,_tmpMountType,_tmpMountQuality,_tmpMountQualityRms,_tmpVehicleType,_tmpRoadSurface,_tmpSamplingProfile,_tmpTotalSamples,_tmpTotalDistance,_tmpAvgSpeed,_tmpMaxSpeed,_tmpQualityScore,_tmpUploadStatus,_tmpFileSizeBytes,_tmpChunkCount,_tmpChunksUploaded,_tmpLastChunkSeq,_tmpCreatedAt,_tmpLastError,_tmpHazardTagCount)
          _result.add(_item)
        }
        // The list is the block's value: createFlow emits it, and after the next change to the
        // table, a new list replaces it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only and outside a transaction (true, false) and returns null when no row has the
   * given id.
   */
  public override suspend fun getById(tripId: String): TripEntity? {
    val _sql: String = "SELECT * FROM trips WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The query has only one parameter, so the index stays at 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, tripId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "endedAt")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfCaptureMode: Int = getColumnIndexOrThrow(_stmt, "captureMode")
        val _columnIndexOfMountType: Int = getColumnIndexOrThrow(_stmt, "mountType")
        val _columnIndexOfMountQuality: Int = getColumnIndexOrThrow(_stmt, "mountQuality")
        val _columnIndexOfMountQualityRms: Int = getColumnIndexOrThrow(_stmt, "mountQualityRms")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfRoadSurface: Int = getColumnIndexOrThrow(_stmt, "roadSurface")
        val _columnIndexOfSamplingProfile: Int = getColumnIndexOrThrow(_stmt, "samplingProfile")
        val _columnIndexOfTotalSamples: Int = getColumnIndexOrThrow(_stmt, "totalSamples")
        val _columnIndexOfTotalDistance: Int = getColumnIndexOrThrow(_stmt, "totalDistance")
        val _columnIndexOfAvgSpeed: Int = getColumnIndexOrThrow(_stmt, "avgSpeed")
        val _columnIndexOfMaxSpeed: Int = getColumnIndexOrThrow(_stmt, "maxSpeed")
        val _columnIndexOfQualityScore: Int = getColumnIndexOrThrow(_stmt, "qualityScore")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfFileSizeBytes: Int = getColumnIndexOrThrow(_stmt, "fileSizeBytes")
        val _columnIndexOfChunkCount: Int = getColumnIndexOrThrow(_stmt, "chunkCount")
        val _columnIndexOfChunksUploaded: Int = getColumnIndexOrThrow(_stmt, "chunksUploaded")
        val _columnIndexOfLastChunkSeq: Int = getColumnIndexOrThrow(_stmt, "lastChunkSeq")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfHazardTagCount: Int = getColumnIndexOrThrow(_stmt, "hazardTagCount")
        val _result: TripEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpCaptureMode: String
          _tmpCaptureMode = _stmt.getText(_columnIndexOfCaptureMode)
          val _tmpMountType: String
          _tmpMountType = _stmt.getText(_columnIndexOfMountType)
          val _tmpMountQuality: String
          _tmpMountQuality = _stmt.getText(_columnIndexOfMountQuality)
          val _tmpMountQualityRms: Float
          _tmpMountQualityRms = _stmt.getDouble(_columnIndexOfMountQualityRms).toFloat()
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpRoadSurface: String
          _tmpRoadSurface = _stmt.getText(_columnIndexOfRoadSurface)
          val _tmpSamplingProfile: String
          _tmpSamplingProfile = _stmt.getText(_columnIndexOfSamplingProfile)
          val _tmpTotalSamples: Long
          _tmpTotalSamples = _stmt.getLong(_columnIndexOfTotalSamples)
          val _tmpTotalDistance: Float
          _tmpTotalDistance = _stmt.getDouble(_columnIndexOfTotalDistance).toFloat()
          val _tmpAvgSpeed: Float
          _tmpAvgSpeed = _stmt.getDouble(_columnIndexOfAvgSpeed).toFloat()
          val _tmpMaxSpeed: Float
          _tmpMaxSpeed = _stmt.getDouble(_columnIndexOfMaxSpeed).toFloat()
          val _tmpQualityScore: Float?
          if (_stmt.isNull(_columnIndexOfQualityScore)) {
            _tmpQualityScore = null
          } else {
            _tmpQualityScore = _stmt.getDouble(_columnIndexOfQualityScore).toFloat()
          }
          val _tmpUploadStatus: String
          _tmpUploadStatus = _stmt.getText(_columnIndexOfUploadStatus)
          val _tmpFileSizeBytes: Long
          _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes)
          val _tmpChunkCount: Int
          _tmpChunkCount = _stmt.getLong(_columnIndexOfChunkCount).toInt()
          val _tmpChunksUploaded: Int
          _tmpChunksUploaded = _stmt.getLong(_columnIndexOfChunksUploaded).toInt()
          val _tmpLastChunkSeq: Int
          _tmpLastChunkSeq = _stmt.getLong(_columnIndexOfLastChunkSeq).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpHazardTagCount: Int
          _tmpHazardTagCount = _stmt.getLong(_columnIndexOfHazardTagCount).toInt()
          _result = TripEntity(_tmpId,_tmpStartedAt,_tmpEndedAt,_tmpState,_tmpCaptureMode,_tmpMountType,_tmpMountQuality,_tmpMountQualityRms,_tmpVehicleType,_tmpRoadSurface,_tmpSamplingProfile,_tmpTotalSamples,_tmpTotalDistance,_tmpAvgSpeed,_tmpMaxSpeed,_tmpQualityScore,_tmpUploadStatus,_tmpFileSizeBytes,_tmpChunkCount,_tmpChunksUploaded,_tmpLastChunkSeq,_tmpCreatedAt,_tmpLastError,_tmpHazardTagCount)
        } else {
          _result = null
        }
        // Becomes the value of the performSuspending block, which the function then returns.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built at call time because the IN list needs one placeholder per state; for two
   * states the text reads "SELECT * FROM trips WHERE state IN (?,?) ORDER BY startedAt DESC".
   */
  public override suspend fun getByStates(states: List<String>): List<TripEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM trips WHERE state IN (")
    // An empty list produces "IN ()", which SQLite accepts and which matches no row, so the result
    // is an empty list rather than an error. A state repeated in the list adds a placeholder but
    // never returns the same row twice.
    val _inputSize: Int = states.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY startedAt DESC")
    val _sql: String = _stringBuilder.toString()
    // The text is fixed before the block runs, so binding below must supply exactly as many values
    // as the placeholders appended.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the states in list order starting at position 1, which matches the placeholders
        // appended above one for one.
        for (_item: String in states) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column lookups follow binding; they depend only on the result shape, not on the bound
        // values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "endedAt")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfCaptureMode: Int = getColumnIndexOrThrow(_stmt, "captureMode")
        val _columnIndexOfMountType: Int = getColumnIndexOrThrow(_stmt, "mountType")
        val _columnIndexOfMountQuality: Int = getColumnIndexOrThrow(_stmt, "mountQuality")
        val _columnIndexOfMountQualityRms: Int = getColumnIndexOrThrow(_stmt, "mountQualityRms")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfRoadSurface: Int = getColumnIndexOrThrow(_stmt, "roadSurface")
        val _columnIndexOfSamplingProfile: Int = getColumnIndexOrThrow(_stmt, "samplingProfile")
        val _columnIndexOfTotalSamples: Int = getColumnIndexOrThrow(_stmt, "totalSamples")
        val _columnIndexOfTotalDistance: Int = getColumnIndexOrThrow(_stmt, "totalDistance")
        val _columnIndexOfAvgSpeed: Int = getColumnIndexOrThrow(_stmt, "avgSpeed")
        val _columnIndexOfMaxSpeed: Int = getColumnIndexOrThrow(_stmt, "maxSpeed")
        val _columnIndexOfQualityScore: Int = getColumnIndexOrThrow(_stmt, "qualityScore")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfFileSizeBytes: Int = getColumnIndexOrThrow(_stmt, "fileSizeBytes")
        val _columnIndexOfChunkCount: Int = getColumnIndexOrThrow(_stmt, "chunkCount")
        val _columnIndexOfChunksUploaded: Int = getColumnIndexOrThrow(_stmt, "chunksUploaded")
        val _columnIndexOfLastChunkSeq: Int = getColumnIndexOrThrow(_stmt, "lastChunkSeq")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfHazardTagCount: Int = getColumnIndexOrThrow(_stmt, "hazardTagCount")
        val _result: MutableList<TripEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TripEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpCaptureMode: String
          _tmpCaptureMode = _stmt.getText(_columnIndexOfCaptureMode)
          val _tmpMountType: String
          _tmpMountType = _stmt.getText(_columnIndexOfMountType)
          val _tmpMountQuality: String
          _tmpMountQuality = _stmt.getText(_columnIndexOfMountQuality)
          val _tmpMountQualityRms: Float
          _tmpMountQualityRms = _stmt.getDouble(_columnIndexOfMountQualityRms).toFloat()
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpRoadSurface: String
          _tmpRoadSurface = _stmt.getText(_columnIndexOfRoadSurface)
          val _tmpSamplingProfile: String
          _tmpSamplingProfile = _stmt.getText(_columnIndexOfSamplingProfile)
          val _tmpTotalSamples: Long
          _tmpTotalSamples = _stmt.getLong(_columnIndexOfTotalSamples)
          val _tmpTotalDistance: Float
          _tmpTotalDistance = _stmt.getDouble(_columnIndexOfTotalDistance).toFloat()
          val _tmpAvgSpeed: Float
          _tmpAvgSpeed = _stmt.getDouble(_columnIndexOfAvgSpeed).toFloat()
          val _tmpMaxSpeed: Float
          _tmpMaxSpeed = _stmt.getDouble(_columnIndexOfMaxSpeed).toFloat()
          val _tmpQualityScore: Float?
          if (_stmt.isNull(_columnIndexOfQualityScore)) {
            _tmpQualityScore = null
          } else {
            _tmpQualityScore = _stmt.getDouble(_columnIndexOfQualityScore).toFloat()
          }
          val _tmpUploadStatus: String
          _tmpUploadStatus = _stmt.getText(_columnIndexOfUploadStatus)
          val _tmpFileSizeBytes: Long
          _tmpFileSizeBytes = _stmt.getLong(_columnIndexOfFileSizeBytes)
          val _tmpChunkCount: Int
          _tmpChunkCount = _stmt.getLong(_columnIndexOfChunkCount).toInt()
          val _tmpChunksUploaded: Int
          _tmpChunksUploaded = _stmt.getLong(_columnIndexOfChunksUploaded).toInt()
          val _tmpLastChunkSeq: Int
          _tmpLastChunkSeq = _stmt.getLong(_columnIndexOfLastChunkSeq).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpHazardTagCount: Int
          _tmpHazardTagCount = _stmt.getLong(_columnIndexOfHazardTagCount).toInt()
          _item_1 = TripEntity(_tmpId,_tmpStartedAt,_tmpEndedAt,_tmpState,_tmpCaptureMode,_tmpMountType,_tmpMountQuality,_tmpMountQualityRms,_tmpVehicleType,_tmpRoadSurface,_tmpSamplingProfile,_tmpTotalSamples,_tmpTotalDistance,_tmpAvgSpeed,_tmpMaxSpeed,_tmpQualityScore,_tmpUploadStatus,_tmpFileSizeBytes,_tmpChunkCount,_tmpChunksUploaded,_tmpLastChunkSeq,_tmpCreatedAt,_tmpLastError,_tmpHazardTagCount)
          _result.add(_item_1)
        }
        // Rows keep the startedAt DESC order from the SQL.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction. An id with no row deletes nothing and raises no error, and the
   * caller gets no count back.
   */
  public override suspend fun delete(tripId: String) {
    val _sql: String = "DELETE FROM trips WHERE id = ?"
    // The block yields Unit, so returning performSuspending's result matches the function's Unit
    // return.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, tripId)
        // step() on a statement with no result rows executes it once.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the state column; all other columns stay as they were, and an unknown id changes
   * nothing.
   */
  public override suspend fun updateState(tripId: String, state: String) {
    val _sql: String = "UPDATE trips SET state = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds follow the placeholder order: the new state at position 1, then the id for the
        // WHERE clause at position 2.
        _stmt.bindText(_argIndex, state)
        _argIndex = 2
        _stmt.bindText(_argIndex, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites a trip's running totals with the given values rather than adding to them; passing
   * totalSamples 500 after an earlier 300 leaves 500, not 800. state, endedAt and the upload
   * columns are untouched.
   */
  public override suspend fun updateProgress(
    tripId: String,
    totalSamples: Long,
    totalDistance: Float,
    avgSpeed: Float,
    maxSpeed: Float,
    fileSizeBytes: Long,
    hazardTagCount: Int,
  ) {
    // Newlines and indentation inside the SQL string are plain whitespace to SQLite and have no
    // effect on the statement.
    val _sql: String = "UPDATE trips SET totalSamples = ?, totalDistance = ?,\n           avgSpeed = ?, maxSpeed = ?, fileSizeBytes = ?,\n           hazardTagCount = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, totalSamples)
        _argIndex = 2
        _stmt.bindDouble(_argIndex, totalDistance.toDouble())
        _argIndex = 3
        _stmt.bindDouble(_argIndex, avgSpeed.toDouble())
        _argIndex = 4
        _stmt.bindDouble(_argIndex, maxSpeed.toDouble())
        _argIndex = 5
        _stmt.bindLong(_argIndex, fileSizeBytes)
        _argIndex = 6
        _stmt.bindLong(_argIndex, hazardTagCount.toLong())
        // tripId goes last because the WHERE placeholder follows the six SET placeholders.
        _argIndex = 7
        _stmt.bindText(_argIndex, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes state, end time, final totals and upload status in one UPDATE inside a transaction, so
   * a reader sees either all of these changes or none of them.
   */
  public override suspend fun finalize(
    tripId: String,
    state: String,
    endedAt: Long,
    totalSamples: Long,
    totalDistance: Float,
    avgSpeed: Float,
    maxSpeed: Float,
    fileSizeBytes: Long,
    hazardTagCount: Int,
    uploadStatus: String,
  ) {
    // lastError = NULL is written into the SQL itself, so every finalize clears any earlier error
    // whatever the arguments; the statement therefore has ten placeholders for ten bound values.
    val _sql: String = "UPDATE trips SET state = ?, endedAt = ?, totalSamples = ?,\n           totalDistance = ?, avgSpeed = ?, maxSpeed = ?,\n           fileSizeBytes = ?, hazardTagCount = ?,\n           uploadStatus = ?, lastError = NULL WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, state)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, totalSamples)
        _argIndex = 4
        _stmt.bindDouble(_argIndex, totalDistance.toDouble())
        _argIndex = 5
        _stmt.bindDouble(_argIndex, avgSpeed.toDouble())
        _argIndex = 6
        _stmt.bindDouble(_argIndex, maxSpeed.toDouble())
        _argIndex = 7
        _stmt.bindLong(_argIndex, fileSizeBytes)
        _argIndex = 8
        _stmt.bindLong(_argIndex, hazardTagCount.toLong())
        _argIndex = 9
        _stmt.bindText(_argIndex, uploadStatus)
        _argIndex = 10
        // The id is bound at position 10, the WHERE placeholder after the nine SET values.
        _stmt.bindText(_argIndex, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the upload status and the error together in one statement; passing null for lastError
   * clears any stored error.
   */
  public override suspend fun updateUploadStatus(
    tripId: String,
    status: String,
    lastError: String?,
  ) {
    val _sql: String = "UPDATE trips SET uploadStatus = ?, lastError = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        // A null lastError is bound as SQL NULL because bindText requires a non-null String.
        if (lastError == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, lastError)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Besides the status, this method clears lastError and forces chunkCount and chunksUploaded to
   * 1. A row with chunkCount 4 and chunksUploaded 2 reads 1 and 1 afterwards, while lastChunkSeq
   * and fileSizeBytes keep their values.
   */
  public override suspend fun markUploaded(tripId: String, status: String) {
    // The 1s and NULL are literals in the SQL, so only status and id are bound, at positions 1 and
    // 2.
    val _sql: String = "UPDATE trips SET uploadStatus = ?, lastError = NULL, chunkCount = 1,\n           chunksUploaded = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, tripId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list: every entity field binds and reads directly as text, integer or real,
     * so the DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
