#!/bin/bash
# Builds the app and runs every test: installs the Debian tools when missing, starts the
# AMQP broker (rabbitmq-server) on 127.0.0.1:5672, then runs Maven (aapt, the native
# stand-in and the stub server are built and started by the build and the tests).
# ./test.sh -Dtest=AppStart runs the start instead (see README).
set -e
cd "$(dirname "$0")"
./install-tools.sh
if ! (echo > /dev/tcp/127.0.0.1/5672) 2>/dev/null; then
  rabbitmq-server -detached >/dev/null 2>&1 || true
  rabbitmqctl -q await_startup --timeout 120 >/dev/null 2>&1 || sleep 15
fi
exec mvn -B -ntp test "$@"
