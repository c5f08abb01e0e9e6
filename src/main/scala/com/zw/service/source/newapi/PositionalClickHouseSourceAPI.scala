/*
 * Loads one day of vehicle position records from the ClickHouse gps table into Spark, grouped per
 * monitored vehicle and joined with its monitor info. `load` picks the day and time window,
 * collects the vehicle ids, and queries ClickHouse in batches of ids through `getClickHouseData`.
 * It then keeps only vehicles in the broadcast monitor map and groups each vehicle's points in
 * time order. The result is persisted under a per-day name, so a later `load` in the same Spark
 * context for the same day returns the cached RDD instead of querying again.
 */
package com.zw.service.source.newapi

import java.sql.Timestamp
import java.util
import java.util.UUID

import com.redislabs.provider.redis.RedisContext
import com.zw.api.newapi.SourceNewAPI
import com.zw.conf.GatherKeys
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.platform.util.common.UuidUtils
import com.zw.service.entity.Positional
import com.zw.service.source.newapi.SourceUtils.loadVcid
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{Encoder, Encoders, SparkSession}
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import org.json.JSONArray
import org.slf4j.{Logger, LoggerFactory}

import scala.reflect.ClassTag

class PositionalClickHouseSourceAPI extends SourceNewAPI[Positional] {

  /**
   * Implicit Kryo encoder used by `Dataset.map` in `getClickHouseData`, where the `(UUID,
   * Positional)` tuples have no built-in Spark encoder; each object is serialized whole into one
   * binary column.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A](ct)

  private val log: Logger = LoggerFactory.getLogger(this.getClass)

  override val sourceChinese: String = "位置相关离线"

  /**
   * Set by `initRedisConf`, which `load` calls on every uncached run before it reads anything.
   */
  var rContext: RedisContext = _

  /**
   * Shared state written twice by `load`: first as today minus the advance-day setting, floored to
   * midnight (for example, advance 1 on the 10th gives the 9th at 00:00), and then replaced by
   * `initTime`.
   */
  var time: DateTime = _

  def initRedisConf(sparkSession: SparkSession): Unit = {
    rContext = new RedisContext(sparkSession.sparkContext)
  }

  val TABLE_POSITIONAL: String = "POSITIONAL"

  override def load(ss: SparkSession, params: util.Map[String, AnyRef]):
  RDD[(UUID, (Iterable[Positional], MonitorInfo))] = {

    // This first value of `time` only names the cache. Changing how it is computed changes which
    // cached RDD a repeat call finds.
    time = new DateTime().plusDays(-1 * params.get(GatherKeys.SOURCE_ADVANCE_DAY).asInstanceOf[Int])
      .dayOfYear().roundFloorCopy()

    log.info(s"+++${sourceChinese}数据处理:${time.toString("yyyy-MM-dd HH:mm:ss")}")
    val positionalCacheName = s"positionalData_${time.toString("yyyyMMdd")}"

    // Looks for a persisted RDD with the same per-day name. Such an RDD exists only if an earlier
    // `load` call in this Spark context created it (see `setName` below).
    if (ss.sparkContext.getPersistentRDDs.exists(rdd => {
      rdd._2.name == positionalCacheName
    })) {
      log.info("已读取过当天位置数据。直接返回")
      return ss.sparkContext.getPersistentRDDs.filter(rdd => {
        rdd._2.name == positionalCacheName
      }).values.toList.head.asInstanceOf[RDD[(UUID, (Iterable[Positional], MonitorInfo))]]
    }

    log.info("未读取过当天位置数据。查询clickHouse")

    initRedisConf(ss)

    //更新time
    time = initTime(params)

    var startTime: String = time.toString("yyyy-MM-dd HH:mm:ss")

    val start: String = params.get("startTime").asInstanceOf[String]

    if (start != null) {
      startTime = start
    }

    // The default window runs from `time` to exactly one day later. Both bounds are inclusive in
    // the SQL, so a row at the next midnight is included.
    var endTime: String = time.plusDays(1).toString("yyyy-MM-dd HH:mm:ss")

    val end: String = params.get("endTime").asInstanceOf[String]

    if (end != null) {
      endTime = end
    }

    // A non-blank, comma-separated `testId` replaces the normal vehicle id lookup. For example,
    // "a, b" gives the ids "a" and " b", because only the whole string is trimmed.
    val testIds: Seq[String] = if (params.containsKey("testId")
      && params.get("testId").asInstanceOf[String].trim().length > 0) {
      params.get("testId").asInstanceOf[String].trim().split(",").seq
    } else {
      null
    }

    val vcIds = if(testIds == null) loadVcid(ss, params) else ss.sparkContext.makeRDD(testIds, 1)
    if (vcIds.isEmpty()) {
      log.info("时间:" + time.toString("yyyy-MM-dd") + "未找到要聚集的车辆ID")
      return ss.sparkContext.emptyRDD
    }

    val vcidsCnt: Long = vcIds.count()
    showVcIdCnt(params, vcidsCnt)

    if (vcidsCnt == 0) {
      return ss.sparkContext.emptyRDD
    }

    val monitorRDD: RDD[(UUID, MonitorInfo)] = SourceUtils.getMonitorRDD(params, ss)
    // The monitor map is collected to the driver and broadcast. Each executor can then look up
    // vehicles locally instead of joining two RDDs.
    val monitorBroadCast = ss.sparkContext.broadcast(monitorRDD.collectAsMap())

    val maxNum: Int = params.get("clickHouseDataSource.scanMaxNum").asInstanceOf[Int]

    var clickHouseRdd: RDD[(UUID, Positional)] = ss.sparkContext.emptyRDD

    val vids: java.lang.StringBuilder = new java.lang.StringBuilder
    var num: Int = 0
    // Ids are grouped into batches of at most `maxNum`, and each batch becomes its own JDBC read,
    // combined with `union`. For example, with maxNum 2 and ids a, b, c, the reads use 'a','b' and
    // then 'c'. The last index forces the final, partial batch to be flushed.
    val vidArr: Array[String] = vcIds.collect()
    for (i <- vidArr.indices) {
      vids.append("'").append(SourceUtils.quoteEscape(vidArr(i))).append("',")
      num = num + 1
      if (num >= maxNum || i == vidArr.length - 1) {
        val vidStr = vids.toString()
        // `substring` drops the trailing comma left by the append loop.
        val rdd = getClickHouseData(ss, params, startTime, endTime, vidStr.substring(0, vidStr.length - 1))
        clickHouseRdd = clickHouseRdd.union(rdd)
        // Clears the builder so the next batch starts empty.
        vids.delete(0, vids.length)
        num = 0
      }
    }

    // 默认按并行度每个task 处理50个vid数据   vidsCnt/50 + 1
    val positionalRDD: RDD[(UUID, (Iterable[Positional], MonitorInfo))] = clickHouseRdd.mapPartitions(p => {
      val map = monitorBroadCast.value
      p.map(f => {
        // Rows for vehicles missing from the monitor map become null and are removed by the filter
        // that follows.
        if (map.contains(f._1))
          ((f._1, map(f._1)), f._2)
        else
          null
      })
    })
      .filter(f => f != null)
      .groupByKey((vcidsCnt / 50).intValue() + 1)
      .map(row => {
        (row._1._1, (row._2.toStream.sortBy(i => i.getVtime).toIterable, row._1._2))
      }).persist(StorageLevel.DISK_ONLY_2)
      .setName(positionalCacheName)

    // This `isEmpty` runs the first job and fills the persisted cache. Even when the result is
    // empty, the named RDD stays registered.
    if (positionalRDD.isEmpty()) {
      log.info(s"----已配置车辆信息的${sourceChinese}数据量：0,监控对象数量:0")
      return ss.sparkContext.emptyRDD
    }

    positionalRDD
  }

  private def showVcIdCnt(params: util.Map[String, AnyRef], vcidsCnt: Long): Unit = {
    // `READ_VCID_FROM_HBASE` only changes the log label; it defaults to false when absent.
    if (params.getOrDefault(GatherKeys.READ_VCID_FROM_HBASE, java.lang.Boolean.FALSE).asInstanceOf[Boolean]) {
      log.info("*****redis+mysql监控vcid数量:" + vcidsCnt)
    } else {
      log.info("*****redis监控vcid数量:" + vcidsCnt)
    }
  }

  private def getClickHouseData(ss: SparkSession, params: util.Map[String, AnyRef], startTime: String, endTime: String, vcIds: String): RDD[(UUID, Positional)] = {
    val url: String = params.get("clickHouseDataSource.url").asInstanceOf[String]

    val jdbcProp = SourceUtils.initClickHouseProp(params)

    // The parenthesized subquery, aliased `t`, is passed to `read.jdbc` as the table. `GROUP BY
    // ts, monitor_id` with `max()` on every other column collapses duplicate rows for the same
    // vehicle and timestamp into one row. Metrics arrays are turned into strings so they can be
    // read as JSON text.
    val sql: String = """(SELECT ts,monitor_id,max(monitor_name) monitor_name,max(status) status,max(alarm) alarm,max(lon) lon,max(lat) lat,max(alt) alt,""" +
      """max(dir) dir,max(speed) speed,max(mileage) mileage,max(address) address,max(invalid) invalid,toString(max(metrics)) metrics,toString(max(metrics_values)) metrics_values,""" +
      """max(group_name) group_name,max(org_id) org_id,max(city) city,max(province) province,max(vehicle_type) vehicle_type,max(original_lon) original_lon,""" +
      """max(original_lat) original_lat,max(location_status) location_status FROM gps WHERE ts >= '%s' AND ts <= '%s' AND monitor_id IN (%s) GROUP BY ts,monitor_id)t""".format(SourceUtils.quoteEscape(startTime), SourceUtils.quoteEscape(endTime), vcIds)

    val clickHouseData = ss.read.jdbc(url, sql, jdbcProp)

    val positionalRDD: RDD[(UUID, Positional)] = clickHouseData.map(res => {
      val p: Positional = new Positional
      // The `ts` timestamp is stored both as epoch seconds (milliseconds / 1000) and as its
      // `Timestamp` string form.
      p.setVtime(res.getAs[Timestamp]("ts").getTime / 1000)
      p.setVtimeStr(res.getAs[Timestamp]("ts").toString)
      p.setId(res.getAs[String]("monitor_id"))
      p.setVehicleId(UuidUtils.getBytesFromStr(p.getId))
      p.setPlateNumber(res.getAs[String]("monitor_name"))
      // Numeric columns are read as strings and parsed here, so each one must hold parseable text.
      p.setStatus(res.getAs[String]("status").toLong)
      p.setAlarm(res.getAs[String]("alarm").toLong)
      p.setLongtitude(res.getAs[String]("lon").toDouble)
      p.setLatitude(res.getAs[String]("lat").toDouble)
      p.setHeight(res.getAs[String]("alt").toDouble)
      p.setAngle(res.getAs[String]("dir").toDouble)
      p.setSpeed(res.getAs[String]("speed").toDouble)
      p.setGpsMile(res.getAs[String]("mileage").toDouble)
      p.setFormattedAddress(res.getAs[String]("address"))
      p.setInvalid(res.getAs[String]("invalid").toInt)
      val groupNames = res.getAs[String]("group_name")
      if (groupNames != null) {
        // Removes square brackets and single quotes from the group list, so ['A','B'] becomes A,B.
        p.setAssignmentName(groupNames.replaceAll("[\\[\\]']",""))
      }
      p.setGroupId(res.getAs[String]("org_id"))
      p.setReserve(res.getAs[String]("city"))
      p.setProvince(res.getAs[String]("province"))
      p.setVehicleType(res.getAs[String]("vehicle_type"))
      p.setOriginalLongtitude(res.getAs[String]("original_lon").toDouble)
      p.setOriginalLatitude(res.getAs[String]("original_lat").toDouble)
      p.setLocationStatus(res.getAs[String]("location_status").toInt)

      val metrics: String = res.getAs[String]("metrics")
      val metricsValues: String = res.getAs[String]("metrics_values")

      if (metrics != null) {
        // `metrics` and `metrics_values` are parallel arrays of names and values. They are applied
        // only when their lengths match; otherwise all metrics for that row are skipped.
        val metricsArr = new JSONArray(metrics)
        val metricsValuesArr = new JSONArray(metricsValues)

        if (metricsArr.length() == metricsValuesArr.length()) {
          for (i <- 0 until metricsArr.length()) {
            metricsArr.get(i) match {
              case "SATELLITE_NUMBER" => p.setSatelliteNumber(metricsValuesArr.get(i).toString)
              case "TOTAL_OILWEAR_ONE" => p.setTotalOilwearOne(metricsValuesArr.get(i).toString)
              case "OIL_TANK_TEMPERATURE_ONE" => p.setOiltankTemperatureOne(metricsValuesArr.get(i).toString)
              case "FUEL_AMOUNT_ONE" => p.setFuelAmountOne(metricsValuesArr.get(i).toString)
              case "FUEL_SPILL_ONE" => p.setFuelSpillOne(metricsValuesArr.get(i).toString)
              case "OIL_TANK_ONE" => p.setOilTankOne(metricsValuesArr.get(i).toString)
              case "TOTAL_OILWEAR_TWO" => p.setTotalOilwearTwo(metricsValuesArr.get(i).toString)
              case "OIL_TANK_TEMPERATURE_TWO" => p.setOiltankTemperatureTwo(metricsValuesArr.get(i).toString)
              case "FUEL_AMOUNT_TWO" => p.setFuelAmountTwo(metricsValuesArr.get(i).toString)
              case "FUEL_SPILL_TWO" => p.setFuelSpillTwo(metricsValuesArr.get(i).toString)
              case "OIL_TANK_TWO" => p.setOilTankTwo(metricsValuesArr.get(i).toString)
              case "MILEAGE_SPEED" => p.setMileageSpeed(metricsValuesArr.get(i).toString.toDouble)
              case "MILEAGE_TOTAL" => p.setMileageTotal(metricsValuesArr.get(i).toString.toDouble)
              case "WORK_INSPECTION_METHOD_ONE" => p.setWorkInspectionMethodOne(metricsValuesArr.get(i) .toString.toInt)
              case "WORKING_POSITION_ONE" => p.setWorkingPositionOne(metricsValuesArr.get(i).toString.toInt)
              case "CONTINUE_TIME_ONE" => p.setContinueTimeOne(metricsValuesArr.get(i) .toString.toLong)
              case "FLUCTUATE_VALUE_ONE" => p.setFluctuateValueOne(metricsValuesArr.get(i) .toString.toDouble)
              case "CHECK_DATA_ONE" => p.setCheckDataOne(metricsValuesArr.get(i).toString.toDouble)
              case "WORK_INSPECTION_METHOD_TWO" => p.setWorkInspectionMethodTwo(metricsValuesArr.get(i) .toString.toInt)
              case "WORKING_POSITION_TWO" => p.setWorkingPositionTwo(metricsValuesArr.get(i).toString.toInt)
              case "CONTINUE_TIME_TWO" => p.setContinueTimeTwo(metricsValuesArr.get(i) .toString.toLong)
              case "FLUCTUATE_VALUE_TWO" => p.setFluctuateValueTwo(metricsValuesArr.get(i) .toString.toDouble)
              case "CHECK_DATA_TWO" => p.setCheckDataTwo(metricsValuesArr.get(i).toString.toDouble)
              // Unrecognized metric names are ignored, so new metrics in the table do not break
              // the mapping.
              case _ =>
            }
          }
        }
      }
      (UUID.fromString(p.getId), p)
    }).rdd
    positionalRDD
  }
}
