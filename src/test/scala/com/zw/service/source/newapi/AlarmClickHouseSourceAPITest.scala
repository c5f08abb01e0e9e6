/*
 * Integration test for AlarmClickHouseSourceAPI against the servers TestServers writes to. The
 * first test seeds three named monitors plus one unknown id, with alarms from yesterday and from
 * two days ago. Only yesterday's alarms come back, and only for ids that are both in the Redis set
 * and named in MySQL; they are sorted by start time, with a non-numeric maxSpeed read as null. The
 * test also checks that the RDD is named after the day and cached. The second test shows that an
 * empty Redis set yields nothing until MySQL IDs are added.
 */
package com.zw.service.source.newapi

import java.sql.Timestamp
import java.util.UUID

import com.zw.conf.GatherKeys
import com.zw.service.source.newapi.TestServers._
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class AlarmClickHouseSourceAPITest {
  private val insertAlarm = "INSERT INTO alarm VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  private def alarm(id: String, start: String, maxSpeed: String): Seq[Any] =
    // The start time doubles as the end time; maxSpeed is the twelfth value.
    Seq(id, start, 1, "n", "40", start, "s", "e", "1", "0", "0", maxSpeed, "80", "2", "300", "h")

  @Test
  def loadsOneDayOfAlarmsPerKnownMonitorSortedAndCached(): Unit = {
    val Seq(m1, m2, m3, unknown) = Seq.fill(4)(UUID.randomUUID().toString)
    val day = yesterday
    monitors(m1 -> "川A001", m2 -> "川A002", m3 -> "川A003")
    clickHouse(insertAlarm, alarm(m1, s"$day 10:00:00", "x"), alarm(m1, s"$day 08:00:00", "60"),
      alarm(m1, new DateTime().minusDays(2).toString("yyyy-MM-dd 08:00:00"), "60"),
      alarm(m2, s"$day 09:00:00", "70"), alarm(unknown, s"$day 09:00:00", "70"))
    val params = TestServers.params(m1, m2, m3, unknown)
    params.put("clickHouseDataSource.scanMaxNum", Int.box(3))

    val source = new AlarmClickHouseSourceAPI
    val rdd = source.load(ss, params)
    val result = rdd.collectAsMap()

    // m3 has no alarms and unknown has no MySQL name, so only m1 and m2 remain.
    assertEquals(Set(m1, m2), result.keySet.map(_.toString))
    val (rows, info) = result(UUID.fromString(m1))
    assertEquals("川A001", info.getName)
    // Rows were inserted at 10:00 and then 08:00, so this order shows sorting by start time.
    assertEquals(Seq(s"$day 08:00:00", s"$day 10:00:00"), rows.map(r => new Timestamp(r.getAlarmStartTime).toString.stripSuffix(".0")).toSeq)
    assertEquals(Seq[java.lang.Double](60.0, null), rows.map(_.getMaxSpeed).toSeq)

    assertEquals("alarmData_" + day.replace("-", ""), rdd.name)
    // A second load with the same params returns the same RDD object.
    assertSame(rdd, source.load(ss, params))
  }

  @Test
  def emptyRedisSetGivesNothingUnlessMysqlIdsAreRead(): Unit = {
    val m1 = UUID.randomUUID().toString
    monitors(m1 -> "川A004")
    clickHouse(insertAlarm, alarm(m1, s"$yesterday 08:00:00", "60"))
    val params = TestServers.params()

    assertTrue(new AlarmClickHouseSourceAPI().load(ss, params).isEmpty())

    params.put(GatherKeys.READ_VCID_FROM_HBASE, java.lang.Boolean.TRUE)
    assertTrue(new AlarmClickHouseSourceAPI().load(ss, params).collectAsMap().contains(UUID.fromString(m1)))
  }
}
