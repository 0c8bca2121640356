# Favourites (both kinds): ModifyFavorite toggles a figure (dtype 1) or a chat message (dtype 2) for a user.
SCHEMA = """
CREATE TABLE IF NOT EXISTS favorites (
    id               INTEGER PRIMARY KEY AUTOINCREMENT,
    userid           TEXT NOT NULL,           -- account that keeps the favourite
    dtype            INTEGER NOT NULL,        -- 1 figure, 2 chat message
    dataid           TEXT NOT NULL,           -- figure id, or the message's packet id (fav_msg_pid)
    fav_msg_text     TEXT NOT NULL DEFAULT '',
    fav_msg_from     TEXT NOT NULL DEFAULT '',  -- "1" sent by the user, "0" received
    fav_msg_time     TEXT NOT NULL DEFAULT '',  -- message time, ms
    fav_msg_fileurl  TEXT NOT NULL DEFAULT '',
    fav_msg_category INTEGER NOT NULL DEFAULT 0,
    fav_msg_jid      TEXT NOT NULL DEFAULT '',
    fav_msg_jnick    TEXT NOT NULL DEFAULT '',
    fav_msg_read     TEXT NOT NULL DEFAULT '',
    created          INTEGER NOT NULL,
    UNIQUE (userid, dtype, dataid)
);
"""

import time

MSG_FIELDS = ("fav_msg_text", "fav_msg_from", "fav_msg_time", "fav_msg_fileurl", "fav_msg_category",
              "fav_msg_jid", "fav_msg_jnick", "fav_msg_read")


def modify_favorite(backend, p, host):
    # ModifyFavoriteModle {status, info, favme, nowfav}: a toggle; favme 1 = now a favourite,
    # nowfav = how many users keep this figure (dtype 1) / this message (dtype 2) as a favourite
    userid = (p.get("userid") or "").strip()
    dtype = to_int(p.get("dtype"))
    dataid = (p.get("dataid") if dtype == 1 else p.get("fav_msg_pid")) or ""
    dataid = dataid.strip()
    if not backend.account(userid):
        return fail("账号不存在", favme=0, nowfav=0)
    if dtype not in (1, 2) or not dataid or dataid == "null":
        return fail("收藏参数错误", favme=0, nowfav=0)
    db = backend.db
    key = (userid, dtype, dataid)
    if db.execute("SELECT 1 FROM favorites WHERE userid = ? AND dtype = ? AND dataid = ?", key).fetchone():
        db.execute("DELETE FROM favorites WHERE userid = ? AND dtype = ? AND dataid = ?", key)
        favme, info = 0, "已取消收藏"
    else:
        values = [p.get(f) or "" for f in MSG_FIELDS] if dtype == 2 else [""] * len(MSG_FIELDS)
        values[MSG_FIELDS.index("fav_msg_category")] = to_int(values[MSG_FIELDS.index("fav_msg_category")])
        db.execute("INSERT INTO favorites (userid, dtype, dataid, %s, created) VALUES (?, ?, ?, %s, ?)"
                   % (", ".join(MSG_FIELDS), ", ".join("?" * len(MSG_FIELDS))),
                   key + tuple(values) + (int(time.time()),))
        favme, info = 1, "收藏成功"
    nowfav = db.execute("SELECT count(*) FROM favorites WHERE dtype = ? AND dataid = ?", (dtype, dataid)).fetchone()[0]
    return ok(info, favme=favme, nowfav=nowfav)


ACTIONS = {"ModifyFavorite": modify_favorite}
