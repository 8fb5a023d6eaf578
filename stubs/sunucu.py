#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, for tests and local runs (no network needed).

It replaces:
  - the app's sync server, reached as www.cityguide.example and www.sunucu.example:
    /eklentiler/vericek/*.php (places, categories, files, texts as JSON) and /dosyalar/<plaka>/<klasor>/<file>;
  - the Google directions XML service, reached as maps.google.com: /maps/api/directions/xml,
    answered with one straight step and the great-circle distance.
Answers are computed from the request and the made-up data in veri.json and the dosyalar/ folder.
Point those host names at 127.0.0.1 with the hosts file next to this script (JDK: -Djdk.net.hosts.file=stubs/hosts).

Run: python3 stubs/sunucu.py [port]      (port 80 by default, listens on 127.0.0.1; GET and POST alike)
Python 3 standard library only.
"""
import json
import math
import os
import signal
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

KLASOR = os.path.dirname(os.path.abspath(__file__))
VERI_DOSYASI = os.path.join(KLASOR, "veri.json")
DOSYA_KOKU = os.path.realpath(os.path.join(KLASOR, "dosyalar"))

# path -> (query parameter, list in veri.json, id field, fields handed out)
LISTELER = {
    "mekanlari_ver.php": ("sonmekan", "mekanlar", "nid",
                          ["nid", "isim", "makineadi", "adres", "enlem", "boylam", "telefon", "tid", "plaka"]),
    "kategorileri_ver.php": ("sonkategori", "kategoriler", "tid", ["tid", "isim", "ustTid"]),
    "dosyalari_ver.php": ("sondosya", "dosyalar", "id", ["id", "nid", "dosyaadi", "dil", "klasor", "plaka"]),
    "oku_ver.php": ("sonId", "okunacaklar", "id", ["id", "nid", "icerik", "dil"]),
}
VERICEK = "/eklentiler/vericek/"


def veri_oku():
    # Read on every request so edits to veri.json show without a restart.
    with open(VERI_DOSYASI, encoding="utf-8") as f:
        return json.load(f)


def sayi(sorgu, ad):
    """Integer query parameter; missing or non-numeric counts as 0."""
    try:
        return int(sorgu.get(ad, ["0"])[0])
    except ValueError:
        return 0


def konum(deger):
    """'LAT,LNG' -> (lat, lng) floats, or None if malformed."""
    try:
        lat, lng = (float(p) for p in deger.split(","))
    except (AttributeError, ValueError):
        return None
    if not (math.isfinite(lat) and math.isfinite(lng) and -90 <= lat <= 90 and -180 <= lng <= 180):
        return None
    return lat, lng


def mesafe_m(a, b):
    """Haversine great-circle distance in metres, earth radius 6371 km."""
    f1, f2 = math.radians(a[0]), math.radians(b[0])
    df, dl = f2 - f1, math.radians(b[1] - a[1])
    h = math.sin(df / 2) ** 2 + math.cos(f1) * math.cos(f2) * math.sin(dl / 2) ** 2
    return 2 * 6371000.0 * math.asin(math.sqrt(min(1.0, h)))


def yol_xml(sorgu):
    a = konum(sorgu.get("origin", [None])[0])
    b = konum(sorgu.get("destination", [None])[0])
    if a is None or b is None:
        return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>"
    m = mesafe_m(a, b)
    uzaklik = "<distance><value>%d</value><text>%.1f km</text></distance>" % (round(m), m / 1000.0)
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<DirectionsResponse><status>OK</status><route><leg>'
            "<step><start_location><lat>%.7f</lat><lng>%.7f</lng></start_location>"
            "<end_location><lat>%.7f</lat><lng>%.7f</lng></end_location>%s</step>"
            "%s</leg></route></DirectionsResponse>" % (a[0], a[1], b[0], b[1], uzaklik, uzaklik))


class Isleyici(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def gonder(self, kod, govde, tur):
        self.send_response(kod)
        self.send_header("Content-Type", tur)
        self.send_header("Content-Length", str(len(govde)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(govde)

    def json_gonder(self, nesne):
        govde = json.dumps(nesne, ensure_ascii=False).encode("utf-8")
        self.gonder(200, govde, "application/json; charset=utf-8")

    def bulunamadi(self):
        self.gonder(404, b"404 Not Found\n", "text/plain; charset=utf-8")

    def do_GET(self):
        adres = urlsplit(self.path)
        yol, sorgu = adres.path, parse_qs(adres.query)
        if yol == VERICEK + "mekan_kac_yeni_var.php":
            son = sayi(sorgu, "sonmekan")
            self.json_gonder({"sonuckodu": sum(1 for m in veri_oku()["mekanlar"] if int(m["nid"]) > son)})
        elif yol.startswith(VERICEK) and yol[len(VERICEK):] in LISTELER:
            parametre, liste, kimlik, alanlar = LISTELER[yol[len(VERICEK):]]
            son = sayi(sorgu, parametre)
            satirlar = [{a: s[a] for a in alanlar} for s in veri_oku()[liste] if int(s[kimlik]) > son]
            self.json_gonder({"sonuckodu": 1, liste: satirlar} if satirlar else {"sonuckodu": 0})
        elif yol == "/maps/api/directions/xml":
            self.gonder(200, yol_xml(sorgu).encode("utf-8"), "text/xml; charset=UTF-8")
        elif yol.startswith("/dosyalar/"):
            self.dosya_gonder(unquote(yol[len("/dosyalar/"):]))
        else:
            self.bulunamadi()

    def dosya_gonder(self, goreli):
        # Only <plaka>/<klasor>/<dosyaadi> inside stubs/dosyalar/; anything escaping it is refused.
        yol = os.path.realpath(os.path.join(DOSYA_KOKU, goreli))
        if not yol.startswith(DOSYA_KOKU + os.sep) or not os.path.isfile(yol):
            return self.bulunamadi()
        with open(yol, "rb") as f:
            govde = f.read()
        tur = {".jpg": "image/jpeg", ".png": "image/png", ".mp3": "audio/mpeg"}
        self.gonder(200, govde, tur.get(os.path.splitext(yol)[1].lower(), "application/octet-stream"))

    def do_POST(self):
        # The body is read and ignored; the query comes from the URL, as for GET.
        uzunluk = int(self.headers.get("Content-Length") or 0)
        if uzunluk > 0:
            self.rfile.read(uzunluk)
        self.do_GET()

    do_HEAD = do_GET


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    sunucu = ThreadingHTTPServer(("127.0.0.1", port), Isleyici)
    sunucu.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # kill <pid> stops it cleanly
    try:
        sunucu.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        sunucu.server_close()


if __name__ == "__main__":
    main()
