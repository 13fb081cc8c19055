#!/usr/bin/env bash
# Installs (from Debian's packages, when missing) and starts the services the platform expects:
# PostgreSQL on port 5433 with trust login, database belrorex_platform owned by belrorex,
# and Redis on port 6380. Run as root; running it again does no harm.
set -euo pipefail

missing=()
compgen -G "/usr/lib/postgresql/*/bin/postgres" >/dev/null || missing+=(postgresql)
command -v redis-server >/dev/null || missing+=(redis-server)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | awk '{print $2}' | grep -qx belrorex; then
  pg_createcluster "$ver" belrorex --port 5433 -- --auth-local=trust --auth-host=trust >/dev/null
fi
pg_ctlcluster "$ver" belrorex status >/dev/null 2>&1 || pg_ctlcluster "$ver" belrorex start

psql_pg() { runuser -u postgres -- psql -p 5433 -h 127.0.0.1 -tAc "$1"; }
for i in $(seq 1 30); do psql_pg "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='belrorex'")" = 1 ] || psql_pg "CREATE ROLE belrorex LOGIN" >/dev/null
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='belrorex_platform'")" = 1 ] \
  || psql_pg "CREATE DATABASE belrorex_platform OWNER belrorex" >/dev/null

if ! redis-cli -p 6380 ping >/dev/null 2>&1; then
  redis-server --port 6380 --bind 127.0.0.1 --daemonize yes --save '' --appendonly no >/dev/null
  for i in $(seq 1 30); do redis-cli -p 6380 ping >/dev/null 2>&1 && break; sleep 1; done
fi
echo "services: PostgreSQL on 5433, Redis on 6380"
