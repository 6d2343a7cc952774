#!/bin/bash
# Starts the local services the app's tests and start command use, installing what is missing first:
# Parse Server at http://127.0.0.1:1337/parse (PostgreSQL/PostGIS database pricematch), the MapQuest
# geocoding stand-in at http://127.0.0.1:1338 and flyer storage at http://127.0.0.1:1339.
# Does nothing when all three already answer. Logs: /tmp/pricematch-*.log
set -e
cd "$(dirname "$0")"
on() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
up() { on 1337 && on 1338 && on 1339; }
up && exit 0
missing=$(for p in postgresql postgresql-15-postgis-3 aapt android-framework-res; do
  dpkg-query -W -f='${Status}' $p 2>/dev/null | grep -q 'ok installed' || echo $p; done)
[ -z "$missing" ] || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -yq $missing; }
[ -d node_modules ] || npm ci --no-audit --no-fund
pg_lsclusters -h 15 main | grep -q online || pg_ctlcluster 15 main start || service postgresql start
pg() { (cd / && runuser -u postgres -- psql -qtA -v ON_ERROR_STOP=1 "$@"); }
[ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname='pricematch'")" = 1 ] ||
  pg -c "CREATE USER pricematch PASSWORD 'pricematch'"
[ "$(pg -c "SELECT 1 FROM pg_database WHERE datname='pricematch'")" = 1 ] ||
  pg -c "CREATE DATABASE pricematch OWNER pricematch"
[ "$(pg -d pricematch -c "SELECT 1 FROM pg_extension WHERE extname='postgis'")" = 1 ] ||
  pg -d pricematch -c "CREATE EXTENSION postgis"
on 1337 || { setsid nohup node parse.js >/tmp/pricematch-parse.log 2>&1 </dev/null & }
on 1338 || { setsid nohup node local.js >/tmp/pricematch-local.log 2>&1 </dev/null & }
for i in $(seq 90); do up && exit 0; sleep 1; done
tail /tmp/pricematch-*.log >&2
echo "services.sh: the services on 127.0.0.1:1337/1338/1339 did not come up" >&2
exit 1
