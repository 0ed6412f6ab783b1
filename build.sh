#!/usr/bin/env bash
# One command for a clean checkout: installs Debian's aapt and framework-res.apk if missing,
# then runs the Maven build and the Robolectric tests against stubs/ on this machine
# (BuildConfig.BASE_URL = GKS_BASE_URL). Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B -Dgks.base.url="${GKS_BASE_URL:-http://127.0.0.1:18089/}" "$@" ${MVN_GOALS:-test}
