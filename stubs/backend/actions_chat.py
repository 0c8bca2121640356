# Group chat: FindFiguresGroupUsers gives the profile of each member of a room (ChatSettingActivity).
SCHEMA = ""


def find_group_users(backend, p, host):
    # GetFigureContactsItems {status, info, data: [FigureAccountItem]}; params usernum, useracc_1..N
    data = []
    for i in range(1, to_int(p.get("usernum")) + 1):
        row = backend.account((p.get("useracc_%d" % i) or "").strip())
        if row:
            data.append({"contact_nick": row["nickname"] or row["acc"], "contact_acc": row["acc"],
                         "contact_avatar": row["avatar"] or "none", "contact_info": "",
                         "contact_home": "", "contact_piot": ""})
    if not data:
        return fail("没有找到群成员", data=[])
    return ok("", data=data)


ACTIONS = {"FindFiguresGroupUsers": find_group_users}
