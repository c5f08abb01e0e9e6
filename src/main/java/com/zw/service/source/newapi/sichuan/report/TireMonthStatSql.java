/*
 * TIRE_* report SQL: one read of a day table and three upserts at monitor, monitor-by-organization
 * and organization level, each keeping CNT_SUM, CNT_DAY, CNT_NIGHT, CNT_ACC, RANK and TIRE_TIME.
 */
package com.zw.service.source.newapi.sichuan.report;

/**
 * @description: 疲劳数据的sql
 **/
public class TireMonthStatSql {

    /**
     * Reads 12 columns from the table named by %s, with no filter.
     */
    public static String getDaySql = "SELECT MONITOR_ID,DAY,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM,CNT_DAY,CNT_NIGHT,CNT_ACC,TIRE_TIME FROM %s ";

    /**
     * 13 parameters; RANK is bound before TIRE_TIME, while the read returns TIRE_TIME right after
     * CNT_ACC, so values cannot be copied across by position.
     */
    public static String monitorSql = "INSERT INTO TIRE_MONITOR_MONTH(MONITOR_ID,DAY,MONITOR_NAME,ORG_ID,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM,CNT_DAY," +
            "CNT_NIGHT,CNT_ACC,RANK,TIRE_TIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_ID = VALUES(ORG_ID),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE),CNT_SUM = VALUES(CNT_SUM)," +
            "CNT_DAY = VALUES(CNT_DAY),CNT_NIGHT = VALUES(CNT_NIGHT),CNT_ACC = VALUES(CNT_ACC)," +
            "RANK = VALUES(RANK),TIRE_TIME = VALUES(TIRE_TIME)";

    /**
     * The same 13 values with ORG_ID first and MONITOR_ID third; ORG_ID is not overwritten on a
     * duplicate key.
     */
    public static String monitorOrgSql = "INSERT INTO TIRE_MONITOR_MONTH_BY_ORG(ORG_ID,DAY,MONITOR_ID,MONITOR_NAME,ORG_NAME,PLATE_COLOR,VEHICLE_TYPE,CNT_SUM,CNT_DAY," +
            "CNT_NIGHT,CNT_ACC,RANK,TIRE_TIME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "MONITOR_NAME = VALUES(MONITOR_NAME),ORG_NAME = VALUES(ORG_NAME),PLATE_COLOR = VALUES(PLATE_COLOR),VEHICLE_TYPE = VALUES(VEHICLE_TYPE),CNT_SUM = VALUES(CNT_SUM)," +
            "CNT_DAY = VALUES(CNT_DAY),CNT_NIGHT = VALUES(CNT_NIGHT),CNT_ACC = VALUES(CNT_ACC)," +
            "RANK = VALUES(RANK),TIRE_TIME = VALUES(TIRE_TIME)";

    /**
     * 10 parameters, ending with RANK, CNT_MONITOR, then TIRE_TIME.
     */
    public static String orgSql = "INSERT INTO TIRE_ORG_MONTH(ORG_ID,DAY,ORG_NAME,CNT_SUM," +
            "CNT_DAY,CNT_NIGHT,CNT_ACC,RANK,CNT_MONITOR,TIRE_TIME) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE " +
            "ORG_NAME = VALUES(ORG_NAME),CNT_SUM = VALUES(CNT_SUM),CNT_DAY = VALUES(CNT_DAY),CNT_NIGHT = VALUES(CNT_NIGHT)," +
            "CNT_ACC = VALUES(CNT_ACC),RANK = VALUES(RANK),CNT_MONITOR = VALUES(CNT_MONITOR),TIRE_TIME = VALUES(TIRE_TIME)";
}
