#!/usr/bin/env bash
# Builds the app with Maven: installs what a fresh machine lacks (Debian's aapt and the framework
# resources it compiles against), then runs Maven with the given goals and properties.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B "$@"
