/*
 * Runs the runPacsSpg task end to end on observations built by SelectPacsPipelineTest.obs, passing
 * inputs by name and reading the result back from its obs output. The tests cover processing from
 * a given level 0, fetching by obsid and saving into a new local store, rebuilding level 0 from a
 * telemetry folder, and clearing meta keywords before that rebuild. They also cover the failures
 * for missing inputs or bad telemetry folders. Each level's chosen script is read from its script
 * meta keyword. Tests that set the store and telemetry properties check the task leaves them as it
 * found them, and the properties are cleared afterwards.
 */
package alvolio.pacs.spg.pipeline;

import static alvolio.pacs.spg.pipeline.SelectPacsPipelineTest.obs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.ia.task.TaskException;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * runPacsSpg from level 0 and from raw telemetry.
 */
public class RunPacsSpgTaskTest {

    private static final String LSTORE = "hcss.ia.pal.pool.lstore.dir";
    private static final String TMDIR = "hcss.tmfiles.datadir";
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final String SAMPLE_TM = "stubs/tm/1342180001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProperties() {
        System.clearProperty(LSTORE);
        System.clearProperty(TMDIR);
    }

    /**
     * Takes name, value pairs; an odd count fails with an array index error before the task runs.
     */
    private static ObservationContext run(Object... namesAndValues) {
        RunPacsSpgTask task = new RunPacsSpgTask();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            task.setValue((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        task.execute();
        return (ObservationContext) task.getValue("obs");
    }

    private static String script(Product level) {
        return (String) level.getMeta().get("script").getValue();
    }

    private static Set<String> entries(Product level) {
        return ((MapContext) level).keySet();
    }

    @Test
    public void spectrometerObservationIsProcessedToLevel2() {
        ObservationContext obs = run("obsIn",
                obs("obsid", 7L, "creator", "SPG v14.2.0", "cusMode", "PacsLineSpec", "source", "point", "chopNod", true));
        // The level 0 from obs holds only frames, which selects L05_Frames, while the chop-nod
        // flag selects the ChopNod scripts for levels 1 and 2.
        assertEquals("L05_Frames", script(obs.getLevel0_5()));
        assertEquals("L1_ChopNod", script(obs.getLevel1()));
        assertEquals("L2_ChopNod", script(obs.getLevel2()));
        assertEquals(Set.of("frames"), entries(obs.getLevel2()));
        assertNotNull(obs.getQuality());
        assertNotNull(obs.get("pacsObsSummary"));
    }

    @Test
    public void photometerObservationIsFetchedByObsidAndSavedInNewLocalStore() {
        // The task must store the observation under poolLocation and still leave this property at
        // this value, as checked at the end.
        System.setProperty(LSTORE, "target/lstore");
        File pool = new File(folder.getRoot(), "pool");
        ObservationContext obs = run("obsid", 1342180002L, "poolLocation", pool.getPath(),
                "cameraList", Arrays.asList("blue"));
        // Only the listed camera gets a level 1 entry.
        assertEquals(Set.of("blue"), entries(obs.getLevel1()));
        assertEquals("L2_pointSource", script(obs.getLevel2()));
        // The saved observation is expected as pool/<obsid>/<obsid>.ser, with the obsid used both
        // as folder and as file name.
        assertTrue(new File(pool, "1342180002/1342180002.ser").isFile());
        assertEquals("target/lstore", System.getProperty(LSTORE));
    }

    @Test
    public void runWithoutObservationOrWithoutCusModeFails() {
        // With neither obsIn nor obsid the call is refused as an argument error, while an
        // observation without cusMode fails inside the task.
        assertThrows(IllegalArgumentException.class, () -> run());
        assertThrows(TaskException.class, () -> run("obsIn", obs("obsid", 7L, "creator", "SPG v14.2.0")));
    }

    @Test
    public void observationIsRebuiltFromTelemetryAndProcessedToLevel2() {
        // Set to a dummy value so the last assertion can show the task restores the property after
        // using tmDir.
        System.setProperty(TMDIR, "old");
        ObservationContext obs = run("obsid", 1342180001L, "startFromTm", true, "tmDir", SAMPLE_TM);
        // The rebuilt level 0 also holds averaged, which selects L05_Ramps rather than L05_Frames.
        assertEquals(Set.of("averaged", "frames", "uplink"), entries(obs.getLevel0()));
        assertEquals("L05_Ramps", script(obs.getLevel0_5()));
        assertEquals("L2_ChopNod", script(obs.getLevel2()));
        assertEquals("old", System.getProperty(TMDIR));
    }

    @Test
    public void telemetryResetKeepsOnlyUplinkKeywordsForCreatorsFrom14() {
        ObservationContext recent = obs("obsid", 7L, "creator", "SPG v14.2.0", "cusMode", "PacsLineSpec",
                "odNumber", 300L, "processed", "yes");
        // For a creator at version 14 the reset drops keywords such as processed but keeps
        // odNumber, while the version 13 observation below keeps all of them.
        run("obsIn", recent, "startFromTm", true, "tmDir", SAMPLE_TM);
        assertFalse(recent.getMeta().containsKey("processed"));
        assertEquals(300L, recent.getMeta().get("odNumber").getValue());
        ObservationContext old = obs("obsid", 7L, "creator", "SPG v13.0.1", "cusMode", "PacsLineSpec",
                "processed", "yes");
        run("obsIn", old, "startFromTm", true, "tmDir", SAMPLE_TM);
        assertTrue(old.getMeta().containsKey("processed"));
        // A creator with no version number gives -1.
        assertEquals(-1.0, RunPacsSpgTask.getHcssVersion(obs("creator", "SPG trunk")), 0.0);
    }

    @Test
    public void telemetryFolderThatIsIncompleteMissingOrUnsetFails() throws Exception {
        File twoFiles = folder.newFolder("tm");
        new File(twoFiles, "a.tm").createNewFile();
        new File(twoFiles, "b.tm").createNewFile();
        assertFailure("incomplete", "tmDir", twoFiles.getPath());
        assertFailure("does not exist", "tmDir", new File(folder.getRoot(), "none").getPath());
        // With no tmDir given and the property cleared, the failure message must name the
        // property.
        assertFailure(TMDIR);
    }

    private static void assertFailure(String cause, Object... tmDir) {
        // Cleared first so the property cannot supply a folder when no tmDir is passed.
        System.clearProperty(TMDIR);
        // Copies the four fixed arguments into an array long enough for the tmDir pair, for
        // example 4 + 2 = 6. With no pair the array stays at 4 and no folder is given.
        Object[] args = Arrays.copyOf(new Object[] {"obsid", 1342180001L, "startFromTm", true}, 4 + tmDir.length);
        System.arraycopy(tmDir, 0, args, 4, tmDir.length);
        TaskException e = assertThrows(TaskException.class, () -> run(args));
        assertTrue(e.getMessage(), e.getMessage().contains(cause));
    }
}
