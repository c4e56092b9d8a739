// Run by gmavenplus in generate-sources (bindings: project, session, log).
// 1) every resolved dependency of type aar is unpacked; its classes.jar replaces the
//    .aar as the artifact's file and the artifact gets a class-path handler, so
//    kotlin-maven-plugin, javac and surefire all see it (in its own Maven scope);
// 2) the app manifest gets the <activity> entries of the AAR manifests (e.g. the
//    ComponentActivity that ui-test-manifest declares for createComposeRule());
// 3) Debian's aapt compiles app + AAR resources into one resources.ap_ and writes
//    R.java for the app package and for every AAR package (--extra-packages);
// 4) Robolectric is pointed at the result by com/android/tools/test_config.properties
//    (Robolectric 4.18.1's DefaultManifestFactory reads android_merged_manifest,
//    android_resource_apk and android_custom_package; assets travel inside the .ap_).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.w3c.dom.Element
import org.w3c.dom.Node
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
File base = project.basedir
File target = new File(project.build.directory)
File work = new File(target, 'android')
File aarRoot = new File(work, 'aar')
File rDir = new File(target, 'generated-sources/r')
File mergedManifest = new File(work, 'AndroidManifest.xml')
File mergedAssets = new File(work, 'assets')
File apk = new File(work, 'resources.ap_')
String aapt = project.properties.getProperty('android.aapt', 'aapt')
String frameworkRes = project.properties.getProperty('android.frameworkRes',
        '/usr/share/android-framework-res/framework-res.apk')

if (!new File(frameworkRes).file) {
    throw new IllegalStateException("${frameworkRes} not found: apt-get install aapt android-framework-res")
}

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File f = new File(dir, e.name)
            if (!f.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                throw new IllegalStateException("bad zip entry ${e.name} in ${zip}")
            }
            if (e.directory) { f.mkdirs() } else {
                f.parentFile.mkdirs()
                f.withOutputStream { out -> out << z.getInputStream(e) }
            }
        }
    }
}

// AAR resources are written for aapt2 and API 35; Debian's aapt (v1) with the API 29
// framework-res.apk needs two rewrites, done once when an AAR is unpacked:
//  - <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
//  - <attr name="android:lStar"/> in a declare-styleable (attribute newer than API 29)
//    -> a private attr "android_lStar": R.styleable.X_android_lStar still exists, the
//       platform attribute is simply never matched (as on an API 29 device).
Set<String> frameworkAttrs = null
def fixResources = { File dir ->
    File res = new File(dir, 'res')
    if (!res.directory) return
    if (frameworkAttrs == null) {
        def dump = [aapt, 'dump', 'resources', frameworkRes].execute()
        def text = new StringBuilder()
        dump.consumeProcessOutput(text, new StringBuilder())
        dump.waitFor()
        frameworkAttrs = (text =~ / android:attr\/(\w+):/).collect { it[1] } as Set
    }
    res.eachDir { d ->
        if (!d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            String s = f.text
            String t = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, name ->
                name in frameworkAttrs ? all : "<attr name=\"android_${name}\" format=\"float|integer|reference|color|string|boolean|dimension\"/>"
            }
            if (t != s) { f.text = t; log.info("aapt1 fix-up: ${f}") }
        }
    }
}

// ---- 1. AAR -> classes.jar --------------------------------------------------
def classpathJar = new DefaultArtifactHandler('jar')
classpathJar.addedToClasspath = true
classpathJar.language = 'java'

def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
    if (!dir.directory) {
        File tmp = new File(aarRoot, dir.name + '.tmp')
        tmp.deleteDir()
        tmp.mkdirs()
        unzip(a.file, tmp)
        fixResources(tmp)
        if (!tmp.renameTo(dir)) throw new IllegalStateException("cannot create ${dir}")
    }
    // class path entry: classes.jar, merged with libs/*.jar when there are any (emoji2 has one)
    File classes = new File(dir, 'classes.jar')
    File[] libJars = new File(dir, 'libs').listFiles({ File f -> f.name.endsWith('.jar') } as FileFilter) ?: new File[0]
    File entry = classes
    if (libJars.length > 0) {
        entry = new File(dir, 'classes-and-libs.jar')
        if (!entry.file) {
            def seen = [] as Set
            new ZipOutputStream(entry.newOutputStream()).withCloseable { zos ->
                ([classes] + libJars.toList()).findAll { it.file }.each { j ->
                    new ZipFile(j).withCloseable { z ->
                        z.entries().each { e ->
                            if (e.directory || !seen.add(e.name)) return
                            zos.putNextEntry(new ZipEntry(e.name))
                            zos << z.getInputStream(e)
                            zos.closeEntry()
                        }
                    }
                }
            }
        }
    }
    if (entry.file) {
        a.file = entry
        a.artifactHandler = classpathJar
    }
    libs << [artifact: a, dir: dir]
}

// ---- 2. manifest ------------------------------------------------------------
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def appDoc = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
String appPackage = appDoc.documentElement.getAttribute('package')
Element appApplication = (Element) appDoc.getElementsByTagName('application').item(0)
def qualify = { String pkg, String name -> name.startsWith('.') ? pkg + name : (name.contains('.') ? name : pkg + '.' + name) }
def declared = [] as Set
appDoc.getElementsByTagName('activity').each { Element e -> declared << qualify(appPackage, e.getAttributeNS(ANDROID_NS, 'name')) }
libs.each { lib ->
    File m = new File(lib.dir, 'AndroidManifest.xml')
    if (!m.file) return
    def doc = dbf.newDocumentBuilder().parse(m)
    lib.pkg = doc.documentElement.getAttribute('package')
    def apps = doc.getElementsByTagName('application')
    if (apps.length == 0) return
    def children = apps.item(0).childNodes
    for (int i = 0; i < children.length; i++) {
        Node n = children.item(i)
        if (n.nodeType != Node.ELEMENT_NODE || !(n.nodeName in ['activity', 'activity-alias'])) continue
        String name = qualify(lib.pkg, ((Element) n).getAttributeNS(ANDROID_NS, 'name'))
        if (declared.add(name)) {
            Element copy = (Element) appDoc.importNode(n, true)
            copy.setAttributeNS(ANDROID_NS, 'android:name', name)
            appApplication.appendChild(copy)
            log.info("manifest: + ${n.nodeName} ${name} (from ${lib.artifact.artifactId})")
        }
    }
}
// Elements the app marks tools:node="remove" (e.g. WorkManager's startup initializer) are dropped.
final String TOOLS_NS = 'http://schemas.android.com/tools'
def removed = []
appDoc.getElementsByTagName('*').each { Element e -> if (e.getAttributeNS(TOOLS_NS, 'node') == 'remove') removed << e }
removed.each { Element e -> e.parentNode.removeChild(e) }
work.mkdirs()
def transformer = TransformerFactory.newInstance().newTransformer()
def sw = new StringWriter()
transformer.transform(new DOMSource(appDoc), new StreamResult(sw))
mergedManifest.text = sw.toString().replace('${applicationId}', appPackage)

// ---- 3. aapt ------------------------------------------------------------------
def resDirs = [new File(base, 'src/main/res')] + libs.collect { new File(it.dir, 'res') }
resDirs = resDirs.findAll { it.directory && it.list().length > 0 }
def extraPackages = libs.findAll { it.pkg && it.pkg != appPackage && new File(it.dir, 'R.txt').size() > 0 }
        .collect { it.pkg }.unique()
mergedAssets.deleteDir()
mergedAssets.mkdirs()
([new File(base, 'src/main/assets')] + libs.collect { new File(it.dir, 'assets') }).findAll { it.directory }.each { d ->
    d.eachFileRecurse { f ->
        if (f.file) {
            File to = new File(mergedAssets, d.toPath().relativize(f.toPath()).toString())
            if (!to.exists()) { to.parentFile.mkdirs(); to.bytes = f.bytes }
        }
    }
}
rDir.deleteDir()
rDir.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', mergedManifest.path, '-I', frameworkRes, '-A', mergedAssets.path,
           '-J', rDir.path, '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
log.info("aapt: ${resDirs.size()} res dirs, ${extraPackages.size()} extra R packages")
def proc = cmd.execute()
def out = new StringBuilder()
proc.consumeProcessOutput(out, out)
int rc = proc.waitFor()
if (out) log.info(out.toString())
if (rc != 0) throw new IllegalStateException("aapt failed (${rc}):\n${out}")
// The app's own R.java is committed with its ids; only the library packages' R classes are kept.
new File(rDir, appPackage.replace('.', '/') + '/R.java').delete()
project.addCompileSourceRoot(rDir.path)

// ---- 4. Robolectric -------------------------------------------------------------
File cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${mergedManifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
"""
log.info("android: ${libs.size()} AARs on the class path, R for ${appPackage} + ${extraPackages.size()} packages, ${apk}")
