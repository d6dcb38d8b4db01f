#!/usr/bin/env python3
"""Stand-in for the three title sites (mangafire.to, mangalib.me, com-x.life), for runs and tests.

Not the real sites: one small HTTP server answering the addresses GeneralInternetHelper.buildLink
makes, in the formats the app's parsers read, computed from the catalogue below. The site is taken
from the Host header. Login test (mangalib) accepts only the token given at start.
Start:  python3 stubs/sites/server.py PORT TOKEN
Point the app at it with the system property  -Dredm.sites=127.0.0.1:PORT
"""
import json, re, struct, sys, zlib
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs, unquote

# site -> titles: (slug, name, original name, chapter count); the last chapter of each title has
# a missing second page, to show a failed download.
CATALOGUE = {
    "mangafire.to": [("blue-harbor", "Blue Harbor", "Aoi Minato", 3), ("iron-garden", "Iron Garden", "Tetsu no Niwa", 2)],
    "mangalib.me": [("silver-fox", "Silver Fox", "Серебряный лис", 3), ("night-train", "Night Train", "Ночной поезд", 2)],
    "com-x.life": [("star-pilot", "Star Pilot", "Звёздный пилот", 3), ("deep-river", "Deep River", "Глубокая река", 2)],
}
# com-x titles whose latest issue is shown as a bare number ("2") rather than "volume - chapter"
PLAIN_LATEST = {"deep-river"}
TOKEN = sys.argv[2] if len(sys.argv) > 2 else "secret"


def png(seed, w=32, h=48):
    color = bytes(((seed * 70) % 256, (seed * 130) % 256, (seed * 200) % 256))
    raw = b"".join(b"\0" + color * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def chapters(site, ti):
    slug, _, _, count = CATALOGUE[site][ti]
    return [{"id": str(ti * 100 + n), "name": "Chapter %d" % n, "number": str(n), "volume": "1", "date": "2024-01-%02d" % n} for n in range(1, count + 1)]


def find(site, slug):
    return next(i for i, t in enumerate(CATALOGUE[site]) if t[0] == slug)


def pages(site, cid):
    base = "https://%s/pages/%s/" % ("api.mangalib.me" if site == "mangalib.me" else site, cid)
    broken = any(int(cid) == ti * 100 + t[3] for ti, t in enumerate(CATALOGUE[site]))
    return [base + "1.png", base + ("missing.png" if broken else "2.png"), base + "3.png"]


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json"):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        host = self.headers.get("Host", "").split(":")[0]
        site = next((s for s in CATALOGUE if host.endswith(s)), None)
        url = urlparse(self.path)
        path, q = unquote(url.path), parse_qs(url.query)
        if site is None:
            return self.send(404, "{}")
        titles = CATALOGUE[site]
        m = re.match(r"/(covers/(.+?)(@\d+)?|pages/(\d+)/(\d+))\.png$", path)
        if m:
            return self.send(200, png(len(m.group(2) or "") + int(m.group(5) or 0) + int(m.group(4) or 0)), "image/png")
        authorized = self.headers.get("Authorization") == "Bearer " + TOKEN
        try:
            return self.route(site, titles, path, q, authorized)
        except (StopIteration, ValueError, IndexError):
            return self.send(404, "{}")

    def route(self, site, titles, path, q, authorized):
        match = lambda word: [t for t in titles if word and (word.lower() in t[1].lower() or word.lower() in t[2].lower())]
        if site == "mangafire.to":
            if path == "/ajax/manga/search":
                html = "".join('<a class="unit" href="/manga/%s"><div class="poster"><img src="https://mangafire.to/covers/%s@100.png"></div><div class="info"><h6>%s</h6><span>Releasing</span><span>Chap %d</span><span>Vol 1</span></div></a>' % (t[0], t[0], escape(t[1]), t[3]) for t in match(q.get("keyword", [""])[0]))
                return self.send(200, json.dumps({"result": {"html": html}}))
            m = re.match(r"/ajax/manga/(.+)/languages$", path)
            if m:
                return self.send(200, json.dumps({"result": [{"code": "en", "name": "English", "chapters": titles[find(site, m.group(1))][3]}]}))
            m = re.match(r"/ajax/manga/(.+)/chapter/(\w+)$", path)
            if m:
                return self.send(200, json.dumps({"result": chapters(site, find(site, m.group(1)))}))
            m = re.match(r"/ajax/read/chapter/(\d+)$", path)
            if m:
                return self.send(200, json.dumps({"result": {"images": pages(site, m.group(1))}}))
            if path.startswith("/manga/"):
                return self.send(200, "<html><body>%s</body></html>" % escape(titles[find(site, path[7:])][1]), "text/html")
        elif site == "mangalib.me":
            if path == "/api/auth/me":
                return self.send(200, '{"data":{"username":"reader"}}') if authorized else self.send(401, "{}")
            if path == "/api/manga":
                return self.send(200, json.dumps({"data": [{"name": t[2], "rus_name": t[1], "slug": t[0], "cover": {"default": "https://api.mangalib.me/covers/%s.png" % t[0]}} for t in match(q.get("q", [""])[0])]}))
            if not authorized and path.startswith("/api/"):
                return self.send(401, "{}")
            m = re.match(r"/api/manga/(.+)/chapters$", path)
            if m:
                return self.send(200, json.dumps({"data": [dict(c, created_at=c["date"]) for c in chapters(site, find(site, m.group(1)))]}))
            if re.match(r"/api/manga/(.+)/chapter$", path):
                return self.send(200, json.dumps({"data": {"pages": [{"url": u} for u in pages(site, q["id"][0])]}}))
            if path.startswith("/ru/manga/"):
                return self.send(200, "<html><body>%s</body></html>" % escape(titles[find(site, path[10:])][1]), "text/html")
        else:
            if path.startswith("/search/"):
                items = "".join('<div class="readed"><div class="readed__img"><img data-src="/covers/%s.png"></div><div class="readed__desc"><h3 class="readed__title"><a href="https://com-x.life/%s.html">%s / %s</a></h3><ul><li>Статус: выходит</li><li><span>Последний выпуск:</span> %s</li></ul></div></div>' % (t[0], t[0], escape(t[2]), escape(t[1]), ("%d" if t[0] in PLAIN_LATEST else "1 - %d") % t[3]) for t in match(path[8:]))
                return self.send(200, "<html><body>%s</body></html>" % items, "text/html")
            m = re.match(r"/reader/(\d+)$", path)
            if m:
                return self.send(200, json.dumps({"images": pages(site, m.group(1))}))
            m = re.match(r"/(.+)\.html$", path)
            if m:
                ti = find(site, m.group(1))
                lis = "".join('<li data-id="%s" data-date="%s"><a>%s</a></li>' % (c["id"], c["date"], c["name"]) for c in chapters(site, ti))
                return self.send(200, '<html><body><div class="page__poster"><img src="/covers/%s.png"></div><ul class="chapters">%s</ul></body></html>' % (m.group(1), lis), "text/html")
        return self.send(404, "{}")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
