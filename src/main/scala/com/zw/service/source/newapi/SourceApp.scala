/*
 * Command-line runner that picks the alarm or positional source from the first argument and reads
 * a YAML settings file. It builds a Spark session from the settings' spark.-prefixed entries and
 * loads one day of data. It then prints each monitored object with its rows as JSON, followed by
 * the count.
 */
package com.zw.service.source.newapi

import java.io.FileInputStream
import java.util

import com.fasterxml.jackson.databind.ObjectMapper
import com.zw.api.newapi.SourceNewAPI
import org.apache.spark.sql.SparkSession
import org.yaml.snakeyaml.Yaml

import scala.collection.JavaConverters._

/**
  * 启动: SourceApp alarm|positional 配置文件.yml; 读取一天的数据并打印每个监控对象及其数据
  */
object SourceApp {
  def readParams(path: String): util.Map[String, AnyRef] = {
    val in = new FileInputStream(path)
    // The stream is closed even when YAML parsing throws.
    try new Yaml().load[util.Map[String, AnyRef]](in) finally in.close()
  }

  /** spark.开头的参数进SparkConf, 例如spark.redis.host; master取自spark.master */
  def session(params: util.Map[String, AnyRef]): SparkSession = {
    val builder = SparkSession.builder().appName("SourceApp")
    // Each value is stringified, so YAML numbers such as a port become text config values.
    params.asScala.filterKeys(_.startsWith("spark.")).foreach(kv => builder.config(kv._1, kv._2.toString))
    builder.getOrCreate()
  }

  def main(args: Array[String]): Unit = {
    // Exactly two arguments match; any other count prints the usage line and exits with status 1.
    val source: SourceNewAPI[_] = args match {
      case Array("alarm", _) => new AlarmClickHouseSourceAPI
      case Array("positional", _) => new PositionalClickHouseSourceAPI
      case _ =>
        System.err.println("usage: SourceApp alarm|positional <settings.yml>")
        sys.exit(1)
    }
    val params = readParams(args(1))
    val ss = session(params)
    val mapper = new ObjectMapper()
    // collect brings every monitor's rows to the driver, so driver memory grows with one day's
    // data.
    val monitors = source.load(ss, params).collect()
    monitors.foreach { case (id, (rows, info)) =>
      println(s"$id ${info.getName}")
      rows.foreach(row => println("  " + mapper.writeValueAsString(row)))
    }
    println(s"monitors: ${monitors.length}")
    ss.stop()
  }
}
