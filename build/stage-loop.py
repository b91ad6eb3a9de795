#!/usr/bin/env python3
"""Developer tool: compiles, adds every file with an error to the staged list in pom.xml, and
repeats until the build passes. Run from the project root; -Dstage.try=... is not used here."""
import re, subprocess, sys
POM = "pom.xml"
def read_list():
    p = open(POM).read()
    m = re.search(r"<staged.excluded>\n(.*?)\s*</staged.excluded>", p, re.S)
    return p, [l.strip() for l in m.group(1).splitlines() if l.strip()]
def write_list(items):
    p, _ = read_list()
    body = "".join(f"      {i}\n" for i in sorted(set(items)))
    p = re.sub(r"<staged.excluded>\n.*?\s*</staged.excluded>", "<staged.excluded>\n" + body + "    </staged.excluded>", p, flags=re.S)
    open(POM, "w").write(p)
for it in range(int(sys.argv[1]) if len(sys.argv) > 1 else 30):
    out = subprocess.run(["mvn", "-B", "-o", "compile"], capture_output=True, text=True).stdout
    open("/tmp/stage-loop.log", "w").write(out)
    bad = set(re.findall(r"^\[ERROR\] \S*/target/staged-src/([^:\s\[]+\.(?:kt|java))", out, re.M))
    _, cur = read_list()
    print(f"iteration {it}: {len(bad)} files with errors, {len(cur)} excluded", flush=True)
    if "BUILD SUCCESS" in out:
        print("build passes"); break
    if not bad:
        print("build fails with no file named; see /tmp/stage-loop.log"); break
    write_list(cur + sorted(bad))
