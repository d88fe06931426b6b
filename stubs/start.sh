#!/usr/bin/env bash
# Starts the program EImzaForm on this machine with the stand-ins of what it reaches (see README "Starting the
# program"): builds, makes the working folder target/program holding c:\windows\smartcard_x64.dll and the root
# files (standin.Kurulum), starts the timestamp/OCSP/CRL stand-in (ports 18080 and 80) and the billing stand-in
# (port 443), and runs EImzaForm in that folder with the hard-coded hosts pointed at them. The stand-ins stop
# when the program ends. Ports 80 and 443 need root. A display is needed (e.g. xvfb-run -a stubs/start.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
ana=$(pwd)
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
cp="$ana/target/classes:$(cat target/classpath.txt)"
sd="$ana/target/standin"
klasor="$ana/target/program"
ayar=(-Dstandin.dir="$sd" -Dstandin.kart.p12="$sd/kart.p12" -Djava.library.path="$ana/target/native")
mkdir -p "$klasor"
java -cp "$cp" "${ayar[@]}" standin.Kurulum "$klasor"

pidler=()
trap 'kill "${pidler[@]}" 2>/dev/null || true' EXIT
java -cp "$cp" "${ayar[@]}" standin.Servers 18080,80 18318 zd.kullanici ZAMAN_DAMGASI_PAROLASI & pidler+=($!)
java -cp "$cp" "${ayar[@]}" standin.HesapSunucusu 443 & pidler+=($!)
for i in $(seq 50); do
  [ -f "$sd/hesap-guven.p12" ] && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
  sleep 0.2
done

cd "$klasor"
java -cp "$cp" "${ayar[@]}" -Djdk.net.hosts.file="$ana/stubs/hosts" \
  -Djavax.net.ssl.trustStore="$sd/hesap-guven.p12" -Djavax.net.ssl.trustStorePassword=123456 EImzaForm
