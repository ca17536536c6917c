#!/usr/bin/env python3
"""Remakes excluded-sources.txt: compiles, adds every file that holds an error to the list, and compiles
again until the build passes (a file that uses a listed one fails in the next round).
Usage: build/refresh_excluded.py [--start=LOG] [--closure] [maven options ...]
--start=LOG starts from the files with errors in a log of a full compile (-Dsources.all=true) and those that
use them (build/closure.py);
without it, from the list as it stands. --closure lists the users of each round's failing files at once
(fewer rounds; a file that only shares a name with a failing one may stay listed). --keep=FILE: the files
FILE names (e.g. those built before) are listed only for errors of their own, never as users."""
import os, subprocess, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
os.chdir(root)
listfile = 'excluded-sources.txt'
args = [a for a in sys.argv[1:] if not a.startswith(('--start=', '--keep=')) and a != '--closure']
keep = {l.strip() for a in sys.argv[1:] if a.startswith('--keep=') for l in open(a[7:]) if l.strip()}
start = [a[8:] for a in sys.argv[1:] if a.startswith('--start=')]


def files_with_errors(log):
    out = subprocess.run([sys.executable, 'build/errors.py', log, '--files'], capture_output=True, text=True)
    return {l for l in out.stdout.split('\n') if l}


def closure(paths):
    out = subprocess.run([sys.executable, 'build/closure.py'], input='\n'.join(paths), capture_output=True, text=True)
    return {l for l in out.stdout.split('\n') if l}


failing = files_with_errors(start[0]) if start else set()
listed = failing | (closure(failing) - keep) if start else \
    {l.strip() for l in open(listfile) if l.strip() and not l.startswith('#')}
listed = {p for p in listed if os.path.exists(p)}   # files since merged or removed
for round_ in range(1, 40):
    with open(listfile, 'w') as f:
        f.write(''.join(p + '\n' for p in sorted(listed)))
    log = '/tmp/refresh-excluded-%d.log' % round_
    with open(log, 'w') as f:
        run = subprocess.run(['mvn', '-B', 'compile'] + args, stdout=f, stderr=subprocess.STDOUT)
    failing = files_with_errors(log)
    print('round %d: %d listed, %d more files with errors, exit %d' % (round_, len(listed), len(failing - listed), run.returncode), flush=True)
    if run.returncode == 0:
        break
    if not failing - listed:
        sys.exit('the build fails with no error in a file that can be listed: see ' + log)
    listed |= failing | (closure(failing) - keep if '--closure' in sys.argv else set())
