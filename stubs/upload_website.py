#!/usr/bin/env python3
"""Stand-in for the app's upload website, a server that can't be had here.

It listens on 127.0.0.1 at the port given, takes the form-encoded POSTs that the app's location
alarm sends, prints one line per update with its fields, and answers 200.
Run: python3 stubs/upload_website.py PORT
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl


class Update(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        fields = " ".join(f"{name}={value}" for name, value in parse_qsl(body, keep_blank_values=True))
        print(f"update {self.path}: {fields}", flush=True)
        self.send_response(200)
        self.end_headers()

    def log_message(self, format, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[1])), Update).serve_forever()
