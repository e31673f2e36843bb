import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.file.Config;
import com.telralix.insight.scan.file.FileScanner;
import com.telralix.insight.scan.file.ModuleScanRequest;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.hash.Digester;

import org.slf4j.LoggerFactory;

import zz.com.google.gson.GsonBuilder;

/**
 * Scans the paths given, with item paths relative to the current folder, and prints the scan and
 * its counts as JSON. The session has no licensed features: they come from the licence server.
 */
public class ScanExample
{
  /**
   * Every argument is one path to scan; with no arguments nothing is visited and the empty scan is
   * still printed.
   */
  public static void main(final String[] args) {
    final List<File> files = new ArrayList<>();
    for (final String arg : args) {
      files.add(new File(arg));
    }
    // The set of licensed features is empty.
    final ScanSession session = new ScanSession(Collections.emptySet());
    // moduleScan is false, so node_modules folders are entered only through a module scan that a
    // lock file asks for.
    new FileScanner(new Digester(), new Anonymizer()).scan(new ModuleScanRequest(files,
        new File(System.getProperty("user.dir")), new Config(), session, LoggerFactory.getLogger(ScanExample.class),
        false));

    // One builder makes a Gson for each of the two prints.
    final GsonBuilder gson = new GsonBuilder().setPrettyPrinting();
    System.out.println(gson.create().toJson(session.getScan()));
    System.out.println(gson.create().toJson(session.getStats()));
  }
}
