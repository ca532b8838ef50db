#!/bin/bash
# Starts the stand-in for the listings backend (server.py beside this file) and points the
# app's host names at it: every host the code names maps to 127.0.0.1 in /etc/hosts (only
# missing lines are added); run/ gets a self-signed certificate for all those names and the
# trust store that surefire's argLine names (run/truststore.jks, password changeit). Serves
# http on 80 and https on 443, logs to run/server.log, and returns once the server answers
# on every name over both schemes. Does nothing when it already does. Needs root.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
run="$here/run"
mkdir -p "$run"

names=$(grep -rhoE 'https?://[a-z.-]+' "$root/src/main/java" | sed -E 's#^https?://##' | sort -u)

for name in $names; do
    awk -v n="$name" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == n) found = 1 }
        END { exit !found }' /etc/hosts || echo "127.0.0.1 $name" >> /etc/hosts
done

# Exits 0 when every name answers a call over http and over https (checked against run/cert.pem).
answering() {
    [ -f "$run/cert.pem" ] || return 1
    python3 - "$run/cert.pem" $names <<'EOF'
import json, ssl, sys, urllib.request
context = ssl.create_default_context(cafile=sys.argv[1])
opener = urllib.request.build_opener(urllib.request.ProxyHandler({}), urllib.request.HTTPSHandler(context=context))
for name in sys.argv[2:]:
    for scheme in ("http", "https"):
        url = "%s://%s/api/v1.0/package/packageInfo?package_id=2" % (scheme, name)
        try:
            assert json.load(opener.open(url, timeout=5))["success"] == "true"
        except Exception as e:
            sys.exit("%s: %s" % (url, e))
EOF
}

if answering 2>/dev/null; then
    echo "listings stand-in already running"
    exit 0
fi

# A server of ours that is up but not answering on every name (for example a new name in the
# code, which needs a new certificate) is replaced.
if [ -f "$run/server.pid" ] && kill -0 "$(cat "$run/server.pid")" 2>/dev/null; then
    kill "$(cat "$run/server.pid")"
    sleep 1
fi

if [ ! -f "$run/cert.pem" ] || [ "$(cat "$run/names" 2>/dev/null)" != "$names" ]; then
    sans=$(printf 'DNS:%s,' $names localhost)IP:127.0.0.1
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=listings stand-in" \
        -addext "subjectAltName=$sans" -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
    echo "$names" > "$run/names"
    rm -f "$run/truststore.jks"
fi
if [ ! -f "$run/truststore.jks" ]; then
    # The JDK's own trusted roots stay in, so the tests' JVM still trusts the usual servers.
    java_home=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
    cp "$java_home/lib/security/cacerts" "$run/truststore.jks"
    chmod u+w "$run/truststore.jks"
    keytool -importcert -noprompt -alias listings-stand-in -file "$run/cert.pem" \
        -keystore "$run/truststore.jks" -storepass changeit >/dev/null
fi

cd "$here"
setsid python3 server.py >> "$run/server.log" 2>&1 < /dev/null &
echo $! > "$run/server.pid"

for _ in $(seq 50); do
    if answering 2>/dev/null; then
        echo "listings stand-in running (pid $(cat "$run/server.pid")), log $run/server.log"
        exit 0
    fi
    sleep 0.2
done
answering || true
tail -n 20 "$run/server.log" >&2
echo "listings stand-in did not answer" >&2
exit 1
