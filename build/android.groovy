// Runs in the initialize phase (gmavenplus): resolves the Android libraries (AARs and jars) listed in
// pom.xml as Gradle would (highest version of each module), unpacks the AARs, makes the library R
// classes and the resource apk with Debian's aapt, generates BuildConfig from the build properties and
// lays out the sources that are in the build (src/main/java less the excluded list) under target/.
import org.apache.maven.artifact.handler.ArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest

import groovy.xml.XmlSlurper
import java.nio.file.Files
import java.util.zip.ZipFile

def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }
def lines = { String k -> (prop(k) ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') } }
def base = project.basedir
def target = new File(project.build.directory)

// ---- dependencies -------------------------------------------------------------------------------
def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.setDependencyGraphTransformer(null)

def roots = [compile: lines('android.compile'), test: lines('android.test'), provided: lines('android.provided')]
def pins = lines('android.pins')
def deps = { List<String> coords -> coords.collect { new Dependency(new DefaultArtifact(it), 'compile') } }
def walk
walk = { node, Map found, Set seen ->
    if (!seen.add(node)) return
    def a = node.artifact
    if (a != null) {
        def ga = "${a.groupId}:${a.artifactId}"
        if (!found[ga] || new ComparableVersion(a.version) > new ComparableVersion(found[ga])) found[ga] = a.version
    }
    node.children.each { walk(it, found, seen) }
}
def collect = { List<String> coords, List<Dependency> managed ->
    def req = new CollectRequest(deps(coords), managed, repos)
    def found = [:]
    walk(system.collectDependencies(rs, req).root, found, Collections.newSetFromMap(new IdentityHashMap()))
    found
}
def highest = collect(roots.compile + roots.test + roots.provided, [])
pins.each { def p = it.split(':'); highest["${p[0]}:${p[1]}"] = p[2] }
def managed = highest.collect { ga, v -> new Dependency(new DefaultArtifact("$ga:$v"), 'compile') }
def pinned = { List<String> coords -> collect(coords.collect { def p = it.split(':'); "${p[0]}:${p[1]}:${highest["${p[0]}:${p[1]}"]}" }, managed) }
def scopes = [:]
pinned(roots.test).each { ga, v -> scopes[ga] = 'test' }
pinned(roots.compile).each { ga, v -> scopes[ga] = 'compile' }
roots.provided.each { def p = it.split(':'); scopes["${p[0]}:${p[1]}"] = 'provided' }

def resolve = { String coords ->
    try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(coords), repos, null)).artifact.file }
    catch (Exception e) { null }
}
// KMP metadata jars hold no classes; a native runtime jar (libraries, fonts) is kept.
def hasClasses = { File jar -> new ZipFile(jar).withCloseable { z -> z.entries().any {
    (it.name.endsWith('.class') && !it.name.startsWith('META-INF')) || it.name.startsWith('native/') || it.name.endsWith('.ttf')
} } }
def handler = session.container.lookup(ArtifactHandler, 'jar')
def artifacts = new LinkedHashSet(project.artifacts)
def aarDir = new File(target, 'aars')
def resDirs = [], packages = [] as Set
def addJar = { String g, String a, String v, String scope, File f ->
    if (!hasClasses(f)) return
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', null, handler)
    art.file = f
    artifacts << art
}
scopes.sort().each { ga, scope ->
    def (g, a) = ga.split(':')
    def v = highest[ga]
    def pom = resolve("$g:$a:pom:$v")
    def packaging = pom ? (new XmlSlurper().parse(pom).packaging.text() ?: 'jar') : 'jar'
    if (packaging == 'pom') return
    if (packaging == 'aar') {
        def aar = resolve("$g:$a:aar:$v")
        if (!aar) { log.warn("no aar for $ga:$v"); return }
        def dir = new File(aarDir, "$g-$a-$v")
        if (!dir.exists()) ant.unzip(src: aar, dest: dir)
        def classes = new File(dir, 'classes.jar')
        if (classes.exists()) addJar(g, a, v, scope, classes)
        new File(dir, 'libs').listFiles()?.each { addJar(g, "$a-${it.name}", v, scope, it) }
        def res = new File(dir, 'res')
        def manifest = new File(dir, 'AndroidManifest.xml')
        if (scope != 'test' && res.exists()) {
            resDirs << res
            if (manifest.exists()) packages << new XmlSlurper().parse(manifest).@package.text()
        }
    } else {
        def jar = resolve("$g:$a:jar:$v")
        if (jar) addJar(g, a, v, scope, jar) else log.warn("no jar for $ga:$v")
    }
}
project.setResolvedArtifacts(artifacts)

// ---- resources: AAR values that Debian's aapt (Android 10) can't read, then aapt ----------------
def newerAttrs = lines('aapt.newer.attrs')
def fixedRes = new File(target, 'aar-res')
def fixed = resDirs.collect { File res ->
    def out = new File(fixedRes, res.parentFile.name)
    if (!out.exists()) {
        ant.copy(todir: out) { fileset(dir: res) }
        out.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
            def text = f.getText('UTF-8')
            def t = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
            newerAttrs.each { attr ->
                t = t.replaceAll(/<attr name="android:$attr"(\s*\/?>)/, "<attr name=\"android_$attr\"\$1")
                t = t.replaceAll(/(?s)<item name="android:$attr">.*?<\/item>/, '')
            }
            if (t != text) f.write(t, 'UTF-8')
        }
    }
    out
}
// The renamed attrs are declared once, as the framework would.
def newer = new File(fixedRes, 'newer-attrs/values/attrs.xml')
newer.parentFile.mkdirs()
newer.text = '<resources>\n' + newerAttrs.collect { "    <attr name=\"android_$it\" format=\"float\"/>\n" }.join() + '</resources>\n'
fixed << newer.parentFile.parentFile
def gen = new File(target, 'generated-sources/r')
gen.deleteDir(); gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def appPackage = 'one.gelius.android'
def extra = packages.findAll { it && !it.startsWith('one.gelius') && it != appPackage }.sort().join(':')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$base/src/main/res"]
fixed.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', "$base/src/main/assets"]
cmd += ['-J', gen.path, '-F', apk.path, '--extra-packages', extra]
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessErrorStream(err)
p.inputStream.text
if (p.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
// The committed R.java files stay the R of their packages.
new File(gen, appPackage.replace('.', '/')).deleteDir()
def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=$base/src/main/AndroidManifest.xml\n"

// ---- BuildConfig from the build properties ----------------------------------------------------
def buildConfigSrc = 'one/gelius/android/BuildConfig.java'
def bc = new File(base, "src/main/java/$buildConfigSrc").getText('UTF-8')
['API_HOST', 'API_PORT', 'API_USE_TLS', 'DEMO_MODE', 'FAKE_RADIO'].each { name ->
    def v = prop(name)
    if (v == null) return
    bc = bc.replaceAll(/(static final \w+ $name = )[^;]+;/) { all, head -> head + (name == 'API_HOST' ? "\"$v\"" : v) + ';' }
}
def bcOut = new File(target, "generated-sources/buildconfig/$buildConfigSrc")
bcOut.parentFile.mkdirs()
bcOut.write(bc, 'UTF-8')

// ---- the sources in the build -----------------------------------------------------------------
def excluded = (lines('build.excluded') + buildConfigSrc) as Set
def srcRoot = new File(base, 'src/main/java')
def laid = new File(target, 'sources')
laid.deleteDir()
srcRoot.eachFileRecurse { f ->
    if (!f.isFile()) return
    def rel = srcRoot.toPath().relativize(f.toPath()).toString()
    if (rel in excluded) return
    def link = new File(laid, rel)
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath())
}
def missing = excluded.findAll { !new File(srcRoot, it).exists() }
if (missing) throw new IllegalStateException("excluded but not there: $missing")
project.compileSourceRoots.clear()
[laid, new File(base, 'stubs'), gen, bcOut.parentFile.parentFile.parentFile.parentFile].each {
    if (it.exists()) project.addCompileSourceRoot(it.path)
}
