#!/usr/bin/env python3
"""Reads a Maven log and prints its compile errors a line each, as `path:line:col: message`, with paths of
the copied sources (<buildDir>/src/..., <buildDir>/stubs/...) turned back into src/main/java/..., stubs/...
--files prints only the files that hold errors."""
import re, sys

kotlin = re.compile(r'^(?:\[ERROR\] )?(?:e: )?(?:file://)?(/\S+?\.(?:kt|java)):(\d+):(\d+):? (.*)$')
javac = re.compile(r'^\[ERROR\] (/\S+?\.java):\[(\d+),(\d+)\] (.*)$')
seen = []
for line in open(sys.argv[1], encoding='utf-8', errors='replace'):
    m = kotlin.match(line.rstrip()) or javac.match(line.rstrip())
    if m:
        path = m[1]
        path = re.sub(r'^.*?/app/[^/]+/src/', 'src/main/java/', path)
        path = re.sub(r'^.*?/app/[^/]+/stubs/', 'stubs/', path)
        seen.append((path, int(m[2]), int(m[3]), m[4]))
if '--files' in sys.argv:
    for f in sorted({s[0] for s in seen}):
        print(f)
else:
    for s in dict.fromkeys(seen):
        print('%s:%d:%d: %s' % s)
