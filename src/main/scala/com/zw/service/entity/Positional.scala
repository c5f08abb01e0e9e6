/*
 * Serializable bean for one position report of a monitored object: time, coordinates, speed,
 * mileage, address, grouping, and two sets of oil-tank and work-sensor readings. Fields start at
 * JVM defaults, so a reading that is never set stays null for strings and 0.0 for numbers, as the
 * positional test checks for satelliteNumber and mileageSpeed.
 */
package com.zw.service.entity

import scala.beans.BeanProperty

/**
  * 位置数据; vtime为秒
  */
class Positional extends Serializable {
  @BeanProperty var id: String = _
  /**
   * Raw bytes rather than a UUID, unlike AlarmSourceEntity.vehicleId.
   */
  @BeanProperty var vehicleId: Array[Byte] = _
  /**
   * Seconds since the epoch, not milliseconds; the test compares it to parsed millis divided by
   * 1000.
   */
  @BeanProperty var vtime: Long = _
  @BeanProperty var vtimeStr: String = _
  @BeanProperty var plateNumber: String = _
  @BeanProperty var status: Long = _
  @BeanProperty var alarm: Long = _
  @BeanProperty var longtitude: Double = _
  @BeanProperty var latitude: Double = _
  @BeanProperty var height: Double = _
  @BeanProperty var angle: Double = _
  @BeanProperty var speed: Double = _
  @BeanProperty var gpsMile: Double = _
  @BeanProperty var formattedAddress: String = _
  @BeanProperty var invalid: Int = _
  /**
   * Comma-joined group names; the test expects g1,g2 from the array literal ['g1','g2'].
   */
  @BeanProperty var assignmentName: String = _
  @BeanProperty var groupId: String = _
  @BeanProperty var reserve: String = _
  @BeanProperty var province: String = _
  @BeanProperty var vehicleType: String = _
  @BeanProperty var originalLongtitude: Double = _
  @BeanProperty var originalLatitude: Double = _
  @BeanProperty var locationStatus: Int = _
  /**
   * Kept as text; the test expects the values 9 and 12 verbatim.
   */
  @BeanProperty var satelliteNumber: String = _
  @BeanProperty var totalOilwearOne: String = _
  @BeanProperty var oiltankTemperatureOne: String = _
  @BeanProperty var fuelAmountOne: String = _
  @BeanProperty var fuelSpillOne: String = _
  @BeanProperty var oilTankOne: String = _
  @BeanProperty var totalOilwearTwo: String = _
  @BeanProperty var oiltankTemperatureTwo: String = _
  @BeanProperty var fuelAmountTwo: String = _
  @BeanProperty var fuelSpillTwo: String = _
  @BeanProperty var oilTankTwo: String = _
  @BeanProperty var mileageSpeed: Double = _
  @BeanProperty var mileageTotal: Double = _
  @BeanProperty var workInspectionMethodOne: Int = _
  @BeanProperty var workingPositionOne: Int = _
  @BeanProperty var continueTimeOne: Long = _
  @BeanProperty var fluctuateValueOne: Double = _
  @BeanProperty var checkDataOne: Double = _
  @BeanProperty var workInspectionMethodTwo: Int = _
  @BeanProperty var workingPositionTwo: Int = _
  @BeanProperty var continueTimeTwo: Long = _
  @BeanProperty var fluctuateValueTwo: Double = _
  @BeanProperty var checkDataTwo: Double = _
}
