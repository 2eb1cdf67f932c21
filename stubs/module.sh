#!/usr/bin/env bash
# Stand-in for the ARA module, a device that can't be had here: puts
# stubs/module.py (a small UDP stand-in for the module) into its own network
# namespace so the app can reach it at 10.77.0.2 (host side 10.77.0.1).
# Usage (as root): module.sh start | stop | run CMD ARGS...
set -u

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
NS=ara-module
HOST_IF=ara-host
MOD_IF=ara-mod
LOG=/tmp/ara-module.log
PIDFILE=/tmp/ara-module.pid

ping_module() {
    python3 - <<'PY'
import socket, sys
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.settimeout(0.3)
try:
    s.sendto(b"get fw", ("10.77.0.2", 10002))
    s.recvfrom(1024)
except OSError:
    sys.exit(1)
PY
}

stop() {
    if [ -f "$PIDFILE" ]; then
        pid="$(cat "$PIDFILE")"
        [ -n "$pid" ] && kill "$pid" 2>/dev/null
        rm -f "$PIDFILE"
    fi
    if ip netns list | grep -qw "$NS"; then
        for pid in $(ip netns pids "$NS" 2>/dev/null); do
            kill "$pid" 2>/dev/null
        done
        ip netns del "$NS"
    fi
    ip link del "$HOST_IF" 2>/dev/null
    return 0
}

start() {
    stop
    ip netns add "$NS" || return 1
    ip link add "$HOST_IF" type veth peer name "$MOD_IF" netns "$NS" || { stop; return 1; }
    ip addr add 10.77.0.1/24 dev "$HOST_IF"
    ip link set "$HOST_IF" up
    ip netns exec "$NS" ip addr add 10.77.0.2/24 dev "$MOD_IF"
    ip netns exec "$NS" ip link set "$MOD_IF" up
    ip netns exec "$NS" ip link set lo up
    nohup ip netns exec "$NS" python3 "$HERE/module.py" >"$LOG" 2>&1 </dev/null &
    echo $! >"$PIDFILE"
    for _ in $(seq 1 25); do
        if ping_module; then
            echo "ARA module stand-in up at 10.77.0.2:10001 (control 10002), pid $(cat "$PIDFILE")"
            return 0
        fi
        sleep 0.2
    done
    echo "ARA module stand-in did not answer; log:" >&2
    cat "$LOG" >&2
    stop
    return 1
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        [ $# -gt 0 ] || { echo "usage: $0 run CMD ARGS..." >&2; exit 2; }
        trap stop EXIT
        trap 'exit 130' INT
        trap 'exit 143' TERM
        start || exit 1
        "$@"
        exit $?
        ;;
    *) echo "usage: $0 start | stop | run CMD ARGS..." >&2; exit 2 ;;
esac
