#!/bin/bash
# Stand-in for the TrustKey USB token: makes a fresh SoftHSM2 software token, labelled TrustKey,
# in target/token (found through SOFTHSM2_CONF=target/token/softhsm2.conf), with the PIN and module
# that config.properties names, and puts on it with keytool the certificates that the tests and
# fenviren.Main use.
set -e
cd "$(dirname "$0")/.."
DIR=$PWD/target/token
PIN=$(sed -n 's/^password=//p' config.properties)
MODULE=$(sed -n 's/^configuration=library=//p' config.properties)
rm -rf "$DIR"
mkdir -p "$DIR/tokens"
printf 'directories.tokendir = %s\nobjectstore.backend = file\n' "$DIR/tokens" > "$DIR/softhsm2.conf"
export SOFTHSM2_CONF=$DIR/softhsm2.conf
softhsm2-util --init-token --free --label TrustKey --pin "$PIN" --so-pin "$PIN"
printf 'name=TrustKey\nlibrary=%s\n' "$MODULE" > "$DIR/pkcs11.cfg"

TOKEN="-keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg $DIR/pkcs11.cfg -storepass $PIN"
CA="-keystore $DIR/ca.p12 -storepass changeit"
NEW="-genkeypair -keyalg RSA -keysize 2048"

keytool $NEW $TOKEN -alias encryption -dname "CN=Encryption Test, O=Security Test" -validity 3650 -ext KeyUsage=keyEncipherment
keytool $NEW $TOKEN -alias signing -dname "CN=Signing Test, O=Security Test" -validity 3650 -ext KeyUsage=digitalSignature,nonRepudiation
keytool $NEW $TOKEN -alias expired -dname "CN=Expired Test, O=Security Test" -startdate 2020/01/01 -validity 30 -ext KeyUsage=digitalSignature,keyEncipherment

# A certificate issued by a CA, stored on the token with the CA's certificate as its chain
keytool $NEW $CA -alias ca -dname "CN=Test CA, O=Security Test" -validity 3650 -ext bc:c -ext KeyUsage=keyCertSign,cRLSign
keytool $NEW $TOKEN -alias chained -dname "CN=Chained Test, O=Security Test" -validity 3650
keytool -certreq $TOKEN -alias chained -file "$DIR/chained.csr"
keytool -gencert $CA -alias ca -infile "$DIR/chained.csr" -rfc -validity 3650 -ext KeyUsage=digitalSignature,keyEncipherment > "$DIR/chain.pem"
keytool -exportcert $CA -alias ca -rfc >> "$DIR/chain.pem"
keytool -importcert $TOKEN -alias chained -file "$DIR/chain.pem" -noprompt
keytool -list $TOKEN
