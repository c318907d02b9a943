/*
 * Checks how SelectPacsPipeline picks the script for each processing level from an observation's
 * meta keywords and level 0 entries. It also checks how PipelineUtils.checkPipelineVariables fills
 * interpreter variables from defaults. Observations come from obs, which the task test also uses.
 * The boolean constructor argument is true for the spectroscopy cases and false for the photometry
 * ones. A script is identified by looking for Parameter("name") in the returned text, except where
 * a file from the script directory is returned as it stands.
 */
package alvolio.pacs.spg.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alvolio.ia.dataset.Parameter;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.ObservationContext;
import alvolio.ia.pal.MapContext;
import alvolio.share.interpreter.InterpreterFactory;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.python.core.PyDictionary;
import org.python.util.PythonInterpreter;

/**
 * Script selection and the pipeline variable check.
 */
public class SelectPacsPipelineTest {

    /** A PACS observation with level 0 frames and the given meta keywords and values. */
    static ObservationContext obs(Object... keyValues) {
        ObservationContext obs = new ObservationContext();
        obs.getMeta().set("instrument", new Parameter("PACS"));
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments come in key, value pairs and each value is wrapped in a Parameter as
            // given, so Long, Boolean and String values keep their types.
            obs.getMeta().set((String) keyValues[i], new Parameter(keyValues[i + 1]));
        }
        // Every observation gets a level 0 holding frames; tests add averaged where they need the
        // other level 0.5 choice.
        MapContext level0 = new MapContext();
        level0.set("frames", new Product());
        obs.setLevel0(level0);
        return obs;
    }

    private static void assertScript(String name, String script) {
        assertTrue(script, script.contains("Parameter(\"" + name + "\")"));
    }

    @Test
    public void spectroscopyScriptsFollowChopNodGratScanAndLevel0() throws Exception {
        ObservationContext chopped = obs("cusMode", "PacsLineSpec", "source", "point", "chopNod", true);
        ((MapContext) chopped.getLevel0()).set("averaged", new Product());
        SelectPacsPipeline select = new SelectPacsPipeline(chopped, true);
        assertScript("L05_Ramps", select.getLevel05Script());
        assertScript("L1_ChopNod", select.getLevel1Script());
        assertScript("L2_ChopNod", select.getLevel2Script());
        assertScript("L3_All", select.getLevel3Script());

        select = new SelectPacsPipeline(obs("cusMode", "PacsLineSpec", "source", "point", "chopNod", false), true);
        assertScript("L05_Frames", select.getLevel05Script());
        assertScript("L1_Unchopped", select.getLevel1Script());
        assertScript("L2_Unchopped", select.getLevel2Script());

        // Range spectroscopy with gratScan keeps the unchopped level 1 script and selects the
        // unchopped range script for level 2.5.
        select = new SelectPacsPipeline(obs("cusMode", "PacsRangeSpec", "source", "point", "chopNod", false,
                "gratScan", true), true);
        assertScript("L1_Unchopped", select.getLevel1Script());
        assertScript("L25_UnchoppedRange", select.getLevel25Script());
    }

    @Test
    public void photometryScriptsFollowSource() throws Exception {
        SelectPacsPipeline select = new SelectPacsPipeline(obs("cusMode", "PacsPhoto", "source", "small"), false);
        assertScript("L05_phot", select.getLevel05Script());
        assertScript("L1_smallSource", select.getLevel1Script());
        assertScript("L2_smallSource", select.getLevel2Script());
        // The parallel mode selects the scan map script without any source keyword.
        select = new SelectPacsPipeline(obs("cusMode", "PacsPhoto", "instMode", "SpirePacsParallel"), false);
        assertScript("L1_scanMapPhotProject", select.getLevel1Script());
        // createPathExtended gives the text for a script named directly rather than chosen from
        // the keywords.
        assertScript("L2_pointSource", select.createPathExtended("L2_pointSource"));
    }

    @Test
    public void scriptsInTheScriptDirectoryComeFirst() throws Exception {
        Path dir = Files.createTempDirectory("scripts");
        Files.createDirectories(dir.resolve("ipipe/spec"));
        Files.write(dir.resolve("ipipe/spec/L1_ChopNod.py"), "level = 1\n".getBytes());
        // The property is JVM-wide, so the finally block clears it even when an assertion fails.
        System.setProperty(SelectPacsPipeline.LOC_PROP, dir.toString());
        try {
            SelectPacsPipeline select = new SelectPacsPipeline(
                    obs("cusMode", "PacsLineSpec", "source", "point", "chopNod", true), true);
            // The file found under ipipe/spec is returned verbatim, while levels without a file
            // there still get their default script.
            assertEquals("level = 1\n", select.getLevel1Script());
            assertScript("L2_ChopNod", select.getLevel2Script());
        } finally {
            System.clearProperty(SelectPacsPipeline.LOC_PROP);
        }
    }

    @Test
    public void observationsWithoutTheKeywordsTheSelectionNeedsAreRefused() {
        // Refused in turn: no cusMode, spectroscopy without source, spectroscopy without chopNod,
        // and photometry whose source is extended.
        assertThrows(IllegalArgumentException.class, () -> new SelectPacsPipeline(obs("source", "point"), false));
        assertThrows(IllegalArgumentException.class,
                () -> new SelectPacsPipeline(obs("cusMode", "PacsLineSpec", "chopNod", true), true));
        assertThrows(IllegalArgumentException.class,
                () -> new SelectPacsPipeline(obs("cusMode", "PacsLineSpec", "source", "point"), true));
        assertThrows(IllegalArgumentException.class,
                () -> new SelectPacsPipeline(obs("cusMode", "PacsPhoto", "source", "extended"), false));
    }

    @Test
    public void pipelineVariablesGetTheirDefaultsUnlessSetOrWithoutOne() {
        PythonInterpreter interp = InterpreterFactory.getInterpreter();
        // Set before the check so it can show an existing value, 7, is kept over the default 1.
        interp.set("testKept", 7);
        PipelineUtils.checkPipelineVariables((PyDictionary) interp.eval("{'testKept': 1, 'testDefaulted': 5}"));
        assertEquals(7, interp.eval("testKept").asInt());
        assertEquals(5, interp.eval("testDefaulted").asInt());
        // A default of None means the variable has no default, so leaving it unset is an error.
        assertThrows(IllegalArgumentException.class,
                () -> PipelineUtils.checkPipelineVariables((PyDictionary) interp.eval("{'testUnset': None}")));
    }
}
