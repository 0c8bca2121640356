# Favourites of the backend stand-in: ModifyFavorite toggles a favourite post (dtype 1) or chat message (dtype 2).
import time

SCHEMA = """
CREATE TABLE IF NOT EXISTS favorites (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,   -- favid of DeleteFigureFavorite
    acc       TEXT NOT NULL,
    dtype     INTEGER NOT NULL,                    -- 1 post, 2 chat message
    figure_id INTEGER,                             -- dtype 1
    msg_pid   TEXT, msg_text TEXT, msg_from TEXT, msg_time TEXT, msg_fileurl TEXT,
    msg_category INTEGER, msg_jid TEXT, msg_jnick TEXT, msg_id TEXT, msg_read TEXT,   -- dtype 2, as the app sent them
    created   INTEGER NOT NULL
);
"""


def ModifyFavorite(backend, p, host):
    # ModifyFavoriteModle {status, info, favme, nowfav}: a toggle; nowfav = the post's favourites (dtype 1)
    # or the user's chat favourites (dtype 2)
    acc = (p.get("userid") or "").strip()
    dtype = to_int(p.get("dtype"))
    if not backend.account(acc):
        return fail("账号不存在", favme=0, nowfav=0)
    db = backend.db
    if dtype == 1:
        fid = to_int(p.get("dataid"))
        if not db.execute("SELECT 1 FROM figures WHERE id = ?", (fid,)).fetchone():
            return fail("病例不存在或已删除", favme=0, nowfav=0)
        key = ("figure_id = ?", fid)
    elif dtype == 2:
        pid = p.get("fav_msg_pid") or ""
        if not pid:
            return fail("消息不存在", favme=0, nowfav=0)
        key = ("msg_pid = ?", pid)
    else:
        return fail("未知的收藏类型", favme=0, nowfav=0)
    row = db.execute("SELECT id FROM favorites WHERE acc = ? AND dtype = ? AND " + key[0], (acc, dtype, key[1])).fetchone()
    if row:
        db.execute("DELETE FROM favorites WHERE id = ?", (row["id"],))
    elif dtype == 1:
        db.execute("INSERT INTO favorites (acc, dtype, figure_id, created) VALUES (?, 1, ?, ?)",
                   (acc, key[1], int(time.time())))
    else:
        db.execute("INSERT INTO favorites (acc, dtype, msg_pid, msg_text, msg_from, msg_time, msg_fileurl, msg_category, "
                   "msg_jid, msg_jnick, msg_id, msg_read, created) VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (acc, key[1], p.get("fav_msg_text") or "", p.get("fav_msg_from") or "", p.get("fav_msg_time") or "",
                    p.get("fav_msg_fileurl") or "", to_int(p.get("fav_msg_category")), p.get("fav_msg_jid") or "",
                    p.get("fav_msg_jnick") or "", p.get("fav_msg_id") or "", p.get("fav_msg_read") or "",
                    int(time.time())))
    if dtype == 1:
        nowfav = db.execute("SELECT COUNT(*) FROM favorites WHERE dtype = 1 AND figure_id = ?", (key[1],)).fetchone()[0]
    else:
        nowfav = db.execute("SELECT COUNT(*) FROM favorites WHERE dtype = 2 AND acc = ?", (acc,)).fetchone()[0]
    return ok("已取消收藏" if row else "收藏成功", favme=0 if row else 1, nowfav=nowfav)


ACTIONS = {"ModifyFavorite": ModifyFavorite}
