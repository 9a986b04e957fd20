#!/usr/bin/env python3
"""Android part of the Maven build (called by pom.xml in generate-sources).

Maven has no Android plugin here, so this script does what the Android build would:
  1. copies src/main/java and stubs/ into BUILD/included-sources, leaving out the files named in
     the pom's excluded.sources list (paths relative to src/main/java or to the project, folders allowed);
  2. unpacks every AAR dependency (listed by maven-dependency-plugin in BUILD/aars.txt): its classes.jar
     and libs/*.jar go into BUILD/classes, its res/ is copied with the rewrites Debian's aapt 10 needs;
  3. runs aapt on the app's manifest, res and assets with the libraries' res, making the app's R,
     one R per library package (from the library's R.txt, with the app's ids) and a resource APK
     that holds the assets;
  4. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
Usage: android_build.py BASEDIR BUILDDIR [excluded paths...]
"""
import os, re, shutil, subprocess, sys, zipfile

base, build = sys.argv[1], sys.argv[2]
excluded = [e.strip().rstrip('/') for e in ' '.join(sys.argv[3:]).split() if e.strip()]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'gov.va.mobilehealth.ncptsd.mindfulnesscoach'


def is_excluded(rel):
    return any(rel == e or rel.startswith(e + '/') for e in excluded)


# 1. sources
src_out = os.path.join(build, 'included-sources')
shutil.rmtree(src_out, ignore_errors=True)
for root_name, prefix in (('src/main/java', ''), ('stubs', 'stubs/')):
    root = os.path.join(base, root_name)
    for d, _, files in os.walk(root):
        for f in files:
            if not f.endswith(('.java', '.kt')):
                continue
            rel = os.path.relpath(os.path.join(d, f), root)
            if is_excluded(rel) or is_excluded(prefix + rel) or is_excluded(root_name + '/' + rel):
                continue
            dst = os.path.join(src_out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(d, f), dst)

# 2. AARs
classes = os.path.join(build, 'classes')
os.makedirs(classes, exist_ok=True)
aar_dir = os.path.join(build, 'aar')
aars = open(os.path.join(build, 'aars.txt')).read().strip()
aars = [a for a in aars.split(os.pathsep) if a]
libs = []  # (name, dir)
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_dir, name)
    stamp = out + '.unpacked'
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')] if os.path.exists(os.path.join(out, 'classes.jar')) else []
        if os.path.isdir(os.path.join(out, 'libs')):
            jars += [os.path.join(out, 'libs', j) for j in os.listdir(os.path.join(out, 'libs')) if j.endswith('.jar')]
        for j in jars:
            with zipfile.ZipFile(j) as z:
                for m in z.namelist():
                    if m.endswith('.class'):
                        z.extract(m, classes)
        open(stamp, 'w').close()
    libs.append((name, out))

# rewrites of library resources for aapt 10
ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ID2_RE = re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>')
ATTR_TAG = re.compile(r'<attr\b[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')
LSTAR = re.compile(r'<attr\s+name="android:lStar"\s*/>')
DIMEN_PCT = re.compile(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>')
V_HIGH = re.compile(r'-v(\d+)(-|$)')
res_dirs = []
for name, out in libs:
    res = os.path.join(out, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    fixed = os.path.join(build, 'aar-res', name)
    stamp = fixed + '.fixed'
    if not os.path.exists(stamp):
        shutil.rmtree(fixed, ignore_errors=True)
        for sub in os.listdir(res):
            m = V_HIGH.search(sub)
            if m and int(m.group(1)) >= 30:
                continue
            for f in os.listdir(os.path.join(res, sub)):
                src = os.path.join(res, sub, f)
                dst = os.path.join(fixed, sub, f)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if not f.endswith('.xml'):
                    shutil.copy2(src, dst)
                    continue
                text = open(src, encoding='utf-8').read()
                if sub.startswith('values'):
                    text = ID_RE.sub(r'<item type="id" name="\1"/>', text)
                    text = ID2_RE.sub(r'<item type="id" name="\1"/>', text)
                    text = ATTR_TAG.sub(lambda m: FORMAT.sub('', m.group(0)) if 'name="android:' in m.group(0) else m.group(0), text)
                    text = LSTAR.sub('', text)
                    text = DIMEN_PCT.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                open(dst, 'w', encoding='utf-8').write(text)
        open(stamp, 'w').close()
    res_dirs.append(fixed)

# 3. aapt
gen = os.path.join(build, 'generated-r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(build, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-I', FRAMEWORK, '-J', gen, '-F', apk, '--output-text-symbols', gen]
for r in [os.path.join(base, 'src/main/res')] + res_dirs:
    if os.path.isdir(r):
        cmd += ['-S', r]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
p = subprocess.run(cmd, capture_output=True, text=True)
if p.returncode != 0:
    sys.stderr.write(p.stdout + p.stderr)
    sys.exit('aapt failed')
sys.stderr.write(''.join(l for l in p.stderr.splitlines(True) if 'skipping' not in l))


def read_symbols(path):
    syms = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


app_syms = read_symbols(os.path.join(gen, 'R.txt'))
for name, out in libs:
    rtxt = os.path.join(out, 'R.txt')
    manifest = os.path.join(out, 'AndroidManifest.xml')
    if not os.path.exists(rtxt) or not os.path.exists(manifest) or os.path.getsize(rtxt) == 0:
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read())
    if not pkg or pkg.group(1) == APP_PACKAGE:
        continue
    pkg = pkg.group(1)
    by_type = {}
    for (typ, field), (kind, value) in read_symbols(rtxt).items():
        have = app_syms.get((typ, field))
        if have is None and '_android_' in field:
            have = app_syms.get((typ, field.replace('_android_', '_')))
        value = have[1] if have else ('{ }' if kind == 'int[]' else '0')
        by_type.setdefault(typ, []).append('    public static %s %s = %s;' % (kind, field, value))
    java = ['package %s;' % pkg, 'public final class R {']
    for typ in sorted(by_type):
        java += ['  public static final class %s {' % typ] + sorted(by_type[typ]) + ['  }']
    java.append('}')
    dst = os.path.join(gen, pkg.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    open(dst, 'w').write('\n'.join(java) + '\n')
for d, _, files in os.walk(gen):
    for f in files:
        if f.endswith('.java'):
            rel = os.path.relpath(os.path.join(d, f), gen)
            os.makedirs(os.path.dirname(os.path.join(src_out, rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, f), os.path.join(src_out, rel))

# 4. Robolectric's test config
cfg = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
open(os.path.join(cfg, 'test_config.properties'), 'w').write(
    'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
    % (os.path.join(base, 'src/main/AndroidManifest.xml'), apk, APP_PACKAGE))
