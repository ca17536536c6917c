#!/usr/bin/env python3
"""generate-sources step of app/pom.xml.
1. Copies src/main/java and stubs/, less the files that the excluded list names (unless --all=true), to
   <out>/src and <out>/stubs, where the compilers read them (kotlin-maven-plugin has no excludes).
2. Runs Debian's aapt over src/main/res and the libraries' res folders: R.java for the app's package and
   for every other package whose code reads an R (--extra-packages), and <out>/resources.ap_, which
   Robolectric loads through com/android/tools/test_config.properties."""
import argparse, glob, os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

p = argparse.ArgumentParser()
for name in ('root', 'out', 'excluded', 'all', 'only', 'libs', 'framework', 'res'):
    p.add_argument('--' + name, default='')
a = p.parse_args()
root, out = os.path.abspath(a.root), os.path.abspath(a.out)
java = os.path.join(root, 'src', 'main', 'java')

# 1. sources
excluded = set()
if a.all != 'true' and os.path.exists(a.excluded):
    excluded = {l.strip() for l in open(a.excluded) if l.strip() and not l.startswith('#')}
only = [o.strip().strip('/') + '/' for o in a.only.split(',') if o.strip()]
# Stale classes of an earlier run would stand in for a source that is listed now: compile from clean.
shutil.rmtree(os.path.join(out, 'classes'), ignore_errors=True)
count = 0
for top, dest in ((java, os.path.join(out, 'src')), (os.path.join(root, 'stubs'), os.path.join(out, 'stubs'))):
    shutil.rmtree(dest, ignore_errors=True)
    for d, _, files in os.walk(top):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            full = os.path.join(d, f)
            rel = os.path.relpath(full, root)
            sub = os.path.relpath(full, top)
            if rel in excluded or (top == java and only and not any(sub.startswith(o) for o in only)):
                continue
            target = os.path.join(dest, sub)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            shutil.copy(full, target)
            count += top == java
print(f'prepare_sources: {count} files of src/main/java to build, {len(excluded)} listed as not building yet')

# 2. resources
aapt = shutil.which('aapt')
if not aapt:
    sys.exit('prepare_sources: aapt is missing (apt-get install aapt android-framework-res)')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
app_package = re.search(r'package="([^"]+)"', open(manifest).read())[1]
standing_r = set()   # packages whose R.java the first commit holds: they stay as they are
r_packages = set()
r_types = 'id|string|drawable|dimen|color|layout|styleable|style|attr|integer|anim|xml|array|bool|font|raw|plurals|mipmap|animator|menu'
ref = re.compile(r'^import\s+([a-z][\w.]*)\.R(?:\.\w+)*\s*;?\s*$|\b([a-z][a-z0-9_]*(?:\.[a-z][\w]*)+)\.R\.(?:' + r_types + r')\b', re.M)
bare_r = re.compile(r'(?<![\w.])R\.(?:' + r_types + r')\b')
for top in (java, os.path.join(root, 'stubs')):
    for d, _, files in os.walk(top):
        for f in files:
            if f == 'R.java':
                standing_r.add(os.path.relpath(d, top).replace(os.sep, '.'))
            if f.endswith(('.kt', '.java')):
                text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                for m in ref.finditer(text):
                    r_packages.add(m[1] or m[2])
                # a bare R with no R import is the R of the file's own package
                if bare_r.search(text) and not re.search(r'^import\s+[\w.]+\.R\s*;?\s*$', text, re.M):
                    own = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                    if own:
                        r_packages.add(own[1])


for prefix, uri in (('android', 'http://schemas.android.com/apk/res/android'),
                    ('tools', 'http://schemas.android.com/tools'),
                    ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('xliff', 'urn:oasis:names:tc:xliff:document:1.2')):
    ET.register_namespace(prefix, uri)


# Platform attrs newer than Android 10 that libraries' styleables name, with their ids on the SDK that
# Robolectric runs (android.R.attr): aapt can't link them, so they are added to R.java after it.
NEWER_PLATFORM_ATTRS = {'android:lStar': 0x01010647}
dropped = set()


def older_aapt_values(src, dst):
    """Rewrites a library's values file in the form that Debian's aapt (Android 10) reads:
    <id> as <item type="id">, no <macro>, a fraction dimen as an item, each attr once in a
    declare-styleable, no format for a platform attr there."""
    tree = ET.parse(src)
    for parent in tree.getroot().iter():
        if parent.text and parent.text.strip().startswith('@macro/'):
            parent.text = macros[parent.text.strip()[7:]]
        seen = set()
        for child in list(parent):
            if child.tag == 'id':
                child.tag = 'item'
                child.set('type', 'id')
            elif child.tag == 'dimen' and (child.text or '').strip().endswith('%'):
                child.tag = 'item'
                child.set('type', 'dimen')
                child.set('format', 'fraction')
            elif child.tag == 'attr' and child.get('name') in NEWER_PLATFORM_ATTRS:
                parent.remove(child)
                dropped.add((parent.get('name'), child.get('name')))
                continue
            elif child.tag == 'macro' or (child.tag == 'attr' and parent.tag == 'declare-styleable'
                                          and child.get('name') in seen):
                parent.remove(child)
            if child.tag == 'attr':
                seen.add(child.get('name'))
                if parent.tag == 'declare-styleable' and child.get('name', '').startswith('android:'):
                    child.attrib.pop('format', None)
    tree.write(dst, encoding='utf-8', xml_declaration=True)


res_dirs = [a.res or os.path.join(root, 'src', 'main', 'res')]
if os.path.isdir(a.libs):
    # Libraries' resources, in the form that Debian's aapt (Android 10) reads: no folder for a newer
    # platform (-v30 and up), macros put in place, no android:lStar.
    libres = os.path.join(out, 'libres')
    shutil.rmtree(libres, ignore_errors=True)
    macros = {}
    for lib in sorted(os.listdir(a.libs)):
        for f in glob.glob(os.path.join(a.libs, lib, 'res', 'values*', '*.xml')):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[m[1]] = m[2].strip()
    newer = re.compile(r'-v(\d+)(-|$)')
    for lib in sorted(os.listdir(a.libs)):
        lib_manifest = os.path.join(a.libs, lib, 'AndroidManifest.xml')
        src_res = os.path.join(a.libs, lib, 'res')
        if os.path.isdir(src_res):
            for d, _, files in os.walk(src_res):
                m = newer.search(os.path.basename(d))
                if m and int(m[1]) > 29:
                    continue
                for f in files:
                    dst = os.path.join(libres, lib, os.path.relpath(os.path.join(d, f), src_res))
                    os.makedirs(os.path.dirname(dst), exist_ok=True)
                    if os.path.basename(d).startswith('values') and f.endswith('.xml'):
                        older_aapt_values(os.path.join(d, f), dst)
                    elif f.endswith('.xml'):
                        text = open(os.path.join(d, f), encoding='utf-8').read()
                        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m[1]], text).replace('"@id/', '"@+id/')
                        open(dst, 'w', encoding='utf-8').write(re.sub(r'\s+android:lStar="[^"]*"', '', text))
                    else:
                        shutil.copy(os.path.join(d, f), dst)
            if os.path.isdir(os.path.join(libres, lib)):
                res_dirs.append(os.path.join(libres, lib))
        if os.path.exists(lib_manifest) and os.path.exists(os.path.join(a.libs, lib, 'R.txt')) \
                and os.path.getsize(os.path.join(a.libs, lib, 'R.txt')):
            r_packages.add(re.search(r'package="([^"]+)"', open(lib_manifest).read())[1])
r_packages -= standing_r | {app_package}
gen = os.path.join(out, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', a.framework, '-J', gen, '-F', os.path.join(out, 'resources.ap_'),
       '--extra-packages', ':'.join(sorted(r_packages))]
for r in res_dirs:
    cmd += ['-S', r]
assets = os.path.join(root, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
run = subprocess.run(cmd, capture_output=True, text=True)
if run.returncode:
    sys.exit('prepare_sources: aapt failed\n' + run.stderr[-20000:])
for styleable, attr in sorted(dropped):
    field = styleable + '_' + attr.replace(':', '_')
    attr_id = NEWER_PLATFORM_ATTRS[attr]
    for r_java in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = open(r_java).read()
        m = re.search(r'public static final int\[\] %s = \{([^}]*)\};' % styleable, text)
        if not m or field in text:
            continue
        ids = [int(i, 16) for i in m[1].replace('\n', ' ').split(',') if i.strip()]
        at = sum(1 for i in ids if i < attr_id)   # the array stays sorted, as obtainStyledAttributes needs
        ids.insert(at, attr_id)
        text = text.replace(m[0], 'public static final int[] %s = {%s};\n        public static final int %s = %d;'
                            % (styleable, ', '.join('0x%08x' % i for i in ids), field, at))
        text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable,
                      lambda f: f[0] if f[0].startswith('public static final int %s ' % field) or int(f[2]) < at
                      else '%s%d;' % (f[1], int(f[2]) + 1), text)
        open(r_java, 'w').write(text)
config = os.path.join(out, 'test-config', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_resource_apk={os.path.join(out, "resources.ap_")}\n'
            f'android_merged_manifest={manifest}\n'
            f'android_custom_package={app_package}\n')
print(f'prepare_sources: R for {app_package} and {len(r_packages)} more packages from {len(res_dirs)} res folders')
