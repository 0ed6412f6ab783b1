// Android build steps that Maven has no plugin for. Runs once per build (gmavenplus, phase
// generate-sources) after Maven has resolved the dependencies, and does five things:
//  1. class path: every AAR is unpacked and its classes.jar (plus libs/*.jar) replaces the .aar
//     on the compile and test class path; a library that is there twice (as jar and as AAR, in two
//     versions) keeps only its highest version, as Gradle would; a dependency that a POM names as
//     a jar but that only exists as an AAR arrives as build/placeholder.jar (see the pom) and is
//     swapped for its AAR. Classes found in two different jars are reported.
//  2. AndroidManifest.xml of the app + the libraries' <application> entries -> merged manifest
//  3. aapt (Debian's, v1) packages src/main/res + all AAR res/ (+ assets) into
//     target/android/resources.ap_ and checks that the ids in the committed R.java are the ones
//     aapt assigned (res/values/public.xml pins them)
//  4. R.java for every AAR package (its R.txt names, ids from aapt) and the app's BuildConfig
//     -> target/generated-sources/r
//  5. com/android/tools/test_config.properties for Robolectric
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry

final String FRAMEWORK_RES = project.properties['android.framework.res']
final String AAPT = project.properties['android.aapt']
File base = project.basedir
File out = new File(project.build.directory, 'android')
File aarRoot = new File(out, 'aar')
File genR = new File(project.build.directory, 'generated-sources/r')
File placeholder = new File(project.properties['aar.placeholder']).canonicalFile
long t0 = System.currentTimeMillis()

// ---------------------------------------------------------------- 1. class path
// framework attributes that aapt can link against (framework-res.apk is Android 10, API 29)
def frameworkAttrs = new HashSet()
[AAPT, 'dump', 'resources', FRAMEWORK_RES].execute().inputStream.eachLine { l ->
    def m = l =~ /spec resource 0x\w+ android:attr\/(\w+): flags=0x40000000/
    if (m) frameworkAttrs << m[0][1]
}
def aapt1Values = { String xml ->
    xml.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|><\/id>)/, '<item type="id" name="$1"/>')
       // attributes newer than API 29 (e.g. android:lStar) are unknown to framework-res.apk: drop them
       .replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, n -> n in frameworkAttrs ? all : '' }
       .replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in frameworkAttrs ? all : '' }
}
def unpack = { File aar, File dir ->
    File stamp = new File(dir, '.unpacked')
    if (stamp.exists() && stamp.lastModified() >= aar.lastModified()) return
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().each { e ->
            File f = new File(dir, e.name)
            if (!f.canonicalPath.startsWith(dir.canonicalPath)) return
            if (e.isDirectory()) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { os -> os << zip.getInputStream(e) }
        }
    }
    // classes.jar + libs/*.jar -> one jar (most AARs have no libs/)
    File classes = new File(dir, 'classes.jar')
    def extra = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
    if (!classes.exists() || extra) {
        File merged = new File(dir, 'classes-all.jar')
        def seen = new HashSet()
        new ZipOutputStream(merged.newOutputStream()).withCloseable { zos ->
            ([classes] + extra).findAll { it.exists() }.each { jar ->
                new ZipFile(jar).withCloseable { zj ->
                    zj.entries().each { e ->
                        if (e.isDirectory() || !seen.add(e.name)) return
                        zos.putNextEntry(new ZipEntry(e.name)); zos << zj.getInputStream(e); zos.closeEntry()
                    }
                }
            }
        }
        merged.renameTo(classes)
    }
    // res/ written for aapt2; aapt (v1) needs a few spellings changed: res/ -> res-aapt1/
    File res = new File(dir, 'res')
    if (res.isDirectory()) {
        res.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
            File to = new File(dir, 'res-aapt1/' + res.toPath().relativize(f.toPath()))
            to.parentFile.mkdirs()
            if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) to.setText(aapt1Values(f.getText('UTF-8')), 'UTF-8')
            else java.nio.file.Files.copy(f.toPath(), to.toPath())
        }
    }
    stamp.text = aar.path
}
def resolveAar = { a ->
    def req = new ArtifactRequest(new AetherArtifact(a.groupId, a.artifactId, 'aar', a.version), project.remoteProjectRepositories, null)
    session.container.lookup(org.eclipse.aether.RepositorySystem).resolveArtifact(session.repositorySession, req).artifact.file
}
def onClasspath = { a, File f -> def h = new DefaultArtifactHandler('jar'); h.addedToClasspath = true; a.artifactHandler = h; a.file = f }
def offClasspath = { a -> def h = new DefaultArtifactHandler(a.type); h.addedToClasspath = false; a.artifactHandler = h }
def isPlaceholder = { a -> a.file != null && a.file.canonicalFile == placeholder }

def libs = []      // unpacked AARs, in Maven's dependency order
def byGa = project.artifacts.groupBy { "${it.groupId}:${it.artifactId}".toString() }
def byGaKeys = byGa.keySet()
byGa.each { ga, list ->
    def winner = list.max { a, b -> new ComparableVersion(a.version) <=> new ComparableVersion(b.version) ?: (isPlaceholder(a) ? -1 : 0) - (isPlaceholder(b) ? -1 : 0) }
    list.findAll { !it.is(winner) }.each { offClasspath(it) }
    File f = winner.file
    if (isPlaceholder(winner)) {
        f = resolveAar(winner)
        log.info("android: ${ga}:${winner.version} is named as a jar but is an AAR; using ${f.name}")
        // its own dependencies were not collected (a placeholder has none): name the missing ones
        def desc = session.container.lookup(org.eclipse.aether.RepositorySystem).readArtifactDescriptor(session.repositorySession,
                new org.eclipse.aether.resolution.ArtifactDescriptorRequest(new AetherArtifact(winner.groupId, winner.artifactId, 'pom', winner.version), project.remoteProjectRepositories, null))
        def missing = desc.dependencies.findAll { d -> d.scope in ['compile', 'runtime'] && !d.optional && !byGaKeys.contains("${d.artifact.groupId}:${d.artifact.artifactId}".toString()) && !byGaKeys.contains("${d.artifact.groupId}:${d.artifact.artifactId}-android".toString()) }
        if (missing) log.warn("android: ${ga} needs ${missing.collect { "${it.artifact.groupId}:${it.artifact.artifactId}:${it.artifact.version}" }.join(', ')}, which Maven did not collect: add them to the pom as dependencies")
    }
    if (f?.name?.endsWith('.aar')) {
        File dir = new File(aarRoot, "${winner.groupId}/${winner.artifactId}-${winner.version}")
        unpack(f, dir)
        onClasspath(winner, new File(dir, 'classes.jar'))
        libs << [artifact: winner, dir: dir]
    }
}
// the same class in two jars usually means two generations of one library: say so
def owner = [:]
def dups = [:].withDefault { new TreeSet() }
project.artifacts.findAll { it.scope in ['compile', 'runtime'] && it.artifactHandler.addedToClasspath && it.file?.name?.endsWith('.jar') && it.file.canonicalFile != placeholder }.each { a ->
    new ZipFile(a.file).withCloseable { z ->
        z.entries().each { e ->
            if (!e.name.endsWith('.class') || e.name.startsWith('META-INF/') || e.name == 'module-info.class') return
            def prev = owner.putIfAbsent(e.name, a.artifactId)
            // X-android and X-jvm are two builds of one Kotlin multiplatform module: expected
            if (prev != null && prev != a.artifactId && prev.replaceAll(/-(android|jvm)$/, '') != a.artifactId.replaceAll(/-(android|jvm)$/, '')) dups["${prev} + ${a.artifactId}"] << e.name
        }
    }
}
dups.each { pair, names -> log.warn("android: ${names.size()} classes are in both ${pair}, e.g. ${names.first()}") }
long t1 = System.currentTimeMillis()

// ---------------------------------------------------------------- 2. merged manifest
def parseXml = { String text -> new groovy.xml.XmlParser(false, false).parseText(text) }   // not namespace aware: keys are "android:name"
Node app = parseXml(new File(base, 'src/main/AndroidManifest.xml').getText('UTF-8'))
String pkg = app.@package
Node appApplication = app.application[0]
def key = { Node n -> "${n.name()}|${n.attribute('android:name')}" }
libs.each { lib ->
    File mf = new File(lib.dir, 'AndroidManifest.xml')
    if (!mf.exists()) return
    String text = mf.getText('UTF-8').replace('${applicationId}', pkg)
    Node m = parseXml(text)
    lib.packageName = m.@package
    // permissions/queries are irrelevant to tests; take the <application> components
    Node libApp = m.application[0]
    if (libApp == null) return
    libApp.children().findAll { it instanceof Node }.each { Node c ->
        Node existing = appApplication.children().find { it instanceof Node && key(it) == key(c) }
        if (existing == null) { appApplication.append(c) }
        else {   // same component in two libraries (e.g. Firebase ComponentDiscoveryService): union of children
            c.children().findAll { it instanceof Node }.each { Node cc ->
                if (!existing.children().any { it instanceof Node && key(it) == key(cc) }) existing.append(cc)
            }
        }
    }
}
// drop tools:* attributes (aapt does not know the tools namespace)
app.depthFirst().each { n -> if (n instanceof Node) n.attributes().keySet().removeAll { it.toString().startsWith('tools:') || it == 'xmlns:tools' } }
out.mkdirs()
File mergedManifest = new File(out, 'AndroidManifest.xml')
mergedManifest.withWriter('UTF-8') { w ->
    w << '<?xml version="1.0" encoding="utf-8"?>\n'
    def p = new groovy.xml.XmlNodePrinter(new PrintWriter(w), '  '); p.preserveWhitespace = true; p.print(app)
}

// ---------------------------------------------------------------- 3. aapt
File resApk = new File(out, 'resources.ap_')
File symbols = new File(out, 'symbols'); symbols.deleteDir(); symbols.mkdirs()
File rApp = new File(out, 'r-app'); rApp.deleteDir(); rApp.mkdirs()   // unused, but aapt writes R.txt only with -J
// the app's res/ first: aapt takes the first definition of a resource
def resDirs = [new File(base, 'src/main/res')] + libs.collect { new File(it.dir, 'res-aapt1') }
resDirs = resDirs.findAll { it.isDirectory() && it.list().length > 0 }
// assets: the libraries' and then the app's (which wins) into one folder
File assets = new File(out, 'assets'); assets.deleteDir(); assets.mkdirs()
(libs.collect { new File(it.dir, 'assets') } + [new File(base, 'src/main/assets')]).findAll { it.isDirectory() }.each { from ->
    from.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        File to = new File(assets, from.toPath().relativize(f.toPath()).toString()); to.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
    }
}
def cmd = [AAPT, 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', mergedManifest.path,
           '-I', FRAMEWORK_RES, '-F', resApk.path, '-A', assets.path, '-J', rApp.path, '--output-text-symbols', symbols.path]
resDirs.each { cmd += ['-S', it.path] }
def proc = cmd.execute()
def aaptOut = new StringBuffer(); proc.consumeProcessOutput(aaptOut, aaptOut)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed (${cmd.join(' ')}):\n${aaptOut}")
long t2 = System.currentTimeMillis()

// ids aapt assigned: "int type name 0x7f..." and "int[] styleable name { ... }"
def table = [:]
new File(symbols, 'R.txt').eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) table["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
}
// the app commits its own R.java with fixed ids (res/values/public.xml keeps them): check them
File committedR = new File(base, "src/main/java/${pkg.replace('.', '/')}/R.java")
if (committedR.exists()) {
    def bad = []
    String type = null
    committedR.eachLine { l ->
        def c = l =~ /class (\w+)\s*\{/
        if (c) type = c[0][1]
        def f = l =~ /int (\w+) = (0x[0-9a-fA-F]+);/
        if (f) {
            def have = table["${type} ${f[0][1]}"]
            if (have == null || Long.decode(have[1]) != Long.decode(f[0][2])) bad << "R.${type}.${f[0][1]} = ${f[0][2]} but aapt gave ${have?.getAt(1) ?: 'nothing'}"
        }
    }
    if (bad) throw new RuntimeException("committed R.java and resources disagree (see src/main/res/values/public.xml):\n  " + bad.join('\n  '))
}

// ---------------------------------------------------------------- 4. R classes of the libraries
genR.deleteDir()
def byPackage = [:].withDefault { new TreeMap() }      // package -> "type name" -> line
libs.each { lib ->
    File rtxt = new File(lib.dir, 'R.txt')
    if (lib.packageName == null || lib.packageName == pkg || !rtxt.exists()) return
    rtxt.eachLine { l ->
        def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (!m) return
        def k = "${m[0][2]} ${m[0][3]}"
        def v = table[k]
        if (v != null) byPackage[lib.packageName][k] = v
    }
}
byPackage.each { String p, Map syms ->
    def sb = new StringBuilder("package ${p};\n\npublic final class R {\n")
    syms.groupBy { it.key.split(' ')[0] }.each { type, entries ->
        sb << "  public static final class ${type} {\n"
        entries.each { k, v ->
            String name = k.split(' ')[1]
            sb << (v[0] == 'int[]' ? "    public static final int[] ${name} = ${v[1]};\n" : "    public static final int ${name} = ${v[1]};\n")
        }
        sb << "  }\n"
    }
    sb << "}\n"
    File f = new File(genR, "${p.replace('.', '/')}/R.java"); f.parentFile.mkdirs(); f.text = sb.toString()
}
// the app's BuildConfig from build/BuildConfig.java: BASE_URL is the property gks.base.url
String baseUrl = session.userProperties['gks.base.url'] ?: project.properties['gks.base.url']
File buildConfig = new File(genR, "${pkg.replace('.', '/')}/BuildConfig.java"); buildConfig.parentFile.mkdirs()
buildConfig.text = new File(base, 'build/BuildConfig.java').getText('UTF-8')
    .replace('"https://shop.example/"', '"' + baseUrl + '"')
project.addCompileSourceRoot(genR.path)

// ---------------------------------------------------------------- 5. Robolectric's test config
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = mergedManifest.path
props['android_merged_assets'] = assets.path
props['android_resource_apk'] = resApk.path
props['android_custom_package'] = pkg
cfg.withWriter('UTF-8') { props.store(it, 'written by build/android.groovy') }
log.info("android: ${libs.size()} AARs on the class path (${t1 - t0} ms), aapt ${t2 - t1} ms, R classes for ${byPackage.size()} library packages, ${table.size()} resource symbols")
