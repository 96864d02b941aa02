"""Writes an R class for each library package, holding only the names in that library's R.txt,
with the values aapt gave the app (argv: app R.txt, folder of unpacked AARs, output source root)."""
import os, re, sys

app_r, aar_dir, out = sys.argv[1:4]
values = {}
for line in open(app_r):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)

packages = {}
for lib in sorted(os.listdir(aar_dir)):
    r_txt = os.path.join(aar_dir, lib, "R.txt")
    manifest = os.path.join(aar_dir, lib, "AndroidManifest.xml")
    if not os.path.isfile(r_txt) or not os.path.isfile(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == "com.md.stickerkade":
        continue
    types = packages.setdefault(package, {})
    for line in open(r_txt):
        parts = line.split(" ", 3)
        if len(parts) < 3 or (parts[1], parts[2]) not in values:
            continue
        types.setdefault(parts[1], set()).add(parts[2])

for package, types in packages.items():
    if not types:
        continue
    src = ["package %s;" % package, "", "public final class R {"]
    for typ in sorted(types):
        src.append("  public static final class %s {" % typ)
        for name in sorted(types[typ]):
            kind, value = values[(typ, name)]
            src.append("    public static %s %s = %s;" % (kind, name, value.replace("{", "new int[] {") if kind == "int[]" else value))
        src.append("  }")
    src.append("}")
    path = os.path.join(out, *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write("\n".join(src) + "\n")
