#!/usr/bin/env python3
"""Stand-in for the maker's web server, which can't be had here.

Serves this folder over HTTP on this machine (files/app/ holds the two files), so that the app's two fetches
(/files/app/mail.txt, the server message, and /files/app/gsm-new-fw.txt, the latest firmware
version) find them when the system property iksytal.server points at it, e.g.
-Diksytal.server=http://127.0.0.1:8080. Usage: python3 stubs/web/serve.py [port]
"""
import functools
import http.server
import os
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
handler = functools.partial(http.server.SimpleHTTPRequestHandler,
                            directory=os.path.dirname(os.path.abspath(__file__)))
http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
