#!/usr/bin/env python3
"""Stand-in for the program server that the player asks, which can't be had here.

It answers the app's three kinds of request, on loopback:
  GET /program/getProgramList?device_code=C  -> {"code":"200","data":{"list":[...]}} from DATA/C.json,
                                                or code 404 with no list for a device it doesn't know
  GET /device/keepaliveDevice?device_code=C  -> records that C is alive, with the time; code 200
  GET /<path>                                -> the media file DATA/media/<basename>, with its length
                                                (and a byte range when one is asked for)
Each C.json holds that device's program entries (p_pattern, p_screen_num, resolution, p_material);
"{server}" in it stands for this server's address. Each request is logged with its device code.
"""
import argparse
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

alive = {}


def make_handler(data_dir, server):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, fmt, *args):
            pass

        def send_json(self, body):
            raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(raw)))
            self.end_headers()
            self.wfile.write(raw)

        def do_HEAD(self):
            self.do_GET(head=True)

        def do_GET(self, head=False):
            url = urlparse(self.path)
            code = parse_qs(url.query).get("device_code", [""])[0]
            print(f"{time.strftime('%H:%M:%S')} {self.command} {url.path} device_code={code}", flush=True)
            if url.path == "/program/getProgramList":
                path = os.path.join(data_dir, os.path.basename(code) + ".json")
                if not code or not os.path.isfile(path):
                    self.send_json({"code": "404", "msg": "device not registered"})
                    return
                with open(path, encoding="utf-8") as f:
                    entries = json.loads(f.read().replace("{server}", server))
                self.send_json({"code": "200", "data": {"list": entries}})
            elif url.path == "/device/keepaliveDevice":
                alive[code] = time.strftime("%Y-%m-%d %H:%M:%S")
                print(f"  keepalive recorded: {code} at {alive[code]}", flush=True)
                self.send_json({"code": "200"})
            else:
                self.send_media(os.path.join(data_dir, "media", os.path.basename(url.path)), head)

        def send_media(self, path, head):
            if not os.path.isfile(path):
                self.send_error(404)
                return
            size = os.path.getsize(path)
            start, end = 0, size - 1
            ranged = self.headers.get("Range", "").startswith("bytes=")
            if ranged:
                first, _, last = self.headers["Range"][6:].partition("-")
                start = int(first or 0)
                end = min(int(last), size - 1) if last else size - 1
            self.send_response(206 if ranged else 200)
            self.send_header("Content-Type", "application/octet-stream")
            self.send_header("Content-Length", str(end - start + 1))
            self.send_header("Accept-Ranges", "bytes")
            if ranged:
                self.send_header("Content-Range", f"bytes {start}-{end}/{size}")
            self.end_headers()
            if not head:
                with open(path, "rb") as f:
                    f.seek(start)
                    self.wfile.write(f.read(end - start + 1))

    return Handler


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--data", default=os.path.join(here, "programs"), help="folder of C.json files and media/")
    parser.add_argument("--port", type=int, default=8888)
    parser.add_argument("--media-port", type=int, default=0, help="also serve on this port (80 for URLs without one)")
    args = parser.parse_args()
    server = f"http://127.0.0.1:{args.port}"
    handler = make_handler(os.path.abspath(args.data), server)
    ports = [args.port] + ([args.media_port] if args.media_port else [])
    servers = [ThreadingHTTPServer(("127.0.0.1", port), handler) for port in ports]
    for extra in servers[1:]:
        threading.Thread(target=extra.serve_forever, daemon=True).start()
    print(f"program server on {server}, data {args.data}, ports {ports}", flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
