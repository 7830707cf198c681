#!/bin/sh
# Stand-in for the school's backend, which can't be had: regenerates the stand-in's self-signed
# certificate (data/server.p12, key and certificate) and the trust store the JVM is given
# (data/truststore.p12, the certificate only). The SAN lists every host name of data/hosts.
set -e
cd "$(dirname "$0")/data"
SAN="$(awk '$1 == "127.0.0.1" { printf "dns:%s,", $2 }' hosts)ip:127.0.0.1"
rm -f server.p12 truststore.p12 server.crt
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 9000 \
  -dname "CN=api.example, OU=stand-in, O=school backend stand-in" -ext "SAN=$SAN" \
  -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore server.p12 -storepass changeit -file server.crt
keytool -importcert -noprompt -alias backend -file server.crt \
  -storetype PKCS12 -keystore truststore.p12 -storepass changeit
rm -f server.crt
