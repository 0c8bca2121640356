# Profile and contacts actions of the backend stub (loaded by server.py): nickname, a user's card,
# contacts matched by phone, doctor certification (FigureCheckDoc checktypes 1-3) and feedback.
# Profiles live in the users' vCards on the XMPP server (the app writes them there); this module reads
# them from Prosody's store (PROSODY_STUB_DIR).
# Invitation codes are issued by the operator:  python3 stubs/backend/actions_profile.py <data dir> [n]
import os
import re
import secrets
import sys
import time
from pathlib import Path
from urllib.parse import unquote, urlsplit

SCHEMA = """
CREATE TABLE IF NOT EXISTS invite_codes (
    code      TEXT PRIMARY KEY,
    created   INTEGER NOT NULL,
    used_by   TEXT,                         -- account verified with it (one use)
    used_time INTEGER
);
CREATE TABLE IF NOT EXISTS doc_checks (     -- certification submissions, for review
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    acc       TEXT NOT NULL,
    checktype INTEGER NOT NULL,             -- 1 invitation code, 2 certificate number, 3 badge photo
    value     TEXT NOT NULL,                -- the code, the number or the photo's URL
    ispublic  INTEGER NOT NULL DEFAULT 0,
    created   INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS feedback (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    acc       TEXT NOT NULL,
    comtext   TEXT NOT NULL,
    cpcomid   INTEGER NOT NULL DEFAULT 0,   -- complaint: the comment's id, its author and nickname
    cpuacc    TEXT NOT NULL DEFAULT '',
    cpunick   TEXT NOT NULL DEFAULT '',
    created   INTEGER NOT NULL
);
"""

VERIFIED, PENDING = 1, 3          # accounts.verified = the app's cpass
MAX_NICK, MAX_FEEDBACK = 16, 999  # the app's own limits (EditTextActivity maxnum, FeedBackActivity)
TOKEN = re.compile(r'\s*(?:"((?:[^"\\]|\\.)*)"|([{}\[\]=;,])|([\w.+-]+))', re.S)


def _unescape(s):
    out, i = bytearray(), 0
    while i < len(s):
        if s[i] != "\\":
            out += s[i].encode()
            i += 1
            continue
        digits = re.match(r"\d{1,3}", s[i + 1:])
        if digits:
            out.append(int(digits.group()))
            i += 1 + len(digits.group())
        else:
            out += {"n": b"\n", "t": b"\t", "r": b"\r"}.get(s[i + 1], s[i + 1].encode())
            i += 2
    return out.decode("utf-8", "replace")


def _lua_value(tokens, i=0):
    """A value of a serialized Lua table (Prosody's storage format) at tokens[i]: (value, next index).
    A table becomes a dict, its list part under the key 0."""
    text, punct, word = tokens[i]
    if punct != "{":
        return (_unescape(text) if text is not None else word), i + 1
    table, items, i = {}, [], i + 1
    while tokens[i][1] != "}":
        if tokens[i][1] in (";", ","):
            i += 1
        elif tokens[i][1] == "[":
            key, i = _lua_value(tokens, i + 1)
            table[key], i = _lua_value(tokens, i + 2)      # past "]" "="
        else:
            value, i = _lua_value(tokens, i)
            items.append(value)
    table[0] = items
    return table, i + 1


def vcard(backend, acc):
    """The user's vCard fields {NAME: text} from Prosody's store; {} when none is saved."""
    host = "".join(c if c.isalnum() else "%%%02x" % ord(c) for c in backend.xmpp_host)
    path = Path(os.environ.get("PROSODY_STUB_DIR", "")) / host / "vcard" / (acc + ".dat")
    if not acc.isalnum() or not path.is_file():
        return {}
    tokens = [m.groups() for m in TOKEN.finditer(path.read_text("utf-8").replace("return", "", 1))]
    fields = {}
    for child in _lua_value(tokens)[0][0]:
        if isinstance(child, dict) and child[0] and isinstance(child[0][0], str):
            fields[child.get("name")] = child[0][0]
    return fields


def PostUserNick(backend, p, host):
    # PostUserNickModle {status, info, nownick}; params userid, usernick
    acc = (p.get("userid") or "").strip()
    nick = (p.get("usernick") or "").strip()
    if not backend.account(acc):
        return fail("账号不存在", nownick="")
    if not nick:
        return fail("昵称不能为空", nownick="")
    if len(nick) > MAX_NICK:
        return fail("昵称不能超过%d个字" % MAX_NICK, nownick="")
    backend.db.execute("UPDATE accounts SET nickname = ? WHERE acc = ?", (nick, acc))
    return ok("昵称修改成功", nownick=nick)


def GetFigureNearData(backend, p, host):
    # GetFigureNearItems {status, info, data: [FigureFavoritesItem], udata: FigureVcardItem}; userid, selfid
    acc = (p.get("userid") or "").strip()
    if not backend.account(acc):
        return fail("用户不存在", data=[])
    card = vcard(backend, acc)
    keys = {"description": "SIGN", "borth": "BORTH", "region": "REGION", "constel": "CONSTEL",
            "inter": "INTER", "sex": "SEX", "job": "JOB"}
    udata = {k: card[v] for k, v in keys.items() if card.get(v)}
    own = backend.actions.get("GetFigureSelfData")   # the user's posts, kept by the feed's actions
    data = own(backend, {"userid": acc}, host).get("data", []) if own else []
    if not data:  # the card shows the album only on status 1
        return fail("该用户还没有发布病例", data=[], udata=udata)
    return ok("", data=data, udata=udata)


def FindFiguresConcacts(backend, p, host):
    # GetFigureContactsItems {status, info, data: [FigureAccountItem]}; phone_no_1..N, numcount=N
    phones = set()
    for i in range(1, to_int(p.get("numcount")) + 1):
        digits = re.sub(r"\D", "", p.get("phone_no_%d" % i) or "")
        phones.add(digits[2:] if digits.startswith("86") and len(digits) == 13 else digits)
    data = []
    for phone in sorted(phones - {""}):
        row = backend.account_by_phone(phone)
        if row:
            card = vcard(backend, row["acc"])
            data.append({"contact_acc": row["acc"], "contact_nick": card.get("NICKNAME") or row["nickname"],
                         "contact_avatar": card.get("AVATAR") or row["avatar"] or "none",
                         "contact_home": card.get("HOME", ""), "contact_info": card.get("SIGN", ""),
                         "contact_piot": ""})
    if not data:  # the app moves on to its next batch of phone numbers only on a status other than 1
        return fail("未找到好友", data=[])
    return ok("找到%d位好友" % len(data), data=data)


def FigureCheckDoc(backend, p, host):
    # CheckMesCodeModle {status, info, vermode, verpinfo}: certification by invitation code (1), certificate
    # number (2) or badge photo (3); checktype 4 (device check) stays with server.py.
    checktype = to_int(p.get("checktype"))
    if checktype not in (1, 2, 3):
        return backend.ACTIONS["FigureCheckDoc"](backend, p, host)
    acc = (p.get("useracc") or "").strip()
    row = backend.account(acc)
    if not row:
        return fail("账号不存在", vermode=0, verpinfo=0)
    ispublic = 1 if p.get("ispublic") == "1" else 0
    state = row["verified"]
    if state == VERIFIED:
        return ok("您已通过认证", vermode=VERIFIED, verpinfo=row["ispublic"])
    if checktype == 1:
        value = (p.get("invcode") or "").strip()
        code = backend.db.execute("SELECT * FROM invite_codes WHERE code = ?", (value,)).fetchone()
        if not code or code["used_by"]:
            return fail("邀请码无效或已被使用", vermode=state, verpinfo=row["ispublic"])
        backend.db.execute("UPDATE invite_codes SET used_by = ?, used_time = ? WHERE code = ?",
                           (acc, int(time.time()), value))
        state, info = VERIFIED, "认证成功"
    elif checktype == 2:
        value = (p.get("doccert") or "").strip()
        if not (value.isdigit() and len(value) in (15, 27)):
            return fail("请输入15位或27位的医师证书编号", vermode=state, verpinfo=row["ispublic"])
        if backend.db.execute("SELECT 1 FROM doc_checks WHERE checktype = 2 AND value = ? AND acc != ?",
                              (value, acc)).fetchone():
            return fail("该证书编号已被其他账号使用", vermode=state, verpinfo=row["ispublic"])
        state, info = PENDING, "证书编号已提交，请等待审核"
    else:
        value = (p.get("doccard") or "").strip()
        path = unquote(urlsplit(value).path)
        rel = path.split("/Public/Upload/", 1)[-1]
        photo = (backend.files_dir / rel).resolve()
        if not (rel.startswith("NeweFile/%s/DocImage/" % acc) and backend.files_dir in photo.parents
                and photo.is_file()):
            return fail("未找到上传的胸牌照片，请重新上传", vermode=state, verpinfo=row["ispublic"])
        state, info = PENDING, "胸牌照片已提交，请等待审核"
    backend.db.execute("INSERT INTO doc_checks (acc, checktype, value, ispublic, created) VALUES (?, ?, ?, ?, ?)",
                       (acc, checktype, value, ispublic, int(time.time())))
    backend.db.execute("UPDATE accounts SET verified = ?, ispublic = ? WHERE acc = ?", (state, ispublic, acc))
    log("certification: %s checktype %d -> %d" % (acc, checktype, state))
    return ok(info, vermode=state, verpinfo=ispublic)


def AddFigureFeedBack(backend, p, host):
    # AddFeedbackModle {status, info}; userid, comtext, and for a complaint cpcomid, cpuacc, cpunick
    acc = (p.get("userid") or "").strip()
    text = (p.get("comtext") or "").strip()
    cpcomid = to_int(p.get("cpcomid"))
    target = (p.get("cpuacc") or "").strip() if cpcomid else ""   # feedback mode sends "0" and ""
    if not backend.account(acc):
        return fail("账号不存在")
    if not text:
        return fail("请输入反馈内容")
    if len(text) > MAX_FEEDBACK:
        return fail("反馈内容过长")
    if cpcomid and not backend.account(target):
        return fail("被投诉的用户不存在")
    backend.db.execute("INSERT INTO feedback (acc, comtext, cpcomid, cpuacc, cpunick, created) VALUES (?, ?, ?, ?, ?, ?)",
                       (acc, text, cpcomid, target, (p.get("cpunick") or "") if cpcomid else "", int(time.time())))
    log("feedback from %s%s: %s" % (acc, " (complaint on comment %d of %s)" % (cpcomid, target) if cpcomid else "", text))
    return ok("投诉已提交，我们会尽快处理" if cpcomid else "感谢您的反馈")


ACTIONS = {
    "PostUserNick": PostUserNick,
    "GetFigureNearData": GetFigureNearData,
    "FindFiguresConcacts": FindFiguresConcacts,
    "FigureCheckDoc": FigureCheckDoc,
    "AddFigureFeedBack": AddFigureFeedBack,
}

if __name__ == "__main__":  # operator: issue invitation codes into the backend's database
    import sqlite3
    db = sqlite3.connect(str(Path(sys.argv[1]) / "backend.sqlite3"))
    db.executescript(SCHEMA)
    for _ in range(int(sys.argv[2]) if len(sys.argv) > 2 else 1):
        code = secrets.token_hex(4).upper()
        db.execute("INSERT INTO invite_codes (code, created) VALUES (?, ?)", (code, int(time.time())))
        print(code)
    db.commit()
