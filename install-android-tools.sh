#!/bin/sh
# Debian packages the Maven build needs: aapt (v1, resource compiler) and the API 29
# framework-res.apk it links against (/usr/share/android-framework-res/framework-res.apk).
set -e
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y --no-install-recommends aapt android-framework-res
