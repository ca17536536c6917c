#!/usr/bin/env python3
"""Unpacks each AAR that android-libs depends on (copied to <target>/aars by maven-dependency-plugin):
its res/, AndroidManifest.xml and R.txt go to <target>/aar/<name>/ for aapt, and the classes of its
classes.jar (and libs/*.jar), with the .kotlin_module files that Kotlin needs to find top-level
functions, go into <target>/classes, so that android-libs is one jar of them."""
import os, shutil, sys, zipfile, io

target = sys.argv[1]
aars = os.path.join(target, 'aars')
out = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
shutil.rmtree(out, ignore_errors=True)
shutil.rmtree(classes, ignore_errors=True)   # no classes of an AAR version since replaced
os.makedirs(classes)
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    dest = os.path.join(out, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        for entry in aar.namelist():
            if entry.startswith('res/') or entry in ('AndroidManifest.xml', 'R.txt'):
                aar.extract(entry, dest)
            elif entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for member in jar.namelist():
                        if (member.endswith('.class') or member.endswith('.kotlin_module')) and not os.path.exists(os.path.join(classes, member)):
                            jar.extract(member, classes)
