/*
 * Loads one day of alarm records for monitored vehicles from ClickHouse over JDBC, groups them per
 * vehicle with that vehicle's monitor info, and keeps the result as a named, persisted Spark RDD.
 * load first looks for an already persisted RDD for the same day and returns it if found.
 * Otherwise it reads vehicle ids, broadcasts the monitor map, queries ClickHouse in batches of ids
 * through getClickHouseData, then joins, groups and sorts the rows. initRedisConf runs at the
 * start of each load and assigns rContext.
 */
package com.zw.service.source.newapi

import java.sql.Timestamp
import java.util
import java.util.UUID
import java.util.UUID.fromString

import com.redislabs.provider.redis.RedisContext
import com.zw.api.newapi.SourceNewAPI
import com.zw.conf.GatherKeys
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.AlarmSourceEntity
import org.apache.commons.lang3.math.NumberUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import org.slf4j.LoggerFactory

class AlarmClickHouseSourceAPI extends SourceNewAPI[AlarmSourceEntity] {
  /**
   * Kryo encoder lets Dataset.map in getClickHouseData produce (UUID, AlarmSourceEntity) tuples,
   * which Spark has no built-in encoder for.
   */
  implicit def kryoEncoder[A](implicit ct: reflect.ClassTag[A]) =
    org.apache.spark.sql.Encoders.kryo[A](ct)
  private val log = LoggerFactory.getLogger(this.getClass)

  override val sourceChinese: String = "报警alarm"

  /**
   * Null until initRedisConf assigns it.
   */
  var rContext : RedisContext = _

  def initRedisConf(sparkSession: SparkSession, params: util.Map[String, Object]): Unit = {
    // 初始化Redis上下文
    rContext = new RedisContext(sparkSession.sparkContext)
  }
  /**
    * 加载数据
    *
    * @param ss     SparkSession
    * @param params 配置参数
    * @return RDD
    */
  override def load(ss: SparkSession, params: util.Map[String, Object]): RDD[(UUID, (Iterable[AlarmSourceEntity], MonitorInfo))] = {
    initRedisConf(ss, params)
    // Target day is today minus SOURCE_ADVANCE_DAY, floored to midnight; with 1 the window runs
    // from yesterday 00:00:00 up to, but not including, today 00:00:00. The parameter must be an
    // Int or the cast throws.
    val time = new DateTime().plusDays(-1 * params.get(GatherKeys.SOURCE_ADVANCE_DAY).asInstanceOf[Int]).dayOfYear().roundFloorCopy()
    val startTime = time.toString("yyyy-MM-dd HH:mm:ss")
    val endTime = time.plusDays(1).toString("yyyy-MM-dd HH:mm:ss")
    // The day is part of the cache name, so a second load for the same day in the same
    // SparkContext reuses the persisted RDD instead of querying again.
    val alarmCacheName=s"alarmData_${time.toString("yyyyMMdd")}"
    val ds = ss.sparkContext.getPersistentRDDs
    if (ds.exists(_._2.name == alarmCacheName)) {
      log.info("已读取过当天报警数据。直接返回")
      ds.foreach(kv=>println(s" key:${kv._1},value:${kv._2.name},type:${kv._2.getClass}"))
      // The cast is unchecked because of type erasure; it relies on only this method persisting
      // RDDs under this name.
      return ds.filter(_._2.name == alarmCacheName)
        .values
        .head
        .asInstanceOf[RDD[(UUID, (Iterable[AlarmSourceEntity], MonitorInfo))]]
    }
    // 从Redis获取要监控的vnumber
    val vcids = SourceUtils.loadVcid(ss, params)
    if (vcids.isEmpty()) {
      log.info(s"时间:${time.toString("yyyy-MM-dd")}未再到要聚集的车辆ID")
      return ss.sparkContext.emptyRDD
    }
    val vcidCnt = vcids.count()
    log.info(s"*****redis监控vcid数量:$vcidCnt")
    if (vcidCnt == 0) {
      return ss.sparkContext.emptyRDD
    }
    // 读取监控对象信息并广播
    val monitorBroadCast = ss.sparkContext.broadcast(SourceUtils.getMonitorRDD(params, ss).collectAsMap())
    // Ids are sent in batches of maxNum, for example 2500 ids with maxNum 1000 give queries of
    // 1000, 1000 and 500 ids, unioned together.
    val maxNum = params.get("clickHouseDataSource.scanMaxNum").asInstanceOf[Int]
    var clickHouseRdd = ss.sparkContext.emptyRDD[(UUID, AlarmSourceEntity)]
    val vids: java.lang.StringBuilder = new java.lang.StringBuilder
    var num = 0
    val vidArr = vcids.collect()
    for (i <- vidArr.indices) {
      vids.append("'").append(SourceUtils.quoteEscape(vidArr(i))).append("',")
      num += 1
      if (num >= maxNum || i == vidArr.length - 1) {
        val vidStr = vids.toString()
        // substring drops the trailing comma left by the last appended id.
        val rdd = getClickHouseData(ss, params, startTime, endTime, vidStr.substring(0, vidStr.length - 1))
        clickHouseRdd = clickHouseRdd.union(rdd)
        // Clearing the buffer and counter makes the next batch start empty.
        vids.delete(0, vids.length)
        num = 0
      }
    }
    // 拼装数据
    val alarmRDD = clickHouseRdd.mapPartitions(p => {
      val map = monitorBroadCast.value
      p.map(f => {
        // Rows for vehicles with no monitor info become null and are removed by the filter below.
        if (map.contains(f._1)) {
          ((f._1, map(f._1)), f._2)
        } else {
          null
        }
      })
    }).filter(_ != null)
      .groupByKey((vcidCnt / 50).toInt + 1)
      .map(r => {
        (r._1._1, (r._2.toStream.sortBy(_.getAlarmStartTime).toIterable, r._1._2))
      }).persist(StorageLevel.DISK_ONLY_2)
      .setName(alarmCacheName)

    // isEmpty runs a job, which also fills the persisted cache.
    if (alarmRDD.isEmpty()) {
      log.info(s"----已配置车辆信息的${sourceChinese}数据量：0,监控对象数量:0")
      return ss.sparkContext.emptyRDD
    }
    alarmRDD
  }

  private def getClickHouseData(ss: SparkSession, params: util.Map[String, Object], startTime: String, endTime: String, vcIds: String) = {
    val url = params.get("clickHouseDataSource.url").asInstanceOf[String]
    val jdbcProp = SourceUtils.initClickHouseProp(params)
    // The subquery is aliased t so the JDBC reader accepts it as a table; grouping by monitor_id,
    // alarm_start_time and alarm_type collapses duplicate rows, keeping the MAX of every other
    // column.
    val sql = (s"(SELECT monitor_id,alarm_start_time,alarm_type,MAX(monitor_name) monitor_name,MAX(speed) speed,MAX(alarm_end_time) alarm_end_time," +
      s"MAX(alarm_start_location) alarm_start_location,MAX(alarm_end_location) alarm_end_location,MAX(alarm_source) alarm_source,MAX(push_type) push_type,MAX(handle_status) handle_status," +
      s"MAX(max_speed) max_speed,MAX(speed_limit) speed_limit,MAX(severity) severity,MAX(duration) duration,MAX(handle_type) handle_type " +
      s"FROM alarm WHERE alarm_start_time >= '%s' AND alarm_start_time < '%s' AND monitor_id IN (%s) GROUP BY monitor_id,alarm_start_time,alarm_type)t")
      .format(startTime,endTime,vcIds)

    val clickHouseData = ss.read.jdbc(url = url, table = sql, properties = jdbcProp)
    val alarmRDD = clickHouseData.map(res => {
      val a = new AlarmSourceEntity()
      val idUUID = fromString(res.getAs[String]("monitor_id"))
      a.setVehicleId(idUUID)
      a.setAlarmStartTime(res.getAs[Timestamp]("alarm_start_time").getTime)
      a.setAlarmType(res.getAs[Int]("alarm_type"))
      a.setPlateNum(res.getAs[String]("monitor_name"))
      // Most columns arrive as strings and are parsed; a null or non-numeric value throws and
      // fails the task, except max_speed, speed_limit and severity, which stay unset when not
      // numeric.
      a.setSpeed(res.getAs[String]("speed").toDouble)
      // Timestamp.valueOf requires the yyyy-mm-dd hh:mm:ss form.
      a.setAlarmEndTime(Timestamp.valueOf(res.getAs[String]("alarm_end_time")).getTime)
      a.setAlarmStartLocation(res.getAs[String]("alarm_start_location"))
      a.setAlarmEndLocation(res.getAs[String]("alarm_end_location"))
      a.setAlarmSouce(res.getAs[String]("alarm_source").toInt)
      a.setPushType(res.getAs[String]("push_type").toInt)
      a.setStatus(res.getAs[String]("handle_status").toInt)
      val maxSpeed = res.getAs[String]("max_speed")
      if(NumberUtils.isNumber(maxSpeed)){
        a.setMaxSpeed(maxSpeed.toDouble)
      }
      val speedLimit = res.getAs[String]("speed_limit")
      if(NumberUtils.isNumber(speedLimit)){
        a.setSpeedLimit(speedLimit.toDouble)
      }
      val severity = res.getAs[String]("severity")
      if(NumberUtils.isNumber(severity)){
        a.setSeverity(severity.toDouble)
      }
      a.setSpeedTime(res.getAs[String]("duration").toLong)
      a.setHandleType(res.getAs[String]("handle_type"))
      (idUUID, a)
    }).rdd
    alarmRDD
  }
}
