/*
 * Integration test for PositionalClickHouseSourceAPI with testId, startTime and endTime set. Only
 * rows of the listed ids that fall inside the window are loaded. The metric-name and value arrays
 * fill the matching bean fields, and readings that are not supplied keep their defaults.
 */
package com.zw.service.source.newapi

import java.util.UUID

import com.zw.service.source.newapi.TestServers._
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PositionalClickHouseSourceAPITest {
  /**
   * metrics and values are parallel arrays; the group list is given as an array literal.
   */
  private def gps(id: String, ts: String, metrics: Array[String], values: Array[String]): Seq[Any] =
    Seq(ts, id, "n", "0", "0", "104.1", "30.6", "500", "90", "60", "1000", "addr", "0", metrics, values,
      "['g1','g2']", "org", "city", "province", "truck", "104.0", "30.5", "1")

  @Test
  def loadsTestIdsBetweenStartAndEndWithMetrics(): Unit = {
    val Seq(m1, m2) = Seq.fill(2)(UUID.randomUUID().toString)
    val day = yesterday
    val metrics = Array("SATELLITE_NUMBER", "MILEAGE_SPEED", "UNKNOWN")
    monitors(m1 -> "川B001", m2 -> "川B002")
    clickHouse("INSERT INTO gps VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
      gps(m1, s"$day 11:00:00", metrics, Array("12", "55.5", "x")), gps(m1, s"$day 10:00:00", metrics, Array("9", "1", "x")),
      gps(m1, s"$day 08:00:00", metrics, Array("1", "1", "x")), gps(m1, s"$day 13:00:00", metrics, Array("1", "1", "x")),
      gps(m2, s"$day 10:00:00", metrics, Array("12", "55.5")))
    // testId replaces the Redis ids: the Redis set is empty; an id with a quote is matched as text
    val params = TestServers.params()
    // The id it's exercises quoting: it must match no row without breaking the query.
    params.put("testId", s"$m1,$m2,it's")
    params.put("startTime", s"$day 09:00:00")
    params.put("endTime", s"$day 12:00:00")

    val result = new PositionalClickHouseSourceAPI().load(ss, params).collectAsMap()

    assertEquals(Set(m1, m2), result.keySet.map(_.toString))
    val (rows, info) = result(UUID.fromString(m1))
    assertEquals("川B001", info.getName)
    val seconds = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseMillis(s"$day 10:00:00") / 1000
    // The window from 09:00 to 12:00 keeps only 10:00 and 11:00, ascending even though 11:00 was
    // inserted first.
    assertEquals(Seq(seconds, seconds + 3600), rows.map(_.getVtime).toSeq)
    assertEquals(Seq("9", "12"), rows.map(_.getSatelliteNumber).toSeq)
    assertEquals(55.5, rows.last.getMileageSpeed)
    assertEquals("g1,g2", rows.head.getAssignmentName)
    val other = result(UUID.fromString(m2))._1.head
    // m2's value array is shorter than its metric array, and the test expects none of its metrics
    // to be applied.
    assertNull(other.getSatelliteNumber)
    assertEquals(0.0, other.getMileageSpeed)
  }
}
