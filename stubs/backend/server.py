# Stand-in for the app's HTTP backend (admin.php/Data/<Action>), which can't be had: real logic, SQLite storage.
"""Small working replacement for the app's JSON backend.

Start:  python3 stubs/backend/server.py --port 8181 --data <dir>

* API:    GET/POST /admin.php/Data/<Action>[/key/value...][?k=v...]  (form body: urlencoded UTF-8).
          Parameters from the path pairs, the query string and the body are merged (later wins).
          Replies are one JSON object whose keys are the app's model field names; status 1 = success.
          Unknown action -> HTTP 404 {"status":0,"info":"unknown action"}.
* Files:  GET /Public/Upload/<path> serves <files dir>/<path>. The FTP stand-in must use <files dir> as its
          root, so the app's uploads ("/figureDATA/<name>", "/NeweFile/<acc>/DocImage/<name>") come back at
          http://<host>/Public/Upload/figureDATA/<name> etc. (CertificationActivity builds that URL form).
* Phone codes: there is no SMS gateway; each code is written to stderr and to <data dir>/sms.log.
* XMPP accounts are created on Prosody by running a command (see --xmpp-register-cmd).

Every option can also be set by an environment variable (named in --help).
"""
import argparse
import base64
import hashlib
import importlib.util
import json
import mimetypes
import os
import secrets
import re
import shlex
import socket
import sqlite3
import subprocess
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, quote, unquote, unquote_plus, urlsplit
from xml.sax.saxutils import escape

HERE = Path(__file__).resolve().parent
DEFAULT_PROSODY_CFG = HERE.parent / "prosody" / "prosody.cfg.lua"
DEFAULT_XMPP_CMD = "prosodyctl --config " + shlex.quote(str(DEFAULT_PROSODY_CFG)) + " register {user} {host} {password}"

CODE_TTL = 10 * 60        # a phone code can be checked for 10 minutes after it was sent
VERIFIED_TTL = 30 * 60    # a checked phone may finish registration / password reset within 30 minutes
MAX_TRIES = 5             # wrong guesses before a code becomes void
CHECK_REGISTER, CHECK_FORGOT = 1, 2

SCHEMA = """
CREATE TABLE IF NOT EXISTS accounts (
    acc          TEXT PRIMARY KEY,          -- account name = XMPP user name (the app's "account")
    pass_salt    TEXT NOT NULL,
    pass_hash    TEXT NOT NULL,
    wx_pass      TEXT,                      -- server-made password of a WeChat account (sent back on each Wxlogin)
    nickname     TEXT NOT NULL DEFAULT '',
    email        TEXT NOT NULL DEFAULT '',
    phone        TEXT UNIQUE,
    openid       TEXT UNIQUE,
    unionid      TEXT UNIQUE,
    sex          TEXT NOT NULL DEFAULT '',
    region       TEXT NOT NULL DEFAULT '',
    avatar       TEXT NOT NULL DEFAULT '',
    verified     INTEGER NOT NULL DEFAULT 0, -- certification state (vermode / wxverified / cpass)
    ispublic     INTEGER NOT NULL DEFAULT 0,
    device       TEXT NOT NULL DEFAULT '',  -- last device (IMEI) that logged in
    device_model TEXT NOT NULL DEFAULT '',
    device_time  INTEGER,
    created      INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS phone_codes (
    phone     TEXT NOT NULL,
    checktype INTEGER NOT NULL,              -- 1 register, 2 forgot password
    code      TEXT NOT NULL,
    sent      INTEGER NOT NULL,
    tries     INTEGER NOT NULL DEFAULT 0,
    verified  INTEGER,                       -- time CheckMesCode accepted it
    used      INTEGER,                       -- time the follow-up step consumed it
    PRIMARY KEY (phone, checktype)
);
"""


def log(msg):
    print(time.strftime("%Y-%m-%d %H:%M:%S ") + msg, file=sys.stderr, flush=True)


def ok(info="", **fields):
    return {"status": 1, "info": info, **fields}


def fail(info, **fields):
    return {"status": 0, "info": info, **fields}


def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt, hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 100000).hex()


def valid_phone(phone):
    digits = phone[1:] if phone.startswith("+") else phone
    return digits.isdigit() and 5 <= len(digits) <= 20


def to_int(value, default=0):
    try:
        return int(str(value).strip())
    except ValueError:
        return default


class Backend:
    """Holds the database and settings; one method per action (see ACTIONS at the end of the class)."""

    def __init__(self, args):
        self.data_dir = Path(args.data).resolve()
        self.files_dir = Path(args.files).resolve() if args.files else self.data_dir / "files"
        self.files_dir.mkdir(parents=True, exist_ok=True)
        self.public_url = args.public_url
        self.splash = args.splash
        self.xmpp_host = args.xmpp_host
        self.xmpp_register_cmd = args.xmpp_register_cmd
        self.xmpp_passwd_cmd = args.xmpp_passwd_cmd or args.xmpp_register_cmd
        self.xmpp_connect = args.xmpp_connect
        self.sms_log = self.data_dir / "sms.log"
        self.lock = threading.Lock()
        self.db = sqlite3.connect(str(self.data_dir / "backend.sqlite3"), check_same_thread=False)
        self.db.row_factory = sqlite3.Row
        self.db.executescript(SCHEMA)
        # Each area's actions live in actions_<area>.py beside this file: SCHEMA (SQL) and ACTIONS
        # (a key starting with "/" is served at that path instead of /Data/<Action>).
        self.actions = dict(self.ACTIONS)
        for path in sorted(Path(__file__).parent.glob("actions_*.py")):
            spec = importlib.util.spec_from_file_location(path.stem, path)
            module = importlib.util.module_from_spec(spec)
            module.ok, module.fail, module.to_int, module.log = ok, fail, to_int, log  # shared helpers
            spec.loader.exec_module(module)
            self.db.executescript(getattr(module, "SCHEMA", ""))
            self.actions.update(module.ACTIONS)
        self.db.commit()

    # ---- helpers -------------------------------------------------------------------------------------

    def file_url(self, rel, host):
        """Public http URL of a file under the files dir (served by this server at /Public/Upload/)."""
        base = self.public_url or "http://%s/Public/Upload/" % host
        return base.rstrip("/") + "/" + quote(rel.lstrip("/"))

    def account(self, acc):
        return self.db.execute("SELECT * FROM accounts WHERE acc = ?", (acc,)).fetchone()

    def account_by_phone(self, phone):
        return self.db.execute("SELECT * FROM accounts WHERE phone = ?", (phone,)).fetchone()

    def new_account_name(self):
        while True:
            acc = "yk%08d" % secrets.randbelow(10 ** 8)
            if not self.account(acc):
                return acc

    def run_xmpp(self, template, user, password):
        """Runs the Prosody user command; returns an error text, or None on success."""
        if template.strip().lower() in ("", "off", "none"):
            log("xmpp: command disabled, not touching XMPP account %s" % user)
            return None
        def fill(arg, pw):
            return arg.replace("{user}", user).replace("{host}", self.xmpp_host).replace("{password}", pw)
        args = [fill(a, password) for a in shlex.split(template)]
        shown = shlex.join(fill(a, "***") for a in shlex.split(template))
        try:
            res = subprocess.run(args, capture_output=True, text=True, timeout=60, stdin=subprocess.DEVNULL)
        except (OSError, subprocess.TimeoutExpired) as e:
            log("xmpp: %s failed: %s" % (shown, e))
            return str(e)
        out = (res.stdout + res.stderr).strip()
        if res.returncode != 0:
            log("xmpp: %s exited %d: %s" % (shown, res.returncode, out))
            return out.splitlines()[-1] if out else "exit %d" % res.returncode
        log("xmpp: %s ok" % shown)
        return None

    def xmpp_create(self, user, password):
        return self.run_xmpp(self.xmpp_register_cmd, user, password)

    def xmpp_set_vcard(self, user, password, nickname, email):
        """Logs in to Prosody as the new user and stores its vCard (NICKNAME, EMAIL): the app shows and searches
        names from vCards. Returns an error text, or None."""
        if self.xmpp_register_cmd.strip().lower() in ("", "off", "none"):
            return None
        host, _, port = self.xmpp_connect.rpartition(":")
        stream = ("<stream:stream to='%s' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' "
                  "version='1.0'>" % self.xmpp_host)
        auth = base64.b64encode(("\0%s\0%s" % (user, password)).encode()).decode()
        steps = [
            ("<?xml version='1.0'?>" + stream, r"</stream:features>"),
            ("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>%s</auth>" % auth, r"<(success|failure)"),
            (stream, r"</stream:features>"),
            ("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>", r"id=.bind."),
            ("<iq type='set' id='vcard'><vCard xmlns='vcard-temp'>%s</vCard></iq>" % "".join(
                "<%s>%s</%s>" % (k, escape(v), k) for k, v in (("NICKNAME", nickname), ("EMAIL", email)) if v),
             r"id=.vcard.[^>]*>"),
        ]
        got = ""
        try:
            with socket.create_connection((host, int(port)), timeout=10) as sock:
                for send, until in steps:
                    sock.sendall(send.encode())
                    got = ""
                    while not re.search(until, got):
                        data = sock.recv(4096)
                        if not data:
                            raise OSError("connection closed")
                        got += data.decode("utf-8", "replace")
                sock.sendall(b"</stream:stream>")
        except OSError as e:
            log("xmpp: vCard of %s not stored: %s" % (user, e))
            return str(e)
        if "<failure" in got or "type='error'" in got or 'type="error"' in got:
            log("xmpp: vCard of %s refused: %s" % (user, got))
            return got
        return None

    def xmpp_set_password(self, user, password):
        """Password change hook: by default `prosodyctl ... register` again, which overwrites the password."""
        return self.run_xmpp(self.xmpp_passwd_cmd, user, password)

    def verified_phone(self, phone, checktype):
        """The phone_codes row if this phone passed CheckMesCode recently and the result was not used yet."""
        row = self.db.execute("SELECT * FROM phone_codes WHERE phone = ? AND checktype = ?",
                              (phone, checktype)).fetchone()
        if row and row["verified"] and not row["used"] and time.time() - row["verified"] <= VERIFIED_TTL:
            return row
        return None

    def record_device(self, acc, device, model):
        self.db.execute("UPDATE accounts SET device = ?, device_model = ?, device_time = ? WHERE acc = ?",
                        (device or "", model or "", int(time.time()), acc))

    # ---- actions -------------------------------------------------------------------------------------

    def GetSplash(self, p, host):
        # GetSplashItem {status, info, pic, enddate, url}
        pic = ""
        if self.splash:
            path = (self.files_dir / self.splash).resolve()
            if path.is_file() and self.files_dir in path.parents:
                pic = self.file_url(str(path.relative_to(self.files_dir)), host)
        return ok("", pic=pic, enddate="", url="")

    def SendMessage(self, p, host):
        # CheckMesCodeModle {status, info, vermode, verpinfo}; params checktype, useracc, phonenum
        phone = (p.get("phonenum") or p.get("mobile") or "").strip()
        checktype = to_int(p.get("checktype") or CHECK_REGISTER)
        useracc = (p.get("useracc") or "").strip()
        if not valid_phone(phone):
            return fail("请输入正确的手机号码", vermode=0, verpinfo=0)
        owner = self.account_by_phone(phone)
        if checktype == CHECK_REGISTER:
            if owner:
                return fail("该手机号已注册", vermode=0, verpinfo=0)
        elif checktype == CHECK_FORGOT:
            if not owner:
                return fail("该手机号未注册", vermode=0, verpinfo=0)
            # useracc is the stored account; when it names a known account it must be the phone's owner
            if useracc and self.account(useracc) and owner["acc"] != useracc:
                return fail("手机号与当前账号不符", vermode=0, verpinfo=0)
        else:
            return fail("未知的验证类型", vermode=0, verpinfo=0)
        code = "%06d" % secrets.randbelow(10 ** 6)
        now = int(time.time())
        self.db.execute("INSERT OR REPLACE INTO phone_codes (phone, checktype, code, sent, tries, verified, used) "
                        "VALUES (?, ?, ?, ?, 0, NULL, NULL)", (phone, checktype, code, now))
        line = "SMS to %s checktype %d code %s" % (phone, checktype, code)
        with open(self.sms_log, "a", encoding="utf-8") as f:
            f.write(time.strftime("%Y-%m-%d %H:%M:%S ") + line + "\n")
        log("sms: " + line)
        return ok("验证码已发送，请查收短信", vermode=0, verpinfo=0)

    def CheckMesCode(self, p, host):
        # CheckMesCodeModle; register sends code+phonenum (no checktype), forgot password sends checktype 2
        phone = (p.get("phonenum") or p.get("mobile") or "").strip()
        checktype = to_int(p.get("checktype") or CHECK_REGISTER)
        code = (p.get("code") or "").strip()
        row = self.db.execute("SELECT * FROM phone_codes WHERE phone = ? AND checktype = ?",
                              (phone, checktype)).fetchone()
        if not row or row["used"]:
            return fail("请先获取验证码", vermode=0, verpinfo=0)
        if time.time() - row["sent"] > CODE_TTL:
            return fail("验证码已过期，请重新获取", vermode=0, verpinfo=0)
        if row["tries"] >= MAX_TRIES:
            return fail("错误次数过多，请重新获取验证码", vermode=0, verpinfo=0)
        if not code:
            return fail("请输入验证码", vermode=0, verpinfo=0)
        if code != row["code"]:
            self.db.execute("UPDATE phone_codes SET tries = tries + 1 WHERE phone = ? AND checktype = ?",
                            (phone, checktype))
            return fail("验证码错误", vermode=0, verpinfo=0)
        self.db.execute("UPDATE phone_codes SET verified = ? WHERE phone = ? AND checktype = ?",
                        (int(time.time()), phone, checktype))
        return ok("验证成功", vermode=0, verpinfo=0)

    def RegFiguresAccount(self, p, host):
        # AddFigureAccountModle {status, info, wxacc, wxpass, wxverified}; params nickname, password, email, phonenum
        nickname = (p.get("nickname") or "").strip()
        password = p.get("password") or ""
        email = (p.get("email") or "").strip()
        phone = (p.get("phonenum") or "").strip()
        if not (nickname and password and email and phone):
            return fail("请填写完整的注册信息")
        if "@" not in email:
            return fail("邮箱格式不正确")
        if self.account_by_phone(phone):
            return fail("该手机号已注册")
        if not self.verified_phone(phone, CHECK_REGISTER):
            return fail("手机号未通过验证，请重新获取验证码")
        acc = self.new_account_name()
        err = self.xmpp_create(acc, password) or self.xmpp_set_vcard(acc, password, nickname, email)
        if err:
            return fail("聊天账号创建失败：" + err)
        salt, digest = hash_password(password)
        now = int(time.time())
        self.db.execute("INSERT INTO accounts (acc, pass_salt, pass_hash, nickname, email, phone, created) "
                        "VALUES (?, ?, ?, ?, ?, ?, ?)", (acc, salt, digest, nickname, email, phone, now))
        self.db.execute("UPDATE phone_codes SET used = ? WHERE phone = ? AND checktype = ?",
                        (now, phone, CHECK_REGISTER))
        log("account: registered %s for phone %s" % (acc, phone))
        return ok("注册成功，您的账号是 " + acc, wxacc=acc, wxpass=password, wxverified=0)

    def Wxlogin(self, p, host):
        # DoFigureWxLoginModle {status, info, wxacc, wxpass, wxverified}; finds or creates the WeChat user
        openid = (p.get("openid") or "").strip()
        unionid = (p.get("unionid") or "").strip()
        if not openid and not unionid:
            return fail("微信授权信息缺失")
        row = None
        if unionid:
            row = self.db.execute("SELECT * FROM accounts WHERE unionid = ?", (unionid,)).fetchone()
        if not row and openid:
            row = self.db.execute("SELECT * FROM accounts WHERE openid = ?", (openid,)).fetchone()
        if not row:
            acc, password = self.new_account_name(), secrets.token_urlsafe(12)
            nickname = (p.get("nickname") or "").strip()
            err = self.xmpp_create(acc, password) or self.xmpp_set_vcard(acc, password, nickname, "")
            if err:
                return fail("聊天账号创建失败：" + err)
            salt, digest = hash_password(password)
            self.db.execute(
                "INSERT INTO accounts (acc, pass_salt, pass_hash, wx_pass, nickname, openid, unionid, sex, region, "
                "avatar, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                (acc, salt, digest, password, nickname, openid or None, unionid or None,
                 p.get("sex") or "", p.get("region") or "", p.get("avatar") or "", int(time.time())))
            log("account: registered %s for WeChat openid %s" % (acc, openid))
            row = self.account(acc)
        self.record_device(row["acc"], p.get("p_device"), p.get("p_mode"))
        return ok("登录成功", wxacc=row["acc"], wxpass=row["wx_pass"] or "", wxverified=row["verified"])

    def FigureCheckDoc(self, p, host):
        # CheckMesCodeModle; only checktype 4 (device check after login) for now: records p_device/p_mode
        acc = (p.get("useracc") or "").strip()
        row = self.account(acc)
        if not row:
            return fail("账号不存在", vermode=0, verpinfo=0)
        if to_int(p.get("checktype")) != 4:
            return fail("暂不支持该认证方式", vermode=row["verified"], verpinfo=row["ispublic"])
        self.record_device(acc, p.get("p_device"), p.get("p_mode"))
        return ok("", vermode=row["verified"], verpinfo=row["ispublic"])

    def FigureCheckConflict(self, p, host):
        # CheckMesConfilect {status, info, model, device}: the device that last logged in to the account
        row = self.account((p.get("useracc") or "").strip())
        if not row:
            return fail("账号不存在", model="", device="")
        if not row["device"]:
            return fail("没有该账号的登录设备记录", model="", device="")
        return ok("您的账号已在其他设备上登录", model=row["device_model"], device=row["device"])

    def DoUpdatePassword(self, p, host):
        # DoUpdatePasswordModle {status, info}; mobile (or phonenum) must have passed CheckMesCode checktype 2
        phone = (p.get("mobile") or p.get("phonenum") or "").strip()
        password = p.get("pwd") or p.get("password") or ""
        row = self.account_by_phone(phone)
        if not row:
            return fail("该手机号未注册")
        if not password:
            return fail("请输入新密码")
        if not self.verified_phone(phone, CHECK_FORGOT):
            return fail("手机号未通过验证，请重新获取验证码")
        err = self.xmpp_set_password(row["acc"], password)
        if err:
            return fail("聊天账号密码修改失败：" + err)
        salt, digest = hash_password(password)
        now = int(time.time())
        self.db.execute("UPDATE accounts SET pass_salt = ?, pass_hash = ? WHERE acc = ?", (salt, digest, row["acc"]))
        self.db.execute("UPDATE phone_codes SET used = ? WHERE phone = ? AND checktype = ?", (now, phone, CHECK_FORGOT))
        log("account: password reset for %s" % row["acc"])
        return ok("密码已重置")

    ACTIONS = {
        "GetSplash": GetSplash,
        "SendMessage": SendMessage,
        "SendMessage2": SendMessage,   # unused SendMessageRequest form (mobile=...)
        "CheckMesCode": CheckMesCode,
        "RegFiguresAccount": RegFiguresAccount,
        "Wxlogin": Wxlogin,
        "FigureCheckDoc": FigureCheckDoc,
        "FigureCheckConflict": FigureCheckConflict,
        "DoUpdatePassword": DoUpdatePassword,
    }

    def handle(self, action, params, host):
        fn = self.actions.get(action)
        if fn is None:
            return None
        with self.lock:
            try:
                return fn(self, params, host)
            finally:
                self.db.commit()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "BackendStub/1"
    backend = None  # set in main()

    def do_GET(self):
        self.dispatch(b"")

    def do_HEAD(self):
        self.dispatch(b"", head=True)

    def do_POST(self):
        length = to_int(self.headers.get("Content-Length") or 0)
        self.dispatch(self.rfile.read(length) if length > 0 else b"")

    def dispatch(self, body, head=False):
        url = urlsplit(self.path)
        segs = url.path.split("/")[1:]        # keep empty segments: "/k//v" is key k with an empty value
        if segs and segs[0] == "admin.php":
            segs = segs[1:]
        while segs and segs[-1] == "":        # trailing slash, as in PreConf.UPDATE_CHECK_URL
            segs.pop()
        if len(segs) >= 2 and segs[0] == "Data":
            return self.api(segs[1], segs[2:], url.query, body, head)
        if url.path.startswith("/Public/Upload/"):
            return self.static(unquote(url.path[len("/Public/Upload/"):]), head)
        if url.path in self.backend.actions:  # an area's ACTIONS key "/<path>": stand-in of an outside web API
            return self.api(url.path, [], url.query, body, head)
        self.reply(404, {"status": 0, "info": "unknown action"}, head)

    def api(self, action, pairs, query, body, head):
        params = {}
        for i in range(0, len(pairs) - 1, 2):          # path key/value pairs (values URLEncoder-encoded)
            params[unquote(pairs[i])] = unquote_plus(pairs[i + 1])
        params.update(parse_qsl(query, keep_blank_values=True, encoding="utf-8", errors="replace"))
        ctype = (self.headers.get("Content-Type") or "").lower()
        if body and ("urlencoded" in ctype or not ctype):
            params.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
        shown = {k: ("***" if k in ("password", "pwd") else v) for k, v in params.items()}
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        result = self.backend.handle(action, params, host)
        if result is None:
            log("api %s %s -> unknown action" % (self.command, action))
            return self.reply(404, {"status": 0, "info": "unknown action"}, head)
        log("api %s %s %s -> status %s %s" % (self.command, action, json.dumps(shown, ensure_ascii=False),
                                              result.get("status"), result.get("info", "")))
        self.reply(200, result, head)

    def static(self, rel, head):
        root = self.backend.files_dir
        path = (root / rel).resolve()
        if root not in path.parents or not path.is_file():
            log("file %s -> 404" % rel)
            return self.reply(404, {"status": 0, "info": "file not found"}, head)
        data = path.read_bytes()
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(path.name)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def reply(self, code, obj, head=False):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head:
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass  # api() and static() log their own lines


def main():
    env = os.environ.get
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument("--port", type=int, default=int(env("BACKEND_PORT", "8181")), help="env BACKEND_PORT (8181)")
    ap.add_argument("--bind", default=env("BACKEND_BIND", "0.0.0.0"), help="env BACKEND_BIND (0.0.0.0)")
    ap.add_argument("--data", default=env("BACKEND_DATA", str(HERE / "data")),
                    help="data dir: SQLite file and sms.log; env BACKEND_DATA (stubs/backend/data)")
    ap.add_argument("--files", default=env("BACKEND_FILES"),
                    help="files dir = FTP root, served at /Public/Upload/; env BACKEND_FILES (<data>/files)")
    ap.add_argument("--public-url", default=env("BACKEND_PUBLIC_URL"),
                    help="base URL for file links in replies; env BACKEND_PUBLIC_URL "
                         "(default http://<request Host>/Public/Upload/)")
    ap.add_argument("--splash", default=env("BACKEND_SPLASH", ""),
                    help="splash picture, a path inside the files dir; env BACKEND_SPLASH (none)")
    ap.add_argument("--xmpp-host", default=env("BACKEND_XMPP_HOST", "chat.example"),
                    help="XMPP virtual host; env BACKEND_XMPP_HOST (chat.example)")
    ap.add_argument("--xmpp-register-cmd", default=env("BACKEND_XMPP_REGISTER_CMD", DEFAULT_XMPP_CMD),
                    help="command creating an XMPP user, with {user} {host} {password}; 'off' disables; "
                         "env BACKEND_XMPP_REGISTER_CMD (%(default)s)")
    ap.add_argument("--xmpp-passwd-cmd", default=env("BACKEND_XMPP_PASSWD_CMD", ""),
                    help="command setting an XMPP user's password, same placeholders; "
                         "env BACKEND_XMPP_PASSWD_CMD (default: the register command, which overwrites)")
    ap.add_argument("--xmpp-connect", default=env("BACKEND_XMPP_CONNECT", "127.0.0.1:" + env("PROSODY_C2S_PORT", "5222")),
                    help="Prosody's client address, for storing new users' vCards; "
                         "env BACKEND_XMPP_CONNECT (127.0.0.1:$PROSODY_C2S_PORT or 5222)")
    args = ap.parse_args()
    Path(args.data).mkdir(parents=True, exist_ok=True)
    Handler.backend = Backend(args)
    httpd = ThreadingHTTPServer((args.bind, args.port), Handler)
    httpd.daemon_threads = True
    log("backend ready on http://%s:%d/admin.php (data %s, files %s, xmpp host %s)" % (
        args.bind, args.port, Handler.backend.data_dir, Handler.backend.files_dir, args.xmpp_host))
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
