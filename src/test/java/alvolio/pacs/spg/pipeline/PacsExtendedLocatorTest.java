/*
 * Checks the level 2.5 and level 3 extended locators against two list files, one for photometry
 * and one for spectroscopy, where each line is a group of obsids separated by semicolons. Before
 * each test the files are written into a temporary folder and named through per-level system
 * properties, and after it the properties are cleared. The calls tested here expect the photometry
 * list to be searched first, and the asked obsid to come back first in its group with the rest in
 * file order.
 */
package alvolio.pacs.spg.pipeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import alvolio.ia.pg.ExtendedLocator;
import alvolio.ia.pg.Instrument;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The level 2.5 and 3 locators as the systematic processing calls them.
 */
public class PacsExtendedLocatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExtendedLocator level25 = new PacsExtendedLocator25();
    private final ExtendedLocator level3 = new PacsExtendedLocator3();

    @Before
    public void writeListFiles() throws Exception {
        // The phot line has spaces after its semicolons, so the locators must trim them. Obsid 10
        // is in both files, so the precedence test can tell which file answered.
        File phot = folder.newFile("phot.txt");
        File spec = folder.newFile("spec.txt");
        Files.writeString(phot.toPath(), "10; 20; 30\n");
        Files.writeString(spec.toPath(), "40;50;60\n10;99\n");
        for (String level : new String[] {"25", "3"}) {
            System.setProperty("alvolio.pacs.spg.phot.extendedlocatorfile" + level, phot.getPath());
            System.setProperty("alvolio.pacs.spg.spec.extendedlocatorfile" + level, spec.getPath());
        }
    }

    /**
     * System properties are JVM-wide, so clearing them keeps these file paths from reaching other
     * test classes.
     */
    @After
    public void clearProperties() {
        for (String level : new String[] {"25", "3"}) {
            System.clearProperty("alvolio.pacs.spg.phot.extendedlocatorfile" + level);
            System.clearProperty("alvolio.pacs.spg.spec.extendedlocatorfile" + level);
        }
    }

    /**
     * Passes no processing environment, so the locators are expected to work from the properties
     * alone.
     */
    private static long[] find(ExtendedLocator locator, long obsid) throws Exception {
        return locator.find(obsid, Instrument.PACS, null);
    }

    @Test
    public void photFileMatchesAnyColumnAndWinsOverSpec() throws Exception {
        // 20 sits in the middle of "10; 20; 30" and comes back moved to the front, with 10 and 30
        // after it in file order.
        assertArrayEquals(new long[] {20, 10, 30}, find(level25, 20));
        assertArrayEquals(new long[] {10, 20, 30}, find(level25, 10));
    }

    @Test
    public void specFileMatchesFirstColumnAtLevel25AndAnyColumnAtLevel3() throws Exception {
        assertArrayEquals(new long[] {40, 50, 60}, find(level25, 40));
        // At level 2.5 only the first column of the spec file is matched, so 50 finds no group and
        // comes back alone, as 77 does at level 3.
        assertArrayEquals(new long[] {50}, find(level25, 50));
        assertArrayEquals(new long[] {50, 40, 60}, find(level3, 50));
        assertArrayEquals(new long[] {77}, find(level3, 77));
    }

    @Test
    public void missingFileIsPassedOverAndUnsetPropertyFails() throws Exception {
        // A phot path to a missing file is skipped and the spec file still answers for 60. Once
        // the level 2.5 spec property is gone, a lookup that misses the phot list throws.
        System.setProperty("alvolio.pacs.spg.phot.extendedlocatorfile3", new File(folder.getRoot(), "none").getPath());
        assertArrayEquals(new long[] {60, 40, 50}, find(level3, 60));
        System.clearProperty("alvolio.pacs.spg.spec.extendedlocatorfile25");
        assertThrows(RuntimeException.class, () -> find(level25, 77));
    }
}
