#!/usr/bin/env python3
# Stand-in for the ARA module, a device that can't be had here: a small UDP
# server that keeps its own state and answers the app's commands on port 10001,
# plus a text control port 10002 for tests. Written from the test spec only,
# not a copy of any real firmware.
import math
import select
import socket
import time

APP_PORT, CTL_PORT = 10001, 10002
INT_KEYS = ("fw", "fw_new", "error", "warning", "acting", "pit", "cl", "ride", "rpm",
            "front", "rear", "mute", "mute_after_blocks", "sensor_low", "sensor_high")
STR_KEYS = ("pin", "wifi", "ile")


def cs(data):
    return bytes(data) + bytes([sum(data) & 0xFF])


def put(buf, pos, value, size):
    buf[pos:pos + size] = int(value).to_bytes(size, "big")


def pad(text, size):
    return text.encode("ascii", "replace")[:size].ljust(size, b"\0")


def default_settings():
    s = bytearray(256)
    s[0] = 3
    put(s, 33, 60000000 // 8000, 2)
    put(s, 35, 5454, 2)
    s[37] = s[38] = 80
    put(s, 95, 60000000 // 1500, 2)
    s[97], s[98], s[99], s[100] = 25, 30, 100, 0x01 | 0x04 | 0x80
    put(s, 101, 336, 4)
    s[107], s[108], s[109] = 2, 2, 40
    put(s, 110, 1950, 2)
    s[112], s[113], s[114], s[115] = 1, 40, 15, 45
    put(s, 116, 1950, 2)
    s[118], s[119], s[120] = 0, 10, 2
    for i in range(16):
        put(s, 121 + 4 * i, int(20217.6 / (10 + 190 * i // 15)), 3)
        s[124 + 4 * i] = 5
    put(s, 231, 4000, 2)
    put(s, 233, 20000, 2)
    put(s, 235, 505, 3)
    put(s, 238, 40000, 2)
    return s


class Module:
    def __init__(self):
        self.reset()

    def reset(self):
        self.pin, self.authorized = "", set()
        self.sn, self.hw, self.sn2 = "9A123456789012345", "ARA-2", "Bike01"
        self.wifi, self.ile = "Bike01", ""
        self.fw = self.fw_new = 50
        self.error = self.warning = self.acting = self.pit = self.cl = 0
        self.ride, self.rpm, self.front, self.rear = 1, 0, 0, 0
        self.mute = self.mute_after_blocks = 0
        self.boot, self.blocks, self.address, self.left = False, 0, 0x18, 0
        self.calibrating = None
        self.sensor_low, self.sensor_high = 100, 200
        self.last_pin_try, self.log = "", []
        self.settings = default_settings()
        self.t0 = time.monotonic()

    # ---- app protocol -------------------------------------------------
    def access(self, client):
        return self.pin == "" or client in self.authorized

    def identity(self, client):
        p = bytearray(58)
        p[0], p[1], p[2] = 2, 1 if self.pin else 0, 1 if self.access(client) else 0
        p[3:13] = pad(self.hw, 10)
        p[13] = 1
        p[14:31] = pad(self.sn, 17)
        p[31], p[32:42] = min(len(self.sn2), 10), pad(self.sn2, 10)
        p[42], p[43:58] = min(len(self.ile), 15), pad(self.ile, 15)
        return cs(p)

    def live(self):
        if self.ride:
            t = time.monotonic() - self.t0
            rpm = round(4000 + 2000 * math.sin(t / 5))
            front = round(500 + 300 * math.sin(t / 7))
            rear = round(front * 1.03)
        else:
            rpm, front, rear = self.rpm, self.front, self.rear
        p = bytearray(20)
        for pos, v in ((1, rpm), (3, front), (5, rear)):
            put(p, pos, max(0, min(0xFFFF, v)), 2)
        p[0], p[7], p[8], p[9], p[10] = 1, self.cl, self.pit, self.error, self.warning
        p[16], p[19] = self.fw & 0xFF, self.acting
        return cs(p)

    def calib(self):
        p = bytearray(9)
        p[0] = 4
        pos = {"front": 1, "rear": 5}.get(self.calibrating)
        if pos:
            put(p, pos, self.sensor_low, 2)
            put(p, pos + 2, self.sensor_high, 2)
        return cs(p)

    def boot_packet(self, data):
        """Boot mode: returns the replies for one datagram."""
        if data == b"BoOt":
            self.blocks, self.address = 0, 0x18
        elif len(data) == 1024:
            self.blocks += 1
            self.address += 16
            if self.mute_after_blocks > 0 and self.blocks >= self.mute_after_blocks:
                self.mute = 1
            if self.blocks >= 30:
                self.fw, self.boot = self.fw_new, False
        else:
            return []
        return [cs(b"P" + self.address.to_bytes(2, "big"))]

    def handle(self, data, client):
        """Returns the list of packets to send back to client."""
        name = "BoOt" if self.boot and data == b"BoOt" else "BLK" if len(data) == 1024 \
            else data[:3].decode("latin-1")
        self.log = (self.log + [name])[-200:]
        if self.mute:  # a muted module hears nothing and answers nothing
            return []
        if self.boot:
            return self.boot_packet(data)
        cmd, ok = data[:3], self.access(client)
        reply = lambda good: [cs(("OK " if good else "NG ").encode() + cmd)]
        if cmd == b"G02":
            return [self.identity(client)]
        if cmd == b"GEp":
            return [cs(bytes([3]) + self.settings[1:255])]
        if cmd == b"G01":
            return [self.live()] if ok else []
        if cmd == b"G03":
            self.last_pin_try = data[3:7].decode("latin-1")
            if not self.pin:
                return reply(True) + [self.identity(client)]
            good = self.last_pin_try == self.pin
            (self.authorized.add if good else self.authorized.discard)(client)
            return reply(good) + [self.identity(client)]
        if cmd == b"S01":
            if not ok or len(data) < 7:
                return reply(False)
            self.pin = "" if data[3] == 0xFF else data[3:7].decode("latin-1")
            self.authorized.add(client)
            return reply(True)
        if cmd == b"S02":
            self.authorized.discard(client)
            self.left = 1
            return reply(True)
        if cmd == b"S03":
            good = ok and len(data) >= 227 and sum(data[3:226]) & 0xFF == data[226]
            if good:
                self.settings[33:256] = data[3:226]
            return reply(good)
        if cmd in (b"S04", b"S05"):
            if ok:
                self.calibrating = "rear" if cmd == b"S04" else "front"
            return reply(ok)
        if cmd == b"G04":
            return [self.calib()] if ok else []
        if cmd in (b"S06", b"S07"):
            if ok and cmd == b"S07" and self.calibrating:
                self.settings[107 if self.calibrating == "front" else 108] = 0
                self.settings[40] = 0
            if ok:
                self.calibrating = None
            return reply(ok)
        if cmd in (b"S08", b"S09"):
            size = 10 if cmd == b"S08" else 15
            good = (ok and len(data) == 5 + size and data[3] <= size
                    and sum(data[3:4 + size]) & 0xFF == data[4 + size])
            if good:
                name = data[4:4 + data[3]].decode("ascii", "replace")
                if cmd == b"S08":
                    self.wifi = name
                else:
                    self.ile = name
            return reply(good)
        if cmd == b"Upg":
            if not ok:
                return []
            self.boot, self.blocks, self.address = True, 0, 0x18
            # The module restarts into its boot loader before it answers.
            time.sleep(0.05)
            return [cs(b"AW-TCS Boot")]
        return []

    # ---- control port -------------------------------------------------
    def get(self, name):
        if name == "settings":
            return ",".join(str(b) for b in self.settings)
        if name == "log":
            return " ".join(self.log)
        if name == "security":
            return "1" if self.pin else "0"
        if name == "authorized":
            return str(len(self.authorized))
        if name == "calibrating":
            return self.calibrating or "none"
        if name == "boot":
            return "1" if self.boot else "0"
        value = getattr(self, name, None)
        if name.startswith("_") or value is None or callable(value):
            return "error " + name
        return str(value)

    def control(self, text):
        words = text.strip().split()
        if words == ["reset"]:
            self.reset()
            return "ok"
        if len(words) == 2 and words[0] == "get":
            return self.get(words[1])
        if len(words) >= 2 and words[0] == "set":
            for item in words[1:]:
                key, _, value = item.partition("=")
                try:
                    if key in STR_KEYS:
                        setattr(self, key, value)
                    elif key in INT_KEYS:
                        setattr(self, key, int(value, 0))
                    else:
                        return "error " + key
                except ValueError:
                    return "error " + key
            return "ok"
        return "error " + text.strip()


def main():
    module = Module()
    app = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    app.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    app.bind(("0.0.0.0", APP_PORT))
    ctl = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    ctl.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    ctl.bind(("0.0.0.0", CTL_PORT))
    print("ARA module stand-in listening on UDP %d (app) and %d (control)"
          % (APP_PORT, CTL_PORT), flush=True)
    while True:
        readable, _, _ = select.select([app, ctl], [], [])
        for sock in readable:
            data, client = sock.recvfrom(4096)
            try:
                if sock is ctl:
                    sock.sendto(module.control(data.decode("utf-8", "replace")).encode(),
                                client)
                    continue
                for packet in module.handle(data, client):
                    if not module.mute:
                        sock.sendto(packet[:256], client)
            except Exception as exc:  # keep serving whatever a test sends
                print("error handling %r from %s: %r" % (data[:16], client, exc), flush=True)


if __name__ == "__main__":
    main()
