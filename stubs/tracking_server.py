"""A stand-in of the tracking server, serving only what the app calls:
GET /add_alert_data answers the devices, alert types and geofences of tracking_data.json beside it;
POST /add_alert checks the alert that the app sends against that data, keeps it in memory under a
new id and prints it as one line of JSON, or answers 422 with {"message": ...} naming what is wrong.

Run: python3 stubs/tracking_server.py [port]   (on this machine only; port 8923 by default, the
port of the app's server setting in src/main/res/values/settings.xml)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

DATA = json.loads((Path(__file__).parent / "tracking_data.json").read_text())
alerts = {}


def problem(alert):
    """Names what is wrong with an alert, or gives None when the data accepts it."""
    if not isinstance(alert.get("name"), str) or not alert["name"].strip():
        return "The alert needs a name"
    devices = alert.get("devices")
    if not isinstance(devices, list) or not devices:
        return "Pick at least one device"
    known = {device["id"] for device in DATA["devices"]}
    unknown = [device for device in devices if device not in known]
    if unknown:
        return f"Unknown devices: {unknown}"
    types = {kind["type"]: kind for kind in DATA["types"]}
    kind = types.get(alert.get("type"))
    if kind is None:
        return f"Unknown alert type: {alert.get('type')}"
    attributes = kind.get("attributes") or []
    if attributes and attributes[0]["type"] == "integer":
        value = alert.get(kind["type"])  # the app sends it under the type's own name
        if not str(value).isdigit():
            return f"{attributes[0]['title']}: a whole number is needed"
    if "zone" in alert:
        if alert["zone"] not in (1, 2):
            return "The zone must be 1 (in) or 2 (out)"
        known = {geofence["id"] for geofence in DATA["geofences"]}
        unknown = [zone for zone in alert.get("zones", []) if zone not in known]
        if unknown:
            return f"Unknown geofences: {unknown}"
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path.split("?")[0] != "/add_alert_data":
            return self.answer(404, {"message": f"No such call: {self.path}"})
        self.answer(200, {key: DATA[key] for key in ("devices", "types", "geofences")})

    def do_POST(self):
        if self.path.split("?")[0] != "/add_alert":
            return self.answer(404, {"message": f"No such call: {self.path}"})
        try:
            alert = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(422, {"message": "The alert is not JSON"})
        wrong = problem(alert) if isinstance(alert, dict) else "The alert is not a JSON object"
        if wrong:
            return self.answer(422, {"message": wrong})
        alert_id = len(alerts) + 1
        alerts[alert_id] = alert
        print(json.dumps({"id": alert_id, **alert}), flush=True)
        self.answer(200, {"status": 1, "id": alert_id})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8923
    print(f"Tracking server stand-in on http://localhost:{port}/", file=sys.stderr, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
