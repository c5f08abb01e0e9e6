-- 报警数据, 按监控对象和报警开始时间读取
CREATE TABLE IF NOT EXISTS alarm (
    monitor_id String,
    alarm_start_time DateTime,
    alarm_type Int32,
    monitor_name String,
    speed String,
    alarm_end_time String,
    alarm_start_location String,
    alarm_end_location String,
    alarm_source String,
    push_type String,
    handle_status String,
    max_speed String,
    speed_limit String,
    severity String,
    duration String,
    handle_type String
) ENGINE = MergeTree ORDER BY (monitor_id, alarm_start_time);

-- 位置数据
CREATE TABLE IF NOT EXISTS gps (
    ts DateTime,
    monitor_id String,
    monitor_name String,
    status String,
    alarm String,
    lon String,
    lat String,
    alt String,
    dir String,
    speed String,
    mileage String,
    address String,
    invalid String,
    metrics Array(String),
    metrics_values Array(String),
    group_name String,
    org_id String,
    city String,
    province String,
    vehicle_type String,
    original_lon String,
    original_lat String,
    location_status String
) ENGINE = MergeTree ORDER BY (monitor_id, ts);
