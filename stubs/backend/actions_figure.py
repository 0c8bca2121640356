# The image feed of the backend stand-in: posts ("figures"), categories, votes, comments, favourites lists,
# notices, the timeline and the forum (MedStats).
import struct
import time

PAGE = 10
ALL_CATS = ("", "0", "80")   # typeid of the whole feed; 80 is the "全部病例" row of the category screen

SCHEMA = """
CREATE TABLE IF NOT EXISTS figures (
    id         INTEGER PRIMARY KEY AUTOINCREMENT,
    acc        TEXT NOT NULL,
    content    TEXT NOT NULL,
    pics       TEXT NOT NULL,                 -- file names under figureDATA/, comma separated
    pic_width  TEXT NOT NULL,                 -- per picture, comma separated
    pic_height TEXT NOT NULL,
    created    INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS figure_cats (
    id    INTEGER PRIMARY KEY,
    genus INTEGER NOT NULL,                   -- 1 科室分类, 2 其他分类
    grp   INTEGER NOT NULL,                   -- genus 1: 0 = a group header, else the header's id
    name  TEXT NOT NULL,
    pic   TEXT NOT NULL DEFAULT '',
    sort  INTEGER NOT NULL
);
INSERT OR IGNORE INTO figure_cats (id, genus, grp, name, sort) VALUES
    (80, 1, 0, '全部病例', 0),
    (1, 1, 0, '内科', 10), (11, 1, 1, '心血管内科', 11), (12, 1, 1, '呼吸内科', 12), (13, 1, 1, '消化内科', 13),
    (2, 1, 0, '外科', 20), (21, 1, 2, '骨科', 21), (22, 1, 2, '神经外科', 22), (23, 1, 2, '普外科', 23),
    (3, 1, 0, '医技科室', 30), (31, 1, 3, '放射科', 31), (32, 1, 3, '超声科', 32), (33, 1, 3, '病理科', 33),
    (101, 2, 1, '疑难病例', 101), (102, 2, 1, '典型病例', 102), (103, 2, 1, '教学病例', 103), (104, 2, 1, '急诊病例', 104);
CREATE TABLE IF NOT EXISTS cat_subs (acc TEXT NOT NULL, cat_id INTEGER NOT NULL, PRIMARY KEY (acc, cat_id));
CREATE TABLE IF NOT EXISTS cat_votes (
    figure_id INTEGER NOT NULL,
    cat_id    INTEGER NOT NULL,
    num       INTEGER NOT NULL,               -- votes for this category on this post
    sort      INTEGER NOT NULL,               -- order the last voter left it in
    PRIMARY KEY (figure_id, cat_id)
);
CREATE TABLE IF NOT EXISTS figure_comments (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    figure_id INTEGER NOT NULL,
    acc       TEXT NOT NULL,
    text      TEXT NOT NULL,
    re_cid    INTEGER,                        -- the comment this one answers
    created   INTEGER NOT NULL
);
CREATE TABLE IF NOT EXISTS comment_votes (
    comment_id INTEGER NOT NULL,
    acc        TEXT NOT NULL,
    vote       INTEGER NOT NULL,              -- 1 up, -1 down; one vote per user and comment
    PRIMARY KEY (comment_id, acc)
);
CREATE TABLE IF NOT EXISTS bbs_sections (
    id INTEGER PRIMARY KEY, title TEXT NOT NULL, description TEXT NOT NULL, logo TEXT NOT NULL, created INTEGER NOT NULL
);
INSERT OR IGNORE INTO bbs_sections (id, title, description, logo, created) VALUES
    (1, '影像诊断', '读片心得与疑难影像讨论', '', 1765929600),
    (2, '临床交流', '病例讨论、诊疗经验分享', '', 1765929600),
    (3, '站务公告', 'MedStats 讨论区公告与版规', '', 1765929600);
CREATE TABLE IF NOT EXISTS bbs_threads (
    id INTEGER PRIMARY KEY, section_id INTEGER NOT NULL, title TEXT NOT NULL, content TEXT NOT NULL,
    acc TEXT NOT NULL, nick TEXT NOT NULL, view_count INTEGER NOT NULL, reply_count INTEGER NOT NULL,
    created INTEGER NOT NULL, last_reply INTEGER NOT NULL
);
INSERT OR IGNORE INTO bbs_threads VALUES
    (1, 1, '胸部CT读片的基本顺序', '由外向内、由上到下，先看肺窗再看纵隔窗。', 'admin', '医酷管理员', 0, 0, 1765929600, 1765929600),
    (2, 1, '磨玻璃结节的随访间隔', '按结节大小与实性成分决定随访间隔。', 'admin', '医酷管理员', 0, 0, 1765933200, 1765933200),
    (3, 2, '急性胸痛的鉴别思路', '先排除致命性胸痛：心梗、主动脉夹层、肺栓塞、张力性气胸。', 'admin', '医酷管理员', 0, 0, 1765936800, 1765936800),
    (4, 3, '讨论区版规', '请勿发布患者可识别信息。', 'admin', '医酷管理员', 0, 0, 1765926000, 1765926000);
"""


def image_size(path):
    """(width, height) of a PNG, GIF or JPEG file, or None."""
    with open(path, "rb") as f:
        head = f.read(26)
        if head[:8] == b"\x89PNG\r\n\x1a\n":
            return struct.unpack(">II", head[16:24])
        if head[:6] in (b"GIF87a", b"GIF89a"):
            return struct.unpack("<HH", head[6:10])
        if head[:2] != b"\xff\xd8":
            return None
        f.seek(2)
        while True:
            marker = f.read(2)
            if len(marker) < 2 or marker[0] != 0xFF:
                return None
            length = struct.unpack(">H", f.read(2))[0]
            if 0xC0 <= marker[1] <= 0xCF and marker[1] not in (0xC4, 0xC8, 0xCC):
                h, w = struct.unpack(">xHH", f.read(5))
                return w, h
            f.seek(length - 2, 1)


def stamp(t):
    return time.strftime("%Y-%m-%d %H:%M", time.localtime(t))


def page_of(p):
    return max(to_int(p.get("pageindex"), 1), 1)


def cat_text(db, fid):
    rows = db.execute("SELECT c.name FROM cat_votes v JOIN figure_cats c ON c.id = v.cat_id WHERE v.figure_id = ? "
                      "AND v.num > 0 ORDER BY c.genus, v.sort", (fid,)).fetchall()
    return " | ".join(r["name"] for r in rows)


def figure_fields(backend, f, acc, host):
    """The fields a post carries in every list (FigureDataListItem, FigureFavoritesItem, FigureNoticeItem)."""
    db = backend.db
    urls = [backend.file_url("figureDATA/" + n, host) for n in f["pics"].split(",")]
    author = backend.account(f["acc"])
    coms = db.execute("SELECT COUNT(*) FROM figure_comments WHERE figure_id = ?", (f["id"],)).fetchone()[0]
    favs = db.execute("SELECT COUNT(*) FROM favorites WHERE dtype = 1 AND figure_id = ?", (f["id"],)).fetchone()[0]
    votes = db.execute("SELECT COALESCE(SUM(num), 0) FROM cat_votes WHERE figure_id = ?", (f["id"],)).fetchone()[0]
    mine = db.execute("SELECT 1 FROM favorites WHERE dtype = 1 AND figure_id = ? AND acc = ?", (f["id"], acc)).fetchone()
    return {"id": str(f["id"]), "auther_acc": f["acc"], "auther": author["nickname"] if author else "",
            "avatar": author["avatar"] if author else "", "pic": ",".join(urls), "revpic": urls[0],
            "pic_width": f["pic_width"], "pic_height": f["pic_height"], "pic_num": str(len(urls)),
            "content": f["content"], "cat_text": cat_text(db, f["id"]), "com_count": coms, "fav_count": favs,
            "vote_count": votes, "fav_me": 1 if mine else 0}


def as_fav_item(d, fav_time):
    """FigureFavoritesItem (GetFigureFavData, GetFigureSelfData) from figure_fields."""
    return {"id": d["id"], "auther": d["auther"], "auther_acc": d["auther_acc"], "auther_pic": d["avatar"],
            "pic": d["pic"], "pic_height": d["pic_height"], "cat_text": d["cat_text"], "pic_num": d["pic_num"],
            "vote_num": str(d["vote_count"]), "fav_num": str(d["fav_count"]), "com_num": str(d["com_count"]),
            "fav_time": fav_time, "fav_me": d["fav_me"], "revpic": d["revpic"], "content": d["content"]}


# ---- feed, posting, deleting ------------------------------------------------------------------------------

def GetFigures(backend, p, host):
    # GetFigureListItems {data: [FigureDataListItem], catdata: [FigureCatListItem]}; pages of 10, newest first
    db, acc = backend.db, (p.get("userid") or "").strip()
    typeid, search = (p.get("typeid") or "").strip(), (p.get("nowsearch") or "").strip()
    sql, args = "SELECT f.* FROM figures f JOIN accounts a ON a.acc = f.acc WHERE 1", []
    if typeid not in ALL_CATS:
        sql += " AND f.id IN (SELECT figure_id FROM cat_votes WHERE cat_id = ? AND num > 0)"
        args.append(to_int(typeid))
    if search:
        sql += " AND (f.content LIKE ? OR a.nickname LIKE ?)"
        args += ["%" + search + "%"] * 2
    rows = db.execute(sql + " ORDER BY f.created DESC, f.id DESC LIMIT ? OFFSET ?",
                      args + [PAGE, (page_of(p) - 1) * PAGE]).fetchall()
    data = []
    for f in rows:
        d = figure_fields(backend, f, acc, host)
        d["auther_avatar"] = d.pop("avatar")
        d["create_time"] = d["update_time"] = stamp(f["created"])
        data.append(d)
    subs = {r[0] for r in db.execute("SELECT cat_id FROM cat_subs WHERE acc = ?", (acc,))}
    catdata = [{"id": str(c["id"]), "cat_genus": c["genus"], "cat_group": c["grp"], "cat_sub": 1 if c["id"] in subs else 0,
                "cat_name": c["name"], "cat_pic": c["pic"], "cat_sort": str(c["sort"])}
               for c in db.execute("SELECT * FROM figure_cats ORDER BY genus, sort")]
    info = "" if data else ("没有找到相关病例" if search else "暂无病例")
    return ok(info, data=data, catdata=catdata)


def AddFigurePost(backend, p, host):
    # AddFigurePostModle; pic_url = ",a.jpg,b.jpg," (names of files uploaded by FTP to /figureDATA/)
    acc, text = (p.get("useracc") or "").strip(), (p.get("figuretext") or "").strip()
    author = backend.account(acc)
    if not author:
        return fail("账号不存在")
    names = [n for n in (p.get("pic_url") or "").split(",") if n]
    if not text or not names:
        return fail("请选择图片并填写病例描述")
    sizes = []
    for n in names:
        path = (backend.files_dir / "figureDATA" / n).resolve()
        size = image_size(path) if path.is_file() and backend.files_dir in path.parents else None
        if not size:
            return fail("图片未上传成功，请重试")
        sizes.append(size)
    now = int(time.time())
    cur = backend.db.execute("INSERT INTO figures (acc, content, pics, pic_width, pic_height, created) VALUES (?, ?, ?, ?, ?, ?)",
                             (acc, text, ",".join(names), ",".join(str(w) for w, h in sizes),
                              ",".join(str(h) for w, h in sizes), now))
    f = backend.db.execute("SELECT * FROM figures WHERE id = ?", (cur.lastrowid,)).fetchone()
    d = figure_fields(backend, f, acc, host)
    log("figure: %s posted %d with %d pictures" % (acc, f["id"], len(names)))
    return ok("病例发布成功", figure_id=d["id"], auther=d["auther"], auther_acc=acc, auther_avatar=d["avatar"],
              pic_url=d["pic"], pic_width=d["pic_width"], pic_height=d["pic_height"], pic_num=d["pic_num"],
              content=text, fav_time=str(now), revpic=d["revpic"])


def DeleteFigureData(backend, p, host):
    # DeleteFigureDataModle {status, info}: only the author deletes a post; its comments, votes and favourites go too
    acc, fid = (p.get("useracc") or "").strip(), to_int(p.get("dataid"))
    db = backend.db
    f = db.execute("SELECT acc FROM figures WHERE id = ?", (fid,)).fetchone()
    if not f:
        return fail("病例不存在或已删除")
    if f["acc"] != acc:
        return fail("只能删除自己发布的病例")
    for table, col in (("figures", "id"), ("figure_comments", "figure_id"), ("cat_votes", "figure_id"),
                       ("favorites", "figure_id")):
        db.execute("DELETE FROM %s WHERE %s = ?" % (table, col), (fid,))
    return ok("病例已删除")


# ---- categories and votes ---------------------------------------------------------------------------------

def ModifyCatSub(backend, p, host):
    # ModifyCatSubModle {status, info, nowsub}: toggles the user's subscription of a category
    acc, cat = (p.get("userid") or "").strip(), to_int(p.get("type"))
    db = backend.db
    if not backend.account(acc):
        return fail("账号不存在", nowsub="0")
    if not db.execute("SELECT 1 FROM figure_cats WHERE id = ?", (cat,)).fetchone():
        return fail("分类不存在", nowsub="0")
    if db.execute("DELETE FROM cat_subs WHERE acc = ? AND cat_id = ?", (acc, cat)).rowcount:
        return ok("已取消订阅", nowsub="0")
    db.execute("INSERT INTO cat_subs (acc, cat_id) VALUES (?, ?)", (acc, cat))
    return ok("订阅成功", nowsub="1")


def GetFigureCatVote(backend, p, host):
    # GetFigureVoteItems {id, updata, downdata, backdata}: the post's voted categories of one genus, the others
    # (headers included, in screen order), and the whole ordered list the screen puts items back into
    fid, genus = to_int(p.get("dataid")), to_int(p.get("type"), 1)
    db = backend.db
    if not db.execute("SELECT 1 FROM figures WHERE id = ?", (fid,)).fetchone():
        return fail("病例不存在或已删除")
    votes = {r["cat_id"]: r for r in db.execute("SELECT * FROM cat_votes WHERE figure_id = ? AND num > 0", (fid,))}
    cats = db.execute("SELECT * FROM figure_cats WHERE genus = ? AND id != 80 ORDER BY sort", (genus,)).fetchall()
    item = lambda c: {"id": c["id"], "cat_name": c["name"], "cat_egname": "", "cat_genus": c["genus"],
                      "cat_group": c["grp"], "cat_create": 1, "cat_sort": c["sort"], "cat_thumpic": c["pic"],
                      "cat_pic": c["pic"], "cat_key": "", "vote_num": votes[c["id"]]["num"] if c["id"] in votes else 0,
                      "now_vote": 1 if c["id"] in votes else 0}
    up = sorted((item(c) for c in cats if c["id"] in votes), key=lambda i: votes[i["id"]]["sort"])
    return ok("", id=str(fid), updata=up, downdata=[item(c) for c in cats if c["id"] not in votes],
              backdata=[item(c) for c in cats])


def ModifyCatVote(backend, p, host):
    # ModifyCatVoteModle {status, info, voteinfo, nowfav}: the voter's list (type_<i>_id/_num, i < typenum) becomes
    # the post's categories of that genus, in that order; voteinfo is the post's new category text
    acc, fid, genus = (p.get("userid") or "").strip(), to_int(p.get("dataid")), to_int(p.get("nowgenus"), 1)
    db = backend.db
    if not backend.account(acc):
        return fail("账号不存在")
    if not db.execute("SELECT 1 FROM figures WHERE id = ?", (fid,)).fetchone():
        return fail("病例不存在或已删除")
    picked = []
    for i in range(to_int(p.get("typenum"))):
        cat = to_int(p.get("type_%d_id" % i))
        if not db.execute("SELECT 1 FROM figure_cats WHERE id = ? AND genus = ? AND id != 80", (cat, genus)).fetchone():
            return fail("分类不存在")
        picked.append((cat, max(to_int(p.get("type_%d_num" % i)), 1)))
    db.execute("DELETE FROM cat_votes WHERE figure_id = ? AND cat_id IN (SELECT id FROM figure_cats WHERE genus = ?)",
               (fid, genus))
    db.executemany("INSERT OR REPLACE INTO cat_votes (figure_id, cat_id, num, sort) VALUES (?, ?, ?, ?)",
                   [(fid, cat, num, i) for i, (cat, num) in enumerate(picked)])
    favs = db.execute("SELECT COUNT(*) FROM favorites WHERE dtype = 1 AND figure_id = ?", (fid,)).fetchone()[0]
    return ok("分类投票已保存", voteinfo=cat_text(db, fid), nowfav=favs)


# ---- comments ---------------------------------------------------------------------------------------------

def comment_count(db, fid):
    return db.execute("SELECT COUNT(*) FROM figure_comments WHERE figure_id = ?", (fid,)).fetchone()[0]


def GetFigureComment(backend, p, host):
    # GetFigureCommentItems {id, com_count, fav_count, figure_nick, figure_avatar, cdata: [FigureCommentItem]};
    # newest first, pages of 10; a post without comments gets the one "nothing" row the screen shows as "comment first"
    db, fid = backend.db, to_int(p.get("id"))
    f = db.execute("SELECT * FROM figures WHERE id = ?", (fid,)).fetchone()
    if not f:
        return fail("病例不存在或已删除")
    d = figure_fields(backend, f, (p.get("userid") or "").strip(), host)
    rows = db.execute("SELECT c.*, a.nickname, a.avatar, r.acc AS re_acc, "
                      "(SELECT COALESCE(SUM(vote), 0) FROM comment_votes v WHERE v.comment_id = c.id) AS likes "
                      "FROM figure_comments c "
                      "LEFT JOIN accounts a ON a.acc = c.acc LEFT JOIN figure_comments r ON r.id = c.re_cid "
                      "WHERE c.figure_id = ? ORDER BY c.id DESC LIMIT ? OFFSET ?",
                      (fid, PAGE, (page_of(p) - 1) * PAGE)).fetchall()
    cdata = [{"id": str(c["id"]), "re_cid": str(c["re_cid"] or ""), "re_uid": c["acc"], "re_nick": c["nickname"] or "",
              "re_time": stamp(c["created"]), "re_avatar": c["avatar"] or "", "data_id": str(fid), "re_text": c["text"],
              "re_atnick": nick_of(backend, c["re_acc"]), "likes": str(c["likes"]), "re_acc": c["acc"], "is_delete": 0}
             for c in rows]
    if not cdata and page_of(p) == 1:
        cdata = [{"id": "0", "re_nick": "nothing", "re_text": "", "re_acc": "", "data_id": str(fid), "likes": "0"}]
    return ok("", id=str(fid), com_count=d["com_count"], fav_count=d["fav_count"], figure_nick=d["auther"],
              figure_avatar=d["avatar"], cdata=cdata)


def nick_of(backend, acc):
    row = backend.account(acc) if acc else None
    return row["nickname"] if row else ""


def AddFigureComment(backend, p, host):
    # AddCommentModle {status, info, nowcom, dataid, recid, newnick, reatnick, newid, newtext}; re_cid answers a comment
    db = backend.db
    acc, fid, text = (p.get("userid") or "").strip(), to_int(p.get("dataid")), (p.get("comtext") or "").strip()
    if not backend.account(acc):
        return fail("账号不存在")
    if not db.execute("SELECT 1 FROM figures WHERE id = ?", (fid,)).fetchone():
        return fail("病例不存在或已删除")
    if not text:
        return fail("请输入评论内容")
    re_cid, re_acc = to_int(p.get("re_cid")), None
    if re_cid:
        r = db.execute("SELECT acc FROM figure_comments WHERE id = ? AND figure_id = ?", (re_cid, fid)).fetchone()
        if not r:
            return fail("回复的评论不存在或已删除")
        re_acc = r["acc"]
    cur = db.execute("INSERT INTO figure_comments (figure_id, acc, text, re_cid, created) VALUES (?, ?, ?, ?, ?)",
                     (fid, acc, text, re_cid or None, int(time.time())))
    return ok("评论成功", nowcom=comment_count(db, fid), dataid=str(fid), recid=str(re_cid or ""),
              newnick=nick_of(backend, acc), reatnick=nick_of(backend, re_acc), newid=str(cur.lastrowid), newtext=text)


def DeleteFigureComment(backend, p, host):
    # DeleteAttionModle {status, info, nowcom}: only the comment's writer deletes it
    db, acc, cid = backend.db, (p.get("userid") or "").strip(), to_int(p.get("cid"))
    c = db.execute("SELECT * FROM figure_comments WHERE id = ?", (cid,)).fetchone()
    if not c:
        return fail("评论不存在或已删除", nowcom=0)
    if c["acc"] != acc:
        return fail("只能删除自己的评论", nowcom=comment_count(db, c["figure_id"]))
    db.execute("DELETE FROM figure_comments WHERE id = ?", (cid,))
    return ok("评论已删除", nowcom=comment_count(db, c["figure_id"]))


def AddPraise(backend, p, host):
    # AddPraiseModle {status, info}: the comment vote buttons; type 1 up, -1 down, sourceid the comment
    db, acc, cid, vote = backend.db, (p.get("userid") or "").strip(), to_int(p.get("sourceid")), to_int(p.get("type"))
    if not backend.account(acc):
        return fail("账号不存在")
    if vote not in (1, -1):
        return fail("投票类型错误")
    if not db.execute("SELECT 1 FROM figure_comments WHERE id = ?", (cid,)).fetchone():
        return fail("评论不存在或已删除")
    if db.execute("SELECT 1 FROM comment_votes WHERE comment_id = ? AND acc = ?", (cid, acc)).fetchone():
        return fail("您已经投过票了")
    db.execute("INSERT INTO comment_votes (comment_id, acc, vote) VALUES (?, ?, ?)", (cid, acc, vote))
    return ok("投票成功")


# ---- favourites (rows written by ModifyFavorite, actions_favorite.py) ---------------------------------------

def GetFigureFavData(backend, p, host):
    # GetFigureFavItems {data: [FigureFavoritesItem], cdata: [FigureFavChatItem]}: the user's favourite posts and
    # chat messages, newest first
    db, acc = backend.db, (p.get("userid") or "").strip()
    if not backend.account(acc):
        return fail("账号不存在")
    data = [as_fav_item(figure_fields(backend, f, acc, host), time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(f["fav_created"])))
            for f in db.execute("SELECT f.*, v.created AS fav_created FROM favorites v JOIN figures f ON f.id = v.figure_id "
                                "WHERE v.acc = ? AND v.dtype = 1 ORDER BY v.id DESC", (acc,))]
    cdata = [{"id": str(v["id"]), "fav_msg_from": v["msg_from"], "fav_msg_text": v["msg_text"], "fav_msg_read": v["msg_read"],
              "fav_msg_time": v["msg_time"], "fav_msg_pid": v["msg_pid"], "fav_msg_fileurl": v["msg_fileurl"],
              "fav_msg_category": v["msg_category"], "fav_msg_jid": v["msg_jid"], "fav_msg_jnick": v["msg_jnick"]}
             for v in db.execute("SELECT * FROM favorites WHERE acc = ? AND dtype = 2 ORDER BY id DESC", (acc,))]
    return ok("", data=data, cdata=cdata)


def DeleteFigureFavorite(backend, p, host):
    # DeleteFigureDataModle {status, info}: favid is the favourite's id (FigureFavChatItem.id)
    acc, favid = (p.get("userid") or "").strip(), to_int(p.get("favid"))
    if not backend.db.execute("DELETE FROM favorites WHERE id = ? AND acc = ?", (favid, acc)).rowcount:
        return fail("收藏不存在或已删除")
    return ok("收藏已删除")


# ---- notices, timeline --------------------------------------------------------------------------------------

def GetFigureNotice(backend, p, host):
    # GetFigureNoticeItems {data: [FigureNoticeItem]}: others' favourites (type 7) and comments (type 9) on the
    # user's posts, newest first, pages of 10
    db, acc = backend.db, (p.get("userid") or "").strip()
    if not backend.account(acc):
        return fail("账号不存在")
    rows = db.execute(
        "SELECT * FROM (SELECT 7 AS type, v.acc AS actor, v.figure_id, v.created, '收藏了你的病例' AS text "
        "FROM favorites v JOIN figures f ON f.id = v.figure_id WHERE v.dtype = 1 AND f.acc = ? AND v.acc != ? "
        "UNION ALL SELECT 9, c.acc, c.figure_id, c.created, '评论：' || c.text "
        "FROM figure_comments c JOIN figures f ON f.id = c.figure_id WHERE f.acc = ? AND c.acc != ?) "
        "ORDER BY created DESC LIMIT ? OFFSET ?", (acc, acc, acc, acc, PAGE, (page_of(p) - 1) * PAGE)).fetchall()
    data = []
    for n in rows:
        f = db.execute("SELECT * FROM figures WHERE id = ?", (n["figure_id"],)).fetchone()
        actor = backend.account(n["actor"])
        d = as_fav_item(figure_fields(backend, f, acc, host), str(n["created"]))
        d.update(toacc=acc, fnick=actor["nickname"] if actor else "", fuacc=n["actor"],
                 fuicon=actor["avatar"] if actor else "", type=n["type"], ntime=str(n["created"]), ntext=n["text"])
        data.append(d)
    return ok("", data=data)


def GetFigureSelfData(backend, p, host):
    # GetFigureSelfItems {data: [FigureFavoritesItem]}: the user's own posts, newest first; fav_time in seconds
    db, acc = backend.db, (p.get("userid") or "").strip()
    if not backend.account(acc):
        return fail("账号不存在")
    return ok("", data=[as_fav_item(figure_fields(backend, f, acc, host), str(f["created"]))
                        for f in db.execute("SELECT * FROM figures WHERE acc = ? ORDER BY created DESC, id DESC", (acc,))])


# ---- forum (MedStats), public doctors ----------------------------------------------------------------------

def GetFigureBBSCats(backend, p, host):
    # GetFigureBBSCatsItems {data: [FigureBBSCatItem]}: the forum's sections, pages of 10
    db = backend.db
    rows = db.execute("SELECT s.*, COUNT(t.id) AS posts, COALESCE(MAX(t.last_reply), s.created) AS last FROM bbs_sections s "
                      "LEFT JOIN bbs_threads t ON t.section_id = s.id GROUP BY s.id ORDER BY s.id LIMIT ? OFFSET ?",
                      (PAGE, (page_of(p) - 1) * PAGE)).fetchall()
    return ok("", data=[{"id": str(s["id"]), "title": s["title"], "create_time": stamp(s["created"]), "post_count": s["posts"],
                         "status": 1, "description": s["description"], "last_reply_time": str(s["last"]), "logo": s["logo"]}
                        for s in rows])


def GetFigureBBSThreads(backend, p, host):
    # GetFigureBBSThreadsItems {data: [FigureBBSThreadsItem]}: a section's threads, last reply first, pages of 10
    db, sid = backend.db, to_int(p.get("forumid"))
    if not db.execute("SELECT 1 FROM bbs_sections WHERE id = ?", (sid,)).fetchone():
        return fail("版块不存在")
    rows = db.execute("SELECT * FROM bbs_threads WHERE section_id = ? ORDER BY last_reply DESC LIMIT ? OFFSET ?",
                      (sid, PAGE, (page_of(p) - 1) * PAGE)).fetchall()
    return ok("", data=[{"id": str(t["id"]), "title": t["title"], "review": "none", "content": t["content"],
                         "contentHTML": t["content"], "view_count": str(t["view_count"]), "reply_count": str(t["reply_count"]),
                         "last_reply_time": str(t["last_reply"]), "auther_acc": t["acc"], "auther_pic": "none",
                         "auther_nick": t["nick"]} for t in rows])


ACTIONS = {f.__name__: f for f in (
    GetFigures, AddFigurePost, DeleteFigureData, ModifyCatSub, GetFigureCatVote, ModifyCatVote, GetFigureComment,
    AddFigureComment, DeleteFigureComment, AddPraise, GetFigureFavData, DeleteFigureFavorite, GetFigureNotice, GetFigureSelfData,
    GetFigureBBSCats, GetFigureBBSThreads)}
