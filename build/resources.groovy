// Build step run by gmavenplus after prepare.groovy (same phase, generate-sources): compiles the
// manifest and the resources with Debian's aapt (packages aapt and android-framework-res), so that
//  - the resources apk holds every resource of src/main/res at the id that the committed
//    src/main/java/dev/landarex/R.java gives it (res/values/public.xml pins them; checked below),
//    plus the resources of the AndroidX libraries;
//  - each AndroidX library with a non-empty R.txt gets its R class (fields of its own R.txt, ids of
//    the one resource table), written into staged-src so that kotlinc and javac compile it;
//  - Robolectric finds the merged manifest and the apk through the class-path resource
//    com/android/tools/test_config.properties.
// aapt also writes a dev/landarex/R.java; it stays in the work dir and is not compiled: the
// committed R.java is the one compiled, and the build stops if any of its ids differs.
// Debian's aapt knows Android 10's framework only, so the copies it reads lose the android:
// attributes that Android 10 lacks (android:lStar, android:canTakeScreenshot...), the flag
// values it lacks (foregroundServiceType="microphone"), and the shorthand <id name="x"/>.
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.w3c.dom.Node

def say = { String m -> println "[resources] $m" }
def target = new File(project.build.directory)
def base = project.basedir
def aarRoot = new File(System.getProperty("aar.dir") ?: new File(target, "aar").path)
def aapt = System.getProperty("aapt") ?: "aapt"
def framework = new File(System.getProperty("android.framework.res") ?: "/usr/share/android-framework-res/framework-res.apk")
def appManifest = new File(base, "src/main/AndroidManifest.xml")
def appRes = new File(base, "src/main/res")
def appAssets = new File(base, "src/main/assets")
def committedR = new File(base, "src/main/java/dev/landarex/R.java")
def work = new File(target, "android-res")
def genDir = new File(target, "generated-sources/r")
def staged = new File(target, "staged-src")
def classesOut = new File(project.build.outputDirectory)
def apk = new File(work, "resources.apk")
def mergedManifest = new File(work, "AndroidManifest.xml")
def ANDROID_NS = "http://schemas.android.com/apk/res/android"
def TOOLS_NS = "http://schemas.android.com/tools"

if (!framework.isFile()) throw new IllegalStateException(
    "no $framework: install Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)")

def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.text
    [p.waitFor(), out]
}

// The libraries: every aar artifact of the build (prepare.groovy unpacked them), in a fixed order.
def libs = project.artifacts.findAll { it.type == "aar" }
    .sort { "${it.groupId}:${it.artifactId}" }
    .collect { a ->
        def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}")
        def manifest = new File(dir, "AndroidManifest.xml")
        def pkg = manifest.isFile() ? (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } : null
        [id: "${a.groupId}/${a.artifactId}", version: a.version, dir: dir, manifest: manifest, pkg: pkg,
         rtxt: new File(dir, "R.txt"), res: new File(dir, "res")]
    }
def withR = libs.findAll { it.pkg && it.rtxt.isFile() && it.rtxt.length() > 0 }

// Everything this step reads: when none of it changed, the outputs of the last run are reused.
def fingerprint = new StringBuilder()
fingerprint << new File(base, "build/resources.groovy").text.hashCode() << "\n" << framework.length() << "\n"
[appManifest, committedR].each { fingerprint << it.path << ":" << it.lastModified() << ":" << it.length() << "\n" }
[appRes, appAssets].findAll { it.isDirectory() }.each { root ->
    root.eachFileRecurse(groovy.io.FileType.FILES) { fingerprint << it.path << ":" << it.lastModified() << ":" << it.length() << "\n" }
}
libs.each { fingerprint << it.id << ":" << it.version << "\n" }
def stampFile = new File(work, "inputs.stamp")
def upToDate = stampFile.isFile() && stampFile.text == fingerprint.toString() && apk.isFile() && genDir.isDirectory()

if (!upToDate) {
    work.mkdirs()
    // The framework's public attributes: an android: attribute outside this set is dropped.
    def (dumpRc, dump) = run([aapt, "dump", "resources", framework.path])
    if (dumpRc != 0) throw new IllegalStateException("aapt dump of $framework failed:\n$dump")
    def frameworkAttrs = [] as Set
    (dump =~ /spec resource 0x[0-9a-f]+ android:attr\/(\w+): flags=0x40000000/).each { frameworkAttrs << it[1] }
    // Flag values of manifest attributes that Android 10 lacks.
    def newerFlags = [foregroundServiceType: ["camera", "microphone", "health", "remoteMessaging", "shortService",
                                              "specialUse", "systemExempted", "fileManagement", "mediaProcessing"]]

    def sanitize = { String text ->
        text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
        text = text.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item name="$1" type="id"/>')
        text = text.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, name -> frameworkAttrs.contains(name) ? all : "" }
        text = text.replaceAll(/<item\s+name="android:(\w+)"[^>]*>[^<]*<\/item>/) { all, name -> frameworkAttrs.contains(name) ? all : "" }
        text = text.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, name -> frameworkAttrs.contains(name) ? all : "" }
        text
    }
    def copyRes = { File from, File into ->
        into.deleteDir()
        from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def out = new File(into, from.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs()
            if (f.name.endsWith(".xml")) out.setText(sanitize(f.getText("UTF-8")), "UTF-8") else out.bytes = f.bytes
        }
    }

    def appResCopy = new File(work, "app/res")
    copyRes(appRes, appResCopy)
    def libResDirs = []
    withR.findAll { it.res.isDirectory() }.each { lib ->
        def copy = new File(work, "lib/${lib.id}/res")
        def stamp = new File(work, "lib/${lib.id}/.copied-${lib.version}-${frameworkAttrs.size()}")
        if (!stamp.isFile()) {
            copyRes(lib.res, copy)
            stamp.text = ""
        }
        libResDirs << copy
    }

    // The merged manifest: the app's, plus the permissions, queries and components of the
    // libraries' manifests (a component named twice gets the meta-data of both), ${applicationId}
    // filled in, tools: attributes gone, and the copy that aapt reads sanitised like the res.
    def dbf = DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    def parse = { File f -> dbf.newDocumentBuilder().parse(f) }
    def doc = parse(appManifest)
    def root = doc.documentElement
    def appPkg = root.getAttribute("package")
    def elements = { Node parent, String tag = null ->
        def list = []
        def kids = parent.childNodes
        for (int i = 0; i < kids.length; i++) {
            def k = kids.item(i)
            if (k.nodeType == Node.ELEMENT_NODE && (tag == null || k.tagName == tag)) list << k
        }
        list
    }
    def application = elements(root, "application")[0]
    def fullName = { String name, String pkg -> name.startsWith(".") ? pkg + name : (name.contains(".") ? name : "${pkg}.${name}") }
    def nameOf = { Element e, String pkg -> fullName(e.getAttributeNS(ANDROID_NS, "name"), pkg) }
    def fillIn = { Node n ->
        def walk
        walk = { Node x ->
            if (x.nodeType != Node.ELEMENT_NODE) return
            def attrs = x.attributes
            for (int i = 0; i < attrs.length; i++) {
                def a = attrs.item(i)
                if (a.value.contains('${applicationId}')) a.value = a.value.replace('${applicationId}', appPkg)
            }
            elements(x).each { walk(it) }
        }
        walk(n)
    }
    def components = ["activity", "activity-alias", "service", "receiver", "provider"] as Set
    def present = { Node parent, String tag, String name, String pkg ->
        elements(parent, tag).find { nameOf(it, pkg) == name }
    }
    libs.findAll { it.manifest.isFile() && it.pkg }.each { lib ->
        def libRoot = parse(lib.manifest).documentElement
        fillIn(libRoot)
        elements(libRoot).each { Element e ->
            if (e.getAttributeNS(TOOLS_NS, "node") in ["remove", "removeAll"]) return
            if (e.tagName in ["uses-permission", "permission", "uses-permission-sdk-23"]) {
                if (!present(root, e.tagName, nameOf(e, lib.pkg), appPkg)) root.insertBefore(doc.importNode(e, true), application)
            } else if (e.tagName == "queries") {
                def queries = elements(root, "queries")[0] ?: root.insertBefore(doc.createElement("queries"), application)
                elements(e).each { queries.appendChild(doc.importNode(it, true)) }
            } else if (e.tagName == "application") {
                def attrs = e.attributes
                for (int i = 0; i < attrs.length; i++) {
                    def a = attrs.item(i)
                    if (a.namespaceURI == ANDROID_NS && !application.hasAttributeNS(ANDROID_NS, a.localName)) {
                        application.setAttributeNS(ANDROID_NS, "android:" + a.localName, a.value)
                    }
                }
                elements(e).findAll { it.tagName in components }.each { Element c ->
                    if (c.getAttributeNS(TOOLS_NS, "node") in ["remove", "removeAll"]) return
                    def name = nameOf(c, lib.pkg)
                    def mine = present(application, c.tagName, name, appPkg)
                    if (mine == null) {
                        def copy = doc.importNode(c, true)
                        copy.setAttributeNS(ANDROID_NS, "android:name", name)
                        application.appendChild(copy)
                    } else {
                        elements(c, "meta-data").each { Element m ->
                            if (!present(mine, "meta-data", m.getAttributeNS(ANDROID_NS, "name"), appPkg)) mine.appendChild(doc.importNode(m, true))
                        }
                    }
                }
            }
        }
    }
    def stripTools
    stripTools = { Node x ->
        if (x.nodeType != Node.ELEMENT_NODE) return
        def attrs = x.attributes
        def drop = []
        for (int i = 0; i < attrs.length; i++) {
            def a = attrs.item(i)
            if (a.namespaceURI == TOOLS_NS || (a.prefix == "xmlns" && a.value == TOOLS_NS)) drop << a
        }
        drop.each { x.removeAttributeNode(it) }
        elements(x).each { stripTools(it) }
    }
    stripTools(root)
    def transformer = TransformerFactory.newInstance().newTransformer()
    transformer.setOutputProperty(OutputKeys.INDENT, "yes")
    def writer = new StringWriter()
    transformer.transform(new DOMSource(doc), new StreamResult(writer))
    mergedManifest.setText(writer.toString(), "UTF-8")
    def aaptManifest = new File(work, "app/AndroidManifest.xml")
    def manifestText = sanitize(writer.toString())
    newerFlags.each { attr, values ->
        manifestText = manifestText.replaceAll(/\s+android:${attr}="([^"]*)"/) { all, v ->
            def kept = v.split(/\|/).findAll { !(it in values) }
            kept ? " android:${attr}=\"${kept.join('|')}\"" : ""
        }
    }
    aaptManifest.setText(manifestText, "UTF-8")

    // One aapt call: the app's res first, then every library res dir with a non-empty R.txt.
    def javaOut = new File(work, "gen-java")
    javaOut.deleteDir()
    javaOut.mkdirs()
    def cmd = [aapt, "package", "-f", "-m", "--no-crunch", "--auto-add-overlay",
               "-M", aaptManifest.path, "-S", appResCopy.path]
    libResDirs.each { cmd += ["-S", it.path] }
    if (appAssets.isDirectory()) cmd += ["-A", appAssets.path]
    cmd += ["-I", framework.path, "-J", javaOut.path, "--output-text-symbols", work.path, "-F", apk.path]
    def (rc, aaptOut) = run(cmd)
    if (rc != 0) throw new IllegalStateException("aapt failed ($rc):\n$aaptOut")

    // The one resource table, from aapt's R.txt: "int type name 0x7f..", "int[] styleable name { .. }".
    def table = [:]
    new File(work, "R.txt").eachLine { line ->
        def m = line =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
        if (m.matches()) table[m.group(2) + "/" + m.group(3)] = [kind: m.group(1), value: m.group(4)]
    }

    // The committed R.java must carry aapt's ids: then it is the app's R class.
    def committed = [:]
    def section = null
    committedR.eachLine { line ->
        def c = line =~ /public static final class (\w+)/
        if (c.find()) section = c.group(1)
        def f = line =~ /public static int (\w+) = (\d+);/
        if (f.find()) committed[section + "/" + f.group(1)] = Long.parseLong(f.group(2))
    }
    def wrong = committed.findAll { k, v ->
        def t = table[k]
        t == null || Long.decode(t.value) != v
    }
    if (wrong) throw new IllegalStateException("${wrong.size()} resource ids differ from R.java, e.g. ${wrong.take(5)}")
    say "R.java: all ${committed.size()} ids are the apk's"

    // Each library package's R class: the fields of its R.txt (merged for a package that several
    // artifacts share), each with the id of the one table. Fields the table lacks (the attributes
    // dropped above) are left out.
    genDir.deleteDir()
    def byPkg = [:].withDefault { [] as LinkedHashSet }
    withR.each { lib ->
        lib.rtxt.eachLine { line ->
            def m = line =~ /^(int\[\]|int) (\w+) (\w+) /
            if (m.find()) byPkg[lib.pkg] << (m.group(2) + "/" + m.group(3))
        }
    }
    def skipped = 0
    byPkg.each { pkg, keys ->
        def types = new TreeMap<String, List<String>>()
        keys.each { k ->
            def t = table[k]
            if (t == null) { skipped++; return }
            def (type, name) = k.split("/")
            def line = t.kind == "int[]" ? "        public static int[] ${name} = ${t.value.replace('{', '{ ').replace('}', ' }')};" :
                "        public static int ${name} = ${t.value};"
            types.computeIfAbsent(type) { [] } << line
        }
        def src = new StringBuilder("// Generated by build/resources.groovy from aapt's table; do not edit.\npackage ${pkg};\n\n")
        src << "public final class R {\n    private R() {}\n"
        types.each { type, lines ->
            src << "\n    public static final class ${type} {\n        private ${type}() {}\n"
            lines.sort().each { src << it << "\n" }
            src << "    }\n"
        }
        src << "}\n"
        def rFile = new File(genDir, pkg.replace('.', '/') + "/R.java")
        rFile.parentFile.mkdirs()
        rFile.setText(src.toString(), "UTF-8")
    }
    say "resources apk ${apk.name}: app res + ${libResDirs.size()} library res dirs; R classes for ${byPkg.size()} library packages" +
        (skipped ? " ($skipped fields of dropped resources left out)" : "")
    stampFile.text = fingerprint.toString()
} else {
    say "inputs unchanged, reusing ${apk}"
}

// The library R classes go where kotlinc and javac read the sources (laid anew by prepare.groovy).
def appSources = new File(base, "src/main/java")
genDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = genDir.toPath().relativize(f.toPath()).toString()
    if (new File(appSources, rel).exists()) return
    def out = new File(staged, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}

// Robolectric's way to the manifest and the resources.
def config = new File(classesOut, "com/android/tools/test_config.properties")
config.parentFile.mkdirs()
def props = new Properties()
props.setProperty("android_merged_manifest", mergedManifest.absolutePath)
props.setProperty("android_resource_apk", apk.absolutePath)
props.setProperty("android_custom_package", "dev.landarex")
config.withWriter("UTF-8") { props.store(it, "Written by build/resources.groovy") }
