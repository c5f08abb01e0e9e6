/*
 * Test helpers that build the Spark session and settings from the main YAML file, seed Redis,
 * MySQL and ClickHouse, and run plain JDBC statements. params should be called before each load:
 * it unpersists cached RDDs and points redis.vcidKey at a fresh random set, so tests see neither
 * each other's ids nor each other's cached results.
 */
package com.zw.service.source.newapi

import java.sql.{Connection, Driver}
import java.util
import java.util.UUID

import org.apache.spark.sql.SparkSession
import org.joda.time.DateTime
import redis.clients.jedis.Jedis

/**
  * 测试用: 启动配置, 往scripts/servers.sh启动的三个服务写测试数据
  */
object TestServers {
  val SETTINGS = "src/main/resources/source.yml"

  /**
   * Lazy, so the session is built on first use and shared by every test in the JVM.
   */
  lazy val ss: SparkSession = SourceApp.session(SourceApp.readParams(SETTINGS))

  /** 昨天, 即SOURCE_ADVANCE_DAY = 1 时读取的那一天 */
  def yesterday: String = new DateTime().minusDays(1).toString("yyyy-MM-dd")

  /** 启动配置, Redis集合换成装着ids的新集合; 先取消已缓存的RDD */
  def params(ids: String*): util.Map[String, AnyRef] = {
    // The alarm source hands back a cached RDD, so dropping all persisted RDDs stops a test from
    // reusing an earlier one.
    ss.sparkContext.getPersistentRDDs.values.foreach(_.unpersist(true))
    val params = SourceApp.readParams(SETTINGS)
    val key = "test_ids_" + UUID.randomUUID()
    // With no ids the key is never created, and Redis treats a missing key as an empty set.
    if (ids.nonEmpty) {
      // The port must be a YAML integer for the Int cast to work.
      val jedis = new Jedis(params.get("spark.redis.host").toString, params.get("spark.redis.port").asInstanceOf[Int])
      try jedis.sadd(key, ids: _*) finally jedis.close()
    }
    params.put("redis.vcidKey", key)
    params
  }

  /** prefix为clickHouseDataSource或mysqlDataSource */
  def connect(prefix: String): Connection = {
    val p = SourceApp.readParams(SETTINGS)
    val props = SourceUtils.initProp(p, s"$prefix.")
    // the configured driver: the ClickHouse jar holds two drivers for jdbc:clickhouse
    Class.forName(props.getProperty("driver")).getDeclaredConstructor().newInstance().asInstanceOf[Driver].connect(p.get(s"$prefix.url").toString, props)
  }

  /** 每行参数执行一次sql */
  def update(conn: Connection, sql: String, rows: Seq[Any]*): Unit = {
    val st = conn.prepareStatement(sql)
    try rows.foreach(row => {
      // JDBC parameter indexes are 1-based, hence i + 1.
      row.zipWithIndex.foreach { case (v, i) => st.setObject(i + 1, v.asInstanceOf[AnyRef]) }
      st.executeUpdate()
    }) finally st.close()
  }

  def query(conn: Connection, sql: String, args: Any*): Seq[Seq[String]] = {
    val st = conn.prepareStatement(sql)
    try {
      args.zipWithIndex.foreach { case (v, i) => st.setObject(i + 1, v.asInstanceOf[AnyRef]) }
      val rs = st.executeQuery()
      // Every column is read as a string, which is the form the tests compare rows in.
      Iterator.continually(rs).takeWhile(_.next()).map(r => (1 to r.getMetaData.getColumnCount).map(r.getString)).toList
    } finally st.close()
  }

  def monitors(names: (String, String)*): Unit = {
    val conn = connect("mysqlDataSource")
    // One connection per call, closed even if an insert fails.
    try update(conn, "INSERT INTO zw_m_monitor(id, name) VALUES(?, ?)", names.map(n => Seq(n._1, n._2)): _*) finally conn.close()
  }

  def clickHouse(sql: String, rows: Seq[Any]*): Unit = {
    val conn = connect("clickHouseDataSource")
    try update(conn, sql, rows: _*) finally conn.close()
  }
}
