#!/usr/bin/env bash
# Installs (where missing) and starts ClickHouse, Redis and MariaDB on 127.0.0.1 without systemd,
# with their data under SERVERS_DIR, then loads the DDL that ships in src/main/resources/sql.
set -euo pipefail
cd "$(dirname "$0")/.."
D=${SERVERS_DIR:-/tmp/zw-servers}
mkdir -p "$D"

if ! command -v clickhouse-server >/dev/null || ! command -v clickhouse-client >/dev/null \
   || ! command -v redis-server >/dev/null || ! command -v mariadbd >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q clickhouse-server clickhouse-client redis-server mariadb-server
fi

wait_for() { # name, command
  for _ in $(seq 60); do eval "$2" >/dev/null 2>&1 && return 0; sleep 1; done
  echo "$1 did not answer" >&2; return 1
}

if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --save '' --daemonize yes --logfile "$D/redis.log"
fi
wait_for redis "redis-cli -h 127.0.0.1 -p 6379 ping"

if ! clickhouse-client --host 127.0.0.1 --query 'SELECT 1' >/dev/null 2>&1; then
  mkdir -p "$D/clickhouse"
  cp /etc/clickhouse-server/users.xml "$D/clickhouse/users.xml"
  cat > "$D/clickhouse/config.xml" <<XML
<yandex>
    <logger><level>warning</level><log>$D/clickhouse/server.log</log><errorlog>$D/clickhouse/error.log</errorlog></logger>
    <path>$D/clickhouse/data/</path>
    <tmp_path>$D/clickhouse/tmp/</tmp_path>
    <user_files_path>$D/clickhouse/user_files/</user_files_path>
    <users_config>$D/clickhouse/users.xml</users_config>
    <listen_host>127.0.0.1</listen_host>
    <http_port>8123</http_port>
    <tcp_port>9000</tcp_port>
    <mark_cache_size>1073741824</mark_cache_size>
</yandex>
XML
  nohup clickhouse-server --config-file="$D/clickhouse/config.xml" >"$D/clickhouse/stdout.log" 2>&1 &
fi
wait_for clickhouse "clickhouse-client --host 127.0.0.1 --query 'SELECT 1'"
clickhouse-client --host 127.0.0.1 --multiquery < src/main/resources/sql/clickhouse.sql

if ! mariadb --no-defaults -h 127.0.0.1 -u root -e 'SELECT 1' >/dev/null 2>&1; then
  if [ ! -d "$D/mysql/mysql" ]; then
    mariadb-install-db --no-defaults --user=root --auth-root-authentication-method=normal --datadir="$D/mysql" >"$D/mysql-install.log"
  fi
  nohup mariadbd --no-defaults --user=root --datadir="$D/mysql" --socket="$D/mysql.sock" \
    --port=3306 --bind-address=127.0.0.1 >"$D/mysql.log" 2>&1 &
fi
wait_for mariadb "mariadb --no-defaults -h 127.0.0.1 -u root -e 'SELECT 1'"
mariadb --no-defaults -h 127.0.0.1 -u root < src/main/resources/sql/mysql.sql
echo "servers ready: redis 6379, clickhouse 8123/9000, mariadb 3306 (data in $D)"
