# Account area: About page texts, the update check, and a stand-in of the weixin web API (WeChat sign-in).
"""Aboutus and CheckFigureVersion read their texts and the newest version from the app_settings table
(edit its rows to publish a new version). Keys starting with "/" are paths served as they are: the weixin
web API (wx.api) that WXEntryActivity calls, answering for the user the WeChat SDK stand-in signs in."""
import hashlib
import secrets
import time

SCHEMA = """
CREATE TABLE IF NOT EXISTS app_settings (
    key   TEXT PRIMARY KEY,
    value TEXT NOT NULL
);
INSERT OR IGNORE INTO app_settings (key, value) VALUES
    ('version', '1.0'),                       -- newest app version; CheckFigureVersion compares with it
    ('version_info', ''),                     -- what the new version brings (update dialog text)
    ('apk', 'apps/yiku.apk'),                 -- its package, a path in the files dir (the download is a stand-in)
    ('about_des', '医生助手：医生之间的即时通讯与医学影像病例分享。'),
    ('about_info', '医酷'),
    ('about_help', '手机号注册或微信登录；在通讯录添加好友后即可聊天，认证医生可发布病例图片。'),
    ('about_declare', '病例图片仅供医学交流，发布前请隐去患者身份信息。'),
    ('about_privateinfo', '我们只保存注册手机号、邮箱与您主动发布的资料，不向第三方提供。');
CREATE TABLE IF NOT EXISTS wx_tokens (
    token   TEXT PRIMARY KEY,                 -- access_token handed out by /sns/oauth2/access_token
    openid  TEXT NOT NULL,
    unionid TEXT NOT NULL,
    user    TEXT NOT NULL,                    -- the WeChat user the code was issued to
    created INTEGER NOT NULL
);
"""

TOKEN_TTL = 7200


def setting(backend, key):
    row = backend.db.execute("SELECT value FROM app_settings WHERE key = ?", (key,)).fetchone()
    return row["value"] if row else ""


def version_tuple(v):
    return tuple(to_int(part) for part in str(v).strip().split("."))


def Aboutus(backend, p, host):
    # AboutusModle {status, info, help, declare, des, privateinfo}
    return ok(setting(backend, "about_info"), help=setting(backend, "about_help"),
              declare=setting(backend, "about_declare"), des=setting(backend, "about_des"),
              privateinfo=setting(backend, "about_privateinfo"))


def CheckFigureVersion(backend, p, host):
    # BaseJsonObject {status, info, enddate, url}: status 1 = a newer version exists, url = its package
    newest = setting(backend, "version")
    if version_tuple(newest) <= version_tuple(p.get("version") or "0"):
        return fail("当前已是最新版本", url="")
    info = "新版本 %s\n%s" % (newest, setting(backend, "version_info"))
    return ok(info.strip(), url=backend.file_url(setting(backend, "apk"), host), enddate="")


def wx_access_token(backend, p, host):
    # the SDK stand-in's login answer carries the code "code-<WeChat user>"
    code = p.get("code") or ""
    if not p.get("appid") or p.get("grant_type") != "authorization_code" or not code.startswith("code-"):
        return {"errcode": 40029, "errmsg": "invalid code"}
    user = code[len("code-"):]
    token = secrets.token_hex(16)
    openid = "o" + hashlib.sha256((p["appid"] + ":" + user).encode()).hexdigest()[:27]
    unionid = "u" + hashlib.sha256(user.encode()).hexdigest()[:27]
    backend.db.execute("INSERT INTO wx_tokens (token, openid, unionid, user, created) VALUES (?, ?, ?, ?, ?)",
                       (token, openid, unionid, user, int(time.time())))
    return {"access_token": token, "expires_in": TOKEN_TTL, "openid": openid, "scope": "snsapi_userinfo"}


def wx_userinfo(backend, p, host):
    row = backend.db.execute("SELECT * FROM wx_tokens WHERE token = ? AND openid = ?",
                             (p.get("access_token") or "", p.get("openid") or "")).fetchone()
    if not row or time.time() - row["created"] > TOKEN_TTL:
        return {"errcode": 40001, "errmsg": "invalid credential, access_token is invalid or not latest"}
    return {"openid": row["openid"], "nickname": row["user"], "sex": 0, "language": p.get("lang") or "zh_CN",
            "city": "", "province": "", "country": "", "headimgurl": "", "privilege": [], "unionid": row["unionid"]}


ACTIONS = {
    "Aboutus": Aboutus,
    "CheckFigureVersion": CheckFigureVersion,
    "/sns/oauth2/access_token": wx_access_token,
    "/sns/userinfo": wx_userinfo,
}
