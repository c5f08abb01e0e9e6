package com.zw.conf

/**
  * 数据源参数的键
  */
object GatherKeys {
  /** 往前推的天数, Int */
  val SOURCE_ADVANCE_DAY = "SOURCE_ADVANCE_DAY"
  /** 为true时监控对象ID除Redis外还取MySQL的, Boolean */
  val READ_VCID_FROM_HBASE = "READ_VCID_FROM_HBASE"
}
