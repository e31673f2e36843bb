/*
 * Turns one scanned file into typed content on a ScanItem, choosing a parser by the file's exact
 * name or, failing that, by name and path patterns. A name found in SupportedManifest goes through
 * the switch to a format-specific processor, and the resulting text is stored under that
 * constant's content type. Unknown names fall through an ordered chain of checks: SBOM-style
 * names, Terraform plans, paths starting with "container:", and paths starting with "iac:", plus a
 * separate .csproj check. Third-party content marks the session's scan with a flag. npm-family
 * lockfiles can also return a module scan request, which is scanned afterwards with the shared
 * digester and anonymizer.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.model.ItemContentType;
import com.telralix.insight.scan.model.ScanItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

import zz.de.schlichtherle.truezip.file.TFile;
import zz.org.apache.commons.codec.digest.DigestUtils;

public class ManifestContentProcessor {

  /**
   * Any file whose path passes through a directory with this name is skipped for npm, pnpm and
   * yarn lockfiles.
   */
  private static final String NODE_MODULES_FILENAME = "node_modules";
  /**
   * Marks a path as an infrastructure-as-code entry; getIacFileFromPath strips it, so
   * "iac:/repo/infra" becomes the directory "/repo/infra" to walk.
   */
  public static final String IAC_PATH_PREFIX = "iac:";

  private final Logger log;
  private final Config config;
  public final Anonymizer anonymizer;
  public final Digester digester;

  /**
   * Maps an exact, case-sensitive file name to the content type its output is stored under;
   * several names share one type, such as the three Conan files or the four npm-family lockfiles.
   */
  public enum SupportedManifest {
    ALPINE_MANIFEST("alpine.txt", ItemContentType.ALPINE_FILE),
    BOM_XML_MANIFEST("bom.xml", ItemContentType.SBOM),
    BOWER_MANIFEST("bower.json", ItemContentType.BOWER_FILE),
    CARGO_MANIFEST("Cargo.lock", ItemContentType.CARGO),
    CLAIRE_SCANNER_OUTPUT_MANIFEST("clair-scanner-output.json", ItemContentType.CLAIR_SCANNER),
    COCOA_PODS_MANIFEST("Podfile.lock", ItemContentType.COCOA_PODS),
    CONAN_FILE_TXT_MANIFEST("conanfile.txt", ItemContentType.CONAN_FILE),
    CONAN_INFO_TXT_MANIFEST("conaninfo.txt", ItemContentType.CONAN_FILE),
    CONAN_PY_MANIFEST("conanfile.py", ItemContentType.CONAN_FILE),
    CONDA_MANIFEST("conda.txt", ItemContentType.CONDA_FILE),
    CRAN_PACKAGES_MANIFEST("cran-installed.packages",
        ItemContentType.CRAN_PACKAGES_FILE),
    DEBIAN_MANIFEST("debian-packages.txt", ItemContentType.DEBIAN_FILE),
    DRUPAL_MANIFEST("drupal-components.csv", ItemContentType.DRUPAL_FILE),
    GO_LIST_MANIFEST("go.list", ItemContentType.GO_MODULE),
    GO_LOCK_MANIFEST("Gopkg.lock", ItemContentType.GO_MODULE),
    GO_MODULE_MANIFEST("go.sum", ItemContentType.GO_MODULE),
    JAVASCRIPT_PACKAGE_JSON_MANIFEST("package.json",
        ItemContentType.JAVASCRIPT_PACKAGE_JSON),
    NPM_PACKAGE_LOCK_MANIFEST("package-lock.json",
        ItemContentType.NPM_FILE_SBOM),
    NPM_SHRINKWRAP_MANIFEST("npm-shrinkwrap.json", ItemContentType.NPM_FILE_SBOM),
    MAVEN_POM_MANIFEST("pom.xml", ItemContentType.MAVEN_POM_FILE),
    GRADLE_BUILD_MANIFEST("build.gradle", ItemContentType.GRADLE_BUILD_FILE),
    PHP_COMPOSER_MANIFEST("composer.lock", ItemContentType.PHP_COMPOSER),
    PNPM_LOCK_MANIFEST("pnpm-lock.yaml", ItemContentType.NPM_FILE_SBOM),
    PYTHON_REQUIREMENTS_MANIFEST("requirements.txt",
        ItemContentType.PYTHON_REQUIREMENTS),
    POETRY_LOCK_MANIFEST("poetry.lock", ItemContentType.POETRY_LOCK),
    RUBY_GEMS_MANIFEST("Gemfile.lock", ItemContentType.RUBY_GEMS),
    YARN_LOCK_MANIFEST("yarn.lock", ItemContentType.NPM_FILE_SBOM),
    NUGET_PACKAGES_CONFIG_MANIFEST("packages.config",
        ItemContentType.NUGET_PACKAGES_CONFIG_FILE),
    YUM_PACKAGES_MANIFEST("yum-packages.txt", ItemContentType.YUM_PACKAGE_FILE),
    SWIFT_PACKAGE_MANIFEST("Package.resolved",
        ItemContentType.SWIFT_PACKAGE_FILE);

    /**
     * Filled once by the static block below; because every filename here is distinct, each key
     * maps to exactly one constant.
     */
    private static final Map<String, SupportedManifest> FILENAME_MAP = new HashMap<>();
    private final String filename;
    private final ItemContentType itemContentType;
    /**
     * Holds the names in declaration order, wrapped unmodifiable so callers of getListing cannot
     * change it.
     */
    private static List<String> filenameList;

    static {
      final List<String> tempFilenameList = new ArrayList<>();
      for (final SupportedManifest e : values()) {
        FILENAME_MAP.put(e.filename, e);
        tempFilenameList.add(e.filename);
      }
      filenameList = Collections.unmodifiableList(tempFilenameList);
    }

    SupportedManifest(String filename, ItemContentType itemContentType) {
      this.filename = filename;
      this.itemContentType = itemContentType;
    }

    /**
     * Looks up the bare file name with no directory part; an unknown or differently cased name
     * such as "Package.json" returns null, which setScanItemContent treats as the signal to try
     * its fallback checks.
     */
    public static SupportedManifest fromFilename(String filename) {
      return FILENAME_MAP.get(filename);
    }

    public static List<String> getListing() {
      return filenameList;
    }
  }

  public ManifestContentProcessor(Config config,
      Anonymizer anonymizer,
      Digester digester,
      Logger log) {
    this.config = config;
    this.anonymizer = anonymizer;
    this.digester = digester;
    this.log = log;
  }

  /**
   * Mutates the given item in place and returns nothing; when a processor yields null or blank
   * text, the item keeps whatever content and type it already had.
   */
  protected void setScanItemContent(final ScanItem item, final TFile file,
      final FileVisitor fileVisitor) {
    final SupportedManifest supportedManifest = SupportedManifest.fromFilename(file.getName());
    // Only the first matching pattern check below runs; the .csproj check after this chain runs
    // independently of it.
    if (null == supportedManifest) {
      // An exact "bom.xml" is already caught by the enum, so this branch sees only other matches
      // such as "app-bom.xml" or a case variant like "BOM.xml".
      if (isSbomFile(file)) {
        final String content = new FileScannerResultProcessor(
            fileVisitor.log).process(file);

        setItemContent(item, content, ItemContentType.SBOM);
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
      } else if (isTerraformPlanFile(file)) {
        // Without the "infrastructure-as-code-pack" feature in the session's licence set, or when
        // that set is null, a plan file gets no content and the third-party flag stays unset.
        final Set<String> licensedFeatures = fileVisitor.getScanSession().getLicensedFeatures();
        if (licensedFeatures != null && licensedFeatures.contains("infrastructure-as-code-pack")) {
          final String content = new FileScannerResultProcessor(fileVisitor.log).process(file);
          setItemContent(item, content, ItemContentType.TERRAFORM_PLAN_JSON);
          fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        }
      } else if (isNeuVectorContainerFile(file)) {
        log.debug("Container file {} is being processed.", file.getPath());
        // A null result skips the item entirely; the SHA-1 is taken over the returned content
        // string, not the file's bytes.
        final String content = fileVisitor.processContainerFile(file);

        if (content != null) {
          log.debug("Content received for processed container file: {}.", file.getPath());
          setItemContent(item, content, ItemContentType.CONTAINER_URI);
          item.setSha1(DigestUtils.sha1Hex(content));
          fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        } else {
          log.debug("Container file processing returned no content.");
        }
      } else if (isIacFile(file)) {
        try {
          final List<TFile> iacFiles;
          // Walks the stripped path recursively; try-with-resources closes the stream, which keeps
          // directory handles open until it is closed.
          try (Stream<Path> paths = Files.walk(Paths.get(getIacFileFromPath(file).getPath()))) {
            // Directories and hidden files are dropped, so only regular visible files become
            // items.
            iacFiles = paths
              .filter(p -> !p.toFile().isDirectory())
              .filter(p -> !p.toFile().isHidden())
              .map(p -> new TFile(p.toFile())).collect(Collectors.toList());
          }

          // The incoming item gets nothing from this branch; each walked file becomes a new
          // ScanItem added to the visitor, and the file counter rises once per file.
          for (final TFile iacFile : iacFiles) {
            final String content =
                new FileScannerResultProcessor(fileVisitor.log).process(iacFile);
            fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);

            // Each IaC file becomes its own ScanItem
            final ScanItem scanItem = new ScanItem();
            // Backslashes become forward slashes, so "C:\\infra\\main.tf" is stored as
            // "C:/infra/main.tf".
            scanItem.setPath(iacFile.getPath().replace('\\', '/'));
            setItemContent(scanItem, content, ItemContentType.IAC_FILE);
            scanItem.setSha1(DigestUtils.sha1Hex(content));
            fileVisitor.addScanItem(scanItem);
            fileVisitor.getStats().files.incrementAndGet();
          }
        } catch (IOException e) {
          // An IOException abandons the whole iac entry and is counted as one error, however many
          // files were pending.
          log.warn("Could not process iac file: {}. {}", file.getPath(), e.getMessage());
          fileVisitor.getStats().errorCount.incrementAndGet();
        }
      }

      // This is a plain if, not part of the chain above, so it is tested after whichever branch
      // ran.
      if (isCsProjFile(file)) {
        final String content = new NugetCsProjFileProcessor(fileVisitor).process(file);

        setItemContent(item, content, ItemContentType.NUGET_CSPROJ_FILE);
      }

      // Stops unknown names from reaching the switch, whose cases assume a non-null constant.
      return;
    }

    // Starts empty so that cases which skip their processor, such as Bower with scanning disabled
    // or a lockfile inside node_modules, end with blank content that setItemContent ignores.
    String content = "";
    ModuleScanRequest moduleScanRequest = null;

    switch (supportedManifest) {
      case ALPINE_MANIFEST:
        content = new AlpineProcessor(fileVisitor).process(file);
        break;
      case BOM_XML_MANIFEST:
        // bom.xml is treated as a third party SBOM, like that of CycloneDX.
        content = new FileScannerResultProcessor(
            fileVisitor.log)
            .process(file);
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        break;
      case BOWER_MANIFEST:
        // Bower files are parsed only when the configuration enables it; otherwise the item gets
        // no content.
        if (config.bowerScanningEnabled) {
          content = new BowerProcessor(fileVisitor).process(file);
        }
        break;
      case CARGO_MANIFEST:
        content = new CargoProcessor(fileVisitor).process(file);
        break;
      case CLAIRE_SCANNER_OUTPUT_MANIFEST:
        content = new ClairScannerResultProcessor(fileVisitor).process(file);
        fileVisitor.getScanSession().getScan().setHasThirdPartyScanContent(true);
        break;
      case COCOA_PODS_MANIFEST:
        content = new CocoaPodsProcessor(fileVisitor).process(file);
        break;
      case CONAN_FILE_TXT_MANIFEST:
      case CONAN_INFO_TXT_MANIFEST:
        content = new ConanFileProcessor(fileVisitor, new ConanFileTxtReader())
            .process(file);
        break;
      case CONAN_PY_MANIFEST:
        content = new ConanFileProcessor(fileVisitor, new ConanFilePyReader())
            .process(file);
        break;
      case CONDA_MANIFEST:
        content = new CondaProcessor(fileVisitor).process(file);
        break;
      case CRAN_PACKAGES_MANIFEST:
        content = new CranPackageProcessor(fileVisitor).process(file);
        break;
      case DEBIAN_MANIFEST:
        content = new DebianProcessor(fileVisitor).process(file);
        break;
      case DRUPAL_MANIFEST:
        content = new DrupalProcessor(fileVisitor).process(file);
        break;
      case GO_LIST_MANIFEST:
      case GO_MODULE_MANIFEST:
        content = new GoModuleProcessor(fileVisitor, new GoModuleFileReader())
            .process(file);
        break;
      case GO_LOCK_MANIFEST:
        content = new GoModuleProcessor(fileVisitor, new GoLockFileReader())
            .process(file);
        break;
      case JAVASCRIPT_PACKAGE_JSON_MANIFEST:
        content = new JavascriptPackageJsonProcessor().process(file);
        break;
      case NPM_PACKAGE_LOCK_MANIFEST:
      case NPM_SHRINKWRAP_MANIFEST:
        // package-lock.json yields to a sibling npm-shrinkwrap.json, and both are ignored inside
        // node_modules; the processor result carries content and an optional module scan request.
        if (notADuplicateManifest(file) && notInNodeModulesDir(file)) {
          final ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor,
              new NpmManifestFileReader() {
              })
              .process(file);

          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case PHP_COMPOSER_MANIFEST:
        content = new PhpComposerProcessor(fileVisitor).process(file);
        break;
      case PNPM_LOCK_MANIFEST:
        if (notInNodeModulesDir(file)) {
          final ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor,
              new PnpmLockFileReader())
              .process(file);

          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case MAVEN_POM_MANIFEST:
        content = new MavenPomProcessor(fileVisitor).process(file);
        break;
      case GRADLE_BUILD_MANIFEST:
        content = new GradleBuildProcessor(fileVisitor).process(file);
        break;
      case PYTHON_REQUIREMENTS_MANIFEST:
        content = new PythonRequirementsProcessor(fileVisitor).process(file);
        break;
      case RUBY_GEMS_MANIFEST:
        content = new RubyGemsProcessor(fileVisitor).process(file);
        break;
      case YARN_LOCK_MANIFEST:
        if (notInNodeModulesDir(file)) {
          final ManifestProcessResult manifestResult = new NpmPackageLockProcessor(fileVisitor,
              YarnReaderFactory.getInstance(file))
              .process(file);

          content = manifestResult.content;
          moduleScanRequest = manifestResult.moduleScanRequest;
        }
        break;
      case YUM_PACKAGES_MANIFEST:
        content = new YumPackageProcessor(fileVisitor).process(file);
        break;
      case NUGET_PACKAGES_CONFIG_MANIFEST:
        content = new NugetPackagesConfigProcessor(fileVisitor).process(file);
        break;
      case SWIFT_PACKAGE_MANIFEST:
        content = new SwiftPackageResolvedProcessor(fileVisitor).process(file);
        break;
      case POETRY_LOCK_MANIFEST:
        content = new PoetryLockProcessor(fileVisitor).process(file);
        break;
      // Every current constant has its own case, so only a constant added later without a case
      // lands here and gets no content.
      default:
        // Leave content empty
        break;
    }

    // The type comes from the matched constant, so a yarn.lock result is stored as NPM_FILE_SBOM.
    setItemContent(item, content, supportedManifest.itemContentType);
    // Runs after the item's content is set; it does nothing unless one of the three npm-family
    // cases produced a request.
    scanModules(moduleScanRequest);
  }

  /**
   * Return true unless this file exists in any directory named node_modules
   *
   * @param file - A file that possibly lives in a node_modules directory
   * @return true when this file is not a dependency
   */
  private boolean notInNodeModulesDir(final TFile file) {
    // Climbs through every ancestor, including the file itself; for "/a/node_modules/x/yarn.lock"
    // the loop stops at "node_modules" and returns false.
    TFile currentPath = file;

    while (currentPath != null) {
      if (NODE_MODULES_FILENAME.equals(currentPath.getName())) {
        return false;
      }
      currentPath = currentPath.getParentFile();
    }
    return true;
  }

  /**
   * To prevent double counting, a package-lock.json file is skipped if an
   * npm-shrinkwrap.json file is present in the same directory.
   *
   * @param file a possibly duplicate file
   * @return true if this is unique
   */
  private boolean notADuplicateManifest(final TFile file) {
    // Only package-lock.json can be a duplicate, so npm-shrinkwrap.json always passes;
    // "/p/package-lock.json" fails when "/p/npm-shrinkwrap.json" exists on disk.
    return !SupportedManifest.NPM_PACKAGE_LOCK_MANIFEST.filename.equals(file.getName())
        || Files.notExists(Paths.get(file.getParent(),
        SupportedManifest.NPM_SHRINKWRAP_MANIFEST.filename));
  }

  private void scanModules(final ModuleScanRequest moduleScanRequest) {
    // A fresh FileScanner is built per request, reusing this processor's digester and anonymizer.
    if (moduleScanRequest != null) {
      final FileScanner fileScanner = new FileScanner(digester, anonymizer);
      fileScanner.scan(moduleScanRequest);
    }
  }

  /**
   * Assign the content and content type to the provided ScanItem, only when
   * the content is neither null nor blank.
   */
  private void setItemContent(final ScanItem item, final String content,
      final ItemContentType itemContentType) {
    // Whitespace-only text such as "  \n" counts as blank, so both type and content stay unchanged
    // together.
    if (content != null && !content.trim().isEmpty()) {
      item.setContentType(itemContentType);
      item.setContent(content);
    }
  }

  private boolean isCsProjFile(final TFile file) {
    return file.getName().endsWith(".csproj");
  }

  private boolean isSbomFile(final TFile file) {
    // Accepts "bom.xml" alone or a name beginning with a letter or digit followed by "-bom.xml";
    // the (?i) flags make the suffix case-insensitive, so "app-BOM.XML" matches.
    return file.getName().matches("(^[a-zA-Z0-9][a-zA-Z0-9_.-]*-(?i)bom.xml(?i)$)|(^(?i)bom.xml(?i)$)");
  }

  private boolean isTerraformPlanFile(final TFile file) {
    return file.getName().endsWith(".tfplan");
  }

  private boolean isNeuVectorContainerFile(final TFile file) {
    // Tests the full path rather than the name, since the "container:" marker is a path prefix.
    return file.getPath().startsWith("container:");
  }

  private boolean isIacFile(final TFile file) {
    return file.getPath().startsWith(IAC_PATH_PREFIX);
  }

  private TFile getIacFileFromPath(final TFile file) {
    // Drops exactly the length of "iac:", so the caller must have confirmed the prefix with
    // isIacFile first.
    return new TFile(file.getPath().substring(IAC_PATH_PREFIX.length()));
  }
}
