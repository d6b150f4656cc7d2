// Android part of the Maven build (run by gmavenplus in generate-sources):
// 1. unpacks every AAR dependency and puts its classes.jar on the compile and test class path;
// 2. compiles the AARs' res/ and src/main/res with aapt2 and links them against the framework's resources,
//    writing R for the app, every AAR package and the extra R packages the code imports;
// 3. compiles a copy of src/main/java without the pom's compile excludes, with stubs/ and the generated R,
//    and writes Robolectric's test_config.properties.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def framework = project.properties['framework.res']
def appPackage = 'com.syteza.safecenter'
def extraPackages = ['com.lenovo.powercenter', 'com.lenovo.safecenter.accelerate', 'com.lenovo.safecenter.acceleratelib',
    'com.lenovo.safecenter.antivirus', 'com.lenovo.safecenter.cleanmanager', 'com.lenovo.safepay.utils',
    'com.lenovo.xuipermissionmanager', 'com.syteza.safecenter.applock', 'com.syteza.safecenter.applocklib',
    'com.syteza.safecenter.lesafedatasdk', 'com.zenderen.gadgets', 'com.zenderen.utils', 'com.lenovo.safecenter.healthcheck']

def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("failed: ${cmd.take(6).join(' ')} ...\n${out}")
}

// 1. AARs
def resZips = []
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        def values = new File(dir, 'res/values/values.xml')
        if (values.exists() && values.text.contains('android:lStar')) {
            values.text = values.readLines().findAll { !it.contains('android:lStar') }.join('\n')
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) { jar = new File(dir, 'empty.jar'); if (!jar.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close() }
    a.file = jar
    a.artifactHandler = jarHandler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) {
        def flat = new File(aarRoot, "${dir.name}.zip")
        if (!flat.exists()) run(['aapt2', 'compile', '--dir', res.path, '-o', flat.path])
        resZips << flat.path
        extraPackages << pkg
    }
}

// 2. the app's resources, then one link
def appRes = new File(base, 'src/main/res')
def appFlat = new File(target, 'app-res.zip')
appFlat.delete()
if (appRes.exists() && appRes.list().length > 0) {
    run(['aapt2', 'compile', '--dir', appRes.path, '-o', appFlat.path])
}
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt2', 'link', '-I', framework, '--manifest', new File(base, 'src/main/AndroidManifest.xml').path,
           '-o', apk.path, '--java', rDir.path, '--auto-add-overlay', '--no-version-vectors',
           '--extra-packages', (extraPackages.unique() - appPackage).join(':')]
resZips.each { cmd += ['-R', it] }
if (appFlat.exists()) cmd += ['-R', appFlat.path]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
run(cmd)

// 3. source roots, Robolectric's config
// javac and kotlinc read the sources from copies that leave out the pom's compile excludes (javac would
// otherwise compile an excluded file that another one names, through its source path)
def excludes = []
def compiler = project.build.plugins.find { it.artifactId == 'maven-compiler-plugin' }
compiler?.configuration?.getChild('excludes')?.children?.each { excludes << it.value.trim() }
def matchers = excludes.collect { FileSystems.default.getPathMatcher('glob:' + it) }
def javaRoot = new File(base, 'src/main/java').toPath()
def javaOut = new File(target, 'java-src'), ktOut = new File(target, 'kotlin-src')
[javaOut, ktOut].each { it.deleteDir(); it.mkdirs() }
Files.walk(javaRoot).filter { Files.isRegularFile(it) }.each { p ->
    def rel = javaRoot.relativize(p)
    if (!matchers.any { it.matches(rel) }) {
        def out = (p.toString().endsWith('.kt') ? ktOut : javaOut).toPath().resolve(rel.toString())
        Files.createDirectories(out.parent)
        Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING)
    }
}
project.compileSourceRoots.remove(javaRoot.toString())
[javaOut, rDir, new File(base, 'stubs')].each { project.addCompileSourceRoot(it.path) }
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_resource_apk=${apk.path}
android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${assets.path}
android_custom_package=${appPackage}
"""
