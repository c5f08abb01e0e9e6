/*
 * Serializable bean for one alarm row of a monitored object, keyed by the UUID vehicleId.
 */
package com.zw.service.entity

import java.util.UUID

import scala.beans.BeanProperty

/**
  * 报警数据; maxSpeed, speedLimit, severity 非数字时不设置, 为null
  */
class AlarmSourceEntity extends Serializable {
  @BeanProperty var vehicleId: UUID = _
  /**
   * Epoch milliseconds; the alarm test reads it back through java.sql.Timestamp.
   */
  @BeanProperty var alarmStartTime: Long = _
  @BeanProperty var alarmType: Int = _
  @BeanProperty var plateNum: String = _
  @BeanProperty var speed: Double = _
  @BeanProperty var alarmEndTime: Long = _
  @BeanProperty var alarmStartLocation: String = _
  @BeanProperty var alarmEndLocation: String = _
  @BeanProperty var alarmSouce: Int = _
  @BeanProperty var pushType: Int = _
  @BeanProperty var status: Int = _
  /**
   * Boxed so that a missing value stays null instead of 0.0; the test expects null when the source
   * text is x.
   */
  @BeanProperty var maxSpeed: java.lang.Double = _
  @BeanProperty var speedLimit: java.lang.Double = _
  @BeanProperty var severity: java.lang.Double = _
  @BeanProperty var speedTime: Long = _
  @BeanProperty var handleType: String = _
}
