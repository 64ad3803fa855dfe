#!/usr/bin/env python3
# Stand-in for the radio host's API, which can't be reached here. It serves
# GET /radiostream/androidapp.php?username=U from stations.json beside this file, read anew at
# each request, so a changed current song shows at the app's next poll. The app reaches it
# through the JVM's http.proxyHost / http.proxyPort, so the request line holds the absolute URL.
# Usage: python3 stubs/radio_host.py [port]   (default 8089)
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STATIONS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "stations.json")


class RadioHost(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/radiostream/androidapp.php":
            self.send_error(404)
            return
        username = parse_qs(url.query).get("username", [""])[0]
        if not username:
            answer = {"message": "No username given"}
        else:
            with open(STATIONS, encoding="utf-8") as f:
                station = json.load(f).get(username)
            if station is None:
                answer = {"response": {"message": "Unknown user: " + username}}
            else:
                answer = {"response": {"message": "Complete", "data": {"status": station}}}
        body = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer(("127.0.0.1", port), RadioHost).serve_forever()
