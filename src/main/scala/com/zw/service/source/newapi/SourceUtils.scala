/*
 * Shared helpers for the ClickHouse sources. They choose which monitored-object IDs to load, read
 * object names from MySQL, and build JDBC properties from prefixed settings keys. loadVcid may
 * call getMonitorRDD, and both MySQL and ClickHouse reads get their credentials through initProp.
 */
package com.zw.service.source.newapi

import java.util
import java.util.{Properties, UUID}

import com.redislabs.provider.redis.RedisContext
import com.zw.conf.GatherKeys
import com.zw.platform.domain.basicinfo.MonitorInfo
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession

object SourceUtils {
  /** MySQL监控对象表 */
  val MONITOR_TABLE = "zw_m_monitor"

  /**
    * 要聚集的监控对象ID: Redis集合(键为redis.vcidKey)的成员, READ_VCID_FROM_HBASE为true时加上MySQL监控对象表的ID并去重
    */
  def loadVcid(ss: SparkSession, params: util.Map[String, AnyRef]): RDD[String] = {
    // RedisContext takes host and port from the Spark config, which SourceApp.session fills from
    // spark.redis.* keys.
    val redisIds = new RedisContext(ss.sparkContext).fromRedisSet(params.get("redis.vcidKey").asInstanceOf[String])
    // A missing key counts as false.
    if (params.getOrDefault(GatherKeys.READ_VCID_FROM_HBASE, java.lang.Boolean.FALSE).asInstanceOf[Boolean]) {
      // distinct drops IDs that appear in both Redis and MySQL, at the cost of a shuffle.
      redisIds.union(getMonitorRDD(params, ss).map(_._1.toString)).distinct()
    } else {
      redisIds
    }
  }

  /**
    * MySQL中全部监控对象信息(id, name), 以监控对象ID为键
    */
  def getMonitorRDD(params: util.Map[String, AnyRef], ss: SparkSession): RDD[(UUID, MonitorInfo)] = {
    val url = params.get("mysqlDataSource.url").asInstanceOf[String]
    // UUID.fromString fails the job on any id in the table that is not a UUID.
    ss.read.jdbc(url, MONITOR_TABLE, initProp(params, "mysqlDataSource.")).select("id", "name").rdd.map(r => {
      val m = new MonitorInfo
      m.setId(r.getString(0))
      m.setName(r.getString(1))
      (UUID.fromString(m.getId), m)
    })
  }

  /** 拼入单引号字符串的值: 转义反斜杠和单引号 (Spark的JDBC读取不能绑定参数) */
  def quoteEscape(value: String): String = value.replace("\\", "\\\\").replace("'", "\\'")

  def initClickHouseProp(params: util.Map[String, AnyRef]): Properties = initProp(params, "clickHouseDataSource.")

  /** JDBC的driver, user, password, 取自prefix开头的参数 */
  def initProp(params: util.Map[String, AnyRef], prefix: String): Properties = {
    val prop = new Properties()
    // Absent keys are left out of the Properties rather than set to null.
    Seq("driver", "user", "password").foreach(k => Option(params.get(prefix + k)).foreach(v => prop.setProperty(k, v.toString)))
    prop
  }
}
