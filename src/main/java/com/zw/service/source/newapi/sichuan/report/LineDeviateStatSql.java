/*
 * Line-deviation report SQL: one read of a day table and three monthly upserts at monitor,
 * monitor-by-organization and organization level, sharing the CNT_DEVIATE, CNT_FOLLOW, CNT_SUM and
 * RANK figures.
 */
package com.zw.service.source.newapi.sichuan.report;

/**
 * @description: 线路偏离数据的sql
 **/
public class LineDeviateStatSql {

    /**
     * %s is filled with a table name, and no WHERE clause follows, so every row of that table is
     * read.
     */
    public static String getDaySql = "SELECT MONITOR_ID,DAY,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_DEVIATE,CNT_FOLLOW,CNT_SUM FROM %s ";

    /**
     * Bind 11 parameters in the listed order; a duplicate key leaves MONITOR_ID and MONTH as they
     * were and overwrites the rest, ORG_ID included.
     */
    public static String monitorSql = "INSERT INTO LINE_DEVIATE_MONITOR_MONTH(MONITOR_ID,MONTH,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_DEVIATE,CNT_FOLLOW,CNT_SUM,RANK) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_ID = VALUES(ORG_ID),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE)," +
            "CNT_DEVIATE = VALUES(CNT_DEVIATE),CNT_FOLLOW = VALUES(CNT_FOLLOW),CNT_SUM = VALUES(CNT_SUM),RANK = VALUES(RANK)";

    /**
     * Same values as monitorSql, but ORG_ID is bound first and MONITOR_ID third, and ORG_ID is not
     * in the update list.
     */
    public static String monitorOrgSql = "INSERT INTO LINE_DEVIATE_ORG_MONITOR_MONTH(ORG_ID,MONTH,MONITOR_ID,MONITOR_NAME,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_DEVIATE,CNT_FOLLOW,CNT_SUM,RANK) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE)," +
            "CNT_DEVIATE = VALUES(CNT_DEVIATE),CNT_FOLLOW = VALUES(CNT_FOLLOW),CNT_SUM = VALUES(CNT_SUM),RANK = VALUES(RANK)";

    /**
     * Eight parameters, with CNT_MONITOR in place of the monitor, plate and vehicle fields.
     */
    public static String orgSql = "INSERT INTO LINE_DEVIATE_ORG_MONTH(ORG_ID,MONTH,ORG_NAME,CNT_MONITOR,CNT_DEVIATE,CNT_FOLLOW,CNT_SUM,RANK) " +
            "VALUES(?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "ORG_NAME = VALUES(ORG_NAME),CNT_MONITOR = VALUES(CNT_MONITOR)," +
            "CNT_DEVIATE = VALUES(CNT_DEVIATE),CNT_FOLLOW = VALUES(CNT_FOLLOW),CNT_SUM = VALUES(CNT_SUM),RANK = VALUES(RANK)";
}
