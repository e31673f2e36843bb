/*
 * Runs FileScanner over files written into a temporary folder and checks, for each kind of
 * manifest, the content type, the content produced and the hashes recorded on each item. The scan
 * helper builds a fresh ScanSession on every call and hands the scanner a ModuleScanRequest
 * carrying the shared Config. It then indexes the session's items by path, so a test that changes
 * config before scanning sees the change. Tests read the session's statistics and its third-party
 * flag after scanning, which is why the session is kept in a field. Content is checked by pulling
 * purls, or name and version pairs, out of it with regular expressions instead of comparing whole
 * documents.
 */
package com.telralix.insight.scan.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import zz.org.apache.commons.codec.digest.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Scans a temporary folder as the example does and reads the items back from the session's scan.
 */
class FileScannerTest
{
  /**
   * The reluctant match keeps each purl element apart even when several share a line; group 1 is
   * the purl text.
   */
  private static final Pattern PURL = Pattern.compile("<purl>(.*?)</purl>");

  /**
   * There are two groups, name and version, with only whitespace allowed between the elements, so
   * all() joins them as name@version.
   */
  private static final Pattern NAME_VERSION = Pattern.compile("<name>(.*?)</name>\\s*<version>(.*?)</version>");

  /**
   * JUnit gives each test a new empty folder, so items written by one test never appear in
   * another.
   */
  @TempDir
  Path dir;

  /**
   * There is one Config per test instance. A test sets its fields before calling scan, and the
   * scanner reads them during that scan.
   */
  private final Config config = new Config();

  /**
   * Assigned by scan and read after it. It holds only the most recent scan, so a test that scans
   * twice sees only the second.
   */
  private ScanSession session;

  private Path write(final String name, final String... lines) throws IOException {
    // Parent folders are created first so that names with slashes, such as go/go.list, can be
    // written.
    final Path file = dir.resolve(name);
    Files.createDirectories(file.getParent());
    // Lines are joined with newlines and the file ends with one, so hashes checked later include
    // that trailing newline.
    return Files.writeString(file, String.join("\n", lines) + "\n");
  }

  private Map<String, ScanItem> scan(final String... paths) {
    final List<File> files = new ArrayList<>();
    for (final String path : paths) {
      // A path containing a colon, such as a container reference or an iac: path, is passed as
      // given instead of being resolved under the folder.
      files.add(path.contains(":") ? new File(path) : dir.resolve(path).toFile());
    }
    // A new session on each call keeps items and counts from an earlier scan in the same test
    // apart.
    session = new ScanSession(Collections.emptySet());
    new FileScanner(new Digester(), new Anonymizer()).scan(new ModuleScanRequest(files, dir.toFile(), config,
        session, LoggerFactory.getLogger(FileScannerTest.class), false));
    // Collectors.toMap throws on a repeated key, so every item must have a distinct path.
    return session.getScan().getItems().stream().collect(Collectors.toMap(ScanItem::getPath, Function.identity()));
  }

  private static List<String> all(final Pattern pattern, final String content) {
    final List<String> found = new ArrayList<>();
    // Null content, as on items without a manifest, reads as no matches.
    final Matcher matcher = pattern.matcher(content == null ? "" : content);
    while (matcher.find()) {
      // With one group the match is used as is; with two, name and version are joined by @, so
      // <name>a</name><version>1</version> gives a@1.
      found.add(matcher.groupCount() == 1 ? matcher.group(1) : matcher.group(1) + "@" + matcher.group(2));
    }
    return found;
  }

  private static void assertPurls(final ScanItem item, final ItemContentType type, final String... purls) {
    // The item's path is the failure message, so a failing assertion names the file.
    assertEquals(type, item.getContentType(), item.getPath());
    // Order matters here: the purls must appear in the content in the order given.
    assertEquals(List.of(purls), all(PURL, item.getContent()), item.getPath());
  }

  @Test
  void sbomManifestsListTheirPackagesAsPurls() throws IOException {
    // Names and versions are told apart so that musl-1.2.3-r0 gives musl and 1.2.3-r0; the warning
    // line gives no purl.
    write("alpine.txt", "musl-1.2.3-r0", "ca-certificates-bundle-20220614-r0", "WARNING: no release");
    write("Cargo.lock", "[[package]]", "name = \"serde\"", "version = \"1.0.130\"");
    // Only top-level entries under PODS become purls; the nested Deep line and the DEPENDENCIES
    // section give none.
    write("Podfile.lock", "PODS:", "  - Alamofire (5.4.3):", "    - Deep (= 1.0)", "", "DEPENDENCIES:", "  - Other (1.0)");
    // The architecture suffix after the colon is dropped from the name, so libc6:amd64 gives
    // libc6.
    write("debian-packages.txt", "libc6:amd64\t2.31-13", "bash\t5.1-2");
    // go.sum lists the module twice, once with /go.mod, and the single expected purl shows that
    // the pair counts once.
    write("go.sum", "github.com/pkg/errors v0.9.1 h1:x=", "github.com/pkg/errors v0.9.1/go.mod h1:y=");
    // The first line has no version, so it gives no purl.
    write("go/go.list", "example.com/app", "golang.org/x/text v0.3.7");
    // This entry has no version, so its revision becomes the version in the purl.
    write("go/Gopkg.lock", "[[projects]]", "  name = \"github.com/c/d\"", "  revision = \"abc123\"");
    // Only the packages list counts; the packages-dev entry gives no purl.
    write("composer.lock", "{\"packages\":[{\"name\":\"monolog/monolog\",\"version\":\"2.3.5\"}],",
        "\"packages-dev\":[{\"name\":\"phpunit/phpunit\",\"version\":\"9.0\"}]}");
    // The testImplementation line and the version given by the variable $slf4j give no purl.
    // Quoted coordinates in parentheses are read as well as single-quoted ones.
    write("build.gradle", "dependencies {", "  implementation 'com.google.guava:guava:31.0-jre'",
        "  testImplementation 'junit:junit:4.13'", "  api(\"org.slf4j:slf4j-api:$slf4j\")",
        "  runtimeOnly(\"org.postgresql:postgresql:42.3.1\")", "}");
    // Trailing comments, environment markers and extras are stripped, so flask[async] gives flask.
    // The include line, the commented line and the >= range give nothing.
    write("requirements.txt", "requests==2.26.0  # http", "flask[async]==2.0.1 ; python_version > \"3.6\"",
        "-r other.txt", "# django==3.2", "numpy>=1.0");
    // Only category main counts, so pytest, a dev package, is left out.
    write("poetry.lock", "[[package]]", "name = \"requests\"", "version = \"2.26.0\"", "category = \"main\"", "",
        "[[package]]", "name = \"pytest\"", "version = \"6.2.5\"", "category = \"dev\"");
    // Only specs at the first level count; the nested minitest constraint and the PLATFORMS
    // section give none.
    write("Gemfile.lock", "GEM", "  remote: https://rubygems.org/", "  specs:", "    rake (13.0.6)",
        "      minitest (= 5.0)", "", "PLATFORMS", "    ruby (1.0)");
    // Only lines after Installed Packages count. name.arch splits into the name and an arch
    // qualifier, and the repository column is ignored.
    write("yum-packages.txt", "Loaded plugins: fastestmirror", "Installed Packages",
        "bash.x86_64          4.2.46-34.el7          @base");
    write("packages.config", "<packages><package id=\"Newtonsoft.Json\" version=\"13.0.1\"/></packages>");
    // A version is read both from the Version attribute and from a Version child element.
    write("app.csproj", "<Project><ItemGroup><PackageReference Include=\"Serilog\" Version=\"2.10.0\"/>",
        "<PackageReference Include=\"Dapper\"><Version>2.0.90</Version></PackageReference></ItemGroup></Project>");
    // ${a.version} is resolved from the properties section to 1.0, and the test-scoped dependency
    // gives no purl.
    write("pom.xml", "<project><dependencies>",
        "<dependency><groupId>g</groupId><artifactId>a</artifactId><version>${a.version}</version></dependency>",
        "<dependency><groupId>t</groupId><artifactId>t</artifactId><version>1</version><scope>test</scope></dependency>",
        "</dependencies><properties><a.version>1.0</a.version></properties></project>");
    // The repository URL loses its scheme and its .git suffix, and its slashes become %2F in the
    // purl name.
    write("Package.resolved", "{\"object\":{\"pins\":[{\"repositoryURL\":\"https://github.com/Alamofire/Alamofire.git\",",
        "\"state\":{\"version\":\"5.4.3\"}}]}}");

    // Scanning "." covers the whole folder. Item paths come out relative to it with forward
    // slashes, which is why keys like go/go.list match.
    final Map<String, ScanItem> items = scan(".");
    assertPurls(items.get("alpine.txt"), ItemContentType.ALPINE_FILE,
        "pkg:apk/alpine/musl@1.2.3-r0", "pkg:apk/alpine/ca-certificates-bundle@20220614-r0");
    assertPurls(items.get("Cargo.lock"), ItemContentType.CARGO, "pkg:cargo/serde@1.0.130");
    assertPurls(items.get("Podfile.lock"), ItemContentType.COCOA_PODS, "pkg:cocoapods/Alamofire@5.4.3");
    assertPurls(items.get("debian-packages.txt"), ItemContentType.DEBIAN_FILE,
        "pkg:deb/debian/libc6@2.31-13", "pkg:deb/debian/bash@5.1-2");
    assertPurls(items.get("go.sum"), ItemContentType.GO_MODULE, "pkg:golang/github.com/pkg/errors@v0.9.1");
    assertPurls(items.get("go/go.list"), ItemContentType.GO_MODULE, "pkg:golang/golang.org/x/text@v0.3.7");
    assertPurls(items.get("go/Gopkg.lock"), ItemContentType.GO_MODULE, "pkg:golang/github.com/c/d@abc123");
    assertPurls(items.get("composer.lock"), ItemContentType.PHP_COMPOSER, "pkg:composer/monolog/monolog@2.3.5");
    assertPurls(items.get("build.gradle"), ItemContentType.GRADLE_BUILD_FILE,
        "pkg:maven/com.google.guava/guava@31.0-jre?type=jar", "pkg:maven/org.postgresql/postgresql@42.3.1?type=jar");
    assertPurls(items.get("requirements.txt"), ItemContentType.PYTHON_REQUIREMENTS,
        "pkg:pypi/requests@2.26.0", "pkg:pypi/flask@2.0.1");
    assertPurls(items.get("poetry.lock"), ItemContentType.POETRY_LOCK, "pkg:pypi/requests@2.26.0");
    assertPurls(items.get("Gemfile.lock"), ItemContentType.RUBY_GEMS, "pkg:gem/rake@13.0.6");
    assertPurls(items.get("yum-packages.txt"), ItemContentType.YUM_PACKAGE_FILE,
        "pkg:rpm/bash@4.2.46-34.el7?arch=x86_64");
    assertPurls(items.get("packages.config"), ItemContentType.NUGET_PACKAGES_CONFIG_FILE,
        "pkg:nuget/Newtonsoft.Json@13.0.1");
    assertPurls(items.get("app.csproj"), ItemContentType.NUGET_CSPROJ_FILE,
        "pkg:nuget/Serilog@2.10.0", "pkg:nuget/Dapper@2.0.90");
    assertPurls(items.get("pom.xml"), ItemContentType.MAVEN_POM_FILE, "pkg:maven/g/a@1.0?type=jar");
    assertPurls(items.get("Package.resolved"), ItemContentType.SWIFT_PACKAGE_FILE,
        "pkg:swift/github.com%2FAlamofire%2FAlamofire@5.4.3");
    // The composer content also records the vendor part of monolog/monolog as a group.
    assertTrue(items.get("composer.lock").getContent().contains("<group>monolog</group>"));
    // The SHA-1 is taken over the raw file bytes, not over the generated content.
    assertEquals(DigestUtils.sha1Hex(Files.readAllBytes(dir.resolve("alpine.txt"))), items.get("alpine.txt").getSha1());
    // Each item counts as one file in the statistics, so the two totals agree.
    assertEquals(items.size(), session.getStats().files.get());
  }

  @Test
  void textManifestsGiveTheirOwnContent() throws IOException {
    // Comments, surrounding spaces and sections other than requires and full_requires are dropped,
    // and a blank line separates the kept sections.
    write("conanfile.txt", "# deps", "[requires]", " zlib/1.2.11 ", "openssl/1.1.1@conan/stable", "",
        "[generators]", "cmake", "[full_requires]", "bzip2/1.0.8");
    // In a conanfile.py, the requires tuple fills [requires], and both tool_requires and
    // build_requires calls fill [build_requires]. The commented-out requires line is skipped.
    write("py/conanfile.py", "class App(ConanFile):", "    requires = \"zlib/1.2.11\", 'boost/1.76.0'",
        "    # requires = \"old/1.0\"", "    def build_requirements(self):",
        "        self.tool_requires(\"ninja/1.10.2\")", "        self.build_requires(\"cmake/3.20.0\")");
    // A conaninfo.txt without any requires section gets no content type at all.
    write("info/conaninfo.txt", "[settings]", "os=Linux");
    // Only package=version is kept, dropping the build string after the second =. The comment, the
    // blank line and the line without = give nothing.
    write("conda.txt", "# comment", "numpy=1.21.0=py39h", "", "nothing");
    // The Package and Version header columns are kept, tab-separated, together with their quoted
    // cells. The row's leading unquoted name and the LibPath column are dropped.
    write("cran-installed.packages", "      Package LibPath Version", "Rcpp \"Rcpp\" \"/usr/lib\" \"1.0.9\"");
    write("drupal-components.csv", "Chaos Tools (ctools),8.x-3.4");
    // A third-party scanner report is kept verbatim and sets the scan's third-party flag, which is
    // checked below.
    write("clair-scanner-output.json", "{\"vulnerabilities\":[{\"featurename\":\"zlib\"}]}");
    // devDependencies are dropped from the package.json content.
    write("package.json", "{\"name\":\"app\",\"dependencies\":{\"a\":\"1\"},\"devDependencies\":{\"b\":\"1\"}}");
    // A name ending in -bom.xml is typed SBOM, and a bom.xml under an sbom folder keeps its text,
    // final newline included.
    write("app-1.0-bom.xml", "<bom/>");
    write("sbom/bom.xml", "<bom/>");

    // The second path contains colons, so it is passed unresolved. Its trailing space stays in the
    // item path but not in the content.
    final Map<String, ScanItem> items = scan(".", "container: nginx:1.21 ");
    assertEquals("[requires]\nzlib/1.2.11\nopenssl/1.1.1@conan/stable\n\n[full_requires]\nbzip2/1.0.8",
        items.get("conanfile.txt").getContent());
    assertEquals("[requires]\nzlib/1.2.11\nboost/1.76.0\n\n[build_requires]\nninja/1.10.2\ncmake/3.20.0",
        items.get("py/conanfile.py").getContent());
    assertNull(items.get("info/conaninfo.txt").getContentType());
    assertEquals(ItemContentType.CONDA_FILE, items.get("conda.txt").getContentType());
    assertEquals("numpy=1.21.0", items.get("conda.txt").getContent());
    assertEquals("Package\tVersion\n\"Rcpp\"\t\"1.0.9\"\n", items.get("cran-installed.packages").getContent());
    assertEquals("Chaos Tools (ctools),8.x-3.4", items.get("drupal-components.csv").getContent());
    assertEquals("{\"vulnerabilities\":[{\"featurename\":\"zlib\"}]}", items.get("clair-scanner-output.json").getContent());
    assertEquals("{\"name\":\"app\",\"dependencies\":{\"a\":\"1\"}}", items.get("package.json").getContent());
    assertEquals(ItemContentType.SBOM, items.get("app-1.0-bom.xml").getContentType());
    assertEquals("<bom/>\n", items.get("sbom/bom.xml").getContent());
    assertTrue(session.getScan().hasThirdPartyScanContent());

    final ScanItem container = items.get("container: nginx:1.21 ");
    assertEquals(ItemContentType.CONTAINER_URI, container.getContentType());
    assertEquals("nginx:1.21", container.getContent());
    // A container item's SHA-1 is taken over the trimmed reference text, since there is no file.
    assertEquals(DigestUtils.sha1Hex("nginx:1.21"), container.getSha1());
  }

  @Test
  void npmLockFilesBecomeCycloneDxAndTheirNodeModulesAreScanned() throws IOException {
    // The lock file becomes SBOM content that lists the root project and its node_modules
    // packages.
    write("app/package-lock.json", "{\"name\":\"app\",\"version\":\"1.0.0\",\"lockfileVersion\":2,\"packages\":{",
        "\"node_modules/left-pad\":{\"version\":\"1.3.0\"}}}");
    // A package.json inside node_modules is scanned, but the package-lock.json beside it gets no
    // content.
    write("app/node_modules/left-pad/package.json", "{\"name\":\"left-pad\",\"version\":\"1.3.0\"}");
    write("app/node_modules/left-pad/package-lock.json", "{\"dependencies\":{\"x\":{\"version\":\"1\"}}}");
    // With a shrinkwrap file beside it, package-lock.json gets no content and only the
    // shrinkwrap's packages are listed.
    write("shrink/package-lock.json", "{\"dependencies\":{\"a\":{\"version\":\"1.0.0\"}}}");
    write("shrink/npm-shrinkwrap.json", "{\"dependencies\":{\"b\":{\"version\":\"2.0.0\"}}}");
    // Two specifiers on one yarn entry name a single package, which is listed once.
    write("yarn/yarn.lock", "# yarn lockfile v1", "", "\"@babel/code-frame@^7.0.0\", \"@babel/code-frame@^7.10.4\":",
        "  version \"7.12.13\"", "  dependencies:", "    \"@babel/highlight\" \"^7.12.13\"", "",
        "\"@babel/highlight@^7.12.13\":", "  version \"7.13.10\"");
    // The peer suffix in parentheses is cut from the name, and the dev: true package is left out.
    write("pnpm/pnpm-lock.yaml", "lockfileVersion: '6.0'", "packages:", "  /debug@4.3.4(supports-color@8.1.1):",
        "    dev: false", "  /ms@2.1.2:", "    dev: false", "  /jest@29.0.0:", "    dev: true");
    // This node_modules folder, unlike the one under app, has no lock file beside it and yields no
    // item.
    write("other/node_modules/skipped/package.json", "{\"name\":\"skipped\"}");

    final Map<String, ScanItem> items = scan(".");
    assertEquals(ItemContentType.NPM_FILE_SBOM, items.get("app/package-lock.json").getContentType());
    assertEquals(List.of("app@1.0.0", "left-pad@1.3.0"), all(NAME_VERSION, items.get("app/package-lock.json").getContent()));
    assertEquals(ItemContentType.JAVASCRIPT_PACKAGE_JSON,
        items.get("app/node_modules/left-pad/package.json").getContentType());
    assertNull(items.get("app/node_modules/left-pad/package-lock.json").getContent());
    assertNull(items.get("shrink/package-lock.json").getContent());
    assertEquals(List.of("b@2.0.0"), all(NAME_VERSION, items.get("shrink/npm-shrinkwrap.json").getContent()));
    // The names are sorted before comparing, so the order of the yarn content does not matter to
    // this test.
    assertEquals(List.of("@babel/code-frame@7.12.13", "@babel/highlight@7.13.10"),
        all(NAME_VERSION, items.get("yarn/yarn.lock").getContent()).stream().sorted().toList());
    assertEquals(List.of("debug@4.3.4", "ms@2.1.2"), all(NAME_VERSION, items.get("pnpm/pnpm-lock.yaml").getContent()));
    assertFalse(items.containsKey("other/node_modules/skipped/package.json"));
  }

  @Test
  void excludedNamesAreLeftOutOfEveryKindOfContent() throws IOException {
    // Each entry is a regular expression matched against names; golang\.org/x/.* drops the whole
    // module path.
    config.excludedResourceNames = List.of("zlib", "left-pad", "monolog", "golang\\.org/x/.*");
    write("conanfile.txt", "[requires]", "zlib/1.2.11", "openssl/1.1.1");
    write("clair-scanner-output.json", "{\"vulnerabilities\":[{\"featurename\":\"zlib\"}]}");
    // Excluding left-pad also drops deep, which is reached only through it.
    write("package-lock.json", "{\"dependencies\":{\"a\":{\"version\":\"1.0.0\",\"dependencies\":{",
        "\"left-pad\":{\"version\":\"1.3.0\",\"dependencies\":{\"deep\":{\"version\":\"2.0.0\"}}}}}}}");
    write("composer.lock", "{\"packages\":[{\"name\":\"monolog/monolog\",\"version\":\"2.3.5\"}]}");
    write("go.list", "golang.org/x/text v0.3.7", "github.com/pkg/errors v0.9.1");

    final Map<String, ScanItem> items = scan(".");
    assertEquals("[requires]\nopenssl/1.1.1", items.get("conanfile.txt").getContent());
    // The report names only zlib, so no content is left. The same holds for composer.lock, whose
    // only package, monolog/monolog, is excluded.
    assertNull(items.get("clair-scanner-output.json").getContent());
    assertEquals(List.of("a@1.0.0"), all(NAME_VERSION, items.get("package-lock.json").getContent()));
    assertNull(items.get("composer.lock").getContent());
    assertPurls(items.get("go.list"), ItemContentType.GO_MODULE, "pkg:golang/github.com/pkg/errors@v0.9.1");
  }

  @Test
  void anArchiveGetsAnItemOfItsOwnBeforeItsEntries() throws IOException {
    final Path archive = dir.resolve("lib.jar");
    // The jar holds a single entry, a Maven pom, which is enough for it to be read as an archive.
    try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("META-INF/maven/pom.xml"));
      zip.write(("<project><dependencies><dependency><groupId>g</groupId><artifactId>a</artifactId>"
          + "<version>1</version></dependency></dependencies></project>").getBytes(StandardCharsets.UTF_8));
    }
    final Map<String, ScanItem> items = scan("lib.jar");
    assertEquals(DigestUtils.sha1Hex(Files.readAllBytes(archive)), items.get("lib.jar").getSha1());
    // An entry's item path is the archive path, a slash, and the entry name.
    assertPurls(items.get("lib.jar/META-INF/maven/pom.xml"), ItemContentType.MAVEN_POM_FILE, "pkg:maven/g/a@1?type=jar");
    // The archive and its entry count as two files.
    assertEquals(2, session.getStats().files.get());
  }

  @Test
  void aFileThatFailsIsCountedAndKept() throws IOException {
    // The first file cannot be read as a class file and the second is an unclosed JSON object.
    // Both fail, yet both items remain and are flagged with an error.
    write("Bad.class", "cafe");
    write("broken/package.json", "{");
    final Map<String, ScanItem> items = scan(".");
    assertTrue(items.get("Bad.class").hasError());
    assertTrue(items.get("broken/package.json").hasError());
    // The class file that fails to read gets no SHA-1.
    assertNull(items.get("Bad.class").getSha1());
    assertEquals(2, session.getStats().errorCount.get());
  }

  @Test
  void aTerraformPlanGetsNoContentWithoutTheLicensedFeaturePack() throws IOException {
    // A .tfplan file gets no content without the feature pack, and it does not set the third-party
    // flag.
    write("plan.tfplan", "{\"format_version\":\"1.0\"}");
    final ScanItem plan = scan(".").get("plan.tfplan");
    assertNull(plan.getContent());
    assertFalse(session.getScan().hasThirdPartyScanContent());
  }

  @Test
  void bowerIsReadOnlyWhenEnabled() throws IOException {
    // The same folder is scanned twice. Only the scan made after Bower is enabled keeps content,
    // which is verbatim, with both the range and the = version.
    write("bower.json", "{\"dependencies\":{\"jquery\":\">=1.9\",\"angular\":\"=1.2.0\"}}");
    assertNull(scan(".").get("bower.json").getContent());
    config.bowerScanningEnabled = true;
    assertEquals("{\"dependencies\":{\"jquery\":\">=1.9\",\"angular\":\"=1.2.0\"}}", scan(".").get("bower.json").getContent());
  }

  @Test
  void anIacPathGivesAnItemForEachVisibleFile() throws IOException {
    // An iac: path lists its own folder's files and keys the items by absolute path. The hidden
    // file is skipped, so one item remains.
    write("infra/main.tf", "resource {}");
    write("infra/.hidden", "x");
    final Map<String, ScanItem> items = scan("iac:" + dir.resolve("infra"));
    final ScanItem main = items.get(dir.resolve("infra/main.tf").toString());
    assertEquals(1, items.size());
    assertEquals(ItemContentType.IAC_FILE, main.getContentType());
    // The hash covers the file bytes, including the newline that write() adds.
    assertEquals(DigestUtils.sha1Hex("resource {}\n"), main.getSha1());
  }
}
