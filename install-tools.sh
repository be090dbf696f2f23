#!/bin/sh
# Installs what the build and the tests run outside Java, from Debian's packages:
# aapt (v1), the framework-res.apk it links against, gcc for the native stand-in,
# and rabbitmq-server, the AMQP broker the app's MqttMessageService talks to.
# Idempotent; needs root or sudo.
set -e
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
need=
command -v aapt >/dev/null 2>&1 || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v gcc >/dev/null 2>&1 || need="$need gcc"
[ -x /usr/sbin/rabbitmq-server ] || need="$need rabbitmq-server"
if [ -n "$need" ]; then
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q $need
fi
