#!/usr/bin/env bash
# Runs a command with the stand-in server (StandInServer.java) up: makes its self-signed certificate and
# the trust store that the tests use (target/standin/), starts it on port 443 of this machine, runs the
# command, stops the server. Files that tests put in target/standin/overlay are served in place of the
# data folder's. The names reach it through stubs/server/hosts (see the pom's surefire argLine).
set -euo pipefail
cd "$(dirname "$0")/../.."
D=target/standin; PASS=standin
mkdir -p "$D/overlay"
if [ ! -f "$D/truststore.p12" ]; then
  SAN=$(awk '!/^#/ && NF {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/server/hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cdn.cfp-server.example \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$D/server.p12" -storepass $PASS 2>/dev/null
  keytool -exportcert -rfc -alias standin -keystore "$D/server.p12" -storepass $PASS -file "$D/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$D/server.crt" -storetype PKCS12 -keystore "$D/truststore.p12" -storepass $PASS 2>/dev/null
fi
SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo   # port 443 needs root
$SUDO java stubs/server/StandInServer.java stubs/server/data "$D/server.p12" $PASS 443 "$D/overlay" > "$D/server.log" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null || true' EXIT
for _ in $(seq 100); do grep -q listening "$D/server.log" 2>/dev/null && break; kill -0 $PID || { cat "$D/server.log"; exit 1; }; sleep 0.2; done
"$@"
