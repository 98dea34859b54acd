#!/usr/bin/env bash
# Runs a command beside the stub servers (stubs/server.py: stand-ins for the wine API, auth, news
# feed, vintage charts and assets servers). Prepares target/stubs/ (a self-signed certificate for
# the fixed https hosts, truststore.jks with password changeit, a hosts file), starts the server,
# waits for its ports, runs "$@", stops the server and returns the command's exit code.
# Without a command it serves until stopped.
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
dir="$root/target/stubs"
mkdir -p "$dir"
if [ ! -s "$dir/server.pem" ] || [ ! -s "$dir/truststore.jks" ]; then
    rm -f "$dir/server.p12" "$dir/cert.pem" "$dir/server.pem" "$dir/truststore.jks"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
        -ext SAN=dns:www.feeds.example,dns:charts.example,dns:assets.example \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit &&
    keytool -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/cert.pem" &&
    keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/truststore.jks" -storepass changeit &&
    openssl pkcs12 -in "$dir/server.p12" -passin pass:changeit -nodes -out "$dir/server.pem" || {
        echo "stubs: could not make the certificate (keytool and openssl are needed)" >&2; exit 1; }
fi
echo "127.0.0.1 localhost www.feeds.example charts.example assets.example" > "$dir/hosts"

python3 "$root/stubs/server.py" "$dir/server.pem" > "$dir/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for port in 3000 3001 443; do
    tries=0
    until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do
        tries=$((tries + 1))
        if ! kill -0 $pid 2>/dev/null || [ $tries -gt 100 ]; then
            echo "stubs: the server did not start:" >&2; cat "$dir/server.log" >&2; exit 1
        fi
        sleep 0.1
    done
done
if [ $# -eq 0 ]; then
    wait $pid
    exit $?
fi
"$@"
rc=$?
exit $rc
