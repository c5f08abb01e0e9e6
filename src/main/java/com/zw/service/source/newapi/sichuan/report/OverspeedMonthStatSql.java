/*
 * Overspeed report SQL: one read of a day table and three upserts into monthly tables at monitor,
 * monitor-by-organization and organization level. All three write a DAY column, and each carries
 * CNT_SUM, the nine CNT_P_* counters and RANK. Rerunning any upsert for the same key replaces the
 * stored figures instead of adding to them. The statements differ in their leading key columns and
 * in bind order, so each must be bound by its own column list.
 */
package com.zw.service.source.newapi.sichuan.report;

/**
 * @description: 超速数据的sql
 **/
public class OverspeedMonthStatSql {

    /**
     * %s is a table name filled by String.format; with no WHERE clause the whole table is read, 17
     * columns in the order shown.
     */
    public static String getDaySql = "SELECT MONITOR_ID,DAY,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM,CNT_P_20_T_5,CNT_P_20_T_10,CNT_P_20_T_MAX,CNT_P_50_T_5,CNT_P_50_T_10,CNT_P_50_T_MAX,CNT_P_MAX_5,CNT_P_MAX_10,CNT_P_MAX_T_MAX FROM %s ";

    /**
     * 18 parameters: the 17 read columns in the same order, then RANK; a duplicate key overwrites
     * everything but MONITOR_ID and DAY.
     */
    public static String monitorSql = "INSERT INTO OVERSPEED_MONITOR_MONTH(MONITOR_ID,DAY,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM," +
            "CNT_P_20_T_5,CNT_P_20_T_10,CNT_P_20_T_MAX,CNT_P_50_T_5,CNT_P_50_T_10,CNT_P_50_T_MAX,CNT_P_MAX_5,CNT_P_MAX_10,CNT_P_MAX_T_MAX,RANK) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_ID = VALUES(ORG_ID),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE),CNT_SUM = VALUES(CNT_SUM)," +
            "CNT_P_20_T_5 = VALUES(CNT_P_20_T_5),CNT_P_20_T_10 = VALUES(CNT_P_20_T_10),CNT_P_20_T_MAX = VALUES(CNT_P_20_T_MAX)," +
            "CNT_P_50_T_5 = VALUES(CNT_P_50_T_5),CNT_P_50_T_10 = VALUES(CNT_P_50_T_10),CNT_P_50_T_MAX = VALUES(CNT_P_50_T_MAX)," +
            "CNT_P_MAX_5 = VALUES(CNT_P_MAX_5),CNT_P_MAX_10 = VALUES(CNT_P_MAX_10),CNT_P_MAX_T_MAX = VALUES(CNT_P_MAX_T_MAX),RANK = VALUES(RANK)";

    /**
     * Also 18 parameters, but ORG_ID is bound first and MONITOR_ID third, and unlike monitorSql
     * ORG_ID is left out of the update list.
     */
    public static String monitorOrgSql = "INSERT INTO OVERSPEED_MONITOR_MONTH_BY_ORG(ORG_ID,DAY,MONITOR_ID,MONITOR_NAME,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM," +
            "CNT_P_20_T_5,CNT_P_20_T_10,CNT_P_20_T_MAX,CNT_P_50_T_5,CNT_P_50_T_10,CNT_P_50_T_MAX,CNT_P_MAX_5,CNT_P_MAX_10,CNT_P_MAX_T_MAX,RANK) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE),CNT_SUM = VALUES(CNT_SUM)," +
            "CNT_P_20_T_5 = VALUES(CNT_P_20_T_5),CNT_P_20_T_10 = VALUES(CNT_P_20_T_10),CNT_P_20_T_MAX = VALUES(CNT_P_20_T_MAX),"+
            "CNT_P_50_T_5 = VALUES(CNT_P_50_T_5),CNT_P_50_T_10 = VALUES(CNT_P_50_T_10),CNT_P_50_T_MAX = VALUES(CNT_P_50_T_MAX)," +
            "CNT_P_MAX_5 = VALUES(CNT_P_MAX_5),CNT_P_MAX_10 = VALUES(CNT_P_MAX_10),CNT_P_MAX_T_MAX = VALUES(CNT_P_MAX_T_MAX),RANK = VALUES(RANK)";

    /**
     * 15 parameters: ORG_ID, DAY, ORG_NAME, CNT_SUM, the nine counters, RANK, then CNT_MONITOR
     * last, an order callers must match.
     */
    public static String orgSql = "INSERT INTO OVERSPEED_ORG_MONTH(ORG_ID,DAY,ORG_NAME,CNT_SUM," +
            "CNT_P_20_T_5,CNT_P_20_T_10,CNT_P_20_T_MAX,CNT_P_50_T_5,CNT_P_50_T_10,CNT_P_50_T_MAX,CNT_P_MAX_5,CNT_P_MAX_10,CNT_P_MAX_T_MAX,RANK,CNT_MONITOR) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "ORG_NAME = VALUES(ORG_NAME),CNT_SUM = VALUES(CNT_SUM),CNT_P_20_T_5 = VALUES(CNT_P_20_T_5),CNT_P_20_T_10 = VALUES(CNT_P_20_T_10)," +
            "CNT_P_20_T_MAX = VALUES(CNT_P_20_T_MAX),CNT_P_50_T_5 = VALUES(CNT_P_50_T_5),CNT_P_50_T_10 = VALUES(CNT_P_50_T_10)," +
            "CNT_P_50_T_MAX = VALUES(CNT_P_50_T_MAX),CNT_P_MAX_5 = VALUES(CNT_P_MAX_5),CNT_P_MAX_10 = VALUES(CNT_P_MAX_10)," +
            "CNT_P_MAX_T_MAX = VALUES(CNT_P_MAX_T_MAX),RANK = VALUES(RANK),CNT_MONITOR = VALUES(CNT_MONITOR)";
}
