// Build step run by gmavenplus before compiling: unpacks the AARs' classes and resources under
// target/aar, and lays the sources that are not in the staged list (pom.xml, property
// staged.excluded) into target/staged-src, where kotlinc and javac read them.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(System.getProperty("aar.dir") ?: new File(target, "aar").path)
def classesDir = new File(aarRoot, "classes")
classesDir.mkdirs()

def unzip = { File zip, File into, Closure keep ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.isDirectory() || !keep(e.name)) return
            def out = new File(into, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}

project.artifacts.findAll { it.type == "aar" }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}")
    def stamp = new File(dir, ".unpacked-${a.version}")
    if (stamp.exists()) return
    dir.mkdirs()
    unzip(a.file, dir) { n -> n == "classes.jar" || n.startsWith("libs/") || n.startsWith("res/") || n == "R.txt" || n == "AndroidManifest.xml" }
    def jars = []
    if (new File(dir, "classes.jar").exists()) jars << new File(dir, "classes.jar")
    new File(dir, "libs").listFiles()?.findAll { it.name.endsWith(".jar") }?.each { jars << it }
    jars.each { j -> unzip(j, classesDir) { n -> !n.startsWith("META-INF/") || n.endsWith(".kotlin_module") || n.startsWith("META-INF/services/") } }
    stamp.text = ""
}

def cp = (project.compileClasspathElements + [classesDir.path]).join(File.pathSeparator)
project.properties.setProperty("aar.classes", classesDir.path)
project.properties.setProperty("compile.classpath", cp)
project.properties.setProperty("test.classpath", (project.testClasspathElements + [classesDir.path]).join(File.pathSeparator))

def excluded = (project.properties.getProperty("staged.excluded") ?: "").readLines()*.trim().findAll { it && !it.startsWith("#") } as Set
def trying = (System.getProperty("stage.try") ?: "").split(",")*.trim().findAll { it }
// Classes of an earlier compile would stand in for sources that are no longer in the build.
new File(project.build.outputDirectory).deleteDir()
def src = new File(project.basedir, "src/main/java")
def staged = new File(target, "staged-src")
staged.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.contains(rel) && !trying.any { rel.startsWith(it) }) return
    def out = new File(staged, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
// The stand-ins in stubs/ are built with the tests.
def stubs = new File(project.basedir, "stubs")
if (stubs.isDirectory()) project.addTestCompileSourceRoot(stubs.path)
