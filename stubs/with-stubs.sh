#!/bin/bash
# Starts the stand-in services the app needs on this machine (the HTTP backend, Prosody, the FTP
# server), runs the given command against them, then stops them. Data lives in a fresh folder per
# run (STUBS_DATA to keep one); ports from BACKEND_PORT, PROSODY_C2S_PORT, FTP_PORT.
# Usage: stubs/with-stubs.sh mvn -B test
set -u
here=$(cd "$(dirname "$0")" && pwd)
data=${STUBS_DATA:-$(mktemp -d /tmp/stubs.XXXXXX)}
[ -n "${STUBS_DATA:-}" ] || fresh=$data
mkdir -p "$data/backend/files" "$data/prosody"
export PROSODY_STUB_DIR="$data/prosody" BACKEND_DATA="$data/backend" BACKEND_FILES="$data/backend/files"
export FTP_ROOT="$data/backend/files"
export BACKEND_PORT=${BACKEND_PORT:-8181} PROSODY_C2S_PORT=${PROSODY_C2S_PORT:-5222} FTP_PORT=${FTP_PORT:-2121}
pids=()
stop() { for p in "${pids[@]}"; do kill "$p" 2>/dev/null; done; wait 2>/dev/null; [ -z "${fresh:-}" ] || rm -rf "$fresh"; }
trap stop EXIT

prosody --config "$here/prosody/prosody.cfg.lua" -F >"$data/prosody.out" 2>&1 & pids+=($!)
python3 "$here/backend/server.py" --port "$BACKEND_PORT" --bind 127.0.0.1 >"$data/backend.log" 2>&1 & pids+=($!)

mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$data/cp.txt" >/dev/null
java -cp "$(cat "$data/cp.txt")" "$here/ftpserver/FtpStub.java" "$FTP_PORT" "$FTP_ROOT" >"$data/ftp.log" 2>&1 & pids+=($!)

wait_port() { for i in $(seq 1 100); do (echo >/dev/tcp/127.0.0.1/$1) 2>/dev/null && return 0; sleep 0.2; done; echo "port $1 did not open" >&2; return 1; }
wait_port "$PROSODY_C2S_PORT" && wait_port "$BACKEND_PORT" && wait_port "$FTP_PORT" || exit 1
echo "stubs up: backend http://127.0.0.1:$BACKEND_PORT/admin.php, xmpp 127.0.0.1:$PROSODY_C2S_PORT, ftp 127.0.0.1:$FTP_PORT, data $data (phone codes: $data/backend/sms.log)"
"$@"
