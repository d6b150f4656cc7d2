#!/usr/bin/env python3
"""Builds the data SDK's seed files in src/main/res/raw from the plain rule lists below.

Package names of the black/white lists and the paths of the space-clean rules are stored
encrypted, as DataInterface reads them: they are encrypted by the app's own
ZendeRenEncrypt (compiled and run here through EncryptLines). Run from the worktree root:
    python3 .build/seed/build_rule_dbs.py
"""
import os
import sqlite3
import subprocess
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
RAW = os.path.join(ROOT, "src/main/res/raw")
ENC_SRC = os.path.join(ROOT, "src/main/java/com/syteza/safecenter/lesafedatasdk/utils/ZendeRenEncrypt.java")

# business id -> version; the same numbers go into releasedbversion(_low).properties
VERSIONS = {"accelerate": 20240601, "autorun": 20240601, "pausingapp": 20240601, "diskclean": 20240601}

# (table, type, package): type meanings in BlackWhiteListMetaData
BLACKWHITE = [
    ("AccelerateList", 1, "com.android.systemui"),
    ("AccelerateList", 1, "com.android.phone"),
    ("AccelerateList", 2, "com.tencent.mm"),
    ("AccelerateList", 2, "com.android.deskclock"),
    ("AccelerateList", 3, "com.android.browser"),
    ("AccelerateList", 4, "com.android.vending"),
    ("AutorunAppList", 1, "com.android.systemui"),
    ("AutorunAppList", 2, "com.tencent.mm"),
    ("AutorunAppList", 3, "com.ss.android.ugc.aweme"),
    ("AutorunAppList", 4, "com.android.deskclock"),
    ("PausingAppList", 1, "com.android.music"),
    ("PausingAppList", 2, "com.google.android.apps.fitness"),
    ("PausingAppList", 3, "com.google.android.apps.maps"),
    ("PausingAppList", 4, "com.android.stk"),
]
# the low-memory variant keeps only the lists that protect apps
BLACKWHITE_LOW = [r for r in BLACKWHITE if r[0] != "AccelerateList" or r[1] in (1, 2)]

# (package, path, path level, clear type 1 residual / 2 cache, suggestion, deepness, img in white list,
#  app name, label, description, user prompts, root dir, company, reserved)
SPACECLEAN = [
    ("com.tencent.mm", "tencent/MicroMsg", 2, 1, 1, 1, 0, "WeChat", "Residual files",
     "Files left after uninstalling", "Safe to delete", "tencent", "Tencent", ""),
    ("com.tencent.mm", "tencent/MicroMsg/cache", 3, 2, 1, 1, 0, "WeChat", "Cache",
     "Cached pictures and data", "Safe to delete", "tencent", "Tencent",
     '[{"label": "Chat pictures", "Des": "Pictures cached from chats", "deepness": "1", "type": "1", "id": "1001"}]'),
    ("com.tencent.mm", "Android/data/com.tencent.mm/cache/log", 5, 2, 1, 2, 0, "WeChat", "Logs",
     "Log files", "Safe to delete", "Android", "Tencent", ""),
    ("com.android.camera", "DCIM/Camera", 2, 2, 0, 2, 1, "Camera", "Photos",
     "Photos taken with the camera", "Check before deleting", "DCIM", "Android", ""),
    ("com.sina.weibo", "sina/weibo", 2, 1, 1, 0, 0, "Weibo", "Residual files",
     "Files left after uninstalling", "Safe to delete", "sina", "Sina", ""),
]


def encrypt(lines):
    with tempfile.TemporaryDirectory() as tmp:
        subprocess.run(["javac", "-d", tmp, ENC_SRC, os.path.join(os.path.dirname(__file__), "EncryptLines.java")],
                       check=True)
        out = subprocess.run(["java", "-cp", tmp, "EncryptLines"], input="\n".join(lines) + "\n",
                             capture_output=True, text=True, check=True).stdout
    return out.splitlines()


def fresh(path):
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def blackwhite(path, rows):
    db = fresh(path)
    for table in ("AccelerateList", "AutorunAppList", "PausingAppList"):
        db.execute("CREATE TABLE %s (Id INTEGER PRIMARY KEY, PkgName VARCHAR(256) NOT NULL, "
                   "Type INTEGER NOT NULL)" % table)
    db.execute("CREATE TABLE BWListVersion (Id INTEGER PRIMARY KEY, Version VARCHAR(256) NOT NULL, "
               "BusinessId INTEGER NOT NULL)")
    for bid, key in ((1, "accelerate"), (2, "autorun"), (3, "pausingapp")):
        db.execute("INSERT INTO BWListVersion (Version, BusinessId) VALUES (?, ?)", (str(VERSIONS[key]), bid))
    for (table, typ, _), enc in zip(rows, encrypt([r[2] for r in rows])):
        db.execute("INSERT INTO %s (PkgName, Type) VALUES (?, ?)" % table, (enc, typ))
    db.commit()
    db.close()


def spaceclean(path):
    db = fresh(path)
    db.execute("CREATE TABLE SpaceClean (Id INTEGER PRIMARY KEY AUTOINCREMENT, PkgName VARCHAR, Path VARCHAR, "
               "PathLevel INTEGER, ClearType INTEGER NOT NULL DEFAULT 1, Suggestion INTEGER NOT NULL DEFAULT 1, "
               "Deepness INTEGER NOT NULL DEFAULT 1, ImgInWhiteList INTEGER NOT NULL DEFAULT 0, Reserved VARCHAR)")
    db.execute("CREATE TABLE SpaceCleanDesc (Id INTEGER PRIMARY KEY AUTOINCREMENT, SpaceCleanId VARCHAR, "
               "AppName VARCHAR, Label VARCHAR, Description VARCHAR, UserPrompts VARCHAR, RootDir VARCHAR, "
               "CompanyName VARCHAR, Reserved  VARCHAR)")
    db.execute("CREATE TABLE SpaceCleanVersion (Id INTEGER PRIMARY KEY AUTOINCREMENT, Version VARCHAR, Desc VARCHAR)")
    db.execute("INSERT INTO SpaceCleanVersion (Version, Desc) VALUES (?, ?)", (str(VERSIONS["diskclean"]), "seed"))
    for r, enc in zip(SPACECLEAN, encrypt([r[1] for r in SPACECLEAN])):
        cur = db.execute("INSERT INTO SpaceClean (PkgName, Path, PathLevel, ClearType, Suggestion, Deepness, "
                         "ImgInWhiteList, Reserved) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                         (r[0], enc, r[2], r[3], r[4], r[5], r[6], ""))
        db.execute("INSERT INTO SpaceCleanDesc (SpaceCleanId, AppName, Label, Description, UserPrompts, RootDir, "
                   "CompanyName, Reserved) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                   (str(cur.lastrowid),) + r[7:])
    db.commit()
    db.close()


def main():
    os.makedirs(RAW, exist_ok=True)
    blackwhite(os.path.join(RAW, "blackwhite.db"), BLACKWHITE)
    blackwhite(os.path.join(RAW, "blackwhite_low.db"), BLACKWHITE_LOW)
    spaceclean(os.path.join(RAW, "spaceclean.db"))
    props = "".join("%sdbversion=%d\n" % (k, v) for k, v in sorted(VERSIONS.items()))
    for name in ("releasedbversion.properties", "releasedbversion_low.properties"):
        with open(os.path.join(RAW, name), "w") as f:
            f.write(props)


if __name__ == "__main__":
    main()
