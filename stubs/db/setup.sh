#!/usr/bin/env bash
# Stand-in for the host database (project stub, not the database maker's code): makes sure the
# PostgreSQL server that stands in for it answers on 127.0.0.1:5432 (starts the Debian cluster,
# installing the package first if it is missing), creates role and database mgw when absent, and
# loads afresh the gateway's catalog (src/main/resources/oracle/mgw/sql/mgw_catalog.sql) and the
# stand-in's own SQL (stubs/db/standin.sql; stubs/db/mq.sql, the MQ stand-in's queues). Safe to
# run again: each run gives a clean state.
set -e
DB=${MGW_DB:-mgw}   # the database to load; mgw unless MGW_DB names another
cd "$(dirname "$0")/../.."

ready() { command -v pg_isready >/dev/null && pg_isready -q -h 127.0.0.1 -p 5432; }

if ! ready; then
  if ! command -v pg_ctlcluster >/dev/null || [ -z "$(ls /etc/postgresql 2>/dev/null)" ]; then
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
  fi
  if ! ready; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql | sort -V | tail -n 1)" main start
  fi
  for _ in $(seq 60); do ready && break; sleep 0.5; done
  ready || { echo "setup.sh: PostgreSQL does not answer on 127.0.0.1:5432" >&2; exit 1; }
fi

# psql as the postgres superuser: over 127.0.0.1 when trusted, else as the postgres OS user.
if psql -h 127.0.0.1 -p 5432 -U postgres -w -d postgres -Atqc 'select 1' >/dev/null 2>&1; then
  pg() { psql -h 127.0.0.1 -p 5432 -U postgres -w -X -q -v ON_ERROR_STOP=1 "$@"; }
else
  pg() { su postgres -c "psql -p 5432 -X -q -v ON_ERROR_STOP=1 $(printf '%q ' "$@")"; }
fi

pg -d postgres -At >/dev/null <<'SQL'
do $$ begin
  if not exists (select from pg_roles where rolname = 'mgw') then
    create role mgw login superuser password 'mgw';
  end if;
end $$;
SQL
if [ "$(pg -d postgres -Atc "select count(*) from pg_database where datname = '$DB'")" = 0 ]; then
  pg -d postgres -c "create database \"$DB\" owner mgw"
fi

# One transaction, as role mgw, so the objects belong to it.
{
  echo 'set client_min_messages = warning;'
  echo 'set role mgw;'
  cat src/main/resources/oracle/mgw/sql/mgw_catalog.sql stubs/db/standin.sql stubs/db/mq.sql
} | pg -d "$DB" -1 >/dev/null
