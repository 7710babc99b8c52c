#!/bin/sh
# Stand-in for the app's update server, which can't be had here: publishes version.json, the
# newest version, on 127.0.0.1:8000. Point the app at it with the update_url preference.
cd "$(dirname "$0")" && exec python3 -m http.server 8000 --bind 127.0.0.1
