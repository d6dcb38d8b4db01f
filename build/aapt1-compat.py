#!/usr/bin/env python3
"""Rewrite unpacked AAR res/ folders (in place) so that Debian's aapt1, linking against
the API-29 framework-res.apk, accepts them.

Fixes applied (each one was hit by a real AAR):
  * res/<type>-vNN folders with NN > the framework's API level (29) are deleted (material's
    values-v31, values-v34, color-v31: dynamic colours built on @android:color/system_*).
    Colours defined only there get a #FF808080 placeholder in COMPAT_DIR so their ids exist.
  * <macro name="m">value</macro> (aapt2-only, material >= 1.6): every @macro/m reference is
    replaced by its value and the <macro> elements are dropped.
  * <id name="x"/> (aapt2 short form, lifecycle/savedstate/activity): -> <item type="id" name="x"/>.
  * <attr name="android:foo" format="..."/> inside <declare-styleable> (constraintlayout):
    aapt1 refuses to re-declare a framework attr's format -> the format is dropped.
  * <dimen name="x">30%</dimen> (material): aapt1 refuses fractions in <dimen>
    -> <item type="dimen" format="fraction" name="x">30%</item>.
  * "@id/x" used before "@+id/x" in a layout (material): aapt1 wants @+id -> rewritten.
  * <attr name="android:lStar"/> in a <declare-styleable> (core >= 1.7; API 31 attr): replaced by
    a local attr android_lStar (declared in COMPAT_DIR/values) so R.styleable.X_android_lStar,
    which library bytecode reads, still exists.
  * other framework attrs/resources newer than API 29 (@android:color/system_*, ...):
    <item name="android:new">, android:new="..." XML attributes and values referring to
    @android:type/new or ?android:attr/new are removed.
Usage: aapt1-compat.py FRAMEWORK_RES_APK RES_ROOT COMPAT_DIR
  (RES_ROOT holds one res folder per AAR; COMPAT_DIR gets extra values to pass as the last -S)
"""
import os
import re
import shutil
import subprocess
import sys

framework, root, compat_dir = sys.argv[1], sys.argv[2], sys.argv[3]
compat_attrs = {}

# public framework resources known to this framework-res.apk: {"attr/theme", "color/white", ...}
dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
known = set()
for m in re.finditer(r"spec resource 0x[0-9a-f]+ android:(\w+/[\w.]+): flags=0x([0-9a-f]+)", dump):
    if int(m.group(2), 16) & 0x40000000:
        known.add(m.group(1))
known_attrs = {k.split("/", 1)[1] for k in known if k.startswith("attr/")}

stats = {}

# drop qualifier folders newer than the framework (values-v31, color-v31, values-v34 in material):
# they exist to use API 31+ framework resources (dynamic colours) that aapt1 cannot link.
badging = subprocess.run(["aapt", "dump", "badging", framework], capture_output=True, text=True).stdout
fw_api = int(re.search(r"sdkVersion:'(\d+)'", badging).group(1))


def defined_in(folder):
    """(type, name) of the resources a res/<folder> defines."""
    out = set()
    typ = os.path.basename(folder).split("-")[0]
    for n in os.listdir(folder):
        path = os.path.join(folder, n)
        if typ != "values":
            out.add((typ, n.split(".")[0]))
            continue
        with open(path, encoding="utf-8") as fh:
            text = fh.read()
        for m in re.finditer(r"<(\w+)\s+([^>]*?)name=\"([^\"]+)\"", text):
            tag, attrs, name = m.groups()
            if tag == "item":
                t = re.search(r'type="(\w+)"', attrs)
                if t:
                    out.add((t.group(1), name))
            elif tag in ("color", "dimen", "string", "bool", "integer", "style", "array",
                         "string-array", "integer-array", "plurals", "declare-styleable", "attr", "id",
                         "fraction", "drawable", "macro"):
                out.add((tag.replace("string-array", "array").replace("integer-array", "array"), name))
    return out


dropped, kept = set(), set()
for lib in sorted(os.listdir(root)):
    for d in sorted(os.listdir(os.path.join(root, lib))):
        m = re.search(r"-v(\d+)(?:-|$)", d)
        if m and int(m.group(1)) > fw_api:
            dropped |= defined_in(os.path.join(root, lib, d))
            shutil.rmtree(os.path.join(root, lib, d))
            print(f"aapt1-compat: dropped {lib}/res/{d} (API > {fw_api})", file=sys.stderr)
for lib in sorted(os.listdir(root)):
    for d in sorted(os.listdir(os.path.join(root, lib))):
        kept |= defined_in(os.path.join(root, lib, d))
# resources that only existed in a dropped folder (material's m3_dynamic_* colours): keep the
# symbol (library R fields must not be 0) with a neutral placeholder colour
placeholders = sorted(n for t, n in dropped - kept if t == "color")
other_lost = sorted(f"{t}/{n}" for t, n in dropped - kept if t != "color")
if other_lost:
    print(f"aapt1-compat: WARNING resources only in dropped folders: {' '.join(other_lost)}", file=sys.stderr)


def count(what, n=1):
    stats[what] = stats.get(what, 0) + n


def unknown_ref(value):
    """True if value refers to a framework resource this framework-res doesn't have."""
    for m in re.finditer(r"[@?]android:(?:(\w+)/)?([\w.]+)", value):
        typ = m.group(1) or "attr"
        if f"{typ}/{m.group(2)}" not in known:
            return True
    return False


# 1. collect macros from all values files
macros = {}
macro_re = re.compile(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>", re.S)
files = []
for dirpath, _, names in os.walk(root):
    for n in names:
        if n.endswith(".xml"):
            files.append(os.path.join(dirpath, n))
for f in files:
    if os.sep + "values" in f:
        with open(f, encoding="utf-8") as fh:
            for m in macro_re.finditer(fh.read()):
                macros[m.group(1)] = m.group(2).strip()


def expand(value, depth=0):
    def sub(m):
        v = macros.get(m.group(1))
        if v is None:
            return m.group(0)
        count("macro reference expanded")
        return expand(v, depth + 1) if depth < 10 else v
    return re.sub(r"@macro/([\w.]+)", sub, value)


item_re = re.compile(r"<item\s+name=\"android:([\w.]+)\"[^>]*?(?:/>|>(.*?)</item>)", re.S)
attr_decl_re = re.compile(r"<attr\s+([^>]*?)name=\"android:([\w.]+)\"([^>]*?)(/>|>.*?</attr>)", re.S)
xml_attr_re = re.compile(r"\s+android:([\w.]+)=\"([^\"]*)\"")

for f in files:
    with open(f, encoding="utf-8") as fh:
        text = orig = fh.read()
    is_values = os.path.basename(os.path.dirname(f)).startswith("values")
    if "@macro/" in text:
        text = expand(text)
    if is_values:
        text, n = macro_re.subn("", text)
        count("<macro> removed", n)
        text, n = re.subn(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        count("<id/> rewritten", n)
        text, n = re.subn(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*(-?[\d.]+%p?)\s*</dimen>",
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        count("fraction <dimen> rewritten as <item format=fraction>", n)

        def fix_attr(m):
            name = m.group(2)
            if name not in known_attrs:
                # keep the styleable index field (Foo_android_lStar) that library bytecode reads,
                # backed by a local attr "android_lStar" declared once in the compat folder
                fm = re.search(r'format="([^"]+)"', m.group(1) + m.group(3))
                compat_attrs.setdefault(name, fm.group(1) if fm else None)
                count("unknown android attr declaration -> local attr android_<name>")
                return f'<attr name="android_{name}"/>'
            if "format=" in m.group(1) + m.group(3) or m.group(4) != "/>":
                count("android attr re-declaration format dropped")
                return f'<attr name="android:{name}"/>'
            return m.group(0)
        text = attr_decl_re.sub(fix_attr, text)

        def fix_item(m):
            if m.group(1) not in known_attrs or unknown_ref(m.group(2) or ""):
                count("style item with unknown android attr/value removed")
                return ""
            return m.group(0)
        text = item_re.sub(fix_item, text)

        # any other value (<item>, <color>, ...) whose content refers to an unknown framework resource
        def fix_value(m):
            if unknown_ref(m.group(3)):
                count("value referring to unknown framework resource removed")
                return ""
            return m.group(0)
        text = re.sub(r"<(item|color|dimen|drawable|string|integer|bool)\b([^>]*)>([^<]*)</\1>", fix_value, text)
    else:
        def fix_xml_attr(m):
            if m.group(1) not in known_attrs or unknown_ref(m.group(2)):
                count("unknown android:xxx XML attribute removed")
                return ""
            return m.group(0)
        text = xml_attr_re.sub(fix_xml_attr, text)
        # aapt2 accepts forward references to ids declared later in the file, aapt1 does not
        text, n = re.subn(r'="@id/', '="@+id/', text)
        count("@id/ -> @+id/ in XML files", n)
    if text != orig:
        with open(f, "w", encoding="utf-8") as fh:
            fh.write(text)

if compat_attrs or placeholders:
    os.makedirs(os.path.join(compat_dir, "values"), exist_ok=True)
    with open(os.path.join(compat_dir, "values", "aapt1_compat.xml"), "w", encoding="utf-8") as fh:
        fh.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for name, fmt in sorted(compat_attrs.items()):
            fmt = fmt or "reference|string|color|dimension|float|integer|boolean|fraction"
            fh.write(f'    <attr name="android_{name}" format="{fmt}"/>\n')
        for name in placeholders:
            fh.write(f'    <color name="{name}">#FF808080</color>\n')
        fh.write("</resources>\n")
    print("aapt1-compat: framework attrs newer than API %d mapped to local attrs: %s; "
          "%d colours of dropped folders kept as #FF808080 placeholders"
          % (fw_api, ", ".join(sorted(compat_attrs)), len(placeholders)), file=sys.stderr)

for k, v in sorted(stats.items()):
    if v:
        print(f"aapt1-compat: {k}: {v}", file=sys.stderr)
