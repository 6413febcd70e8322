#!/bin/sh
# Builds the game, starts the ranking server stand-in (stubs/server) on port 8765 and opens the
# game in MicroEmulator's window; ball.jad points the game at that server. Saves last across starts.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" server.RankingServer 8765 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$CP" org.microemu.app.Main --rms file --resizableDevice 360 360 ball.MainMIDlet --propertiesjad ball.jad
