#!/usr/bin/env bash
# Starts the live web app on Payara Micro (http://localhost:8080/live, https://localhost:8181/live)
# together with its stand-ins: the mt-backend stand-in (9090), the IdP stand-in (9091) and
# mock-oauth2-server (9092, issuer http://localhost:9092/default).
#
#   ./run.sh               build what is missing, start everything; Payara's log goes to stdout;
#                          Ctrl-C stops everything
#   ./run.sh --build       rebuild the WAR first (mvn package -DskipTests)
#   ./run.sh --background  start everything, wait until /live/api/info answers, return
#   ./run.sh --stop        stop what --background started
#
# Environment: FEATURES (JNDI "features", default "markdown"; set it empty for no features),
# PORT_OFFSET (added to every port above, default 0, for a second instance beside the first),
# SAMPLE_DIR (the mt-backend stand-in's data, default stubs/sample), WAR (default target/live.war),
# DISABLE_SCHEDULED_TASKS=true (passed on to the app), START_TIMEOUT (seconds, default 240).
# Logs: target/logs/*.log. PID files: target/run/*.pid.
set -euo pipefail

cd "$(dirname "$0")"

. ./jdk.sh

PAYARA_VERSION=7.2026.11
PAYARA_JAR=target/payara/payara-micro-$PAYARA_VERSION.jar
WAR=${WAR:-target/live.war}
STUBS=stubs/servers
PORT_OFFSET=${PORT_OFFSET:-0}
LOGS=target/logs$([[ $PORT_OFFSET == 0 ]] || echo "-$PORT_OFFSET")
RUN=target/run$([[ $PORT_OFFSET == 0 ]] || echo "-$PORT_OFFSET")
HTTP_PORT=$((8080 + PORT_OFFSET)) HTTPS_PORT=$((8181 + PORT_OFFSET))
MTB_PORT=$((9090 + PORT_OFFSET)) IDP_PORT=$((9091 + PORT_OFFSET)) OIDC_PORT=$((9092 + PORT_OFFSET))
SAMPLE_DIR=${SAMPLE_DIR:-stubs/sample}
URL=http://localhost:$HTTP_PORT/live
START_TIMEOUT=${START_TIMEOUT:-240}
FEATURES=${FEATURES-markdown}

mode=foreground
build=false
for arg in "$@"; do
    case "$arg" in
        --build) build=true ;;
        --background) mode=background ;;
        --stop) mode=stop ;;
        -h|--help) sed -n '2,16p' "$0" | sed 's/^# \{0,1\}//'; exit 0 ;;
        *) echo "run.sh: unknown option $arg (see --help)" >&2; exit 2 ;;
    esac
done

log() { echo "run.sh: $*" >&2; }

# Stops the processes named by target/run/*.pid (only those; each file holds one java process).
stop_all() {
    local pidfile pid
    shopt -s nullglob
    for pidfile in "$RUN"/*.pid; do
        pid=$(cat "$pidfile" 2>/dev/null) || continue
        if kill -0 "$pid" 2>/dev/null; then
            log "stopping $(basename "$pidfile" .pid) (pid $pid)"
            kill "$pid" 2>/dev/null || true
        fi
    done
    for pidfile in "$RUN"/*.pid; do
        pid=$(cat "$pidfile" 2>/dev/null) || continue
        for _ in $(seq 1 30); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 1
        done
        if kill -0 "$pid" 2>/dev/null; then
            log "$(basename "$pidfile" .pid) (pid $pid) did not stop; killing it"
            kill -9 "$pid" 2>/dev/null || true
        fi
        rm -f "$pidfile"
    done
    shopt -u nullglob
}

if [[ "$mode" == stop ]]; then
    stop_all
    exit 0
fi

port_in_use() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

for port in $HTTP_PORT $HTTPS_PORT $MTB_PORT $IDP_PORT $OIDC_PORT; do
    if port_in_use "$port"; then
        log "port $port is already in use (an earlier run? try ./run.sh --stop)"
        exit 1
    fi
done

# --- build what is missing -------------------------------------------------------------------
if [[ "$build" == true || ! -f "$WAR" ]]; then
    log "building $WAR"
    mvn -q -B package -DskipTests
fi
if [[ ! -f "$STUBS/target/classpath.txt" ]] \
        || [[ -n "$(find "$STUBS/src" "$STUBS/pom.xml" -newer "$STUBS/target/classpath.txt" -print -quit)" ]]; then
    log "building the stand-in servers"
    mvn -q -B -f "$STUBS/pom.xml" package
fi
if [[ ! -f "$PAYARA_JAR" ]]; then
    log "fetching Payara Micro $PAYARA_VERSION"
    mvn -q -B dependency:copy -Dartifact=fish.payara.extras:payara-micro:$PAYARA_VERSION \
        -DoutputDirectory=target/payara
fi

mkdir -p "$LOGS" "$RUN"
STUB_CP="$STUBS/target/classes:$(cat "$STUBS/target/classpath.txt")"

# --- JNDI entries, created after boot ---------------------------------------------------------
# asadmin property syntax: ':' separates properties, so it is escaped as '\:'.
POSTBOOT="$RUN/postboot.asadmin"
custom_resource() { # name value
    local value=${2//:/\\:}
    echo "create-custom-resource --restype java.lang.String --factoryclass org.glassfish.resources.custom.factory.PrimitivesAndStringFactory --property value=$value $1"
}
{
    custom_resource mtBackendHost http://localhost:$MTB_PORT
    custom_resource idpHost http://localhost:$IDP_PORT
    if [[ -n "$FEATURES" ]]; then
        custom_resource features "$FEATURES"
    fi
    custom_resource liveRefreshQuietPeriod 5   # seconds
    custom_resource liveRefreshMaxWait 20      # seconds
} > "$POSTBOOT"

# --- start ----------------------------------------------------------------------------------
start() { # name command...
    local name=$1
    shift
    nohup "$@" > "$LOGS/$name.log" 2>&1 < /dev/null &
    echo $! > "$RUN/$name.pid"
    log "started $name (pid $!), log $LOGS/$name.log"
}

if [[ "$mode" == foreground ]]; then
    trap 'trap - INT TERM EXIT; stop_all; exit 130' INT TERM
    trap 'stop_all' EXIT
fi
# In background mode a failed start stops what was started.
started_ok=false
if [[ "$mode" == background ]]; then
    trap '[[ "$started_ok" == true ]] || stop_all' EXIT
fi

start mt-backend java -cp "$STUB_CP" se.pelrabex.stubs.mtbackend.MtBackendStub $MTB_PORT "$SAMPLE_DIR"
start idp java -cp "$STUB_CP" se.pelrabex.stubs.idp.IdpStub $IDP_PORT
SERVER_PORT=$OIDC_PORT start mock-oauth2-server java -cp "$STUB_CP" no.nav.security.mock.oauth2.StandaloneMockOAuth2ServerKt

for port in $MTB_PORT $IDP_PORT $OIDC_PORT; do
    for _ in $(seq 1 60); do
        port_in_use "$port" && break
        sleep 0.5
    done
    port_in_use "$port" || { log "nothing listens on port $port; see $LOGS/"; exit 1; }
done

# IPv4 only, so a client on this machine is 127.0.0.1 (the IP_RANGE sample publication's range)
start payara java -Djava.net.preferIPv4Stack=true -jar "$PAYARA_JAR" \
    --nocluster --disablephonehome \
    --port $HTTP_PORT --sslport $HTTPS_PORT \
    --postbootcommandfile "$POSTBOOT" \
    --deploy "$WAR" --contextroot live
PAYARA_PID=$(cat "$RUN/payara.pid")

if [[ "$mode" == foreground ]]; then
    tail -n +1 -f --pid="$PAYARA_PID" "$LOGS/payara.log" &
    wait "$PAYARA_PID" || true
    log "Payara stopped"
    exit 0
fi

# --- background: wait until the app answers --------------------------------------------------
log "waiting for $URL/api/info (up to ${START_TIMEOUT}s)"
deadline=$((SECONDS + START_TIMEOUT))
while true; do
    code=$(curl -s -o /dev/null -w '%{http_code}' --max-time 10 "$URL/api/info" || true)
    if [[ "$code" == 200 ]]; then
        break
    fi
    if ! kill -0 "$PAYARA_PID" 2>/dev/null; then
        log "Payara exited; last lines of $LOGS/payara.log:"
        tail -n 40 "$LOGS/payara.log" >&2
        exit 1
    fi
    if ((SECONDS >= deadline)); then
        log "timed out (last HTTP status: $code); last lines of $LOGS/payara.log:"
        tail -n 40 "$LOGS/payara.log" >&2
        exit 1
    fi
    sleep 2
done
started_ok=true
log "up: $URL (stop with ./run.sh --stop)"
