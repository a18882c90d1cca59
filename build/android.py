#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources.

- unpacks each AAR that pom.xml names (classes into target/classes, test-scope ones into
  target/test-classes; androidx after the support library, so androidx classes win; classes that
  a stand-in replaces left out);
- merges the libraries' manifests into src/main/AndroidManifest.xml (target/AndroidManifest.xml);
- compiles the app's and the libraries' resources with Debian's aapt (v1) against
  framework-res.apk into target/resources.ap_ (assets included), after rewriting the few newer
  resource forms that aapt v1 can't read;
- writes R for `lorvivan` (final) and for each library package (only that library's names).
Usage: python3 build/android.py LOCAL_MAVEN_REPO [FLAVOR [BUILD_FOLDER]]
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')  # or the build folder given as the third argument
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
POM_NS = '{http://maven.apache.org/POM/4.0.0}'
LSTAR = 16844359  # android.R.attr.lStar (API 31), which framework-res of API 29 lacks


def aars(repo):
    pom = ET.parse(os.path.join(ROOT, 'pom.xml')).getroot()
    out = []
    for d in pom.iter(POM_NS + 'dependency'):
        if d.findtext(POM_NS + 'type') != 'aar':
            continue
        g, a, v = (d.findtext(POM_NS + x) for x in ('groupId', 'artifactId', 'version'))
        path = os.path.join(repo, *g.split('.'), a, v, '%s-%s.aar' % (a, v))
        out.append((g + '_' + a, path, d.findtext(POM_NS + 'scope') == 'test'))
    return out


def unpack(name, path):
    dest = os.path.join(TARGET, 'aar', name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(path) as z:
            z.extractall(dest)
    return dest


# Classes that a stand-in in stubs/android replaces, left out when their library is unpacked.
REPLACED = {'com.google.android.gms_play-services-base': ('com/google/android/gms/common/api/GoogleApiClient',)}


def unzip_classes(name, aar_dir, out):
    jars = [os.path.join(aar_dir, 'classes.jar')]
    libs = os.path.join(aar_dir, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                skip = ('META-INF/',) + REPLACED.get(name, ())
                z.extractall(out, [n for n in z.namelist() if not n.startswith(skip)])


def version_of(qualifiers):
    m = re.search(r'-v(\d+)', qualifiers)
    return int(m.group(1)) if m else 0


class ResourceFixer:
    """Rewrites library resources into forms that aapt v1 accepts."""

    def __init__(self):
        self.attrs = set()      # top-level attrs already defined with a format
        self.ids = set()
        self.id_refs = set()
        self.macros = {}

    def collect_macros(self, res):
        for f in self.value_files(res):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', read(f)):
                self.macros[m.group(1)] = m.group(2).strip()

    @staticmethod
    def value_files(res):
        for d in sorted(os.listdir(res)):
            if d.startswith('values'):
                for f in sorted(os.listdir(os.path.join(res, d))):
                    if f.endswith('.xml'):
                        yield os.path.join(res, d, f)

    def fix_dir(self, src, dest):
        shutil.rmtree(dest, ignore_errors=True)
        for d in sorted(os.listdir(src)):
            if version_of(d) >= 30:
                continue
            os.makedirs(os.path.join(dest, d))
            for f in sorted(os.listdir(os.path.join(src, d))):
                s, t = os.path.join(src, d, f), os.path.join(dest, d, f)
                if not f.endswith('.xml'):
                    shutil.copy(s, t)
                    continue
                text = self.fix_text(read(s))
                if d.startswith('values'):
                    text = self.fix_values(text)
                write(t, text)

    def fix_text(self, text):
        text = re.sub(r'@macro/([\w.]+)', lambda m: self.macros[m.group(1)], text)
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        for m in re.finditer(r'@\+?id/([\w.]+)', text):
            self.id_refs.add(m.group(1))
        return text.replace('@+id/', '@id/')

    def fix_values(self, text):
        text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
        for m in re.finditer(r'<item type="id" name="([^"]+)"', text):
            self.ids.add(m.group(1))
        return self.fix_attrs(text)

    def fix_attrs(self, text):
        """Keeps the first definition of each attr; a later one becomes a reference."""
        out, pos, depth = [], 0, 0
        token = re.compile(r'<declare-styleable\b[^>]*>|</declare-styleable>|'
                           r'<attr\b([^>]*?)(/?)>')
        for m in token.finditer(text):
            out.append(text[pos:m.start()])
            pos = m.end()
            tag = m.group(0)
            if tag.startswith('<declare'):
                depth += 1
            elif tag.startswith('</declare'):
                depth -= 1
            else:
                rest, closed = m.group(1), m.group(2)
                name = re.search(r'name="([^"]+)"', rest).group(1)
                has_body = not closed
                defines = 'format=' in rest or has_body
                if name.startswith('android:') or not defines:
                    out.append(tag)
                    continue
                if name not in self.attrs:
                    self.attrs.add(name)
                    out.append(tag)
                    continue
                if has_body:
                    end = text.index('</attr>', pos)
                    pos = end + len('</attr>')
                out.append('<attr name="%s"/>' % name if depth else '')
                continue
            out.append(tag)
        out.append(text[pos:])
        return ''.join(out)


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def application_id(flavor):
    text = read(os.path.join(ROOT, 'src', flavor, 'java', 'lorvivan', 'BuildConfig.java'))
    return re.search(r'APPLICATION_ID = "([^"]+)"', text).group(1)


def merge_manifests(app_id, lib_manifests):
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    name = '{%s}name' % ANDROID_NS
    app = ET.fromstring(read(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
                        .replace('${applicationId}', app_id))
    application = app.find('application')
    known = {(e.tag, e.get(name)): e for e in list(app) + list(application)}
    for path in lib_manifests:
        lib = ET.fromstring(read(path).replace('${applicationId}', app_id))
        parts = [(app, e) for e in lib if e.tag in ('uses-permission', 'permission')]
        lib_app = lib.find('application')
        if lib_app is not None:
            parts += [(application, e) for e in lib_app]
        for parent, e in parts:
            key = (e.tag, e.get(name))
            if key in known:
                if e.tag in ('service', 'provider', 'activity', 'receiver'):
                    have = {(c.tag, c.get(name)) for c in known[key]}
                    known[key].extend(c for c in e if (c.tag, c.get(name)) not in have)
                continue
            known[key] = e
            parent.append(e)
    path = os.path.join(TARGET, 'AndroidManifest.xml')
    write(path, ET.tostring(app, encoding='unicode'))
    return path


def parse_rtxt(path):
    rows = []
    for line in read(path).splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            rows.append(parts)
    return rows


def write_library_r(package, names, values, out):
    body = []
    for kind in sorted({k for k, _ in names}):
        body.append('    public static final class %s {' % kind)
        for k, n in sorted(names):
            if k != kind or (kind, n) not in values:
                continue
            typ, value = values[(kind, n)]
            body.append('        public static %s %s = %s;' % (typ, n, value))
        body.append('    }')
    write(os.path.join(out, *package.split('.'), 'R.java'),
          'package %s;\n\npublic final class R {\n%s\n}\n' % (package, '\n'.join(body)))


def put_back_lstar(values):
    """Adds android:lStar, removed for aapt, back into ColorStateListItem as androidx core reads it."""
    key = ('styleable', 'ColorStateListItem')
    if key not in values:
        return
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', values[key][1])]
    by_name = {n: ids[int(v[1])] for (k, n), v in values.items()
               if k == 'styleable' and n.startswith('ColorStateListItem_')}
    by_name['ColorStateListItem_android_lStar'] = LSTAR
    ids = sorted(ids + [LSTAR])
    values[key] = ('int[]', '{ %s }' % ', '.join('0x%08x' % i for i in ids))
    for n, attr in by_name.items():
        values[('styleable', n)] = ('int', str(ids.index(attr)))


def main():
    global TARGET
    repo = sys.argv[1]
    flavor = sys.argv[2] if len(sys.argv) > 2 else 'customer'
    if len(sys.argv) > 3:
        TARGET = sys.argv[3]
    libs = [(n, unpack(n, p), test) for n, p, test in aars(repo)]
    stamp = os.path.join(TARGET, 'classes', '.aar-classes')
    if not os.path.exists(stamp):
        for n, d, test in reversed(libs):
            unzip_classes(n, d, os.path.join(TARGET, 'test-classes' if test else 'classes'))
        write(stamp, '')
    main_libs = [(n, d) for n, d, test in libs if not test]
    manifest = merge_manifests(application_id(flavor),
                               [os.path.join(d, 'AndroidManifest.xml') for _, d in main_libs])

    fixer = ResourceFixer()
    res_dirs = [(n, os.path.join(d, 'res')) for n, d in main_libs
                if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res'))]
    for _, res in res_dirs:
        fixer.collect_macros(res)
    app_res = os.path.join(ROOT, 'src', 'main', 'res')
    fixed_app = os.path.join(TARGET, 'res', 'app')
    fixer.fix_dir(app_res, fixed_app)
    fixed = []
    for n, res in res_dirs:
        dest = os.path.join(TARGET, 'res', n)
        fixer.fix_dir(res, dest)
        fixed.append(dest)
    missing = sorted(fixer.id_refs - fixer.ids)
    write(os.path.join(fixed_app, 'values', 'build_ids.xml'),
          '<resources>\n%s\n</resources>\n' % '\n'.join('<item type="id" name="%s"/>' % i for i in missing))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    symbols = os.path.join(TARGET, 'symbols')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-S', fixed_app]
    for d in fixed:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-F', os.path.join(TARGET, 'resources.ap_'), '-J', gen, '--custom-package', 'lorvivan',
            '--output-text-symbols', symbols]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(1)

    values = {}
    for typ, kind, name, value in parse_rtxt(os.path.join(symbols, 'R.txt')):
        values[(kind, name)] = (typ, value)
    put_back_lstar(values)
    packages = {}
    for n, d in main_libs:
        rtxt = os.path.join(d, 'R.txt')
        m = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.exists(rtxt) or not os.path.exists(m):
            continue
        package = ET.parse(m).getroot().get('package')
        if package in ('lorvivan', 'com.android.volley'):
            continue
        names = packages.setdefault(package, set())
        names.update((kind, name) for _, kind, name, _ in parse_rtxt(rtxt))
    for package, names in packages.items():
        if names:
            write_library_r(package, names, values, gen)


if __name__ == '__main__':
    main()
