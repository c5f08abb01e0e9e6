/*
 * Runs the statement strings of the pass-point, platform-connection, line-deviation, overspeed and
 * tire statistics SQL objects against MySQL. Three reusable checks cover them: half-open
 * time-range selects, upserts that overwrite a row keyed by id, and day selects that read back a
 * whole row. Every test writes its rows under a fresh random id, so rows left by earlier runs do
 * not affect the assertions.
 */
package com.zw.service.source.newapi

import java.util.UUID

import com.zw.service.source.newapi.TestServers._
import com.zw.service.source.newapi.passpointstats.PassPointStatsSql
import com.zw.service.source.newapi.platconnectstats.PlatConnectStatsMysql
import com.zw.service.source.newapi.sichuan.report.{LineDeviateStatSql, OverspeedMonthStatSql, TireMonthStatSql}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

/**
  * The SQL classes' own statements against the MySQL schema in src/main/resources/sql/mysql.sql.
  */
class StatsSqlTest {
  /**
   * JUnit creates a new instance for each test method, so each test gets its own connection and
   * id, closed after the test.
   */
  private val conn = connect("mysqlDataSource")
  private val id = UUID.randomUUID().toString

  @AfterEach
  def close(): Unit = conn.close()

  /** A range select gives the rows with start <= time < end. */
  private def assertRange(select: String, table: String, idColumn: String, timeColumn: String): Unit = {
    // Any fixed millisecond value works here; end is one day (86,400,000 ms) later.
    val start = 1765000000000L
    val end = start + 86400000L
    // Four rows sit on and around the bounds: start - 1 and end must be excluded, while start and
    // end - 1 are included.
    update(conn, s"INSERT INTO $table($idColumn, $timeColumn) VALUES(?, ?)", Seq(start - 1, start, end - 1, end).map(Seq(id, _)): _*)
    // select is a format string whose two slots take start and end.
    assertEquals(Seq(Seq(start.toString), Seq((end - 1).toString)),
      query(conn, s"SELECT $timeColumn FROM (${select.format(start, end)}) t WHERE $idColumn = ? ORDER BY 1", id))
  }

  /** Runs an upsert with figures 1, then 2: the one row keyed by id holds the second values. */
  private def assertUpsert(insert: String, table: String, idColumn: String, row: Int => Seq[Any]): Unit = {
    // Both rows run through the same statement, so the second must update the first rather than
    // add a duplicate.
    update(conn, insert, row(1), row(2))
    // SELECT * checks that exactly one row exists and that every column equals row(2) as text, in
    // the table's column order.
    assertEquals(Seq(row(2).map(_.toString)), query(conn, s"SELECT * FROM $table WHERE $idColumn = ?", id))
  }

  /** A day select reads the table the caller names, in its column order. */
  private def assertDaySelect(select: String, table: String, row: Seq[Any]): Unit = {
    // The number of placeholders equals the row length, so row must list every column of the
    // table.
    update(conn, s"INSERT INTO $table VALUES(${row.map(_ => "?").mkString(",")})", row)
    // The day select takes the table name through its single format slot; MONITOR_ID filters to
    // this test's row.
    assertEquals(Seq(row.map(_.toString)), query(conn, s"SELECT * FROM (${select.format(table)}) t WHERE MONITOR_ID = ?", id))
  }

  /**
   * Gives the id, month 202612, plate number, org fields and type, followed by the caller's
   * counts.
   */
  private def monitor(counts: Int*): Seq[Any] = Seq(id, 202612, "川A001", "org", "orgName", 1, "truck") ++ counts

  /** The org-monitor statements: ORG_ID (the id) first, then MONTH and MONITOR_ID. */
  private def orgMonitor(counts: Int*): Seq[Any] = Seq(id, 202612, "m1", "川A001", "orgName", 1, "truck") ++ counts

  @Test
  def passPointStats(): Unit = {
    assertRange(PassPointStatsSql.getSql, "MONITOR_PASS_POINT_DETAIL", "MONITOR_ID", "PASS_TIME")
    // n changes a text column as well as the count, so the upsert must overwrite non-key columns
    // too.
    assertUpsert(PassPointStatsSql.monitorSql, "MONITOR_PASS_POINT_STATS", "MONITOR_ID", n => Seq(id, 20261214, "p1", s"m$n", "pass", n))
    assertUpsert(PassPointStatsSql.groupSql, "GROUP_PASS_POINT_STATS", "GROUP_ID", n => Seq(id, 20261214, "p1", s"g$n", "pass", n))
  }

  @Test
  def platConnectStats(): Unit = {
    assertRange(PlatConnectStatsMysql.getDaySql, "PLAT_CONNECT_INFO", "PLATFORM_ID", "LINK_TIME")

    val other = UUID.randomUUID().toString
    // Two settings rows that differ in name text and last column; getPlatSql must return the first
    // and not the second.
    update(conn, "INSERT INTO zw_m_809_setting VALUES(?, ?, ?, ?)", Seq(id, "on", "2026-12-01 08:00:00", 1), Seq(other, "off", "2026-12-01 08:00:00", 0))
    val rs = conn.createStatement().executeQuery(PlatConnectStatsMysql.getPlatSql)
    // Reads columns by label, so the statement must expose id, platformName and createDataTime
    // under those names.
    val platforms = Iterator.continually(rs).takeWhile(_.next()).map(r => r.getString("id") -> (r.getString("platformName"), r.getString("createDataTime"))).toMap
    assertEquals(Some(("on", "2026-12-01 08:00:00")), platforms.get(id))
    assertFalse(platforms.contains(other))

    val day: Int => Seq[Any] = n => Seq(20261214, id, 1, s"plat$n", "2026-12-01 08:00:00", 3600 * n, n, 60 * n, 0.5 * n)
    // daySql and monthSql take a month or year suffix that completes the table name.
    assertUpsert(PlatConnectStatsMysql.daySql.format("202612"), "PLAT_CONNECT_STATS_DAY_202612", "PLATFORM_ID", day)
    // getMonthSql reads back the day row just written, in the same column order.
    assertEquals(Seq(day(2).map(_.toString)),
      query(conn, s"SELECT * FROM (${PlatConnectStatsMysql.getMonthSql.format("202612")}) t WHERE PLATFORM_ID = ?", id))
    assertUpsert(PlatConnectStatsMysql.monthSql.format("2026"), "PLAT_CONNECT_STATS_MONTH_2026", "PLATFORM_ID",
      n => Seq(202612, id, 1, s"plat$n", "2026-12-01 08:00:00", n, 3600 * n, n, 60 * n, 0.5 * n))
  }

  @Test
  def lineDeviateStats(): Unit = {
    assertDaySelect(LineDeviateStatSql.getDaySql, "LINE_DEVIATE_MONITOR_DAY", monitor(1, 2, 3))
    assertUpsert(LineDeviateStatSql.monitorSql, "LINE_DEVIATE_MONITOR_MONTH", "MONITOR_ID", n => monitor(n, n, n, n))
    assertUpsert(LineDeviateStatSql.monitorOrgSql, "LINE_DEVIATE_ORG_MONITOR_MONTH", "ORG_ID", n => orgMonitor(n, n, n, n))
    assertUpsert(LineDeviateStatSql.orgSql, "LINE_DEVIATE_ORG_MONTH", "ORG_ID", n => Seq(id, 202612, "orgName", n, n, n, n, n))
  }

  @Test
  def overspeedStats(): Unit = {
    // Ten distinct counts, so a swapped column would fail the comparison.
    assertDaySelect(OverspeedMonthStatSql.getDaySql, "OVERSPEED_MONITOR_DAY", monitor(1 to 10: _*))
    assertUpsert(OverspeedMonthStatSql.monitorSql, "OVERSPEED_MONITOR_MONTH", "MONITOR_ID", n => monitor(Seq.fill(11)(n): _*))
    assertUpsert(OverspeedMonthStatSql.monitorOrgSql, "OVERSPEED_MONITOR_MONTH_BY_ORG", "ORG_ID", n => orgMonitor(Seq.fill(11)(n): _*))
    assertUpsert(OverspeedMonthStatSql.orgSql, "OVERSPEED_ORG_MONTH", "ORG_ID", n => Seq(id, 202612, "orgName") ++ Seq.fill(12)(n))
  }

  @Test
  def tireStats(): Unit = {
    assertDaySelect(TireMonthStatSql.getDaySql, "TIRE_MONITOR_DAY", monitor(1, 2, 3, 4, 5))
    assertUpsert(TireMonthStatSql.monitorSql, "TIRE_MONITOR_MONTH", "MONITOR_ID", n => monitor(Seq.fill(6)(n): _*))
    assertUpsert(TireMonthStatSql.monitorOrgSql, "TIRE_MONITOR_MONTH_BY_ORG", "ORG_ID", n => orgMonitor(Seq.fill(6)(n): _*))
    assertUpsert(TireMonthStatSql.orgSql, "TIRE_ORG_MONTH", "ORG_ID", n => Seq(id, 202612, "orgName") ++ Seq.fill(7)(n))
  }
}
