/*
 * Serializable bean carrying a monitored object's id and name through Spark.
 */
package com.zw.platform.domain.basicinfo

import scala.beans.BeanProperty

/**
  * 监控对象信息
  */
class MonitorInfo extends Serializable {
  @BeanProperty var id: String = _
  @BeanProperty var name: String = _
}
