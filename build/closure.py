#!/usr/bin/env python3
"""Prints the files of src/main/java and stubs/ that use, directly or through others, one of the files named on
stdin (by import of a class or top-level function they declare, or by its simple name from the same package or
a wildcard import). refresh_excluded.py --start=LOG lists them at once, so that fewer compile rounds remain."""
import os, re, sys

decl = re.compile(r'^[ \t]?(?:(?:public|private|internal|open|abstract|sealed|data|enum|annotation|inline|value|'
                  r'final|static|inner|fun|const|expect|actual|@\S+)\s+)*(?:(?:class|interface|object|typealias|@interface|'
                  r'enum)\s+(\w+)|(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+))', re.M)
roots = ['src/main/java', 'stubs']
files = [os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(('.kt', '.java'))]
info = {}
for p in files:
    text = open(p, encoding='utf-8', errors='replace').read()
    pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
    pkg = pkg[1] if pkg else ''
    names = {m[1] or m[2] for m in decl.finditer(text)}  # top level: at most one space or tab of indent
    imports = set(re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)(?:\.\*)?', text, re.M))
    stars = set(re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)\.\*', text, re.M))
    code = re.sub(r'"(?:\\.|[^"\\\n])*"|//[^\n]*|/\*.*?\*/', ' ', text, flags=re.S)   # no strings or comments
    words = set(re.findall(r'\b[A-Za-z_]\w*\b', code))
    fqns = set(re.findall(r'\b(?:[a-z_]\w*\.)+[A-Z]\w*', code))   # classes named in full, with no import
    info[p] = (pkg, names, imports, stars, words, fqns)
listed = {l.strip() for l in sys.stdin if l.strip()}
declared = {}                                   # 'pkg.Name' -> files declaring it at top level
for q, (qpkg, qnames, *_) in info.items():
    for n in qnames:
        declared.setdefault(qpkg + '.' + n, set()).add(q)
users = {}                                      # file -> files that use it
for p, (pkg, _, imports, stars, words, fqns) in info.items():
    caps = {w for w in words if w[0].isupper()}     # a class by its simple name; elsewhere functions only by import
    shadowed = {i.split('.')[-1] for i in imports if i.rsplit('.', 1)[0] != pkg}   # imported from another package
    keys = {pkg + '.' + w for w in words if w not in shadowed} | {s + '.' + w for s in stars for w in caps} | fqns
    for i in imports:
        parts = i.split('.')
        keys.update('.'.join(parts[:k]) for k in range(2, len(parts) + 1))
    for k in keys:
        for q in declared.get(k, ()):
            if q != p:
                users.setdefault(q, set()).add(p)
todo = list(listed)
while todo:
    for p in users.get(todo.pop(), ()):
        if p not in listed:
            listed.add(p)
            todo.append(p)
print('\n'.join(sorted(listed)))
