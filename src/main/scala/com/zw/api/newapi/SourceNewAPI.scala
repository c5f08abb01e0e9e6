package com.zw.api.newapi

import java.util
import java.util.UUID

import com.zw.conf.GatherKeys
import com.zw.platform.domain.basicinfo.MonitorInfo
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession
import org.joda.time.DateTime

/**
  * 按天读取数据源, 每个监控对象的数据及其监控对象信息
  */
trait SourceNewAPI[T] {
  val sourceChinese: String

  def load(ss: SparkSession, params: util.Map[String, AnyRef]): RDD[(UUID, (Iterable[T], MonitorInfo))]

  /**
    * Midnight of today less SOURCE_ADVANCE_DAY days; a missing key unboxes to 0, which means today.
    */
  def initTime(params: util.Map[String, AnyRef]): DateTime =
    new DateTime().plusDays(-1 * params.get(GatherKeys.SOURCE_ADVANCE_DAY).asInstanceOf[Int]).dayOfYear().roundFloorCopy()
}
