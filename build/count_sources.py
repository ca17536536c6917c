#!/usr/bin/env python3
"""Prints how many source files of src/main/java are built and how many excluded-sources.txt still lists,
and how many stand-in files stubs/ holds."""
import os

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
listed = {l.strip() for l in open(os.path.join(root, 'excluded-sources.txt')) if l.strip() and not l.startswith('#')}
sources = []
for top in ('src/main/java', 'stubs'):
    for d, _, files in os.walk(os.path.join(root, top)):
        sources += [os.path.relpath(os.path.join(d, f), root) for f in files if f.endswith(('.kt', '.java'))]
main = [s for s in sources if s.startswith('src/main/java/')]
print(f'src/main/java: {len(main) - len(listed & set(main))} files built, {len(listed & set(main))} still listed '
      f'in excluded-sources.txt; stubs/: {len(sources) - len(main)} stand-in files')
