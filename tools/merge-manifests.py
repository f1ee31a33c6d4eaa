#!/usr/bin/env python3
"""Minimal manifest merger: app manifest + <application> children and <uses-permission> of every AAR.
Enough for Robolectric to see library providers/services/meta-data (ML Kit/Firebase component
discovery, CameraX default config, androidx.startup). Not AGP's merger: no tools:replace, no
placeholders other than ${applicationId}, first declaration of a component wins, and the
<meta-data> children of same-named components are unioned.
usage: merge-manifests.py app/AndroidManifest.xml out/AndroidManifest.xml aar-dir..."""
import sys, xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
T = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", T[1:-1])
app_path, out_path, aar_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
tree = ET.parse(app_path)
root = tree.getroot()
app_pkg = root.get("package")
application = root.find("application")
by_name = {(e.tag, e.get(A + "name")): e for e in application}
perms = {e.get(A + "name") for e in root.findall("uses-permission")}

def clean(e, pkg):
    for k in list(e.attrib):
        if k.startswith(T):
            del e.attrib[k]
        elif isinstance(e.get(k), str):
            e.set(k, e.get(k).replace("${applicationId}", app_pkg))
    n = e.get(A + "name")
    if e.tag in ("activity", "service", "provider", "receiver") and n and n.startswith("."):
        e.set(A + "name", pkg + n)
    for c in e:
        clean(c, pkg)
    return e

clean(application, app_pkg)   # the library's own manifest uses ${applicationId} too
for d in aar_dirs:
    try:
        lib = ET.parse(d + "/AndroidManifest.xml").getroot()
    except (OSError, ET.ParseError):
        continue
    pkg = lib.get("package")
    for p in lib.findall("uses-permission"):
        if p.get(T + "node") != "remove" and p.get(A + "name") not in perms:
            perms.add(p.get(A + "name"))
            root.insert(0, clean(p, pkg))
    la = lib.find("application")
    if la is None:
        continue
    for e in la:
        if e.get(T + "node") == "remove" or e.tag not in ("activity", "service", "provider", "receiver", "meta-data"):
            continue
        e = clean(e, pkg)
        key = (e.tag, e.get(A + "name"))
        if key in by_name:
            have = {(c.tag, c.get(A + "name")) for c in by_name[key]}
            by_name[key].extend(c for c in e if (c.tag, c.get(A + "name")) not in have)
        else:
            by_name[key] = e
            application.append(e)
tree.write(out_path, encoding="utf-8", xml_declaration=True)
