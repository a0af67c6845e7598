#!/usr/bin/env bash
# The start command: starts the program server stand-in (stubs/program_server.py) on this machine,
# then runs the app under Robolectric through example/com/melrator/www/PlayerExample.java.
# Usage: example/run.sh [data=FOLDER] [port=N] [launch=main|boot|ActivityName] [seconds=N]
#                       [network=on|off] [video=N] [click=viewId] [home=1] [offline=N] [snapshot=N]
set -euo pipefail
cd "$(dirname "$0")/.."
data=stubs/programs port=8888 app_args=()
for word in "$@"; do
    case "$word" in
        data=*) data=${word#data=} ;;
        port=*) port=${word#port=} ;;
        *) app_args+=("$word") ;;
    esac
done
mkdir -p target
# the test screen's media host resolves to this machine, for the JVM alone
printf '127.0.0.1 localhost static.media-host.example\n' > target/hosts
python3 -u stubs/program_server.py --data "$data" --port "$port" --media-port 80 2>&1 | sed -u 's/^/[server] /' &
trap 'pkill -f "stubs/program_server.py --data" || true' EXIT
sleep 1
mvn -q -Pexample test -Dsurefire.failIfNoSpecifiedTests=false \
    "-Dsurefire.extraArgs=-Dmelrator.server=http://127.0.0.1:$port -Djdk.net.hosts.file=$PWD/target/hosts -Dexample.args='${app_args[*]}'"
